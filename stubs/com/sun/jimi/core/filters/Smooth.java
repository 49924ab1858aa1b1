/*
 * Stand-in for the Jimi image library's smoothing filter: a box blur, each channel averaged over
 * the pixels within the given radius that lie inside the image.
 */
package com.sun.jimi.core.filters;

import java.awt.image.ImageProducer;

public class Smooth extends PixelBufferFilter {

    private final int size;

    public Smooth(ImageProducer source, int size) {
        // a negative radius blurs nothing
        this.size = Math.max(0, size);
    }

    protected int[] filterPixels(int[] argb, int width, int height) {
        int[] result = new int[argb.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                long[] sums = new long[4];
                int count = 0;
                for (int dy = Math.max(0, y - size); dy <= Math.min(height - 1, y + size); dy++) {
                    for (int dx = Math.max(0, x - size); dx <= Math.min(width - 1, x + size); dx++) {
                        int pixel = argb[dy * width + dx];
                        for (int channel = 0; channel < 4; channel++) {
                            sums[channel] += (pixel >>> (channel * 8)) & 0xff;
                        }
                        count++;
                    }
                }
                int pixel = 0;
                for (int channel = 0; channel < 4; channel++) {
                    pixel |= (int) (sums[channel] / count) << (channel * 8);
                }
                result[y * width + x] = pixel;
            }
        }
        return result;
    }
}
