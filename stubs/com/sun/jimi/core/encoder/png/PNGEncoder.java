/*
 * Stand-in for the Jimi image library's PNG encoder: writes with javax.imageio.
 */
package com.sun.jimi.core.encoder.png;

import com.sun.jimi.core.JimiException;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

public class PNGEncoder {

    private boolean alpha;

    public void setAlpha(boolean alpha) {
        this.alpha = alpha;
    }

    /**
     * Takes the image made by Jimi.createRasterImage.
     */
    public void encodeImage(BufferedImage image, OutputStream out) throws JimiException {
        BufferedImage written = image;
        if (!alpha) {
            written = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = written.createGraphics();
            g.drawImage(image, 0, 0, null);
            g.dispose();
        }
        try {
            ImageIO.write(written, "png", out);
        } catch (IOException e) {
            throw new JimiException("Can't write PNG", e);
        }
    }
}
