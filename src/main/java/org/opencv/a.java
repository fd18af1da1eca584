package org.opencv;

/**
 * Final class with no members.
 */
public final class a {
}
