package calremex;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.awt.image.WritableRaster;
import java.util.HashMap;

/**
 * Reduces an image to an 8-bit indexed image. An image of few enough colours keeps them exactly;
 * others are mapped to the nearest colour of an even colour cube. Fully transparent pixels do not
 * count as colours, and the palette has no transparent entry.
 */
public class IndexImage
{
  public static BufferedImage getIndexedImage(BufferedImage Src, int ColorsCount)
  {
    int Width = Src.getWidth();
    int Height = Src.getHeight();
    int[] Pixels = Src.getRGB(0, 0, Width, Height, null, 0, Width);

    HashMap Palette = new HashMap();
    for (int i = 0; i < Pixels.length && Palette.size() <= ColorsCount; i++)
      if ((Pixels[i] >>> 24) != 0 && !Palette.containsKey(new Integer(Pixels[i] & 0xffffff)))
        Palette.put(new Integer(Pixels[i] & 0xffffff), new Integer(Palette.size()));

    // Too many colours: Levels steps per channel, as many as the palette has room for
    int Levels = 0;
    if (Palette.size() > ColorsCount)
    {
      Levels = 2;
      while ((Levels + 1) * (Levels + 1) * (Levels + 1) <= ColorsCount)
        Levels++;
    }
    int MapSize = Levels > 0 ? Levels * Levels * Levels : Math.max(1, Palette.size());
    byte[] Reds = new byte[MapSize];
    byte[] Greens = new byte[MapSize];
    byte[] Blues = new byte[MapSize];
    if (Levels > 0)
    {
      for (int i = 0; i < MapSize; i++)
      {
        Reds[i] = (byte) (i / (Levels * Levels) * 255 / (Levels - 1));
        Greens[i] = (byte) (i / Levels % Levels * 255 / (Levels - 1));
        Blues[i] = (byte) (i % Levels * 255 / (Levels - 1));
      }
    }
    else
    {
      Object[] Colors = Palette.keySet().toArray();
      for (int i = 0; i < Colors.length; i++)
      {
        int Rgb = ((Integer) Colors[i]).intValue();
        int Index = ((Integer) Palette.get(Colors[i])).intValue();
        Reds[Index] = (byte) (Rgb >> 16);
        Greens[Index] = (byte) (Rgb >> 8);
        Blues[Index] = (byte) Rgb;
      }
    }

    IndexColorModel Icm = new IndexColorModel(8, MapSize, Reds, Greens, Blues);
    BufferedImage Indexed = new BufferedImage(Width, Height, BufferedImage.TYPE_BYTE_INDEXED, Icm);
    WritableRaster Raster = Indexed.getRaster();
    for (int y = 0; y < Height; y++)
      for (int x = 0; x < Width; x++)
      {
        int Rgb = Pixels[y * Width + x];
        int Index = 0;
        if (Levels > 0)
        {
          int Step = Levels - 1;
          Index = (((Rgb >> 16) & 0xff) * Step + 127) / 255 * Levels * Levels
                + (((Rgb >> 8) & 0xff) * Step + 127) / 255 * Levels
                + ((Rgb & 0xff) * Step + 127) / 255;
        }
        else if ((Rgb >>> 24) != 0)
          Index = ((Integer) Palette.get(new Integer(Rgb & 0xffffff))).intValue();
        Raster.setSample(x, y, 0, Index);
      }
    return Indexed;
  }
}
