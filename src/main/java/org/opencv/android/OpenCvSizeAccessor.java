package org.opencv.android;

import org.opencv.core.Size;

/**
 * Reads the width and height of an org.opencv.core.Size for calculateCameraFrameSize.
 */
final class OpenCvSizeAccessor implements ListItemAccessor {
    public final int getWidth(Object item) {
        return (int) ((Size) item).width;
    }

    public final int getHeight(Object item) {
        return (int) ((Size) item).height;
    }
}
