package org.opencv.android;

/**
 * Two methods, each taking any object and returning an int.
 */
public interface d {
    int a(Object item);

    int b(Object item);
}
