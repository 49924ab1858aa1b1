/*
 * Stand-in for the Jimi image library's flip filter: mirrors the image left to right or top to
 * bottom.
 */
package com.sun.jimi.core.filters;

import java.awt.image.ImageProducer;

public class Flip extends PixelBufferFilter {

    public static final int HORIZONTAL = 1;
    public static final int VERTICAL = 2;

    private final int type;

    /**
     * The producer is the source the filter will be given; the pixels arrive through the
     * consumer calls.
     */
    public Flip(ImageProducer source, int type) {
        this.type = type;
    }

    protected int[] filterPixels(int[] argb, int width, int height) {
        int[] result = new int[argb.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int fromX = type == HORIZONTAL ? width - 1 - x : x;
                int fromY = type == VERTICAL ? height - 1 - y : y;
                result[y * width + x] = argb[fromY * width + fromX];
            }
        }
        return result;
    }
}
