/*
 * Stand-in for the Jimi image library, which no registry serves: the members Calremex calls,
 * reading with javax.imageio.
 */
package com.sun.jimi.core;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.ImageProducer;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public class Jimi {

    /**
     * Throws IllegalArgumentException when the file is no image a reader knows.
     */
    public static Image getImage(String fileName) {
        try (InputStream in = new FileInputStream(fileName)) {
            return getImage(in);
        } catch (IOException e) {
            throw new IllegalArgumentException("Can't read image " + fileName, e);
        }
    }

    public static Image getImage(URL url) {
        try (InputStream in = url.openStream()) {
            return getImage(in);
        } catch (IOException e) {
            throw new IllegalArgumentException("Can't read image " + url, e);
        }
    }

    /**
     * Decodes with the reader of the given MIME type only.
     */
    public static Image getImage(URL url, String mimeType) {
        Iterator<ImageReader> readers = ImageIO.getImageReadersByMIMEType(mimeType);
        try (ImageInputStream in = ImageIO.createImageInputStream(url.openStream())) {
            ImageReader reader = readers.next();
            reader.setInput(in);
            return reader.read(0);
        } catch (Exception e) {
            throw new IllegalArgumentException("Can't read " + url + " as " + mimeType, e);
        }
    }

    public static Image getImage(InputStream in) {
        BufferedImage image = null;
        try {
            image = ImageIO.read(in);
        } catch (IOException e) {
        }
        if (image == null) {
            throw new IllegalArgumentException("Can't read image");
        }
        return image;
    }

    /**
     * The extension names the format, as ".jpg" or ".bmp".
     */
    public static JimiWriter createJimiWriter(String extension) throws JimiException {
        String format = extension.substring(extension.lastIndexOf('.') + 1).toLowerCase();
        if (!ImageIO.getImageWritersBySuffix(format).hasNext()) {
            throw new JimiException("No writer for " + extension);
        }
        return new JimiWriter(format);
    }

    public static BufferedImage createRasterImage(ImageProducer producer) throws JimiException {
        Image image = Toolkit.getDefaultToolkit().createImage(producer);
        int width = image.getWidth(null);
        int height = image.getHeight(null);
        if (width < 0 || height < 0) {
            throw new JimiException("Image is not ready");
        }
        BufferedImage raster = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = raster.createGraphics();
        g.drawImage(image, 0, 0, null);
        g.dispose();
        return raster;
    }
}
