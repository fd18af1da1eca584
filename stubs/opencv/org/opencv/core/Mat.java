// Stand-in for OpenCV 2.4's org.opencv.core.Mat, holding 8-bit pixels of four channels (RGBA)
// only: the members that this project and the other stand-ins use.
package org.opencv.core;

public class Mat {
    private int rows;
    private int cols;
    private byte[] data = new byte[0];

    /** Sizes the matrix; type is taken to be CV_8UC4. */
    public void create(int rows, int cols, int type) {
        if (rows * cols * 4 != data.length)
            data = new byte[rows * cols * 4];
        this.rows = rows;
        this.cols = cols;
    }

    public int rows() {
        return rows;
    }

    public int cols() {
        return cols;
    }

    public int put(int row, int col, byte[] values) {
        System.arraycopy(values, 0, data, (row * cols + col) * 4, values.length);
        return values.length;
    }

    public int get(int row, int col, byte[] values) {
        System.arraycopy(data, (row * cols + col) * 4, values, 0, values.length);
        return values.length;
    }
}
