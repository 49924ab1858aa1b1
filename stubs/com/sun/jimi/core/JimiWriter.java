/*
 * Stand-in for the Jimi image library's writer, made by Jimi.createJimiWriter: writes with
 * javax.imageio.
 */
package com.sun.jimi.core;

import com.sun.jimi.core.options.JPGOptions;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

public class JimiWriter {

    private final String format;
    private Image source;
    private JPGOptions options;

    JimiWriter(String format) {
        this.format = format;
    }

    public void setSource(Image source) {
        this.source = source;
    }

    public void setOptions(JPGOptions options) {
        this.options = options;
    }

    public void putImage(String fileName) throws JimiException {
        try (OutputStream out = new FileOutputStream(fileName)) {
            putImage(out);
        } catch (IOException e) {
            throw new JimiException("Can't write " + fileName, e);
        }
    }

    public void putImage(OutputStream out) throws JimiException {
        // The JDK's JPEG and BMP writers refuse an alpha channel.
        BufferedImage rgb = new BufferedImage(source.getWidth(null), source.getHeight(null),
                BufferedImage.TYPE_INT_RGB);
        Graphics2D g = rgb.createGraphics();
        g.drawImage(source, 0, 0, null);
        g.dispose();
        ImageWriter writer = ImageIO.getImageWritersBySuffix(format).next();
        ImageWriteParam param = writer.getDefaultWriteParam();
        if (options != null && param.canWriteCompressed()) {
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            param.setCompressionQuality(options.getQuality() / 100f);
        }
        try (ImageOutputStream stream = ImageIO.createImageOutputStream(out)) {
            writer.setOutput(stream);
            writer.write(null, new IIOImage(rgb, null, null), param);
        } catch (IOException e) {
            throw new JimiException("Can't write " + format, e);
        } finally {
            writer.dispose();
        }
    }
}
