package calremex;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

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
        if (Outline.contains(j * ImageZoom, i * ImageZoom))
          Mask[i * Width + j] = 1;
  }

  /**
   * For each pixel of the layer, 1 when its top left corner, zoomed, lies inside the closed outline
   * and 0 when not, getAreaWidth() entries a row; null until an outline is drawn.
   */
  public int[] getMask()
  {
    return Mask;
  }

  public int getAreaWidth()
  {
    return SelectedLayer.Width;
  }

  public int getAreaHeight()
  {
    return SelectedLayer.Height;
  }

}
