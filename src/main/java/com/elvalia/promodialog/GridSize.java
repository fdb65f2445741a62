/*
 * Holds a grid's float width and height together with its column, row and item counts; it has no
 * behavior of its own.
 */
package com.elvalia.promodialog;

public class GridSize {

    float width;
    float height;
    int columns;
    int rows;
    int count;

    public GridSize(float width, float height, int columns, int rows, int count) {
        this.width = width;
        this.height = height;
        this.columns = columns;
        this.rows = rows;
        this.count = count;
    }
}
