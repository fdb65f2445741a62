/*
 * native-lib: mask building for the magic brush, colour segmentation into label masks and
 * smoothing of a mask's alpha edge. Pixels are reached through Bitmap's own getPixels and
 * setPixels (ARGB ints), so no NDK bitmap calls are needed.
 */
#include <jni.h>
#include <stdlib.h>

/* Neighbouring pixels join a region while no channel differs from its seed by more than this. */
#define SIMILAR 24

static jint *get_pixels(JNIEnv *env, jobject bitmap, int *w, int *h) {
    jclass cls = (*env)->GetObjectClass(env, bitmap);
    *w = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getWidth", "()I"));
    *h = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getHeight", "()I"));
    jintArray arr = (*env)->NewIntArray(env, *w * *h);
    (*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getPixels", "([IIIIIII)V"),
                           arr, 0, *w, 0, 0, *w, *h);
    jint *pixels = malloc(sizeof(jint) * *w * *h);
    (*env)->GetIntArrayRegion(env, arr, 0, *w * *h, pixels);
    (*env)->DeleteLocalRef(env, arr);
    return pixels;
}

static void set_pixels(JNIEnv *env, jobject bitmap, jint *pixels, int w, int h) {
    jclass cls = (*env)->GetObjectClass(env, bitmap);
    jintArray arr = (*env)->NewIntArray(env, w * h);
    (*env)->SetIntArrayRegion(env, arr, 0, w * h, pixels);
    (*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, cls, "setPixels", "([IIIIIII)V"),
                           arr, 0, w, 0, 0, w, h);
    (*env)->DeleteLocalRef(env, arr);
}

/* Opaque where the patch pixel has colour (r, g, b), clear elsewhere. */
JNIEXPORT void JNICALL
Java_com_elvalia_background_1eraser_EraseActivity_createMask2(JNIEnv *env, jobject thiz, jobject patch,
                                                               jobject mask, jint r, jint g, jint b) {
    int w, h;
    jint *pixels = get_pixels(env, patch, &w, &h);
    jint rgb = (r << 16) | (g << 8) | b;
    for (int i = 0; i < w * h; i++)
        pixels[i] = (pixels[i] & 0xffffff) == rgb ? (jint) 0xff000000 : 0;
    set_pixels(env, mask, pixels, w, h);
    free(pixels);
}

static int similar(jint a, jint b) {
    for (int shift = 0; shift < 24; shift += 8) {
        if (abs(((a >> shift) & 0xff) - ((b >> shift) & 0xff)) > SIMILAR)
            return 0;
    }
    return 1;
}

static int find(int *parent, int i) {
    while (parent[i] != i) {
        parent[i] = parent[parent[i]];
        i = parent[i];
    }
    return i;
}

/*
 * Grows 4-connected regions of colours similar to each region's seed, then merges every region
 * smaller than minArea into a neighbour until none is left (or the image is one region), and
 * paints each region in its own opaque colour into labels.
 */
JNIEXPORT void JNICALL
Java_com_elvalia_background_1eraser_Mask_processLabels(JNIEnv *env, jclass clazz, jobject image,
                                                        jobject labels, jint minArea) {
    int w, h;
    jint *pixels = get_pixels(env, image, &w, &h);
    int n = w * h;
    int *parent = malloc(sizeof(int) * n);
    int *area = calloc(n, sizeof(int));
    int *stack = malloc(sizeof(int) * n);
    for (int i = 0; i < n; i++)
        parent[i] = -1;

    /* region growing: every pixel of a region points at the seed, which is the region's root */
    for (int seed = 0; seed < n; seed++) {
        if (parent[seed] != -1)
            continue;
        int top = 0;
        stack[top++] = seed;
        parent[seed] = seed;
        while (top > 0) {
            int p = stack[--top];
            int x = p % w, y = p / w;
            area[seed]++;
            int next[4] = {x > 0 ? p - 1 : -1, x < w - 1 ? p + 1 : -1, y > 0 ? p - w : -1, y < h - 1 ? p + w : -1};
            for (int k = 0; k < 4; k++) {
                int q = next[k];
                if (q >= 0 && parent[q] == -1 && similar(pixels[q], pixels[seed])) {
                    parent[q] = seed;
                    stack[top++] = q;
                }
            }
        }
    }

    /* merging: a small region joins the first neighbour met in scan order */
    int changed = 1;
    while (changed) {
        changed = 0;
        for (int p = 0; p < n; p++) {
            int x = p % w;
            int next[2] = {x < w - 1 ? p + 1 : -1, p + w < n ? p + w : -1};
            for (int k = 0; k < 2; k++) {
                if (next[k] < 0)
                    continue;
                int a = find(parent, p), b = find(parent, next[k]);
                if (a == b || (area[a] >= minArea && area[b] >= minArea))
                    continue;
                if (area[a] < area[b]) {
                    int t = a; a = b; b = t;
                }
                parent[b] = a;
                area[a] += area[b];
                changed = 1;
            }
        }
    }

    /* painting: roots get ids 1, 2, ...; an odd multiplier keeps their 24-bit colours distinct */
    int *ids = calloc(n, sizeof(int));
    unsigned int count = 0;
    for (int p = 0; p < n; p++) {
        int root = find(parent, p);
        if (ids[root] == 0)
            ids[root] = ++count;
        pixels[p] = (jint) (0xff000000u | ((ids[root] * 0x9E3779B1u) & 0xffffffu));
    }
    set_pixels(env, labels, pixels, w, h);
    free(ids);
    free(stack);
    free(area);
    free(parent);
    free(pixels);
}

/*
 * Box-blurs the alpha of original over a (2 * strength + 1) square and writes it into mask's
 * alpha, keeping mask's colours; strength 0 leaves mask as it is. Both may be the same bitmap.
 */
JNIEXPORT void JNICALL
Java_com_elvalia_background_1eraser_Mask_processSmooth(JNIEnv *env, jclass clazz, jobject original,
                                                        jobject mask, jint strength) {
    if (strength <= 0)
        return;
    int w, h;
    jint *src = get_pixels(env, original, &w, &h);
    int *tmp = malloc(sizeof(int) * w * h);
    int *alpha = malloc(sizeof(int) * w * h);
    int size = 2 * strength + 1;
    for (int y = 0; y < h; y++) {
        for (int x = 0; x < w; x++) {
            int sum = 0;
            for (int k = -strength; k <= strength; k++) {
                int xx = x + k < 0 ? 0 : (x + k >= w ? w - 1 : x + k);
                sum += (src[y * w + xx] >> 24) & 0xff;
            }
            tmp[y * w + x] = sum / size;
        }
    }
    for (int y = 0; y < h; y++) {
        for (int x = 0; x < w; x++) {
            int sum = 0;
            for (int k = -strength; k <= strength; k++) {
                int yy = y + k < 0 ? 0 : (y + k >= h ? h - 1 : y + k);
                sum += tmp[yy * w + x];
            }
            alpha[y * w + x] = sum / size;
        }
    }
    free(src);
    jint *pixels = get_pixels(env, mask, &w, &h);
    for (int i = 0; i < w * h; i++)
        pixels[i] = (jint) (((unsigned int) alpha[i] << 24) | (pixels[i] & 0xffffff));
    set_pixels(env, mask, pixels, w, h);
    free(pixels);
    free(alpha);
    free(tmp);
}
