/*
 * Reads width and height from an item of any type.
 */
package org.opencv.android;

public interface ListItemAccessor {
    int getWidth(Object item);

    int getHeight(Object item);
}
