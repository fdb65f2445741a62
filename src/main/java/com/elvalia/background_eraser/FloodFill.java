package com.elvalia.background_eraser;

import android.graphics.Point;

import java.util.Arrays;

/**
 * Flood fill for the auto tool: from the start point it spreads over 4-connected pixels whose
 * colour is within the tolerance of the target colour and writes the replacement colour there.
 * With labels set, it also stays inside the label of the start point.
 */
public class FloodFill {
    /**
     * One region value per pixel, indexed like the pixels. With null, the fill crosses any region.
     */
    int[] labels;
    // Tolerance 0 to 50: each of A, R, G and B may differ from the target by tolerance percent
    // of 255, so 0 takes only the exact colour and 50 up to 127.
    int tolerance = 0;
    boolean[] visited;
    int[] stack;

    /**
     * pixels is not kept. Each pixel is marked visited when pushed, so it is pushed at most once,
     * and width*height stack slots always suffice.
     */
    public FloodFill(int[] pixels, int[] labels, int width, int height) {
        this.labels = labels;
        visited = new boolean[width * height];
        stack = new int[width * height];
    }

    public void setTolerance(int tolerance) {
        this.tolerance = tolerance;
    }

    boolean matches(int color, int targetColor) {
        // Integer division, e.g. tolerance 10 gives a limit of 25.
        int limit = tolerance * 255 / 100;
        // Each byte is compared on its own, so a single channel out of range rejects the pixel.
        for (int shift = 0; shift < 32; shift += 8) {
            if (Math.abs(((color >>> shift) & 0xff) - ((targetColor >>> shift) & 0xff)) > limit)
                return false;
        }
        return true;
    }

    /**
     * src and dst may be the same array; visited pixels are marked apart from dst, so a
     * replacement colour that still matches the target does not loop.
     */
    public void fill(int[] src, int[] dst, Point start, int targetColor, int replacementColor, int width, int height) {
        Arrays.fill(visited, false);
        // start must lie inside width x height. The start pixel is filled even when its own colour
        // does not match the target.
        int startIdx = start.y * width + start.x;
        int top = 0;
        stack[top++] = startIdx;
        visited[startIdx] = true;
        while (top > 0) {
            int idx = stack[--top];
            dst[idx] = replacementColor;
            // Left and right neighbours are checked against the row, so the fill never wraps from
            // the end of one row to the start of the next.
            int px = idx % width;
            int py = idx / width;
            if (px > 0) top = push(src, idx - 1, startIdx, targetColor, top);
            if (px < width - 1) top = push(src, idx + 1, startIdx, targetColor, top);
            if (py > 0) top = push(src, idx - width, startIdx, targetColor, top);
            if (py < height - 1) top = push(src, idx + width, startIdx, targetColor, top);
        }
    }

    private int push(int[] src, int idx, int startIdx, int targetColor, int top) {
        if (visited[idx] || !matches(src[idx], targetColor)
                || (labels != null && labels[idx] != labels[startIdx]))
            return top;
        visited[idx] = true;
        stack[top++] = idx;
        return top;
    }
}
