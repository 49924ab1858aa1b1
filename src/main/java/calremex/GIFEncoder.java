package calremex;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * Writes an 8-bit indexed image as GIF. The transparent index of its colour model becomes the
 * GIF's transparent colour.
 */
public class GIFEncoder
{
  BufferedImage IndexedImage;

  public GIFEncoder(BufferedImage indexedImage)
  {
    IndexedImage = indexedImage;
  }

  public void write(OutputStream Out) throws IOException
  {
    if (!ImageIO.write(IndexedImage, "gif", Out))
      throw new IOException("No GIF writer for this image");
  }
}
