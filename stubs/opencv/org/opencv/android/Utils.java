// Stand-in for OpenCV 2.4's org.opencv.android.Utils: matToBitmap for RGBA matrices only.
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.Mat;

public class Utils {
    /**
     * Unlike OpenCV, which rejects a matrix or bitmap of mismatched size or format, this stub
     * checks nothing.
     */
    public static void matToBitmap(Mat mat, Bitmap bmp) {
        int[] pixels = new int[mat.rows() * mat.cols()];
        byte[] rgba = new byte[pixels.length * 4];
        mat.get(0, 0, rgba);
        for (int p = 0; p < pixels.length; p++)
            pixels[p] = (rgba[4 * p + 3] & 255) << 24 | (rgba[4 * p] & 255) << 16
                    | (rgba[4 * p + 1] & 255) << 8 | (rgba[4 * p + 2] & 255);
        bmp.setPixels(pixels, 0, mat.cols(), 0, 0, mat.cols(), mat.rows());
    }
}
