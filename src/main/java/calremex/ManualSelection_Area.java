package calremex;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;

import javax.swing.JComponent;

/**
 * Transparent overlay covering one layer at the current zoom. A drag draws an outline, which is
 * closed when the mouse is released; the pixels inside it are the selection.
 */
public class ManualSelection_Area extends JComponent
{
  public float ImageZoom;
  Layer SelectedLayer;
  Polygon Outline;
  boolean Closed = false;
  int[] Mask;

  public ManualSelection_Area(Layer selectedLayer, float Scale)
  {
    super();
    ImageZoom = Scale;
    SelectedLayer = selectedLayer;
    setOpaque(false);
    addMouseListener(new MouseHandler());
    addMouseMotionListener(new MouseMotionHandler());
    // The area is exactly the zoomed layer, so at zoom 1 a mask row is as wide as the layer.
    setBounds((int) (selectedLayer.LayersX * ImageZoom), (int) (selectedLayer.LayersY * ImageZoom),
              (int) (selectedLayer.Width * ImageZoom), (int) (selectedLayer.Height * ImageZoom));
  }

  public void paintComponent(Graphics g)
  {
    if (Outline != null)
    {
      g.setColor(Color.black);
      if (Closed)
        g.drawPolygon(Outline);
      else
        g.drawPolyline(Outline.xpoints, Outline.ypoints, Outline.npoints);
    }
  }

  private class MouseHandler extends MouseAdapter
  {
    public void mousePressed(MouseEvent event)
    {
      Outline = new Polygon();
      Outline.addPoint(event.getX(), event.getY());
      Closed = false;
      Mask = null;
      repaint();
    }

    public void mouseReleased(MouseEvent event)
    {
      Closed = true;
      CreateMask();
      repaint();
    }
  }

  private class MouseMotionHandler extends MouseMotionAdapter
  {
    public void mouseDragged(MouseEvent event)
    {
      Outline.addPoint(event.getX(), event.getY());
      repaint();
    }
  }

  private void CreateMask()
  {
    int Width = getAreaWidth();
    int Height = getAreaHeight();
    Mask = new int[Width * Height];
    for (int i = 0; i < Height; i++)
      for (int j = 0; j < Width; j++)
        if (Outline.contains(j, i))
          Mask[i * Width + j] = 1;
  }

  /**
   * 1 inside the closed outline and 0 outside, getAreaWidth() entries a row; null until an
   * outline is drawn.
   */
  public int[] getMask()
  {
    return Mask;
  }

  public int getAreaWidth()
  {
    return getWidth();
  }

  public int getAreaHeight()
  {
    return getHeight();
  }

  /**
   * The layer image at its own size in an area-sized image, scaled by the zoom; anything beyond the
   * area is cropped.
   */
  public BufferedImage resize(BufferedImage LayerImage)
  {
    BufferedImage bi = new BufferedImage(getAreaWidth(), getAreaHeight(), BufferedImage.TYPE_INT_ARGB);
    Graphics2D graphics = bi.createGraphics();
    graphics.drawImage(LayerImage, 0, 0, null);
    graphics.dispose();

    AffineTransform AffineTrans = new AffineTransform();
    AffineTrans.scale(ImageZoom, ImageZoom);
    BufferedImage Resized = new BufferedImage(getAreaWidth(), getAreaHeight(), BufferedImage.TYPE_INT_ARGB);
    BufferedImageOp biop = new AffineTransformOp(AffineTrans, AffineTransformOp.TYPE_BILINEAR);
    biop.filter(bi, Resized);
    return Resized;
  }
}
