/*
 * Lets the user pick a region of one layer by clicking it: the clicked pixel and the pixels joined
 * to it through up, down, left and right neighbours of exactly the same colour are selected. The
 * component sits over the layer at its zoomed position and size plus one pixel, and does all its
 * work in that zoomed space. A click stores the point in layer units. CreateMaskSelection then
 * fills Mask and LayerMask, and CreateSelectionBorder turns Mask into border points that
 * paintComponent draws in black; the border step must follow the mask step because it reads Mask.
 * createArea repeats the selection at the stored point for the current zoom.
 */
package calremex;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;

import javax.swing.JComponent;

public class ColorSelection_Area extends JComponent
{
  public static final int COLOR_SELECTION = 1;

  /**
   * Scale from layer pixels to component pixels; createArea reads it again, so a caller can change
   * it and call createArea to redo the selection at the new zoom.
   */
  public float ImageZoom;
  Layer SelectedLayer;
  int Tolerance;
  /**
   * Component-sized and row-major: it holds raw ARGB pixels during the fill, then 1 for selected
   * and 0 for not.
   */
  int[] Mask;
  int[] LayerMask;
  int AreaWidth;
  int AreaHeight;

  Image Img;
  /**
   * Last click in layer units, kept so the selection can be rebuilt at another zoom.
   */
  public float x=0;
  public float y=0;
  /**
   * The stored click scaled back to component pixels by createArea.
   */
  public float bx=0;
  public float by=0;
  /**
   * The border points, at most one for each pixel of the area.
   */
  Point[] Lines;
  /**
   * Number of entries of Lines in use; paintComponent draws only these.
   */
  int LinesCount;

  public BufferedImage b_image;

  public ColorSelection_Area(Layer selectedLayer, int tolerance, float Scale)
  {
    super();
    ImageZoom = Scale;
    // Not opaque, so the layer under the component stays visible around the border.
    this.setOpaque(false);
    addMouseListener(new MouseHandler());
    int boundLeft = (int) (selectedLayer.LayersX*ImageZoom);
    int boundTop = (int) (selectedLayer.LayersY*ImageZoom);
    int boundWidth = (int) (selectedLayer.Width*ImageZoom);
    int boundHeight = (int) (selectedLayer.Height*ImageZoom);
    // Bounds are the layer's offset and size times the zoom, truncated, and one pixel larger.
    // Example: LayersX 10 and Width 101 at zoom 1.5 give left 15 and width 151 + 1 = 152.
    this.setBounds (boundLeft,boundTop,boundWidth+1,boundHeight+1);
    SelectedLayer = selectedLayer;
    Tolerance = tolerance;
    LinesCount = 0;
  }


  public void paintComponent(Graphics g)
  {
	Graphics2D G2 = (Graphics2D) g;
    if (Img!=null)
    {
      G2.drawImage(Img, 0,0,null);
    }
    for(int i=0;i<=LinesCount-1;i++)
    {
      G2.setColor(Color.black);
      // A line whose two ends are the same point draws that single pixel.
      G2.drawLine((int)Lines[i].getX(),(int)Lines[i].getY(),(int)Lines[i].getX(),(int)Lines[i].getY());
    }
  }

  private void resize()
  {
    int Width = this.getWidth();
    int Height = this.getHeight();

	// The whole layer is scaled by ImageZoom into a component-sized image, each pixel repeated
	// unblended, so that the fill sees the layer's own colours at any zoom.
	BufferedImage bi = new BufferedImage(SelectedLayer.Width, SelectedLayer.Height, BufferedImage.TYPE_INT_ARGB);
	Graphics2D graphics = bi.createGraphics();
	graphics.drawImage(SelectedLayer.LayersData, 0, 0, null);

	AffineTransform AffineTrans = new AffineTransform();
	AffineTrans.scale(ImageZoom, ImageZoom);
    // b_image must have exactly the component's size, because PixelGrabber reads Width by Height
    // pixels from it into Mask.
    b_image = new BufferedImage(Width, Height, BufferedImage.TYPE_INT_ARGB);
    BufferedImageOp biop = new AffineTransformOp(AffineTrans,AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
    biop.filter(bi, b_image);
 }

  public void createArea()
  {
    int boundLeft = (int) (SelectedLayer.LayersX*ImageZoom);
    int boundTop = (int) (SelectedLayer.LayersY*ImageZoom);
    int boundWidth = (int) (SelectedLayer.Width*ImageZoom);
    int boundHeight = (int) (SelectedLayer.Height*ImageZoom);
    this.setBounds (boundLeft,boundTop, boundWidth+1, boundHeight+1);

    // Example: a click at component x 30 at zoom 2 stored x = 15; after a change to zoom 3 this
    // gives bx = 45.
    bx=x*ImageZoom;
    by=y*ImageZoom;

    CreateMaskSelection(((int) bx),((int) by));
    CreateSelectionBorder();
    this.repaint();
  }

  private class MouseHandler extends MouseAdapter
  {
    public void mousePressed(MouseEvent event)
    {
     // The point is stored in layer units, while the fill itself uses the raw component point.
     x = event.getX()/ImageZoom;
     y = event.getY()/ImageZoom;
     CreateMaskSelection(event.getX(),event.getY());
     CreateSelectionBorder();
     repaint();
    }
  }

  private void CreateSelectionBorder()
  {
    int Width = this.getWidth();
    int Height = this.getHeight();

    LinesCount=0;
    // The continue statements add each selected pixel at most once, so Width*Height entries are
    // always enough.
    Lines = new Point[Width*Height];
    for(int i=0;i<=Height-1;i++)
    {
      for(int j=0;j<=Width-1;j++)
      {
        // A selected pixel is a border point when its neighbour above, below, right or left,
        // checked in that order, is unselected.
        if (Mask[i*Width+j]==1)
        {
          if (i>0)
          {
            if (Mask[(i-1)*Width+j] != 1)
            {
              Lines[LinesCount++]= new Point(j,i);
              continue;
            }
          }
          if (i<(Height-2))
          {
            if (Mask[(i+1)*Width+j] != 1)
            {
              Lines[LinesCount++]= new Point(j,i);
              continue;
            }
          }
          if (j<(Width-2))
          {
            if (Mask[i*Width+j+1] != 1)
            {
              Lines[LinesCount++]= new Point(j,i);
              continue;
            }
          }
          if (j>0)
          {
            if (Mask[i*Width+j-1] != 1)
            {
              Lines[LinesCount++]= new Point(j,i);
              continue;
            }
          }
        }
      }
    }
  }

  private void CreateMaskSelection(int StartX, int StartY)
  {
    int Width = this.getWidth();
    int Height = this.getHeight();

    // Mask is reallocated on each call, so the border built from it must be recomputed after this.
    Mask = new int[Width*Height];
    resize();
    try
    {
     PixelGrabber Grabber = new PixelGrabber(b_image, 0, 0,Width,Height, Mask, 0,Width);
     Grabber.grabPixels();
    }
    catch (InterruptedException ee)
    {
     ee.printStackTrace();
    }
    // The fill matches this exact ARGB value; the clicked point must lie inside the component, or
    // the index falls outside Mask.
    int StartColor = Mask[StartY*Width+StartX];
    // Marker written into Mask for pixels already taken into the selection.
    int SelectionColor = -255;

    Mask[StartY*Width+StartX] = SelectionColor;
    boolean Processing = true;

    // Flood fill: repeat passes until no neighbouring pixel of the start colour is added
    while (Processing)
    {
      // Each pass scans rows top to bottom, and pixels marked earlier in a pass spread again later
      // in it. So a run below or to the right of the click fills in one pass, while a run of n
      // pixels above or to the left needs about n passes.
      Processing = false;
      for(int i=0;i<=Height-1;i++)
      {
	         for(int j=0;j<=Width-1;j++)
        {
           if (Mask[i*Width+j]==SelectionColor)
           {
             if (i>0)
             {
               if (Mask[(i-1)*Width+j] == StartColor)
               {
                 Mask[(i-1)*Width+j] = SelectionColor; Processing = true;
               }
             }
             if (i<(Height-2))
             {
               if (Mask[(i+1)*Width+j] == StartColor)
               {
                 Mask[(i+1)*Width+j] = SelectionColor; Processing = true;
               }
             }
             if (j<(Width-2))
             {
               if (Mask[i*Width+j+1] == StartColor)
               {
                 Mask[i*Width+j+1] = SelectionColor; Processing = true;
               }
             }
             if (j>0)
             {
               if (Mask[i*Width+j-1] == StartColor)
               {
                 Mask[i*Width+j-1] = SelectionColor; Processing = true;
               }
             }

           }
        }

      }
    }

    for(int i=0;i<=Height-1;i++)
      for(int j=0;j<=Width-1;j++)
      {
        // Turns the marker into 1 and every other pixel value into 0.
        if (Mask[i*Width+j]==SelectionColor) Mask[i*Width+j] = 1; else Mask[i*Width+j] = 0;
      }

    // The same selection in the layer's own pixels: each takes the zoomed cell at its centre.
    LayerMask = new int[getAreaWidth()*getAreaHeight()];
    for(int i=0;i<=getAreaHeight()-1;i++)
      for(int j=0;j<=getAreaWidth()-1;j++)
      {
        // Example at zoom 2: layer pixel 3 maps to component pixel (3 + 0.5) * 2 = 7; the min
        // keeps the extra last row and column inside Mask.
        int Row = Math.min((int) ((i+0.5f)*ImageZoom), Height-1);
        int Column = Math.min((int) ((j+0.5f)*ImageZoom), Width-1);
        LayerMask[i*getAreaWidth()+j] = Mask[Row*Width+Column];
      }

    Canvas C = new Canvas();
    Img = C.createImage(new MemoryImageSource(Width,Height,Mask, 0,Width));
  }

  /**
   * The selection in the layer's own pixels, laid out row-major with getAreaWidth() entries per
   * row. It is replaced on every new selection, and null until a click.
   */
  public int[] getMask()
  {
    return LayerMask;
  }

  // One more than the layer, as the area is at zoom 1, so that the mask is the same there
  public int getAreaWidth()
  {
    return SelectedLayer.Width+1;
  }

  public int getAreaHeight()
  {
    return SelectedLayer.Height+1;
  }

}
