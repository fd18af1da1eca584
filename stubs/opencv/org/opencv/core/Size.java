// Stand-in for OpenCV 2.4's org.opencv.core.Size: only the members this project uses.
package org.opencv.core;

public class Size {
    public double width;
    public double height;

    public Size(double width, double height) {
        this.width = width;
        this.height = height;
    }
}
