/*
 * Part of the stand-in for the Jimi image library's filters: gathers the whole image as ARGB
 * pixels, lets a subclass compute the new pixels, and sends them on when the image is complete.
 */
package com.sun.jimi.core.filters;

import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageFilter;

abstract class PixelBufferFilter extends ImageFilter {

    private int width;
    private int height;
    private int[] pixels;

    protected abstract int[] filterPixels(int[] argb, int width, int height);

    public void setDimensions(int width, int height) {
        this.width = width;
        this.height = height;
        pixels = new int[width * height];
        super.setDimensions(width, height);
    }

    public void setHints(int hints) {
        super.setHints(ImageConsumer.TOPDOWNLEFTRIGHT | ImageConsumer.COMPLETESCANLINES
                | ImageConsumer.SINGLEPASS | ImageConsumer.SINGLEFRAME);
    }

    public void setColorModel(ColorModel model) {
        super.setColorModel(ColorModel.getRGBdefault());
    }

    public void setPixels(int x, int y, int w, int h, ColorModel model, byte[] data, int off, int scansize) {
        for (int row = 0; row < h; row++) {
            for (int col = 0; col < w; col++) {
                pixels[(y + row) * width + x + col] = model.getRGB(data[off + row * scansize + col] & 0xff);
            }
        }
    }

    public void setPixels(int x, int y, int w, int h, ColorModel model, int[] data, int off, int scansize) {
        for (int row = 0; row < h; row++) {
            for (int col = 0; col < w; col++) {
                pixels[(y + row) * width + x + col] = model.getRGB(data[off + row * scansize + col]);
            }
        }
    }

    public void imageComplete(int status) {
        if (status != IMAGEERROR && status != IMAGEABORTED) {
            int[] result = filterPixels(pixels, width, height);
            consumer.setPixels(0, 0, width, height, ColorModel.getRGBdefault(), result, 0, width);
        }
        super.imageComplete(status);
    }
}
