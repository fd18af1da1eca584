package org.opencv.android;

import org.opencv.core.Size;

/**
 * Reads the width and height of an org.opencv.core.Size for calculateCameraFrameSize.
 */
final class k implements d {
    public final int a(Object item) {
        return (int) ((Size) item).width;
    }

    public final int b(Object item) {
        return (int) ((Size) item).height;
    }
}
