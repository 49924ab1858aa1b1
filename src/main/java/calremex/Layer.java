/*
 * Holds one layer of an image editor: an ARGB pixel image in LayersData, its top-left position on
 * the main image, a display size, and a kind that is raster, text or one of three vector shapes.
 * Text layers are rasterized from a Swing text pane when editing ends, and shapes are redrawn from
 * their stored stroke and fill settings whenever their size changes. Crop, copy, cut, resize,
 * rotate, flip, blur and brush calls rewrite LayersData and the position and size fields in place,
 * so the next PaintLayer shows the result. Width and Height can run ahead of the image size during
 * an interactive resize: PaintLayer scales to them, and StopResizing resamples the pixels to
 * match. An optional shadow is a second Layer whose silhouette PaintLayer draws first, offset by a
 * fixed displacement, and serialization writes the transient pixels by hand.
 */
package calremex;

import com.sun.jimi.core.filters.Flip;
import com.sun.jimi.core.filters.Smooth;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.color.ColorSpace;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ColorConvertOp;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.awt.image.WritableRaster;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;

import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.View;

/**
 * Being a Component gives blur the createImage(ImageProducer) it calls; Serializable with
 * hand-written writeObject and readObject for the transient pixel image.
 */
public class Layer extends Component implements Serializable
{
  // Mode of rotation    

  public static final int ROTATE_LEFT = 1;

  public static final int ROTATE_RIGHT = 2;
  
  // Mode of Layer

  public static final int LAYERTYPE_TEXT = 1;

  public static final int LAYERTYPE_RASTER = 2;

  public static final int LAYERTYPE_SHAPE_LINE = 3;

  public static final int LAYERTYPE_SHAPE_RECTANGLE = 4;

  public static final int LAYERTYPE_SHAPE_ELLIPSE = 5;

  // Mode of Line    

  public static final int LINETYPE_START_UP_CORNER = 6;

  public static final int LINETYPE_START_DOWN_CORNER = 7;

  int[] buffer = new int[10000];

  // Layer Image's data

  transient BufferedImage LayersData;

  /**
   * Filled only on a shadow layer, by setShadow, with a copy of the owner's pixels at that moment.
   */
  transient BufferedImage copyLayersData;
 
  //Layer Image's coordinats on main Image 

  int LayersX;

  int LayersY;

  // Title of layer   

  String Title;

  String[] LayersText;

  /**
   * Display size that PaintLayer scales LayersData to; while a resize is dragged it can differ
   * from the image size until StopResizing resamples the pixels.
   */
  public int Width;

  public int Height;

  /**
   * One of the LAYERTYPE constants; it is 0 only until a constructor runs.
   */
  int LayersType = 0;

  // Shape data

  JLayerTextPane LayerTextPane;
  
  /**
   * Transient, so it is null after deserialization, and the paths that test it for null then skip
   * their work.
   */
  transient ScaledTextPane scaledTextPane;
  
  int LineType;

  /**
   * Stroke width in pixels; at 0 no outline or line is drawn, and half of it, rounded down, is the
   * inset that keeps the stroke inside the image.
   */
  int LineWidth;

  Color LineColor;

  Color FillColor;

  /**
   * Arc width and height of the rectangle's corners in fillRoundRect and drawRoundRect.
   */
  int CornerRadius;

  /**
   * A ComboBox_DashType_Renderer dash constant that PaintShapeXY maps to a dash array.
   */
  int DashType;

  boolean FillShape;

  /**
   * Records the last value passed to setEditingText or setScaleEditingText.
   */
  boolean EditingText = false; // boolean variables for text layers

  /**
   * Read by PaintShapeXY and setScaleEditingText; setAntiAliasing copies it into the scaled pane
   * as well.
   */
  boolean AntiAliasing = true;

  boolean Enabled = true;

  /**
   * True while Shadow holds a layer built by setShadow; PaintLayer draws a shadow only when both
   * are set.
   */
  public boolean isShadow = false;
  
  /**
   * With isShadow, setScaleEditingText also hands its fresh text image to the shadow; PaintLayer
   * turns this on for the shadow pass and off for the normal pass.
   */
  public boolean scaleTextShadow = true;

  public float ImageZoom; 
  
  public int blur_size;
  
  /**
   * Alpha, 0 to 255, given to every drawn pixel of a shadow; read on the shadow layer itself.
   */
  public int transparencySize;
  
  /**
   * Gate for transparency(); setShadow turns it on for the shadow layer.
   */
  boolean isTransparency = false;
  
  /**
   * Its own position fields are set at creation, but PaintLayer draws it at this layer's position
   * plus the displacement.
   */
  public Layer Shadow = null;
  
  Color ShadowColor;
  
  /**
   * Shadow offset in pixels from LayersX and LayersY.
   */
  int displaceXShadow;

int displaceYShadow;

  
  // raster layers      

  //Constructors

  public Layer(Image LayersImage, 
               int x, 
               int y, 
               String Tit)
  {

    LayersX = x;
    LayersY = y;
    Title = Tit;
    // The image must already be loaded: getWidth(null) returns -1 for an unknown size, and a
    // BufferedImage cannot be built from that.
    Width = LayersImage.getWidth(null);
    Height = LayersImage.getHeight(null);
    // The source is drawn into a new ARGB image, so later edits here do not touch the caller's
    // Image.
    LayersData = ImageToBufferedImage(LayersImage);
    LayersType = LAYERTYPE_RASTER;

  }
  
  
  public Layer(Image LayersImage, 
          int x, 
          int y, 
          String Tit, 
          boolean enabled)
{

  LayersX = x;
  LayersY = y;
  Title = Tit;
  Enabled = enabled;
  Width = LayersImage.getWidth(null);
  Height = LayersImage.getHeight(null);
  LayersData = ImageToBufferedImage(LayersImage);
  LayersType = LAYERTYPE_RASTER;

}

// Text layers  
  public Layer(JLayerTextPane LayerTextpane, 
               int x, 
               int y, 
               String Tit)
  {
    LayersX = x;
    LayersY = y;
    Title = Tit;
    LayersType = LAYERTYPE_TEXT;
    LayerTextPane = LayerTextpane;
    // Every key event on the pane re-measures it through AutoSizeTextPane, so Width and Height
    // follow the text while typing; before that they are 0.
    LayerTextPane.addKeyListener(new TextPaneKeyListener());

  }

  public Layer(ScaledTextPane scaledTextPane, 
          int x, 
          int y, 
          String Tit)
 {
   LayersX = x;
   LayersY = y;
   Title = Tit;
   LayersType = LAYERTYPE_TEXT;
   this.scaledTextPane = scaledTextPane;
   // Same sizing on every key event, through AutoSizeScaledTextPane.
   scaledTextPane.addKeyListener(new TextScalePaneKeyListener());

 }
  // Layer shape
  public Layer(int ShapeType, 
               int x, 
               int y, 
               int ShapeWidth, 
               int ShapeHeight, 
               int lineType, 
               int lineWidth, 
               Color lineColor, 
               Color fillColor, 
               int dashType, 
               int cornerRadius, 
               boolean fillShape, 
               String Tit)
  {
    // Half the stroke, rounded down, widens the bounds on each side so a thick outline centred on
    // the edge is not cut off: x 10, width 100 and line width 5 give offset 2, LayersX 8 and Width
    // 104.
    int offset = lineWidth / 2;
    LayersX = x - offset;
    LayersY = y - offset;
    Width = ShapeWidth + offset * 2;
    Height = ShapeHeight + offset * 2;
    Title = Tit;
    LayersType = ShapeType;
    LineType = lineType;
    LineWidth = lineWidth;
    DashType = dashType;
    CornerRadius = cornerRadius;
    LineColor = lineColor;
    FillColor = fillColor;
    FillShape = fillShape;
    BufferedImage bi = new BufferedImage(Width, Height, BufferedImage.TYPE_INT_ARGB);
    Graphics2D G2 = bi.createGraphics();
    // The shape is also kept as pixels in LayersData, drawn at the image origin, which the
    // pixel-based operations read.
    PaintShapeXY(G2, 0, 0);
    LayersData = bi;
    G2.dispose();

  }

  public void setEditingText(boolean editingText)
  {

    // Leaving edit mode snapshots the pane into LayersData at the pane's current size; entering
    // edit mode only sets the flag.
    if (!editingText)
    {

      // AutoSizeTextPane keeps the pane's size in step with the text, so the snapshot fits it.
      int prefferedWidth = LayerTextPane.getWidth();
      int prefferedHeight = LayerTextPane.getHeight();
      BufferedImage bi = new BufferedImage(prefferedWidth, prefferedHeight, BufferedImage.TYPE_INT_ARGB);
      Graphics g = bi.createGraphics();

      try
      {
      
         Color CaretColor = LayerTextPane.getCaretColor();
         Color SelectedTextColor = LayerTextPane.getSelectedTextColor();
         Color SelectionColor = LayerTextPane.getSelectionColor();
         // Caret and selection become fully transparent and selected text takes the normal
         // foreground, so none of them shows in the snapshot; the saved colours are put back after
         // painting.
         LayerTextPane.setCaretColor(new Color(0, 0, 0, 0));
         LayerTextPane.setSelectionColor(new Color(0, 0, 0, 0));
         LayerTextPane.setSelectedTextColor(LayerTextPane.getForeground());
         // The pane's toRaster flag is true only for the length of this paint call.
         LayerTextPane.toRaster = true;
         LayerTextPane.paint(g);
         LayerTextPane.toRaster = false;
         LayerTextPane.setCaretColor(CaretColor);
         LayerTextPane.setSelectionColor(SelectionColor);
         LayerTextPane.setSelectedTextColor(SelectedTextColor);
       
      }
      catch (Exception e)
      {

        // The trace is printed, and the blank or partly drawn image still becomes the layer.
        e.printStackTrace();

      }

      LayersData = bi;
      // Width and Height now match the pixels, so PaintLayer draws them at scale 1.
      Width = LayersData.getWidth(null);
      Height = LayersData.getHeight(null);

    }

    EditingText = editingText;

  }

  public void setScaleEditingText(boolean editingText)
  {

    // Leaving edit mode renders the scaled pane's text into an image of the pane's size with
    // Java2D text layout instead of the pane's own painting; entering edit mode only sets the
    // flag. Without a scaled pane only the flag changes.
    if (!editingText)
    {
      if (scaledTextPane != null)
      {

        // The document's ZOOM_FACTOR property is set back to 1 before the pane's size is read.
        scaledTextPane.getDocument().putProperty("ZOOM_FACTOR", new Double(1));
        int prefferedWidth = scaledTextPane.getWidth();
        int prefferedHeight = scaledTextPane.getHeight();
        BufferedImage bi = new BufferedImage(prefferedWidth, prefferedHeight, BufferedImage.TYPE_INT_ARGB);

        Graphics2D g2d = bi.createGraphics();

        g2d.setColor(new Color(0, 0, 0));

        // Speed rendering, with anti-aliasing following the layer's AntiAliasing flag.
        g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);

        if (AntiAliasing)
        {

          g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        }
        else
        {

          g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);

        }

        try
        {

          Color CaretColor = scaledTextPane.getCaretColor();
          Color SelectedTextColor = scaledTextPane.getSelectedTextColor();
          Color SelectionColor = scaledTextPane.getSelectionColor();
          // Caret and selection are hidden as in setEditingText and restored after drawing.
          scaledTextPane.setCaretColor(new Color(0, 0, 0, 0));
          scaledTextPane.setSelectionColor(new Color(0, 0, 0, 0));
          scaledTextPane.setSelectedTextColor(scaledTextPane.getForeground());
          ((ScaledEditorKit) scaledTextPane.getEditorKit()).toRaster = true;
          // One style, taken from the first paragraph's attributes, is applied to the whole
          // string. With empty text AttributedString.addAttribute throws, the catch below prints
          // it, and the layer takes the blank image.
          AttributedString as = new AttributedString(scaledTextPane.getText());
          StyledDocument doc = scaledTextPane.getStyledDocument();
          AttributeSet style = doc.getParagraphElement(0).getAttributes().copyAttributes();
          
          
          Color oldFontColor = (Color)style.getAttribute(StyleConstants.Foreground);
          as.addAttribute(TextAttribute.FOREGROUND, oldFontColor);
          as.addAttribute(TextAttribute.FAMILY, StyleConstants.getFontFamily(style));
          as.addAttribute(TextAttribute.SIZE, new Float(StyleConstants.getFontSize(style)));
          
          // Underline, bold and italic are added only when the paragraph style sets them.
          if (StyleConstants.isUnderline(style)) {
              as.addAttribute(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
          }
          if (StyleConstants.isBold(style)) {
              as.addAttribute(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD);
          }

          if (StyleConstants.isItalic(style)) {
              as.addAttribute(TextAttribute.POSTURE, TextAttribute.POSTURE_OBLIQUE);
            }
          
          // With no alignment in the style the value stays 0, which is StyleConstants.ALIGN_LEFT.
          Integer aligment = new Integer(0);
          if (style.getAttribute(StyleConstants.Alignment)!=null) {
        	  aligment=(Integer)style.getAttribute(StyleConstants.Alignment);
          }
          
          


          AttributedCharacterIterator chIterator = as.getIterator();
          FontRenderContext fontRenderContext = g2d.getFontRenderContext();
          // LineBreakMeasurer hands out one line at a time, each no wider than the width passed to
          // nextLayout.
          LineBreakMeasurer measurer = new LineBreakMeasurer(chIterator,
                  fontRenderContext);
          Insets insets = scaledTextPane.getInsets();

          // Inner width is the pane width minus its left and right insets; drawing starts at the
          // top-left inset.
          float wrappingWidth = scaledTextPane.getSize().width - insets.right
                  - insets.left;
          int x = insets.left;
          int y = insets.top;
          // Each pass moves y down by the line's ascent to its baseline, draws it, then moves past
          // descent and leading to the next line's top: top inset 2 with ascent 12, descent 3 and
          // leading 1 puts the baseline at 14 and the next top at 18.
          while (measurer.getPosition() < chIterator.getEndIndex())
          {
            TextLayout textLayout = measurer.nextLayout(wrappingWidth);

            y += (int) textLayout.getAscent();

            // a centred or right-aligned line starts after the room it leaves
            float dx = aligment.intValue() == StyleConstants.ALIGN_CENTER ? (wrappingWidth - textLayout.getAdvance()) / 2
                     : aligment.intValue() == StyleConstants.ALIGN_RIGHT ? wrappingWidth - textLayout.getAdvance() : 0;
            textLayout.draw(g2d, x + dx, y);

            y += textLayout.getDescent() + textLayout.getLeading();

          }
          // The pane is hidden once its text is rendered, and the editor kit's toRaster flag is
          // cleared.
          scaledTextPane.setVisible(false);
          ((ScaledEditorKit) scaledTextPane.getEditorKit()).toRaster = false;
          scaledTextPane.setCaretColor(CaretColor);
          scaledTextPane.setSelectionColor(SelectionColor);
          scaledTextPane.setSelectedTextColor(SelectedTextColor);

        }
        catch (Exception e)
        {

          e.printStackTrace();
        }

        // After an exception the image keeps whatever had been drawn.
        LayersData = bi;
        // In PaintLayer's shadow pass the shadow gets this same image, and transparency() then
        // replaces it with a copy whose drawn pixels all have alpha transparencySize; setShadow is
        // what enables that step.
        if ((this.isShadow)&&(scaleTextShadow))
        {
          Shadow.LayersData = bi;
          Shadow.transparency(Shadow.transparencySize);
        }
        Width = LayersData.getWidth(null);
        Height = LayersData.getHeight(null);
      }
    }
    EditingText = editingText;
  }

  public int getType()
  {
    return LayersType;
  }

  public void PaintLayer(Graphics2D G, ImageObserver IOS, float Scale)
  {
    
    // Draws the shadow, if any, and then the layer on a copy of the Graphics, so the hints and
    // scale set here do not reach the caller; any exception is printed and the rest of this paint
    // is dropped.
    try
    {
      
      
      
    Graphics2D G2 = (Graphics2D) G.create();
    G2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
    G2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    

    // Scale from stored pixels to display size: image 200 wide with Width 300 gives ScaleX 1.5.
    float ScaleX = (float) Width / (float) LayersData.getWidth();
    float ScaleY = (float) Height / (float) LayersData.getHeight();

    // The shadow is drawn first so the layer covers it.
    if ((Shadow!=null)&&this.isShadow)
    {
      if (LayersType == LAYERTYPE_TEXT && scaledTextPane != null)
    {
    // Scaled text: the paragraphs from offset 1 are recoloured to ShadowColor and rendered with
    // scaleTextShadow true, which gives the shadow its image; after drawing it the old colour
    // returns and the text is rendered again with the flag off, so LayersData holds the normal
    // text.
    if (scaledTextPane!=null)
    {
      G2.scale(ScaleX, ScaleY);
    StyledDocument doc = scaledTextPane.getStyledDocument();
  
    AttributeSet style = doc.getParagraphElement(0).getAttributes().copyAttributes();
    
    SimpleAttributeSet new_style = new SimpleAttributeSet();
    
    // The new set resolves to the paragraph's style, so only the foreground is overridden.
    new_style.setResolveParent(style);
    
    Color OldForeGround = (Color)style.getAttribute(StyleConstants.Foreground);
    
    StyleConstants.setForeground(new_style, this.ShadowColor);
    
    
    doc.setParagraphAttributes(1,scaledTextPane.getText().length(), new_style, true); 
    scaleTextShadow = true;
    
    this.setScaleEditingText(false);
      
    // G2 is already scaled here, so the position is divided by the scale; the displacement is
    // added before scaling and so grows with ScaleX on screen.
    G2.drawImage(this.Shadow.LayersData, (int)(LayersX/ScaleX)+this.displaceXShadow, (int)(LayersY/ScaleY)+this.displaceYShadow, IOS);
    StyleConstants.setForeground(new_style, OldForeGround);
    if (doc != null)
        doc.setParagraphAttributes(1,scaledTextPane.getText().length(), new_style, true); 
    scaleTextShadow = false;
    this.setScaleEditingText(false);
      }
    }
      else
    {
        
    // Any other layer, text without a scaled pane included, rebuilds its silhouette from the
    // current pixels and shape settings on each paint and draws it unscaled at the displaced
    // position.
    Shadow.LayersData = shadowImage(Shadow.transparencySize);
    
    
    G2.drawImage(this.Shadow.LayersData, LayersX+this.displaceXShadow, LayersY+this.displaceYShadow, IOS);
          
    }
    }
    // Shapes are redrawn as vectors through PaintShapeXY at the current Width and Height in both
    // branches, so a resized shape keeps its stroke width.
    if ((ScaleX == 1) && (ScaleY == 1))
    {
      
      if (isShape())
      {
      
      PaintShapeXY(G2, this.LayersX, this.LayersY);
      
      }
      else
      {
      G2.drawImage(LayersData, LayersX, LayersY, IOS);
      }      
    }
    else
    {
      if (isShape())
      {
      
      PaintShapeXY(G2, this.LayersX, this.LayersY);
      
      }
      else
      {
      // Scaling the graphics and dividing the position by the same factor keeps the top-left at
      // LayersX, LayersY: LayersX 60 at ScaleX 1.5 is drawn at 40, which the scale maps back to
      // 60.
      G2.scale(ScaleX, ScaleY);
     
     
      G2.drawImage(LayersData, (int) (LayersX / ScaleX), (int) (LayersY / ScaleY), IOS);
      }
    }
    
    G2.dispose();
  }
    catch(Exception e)
    
    {
      e.printStackTrace();
    }
  
  }

  public void PaintShapeXY(Graphics2D G2, int x, int y)
  {
    
    // Draws the shape with (x, y) as the top-left of its Width x Height bounds, both into
    // LayersData at (0, 0) and straight onto the canvas; the stroke and colour set here stay on
    // G2, and only the anti-aliasing hint is reset at the end.
    if (AntiAliasing)
    {

      G2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

    }
    else
    {

      G2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);

    }

    float[] dash_array = ComboBox_DashType_Renderer.DASHTYPE_SOLID_ARRAY;

    // Any other value keeps solid.
    switch (DashType)
    {

      case ComboBox_DashType_Renderer.DASHTYPE_SOLID:
        dash_array = ComboBox_DashType_Renderer.DASHTYPE_SOLID_ARRAY;
        break;

      case ComboBox_DashType_Renderer.DASHTYPE_DOTTED:
        dash_array = ComboBox_DashType_Renderer.DASHTYPE_DOTTED_ARRAY;
        break;
      case ComboBox_DashType_Renderer.DASHTYPE_DASHED:
        dash_array = ComboBox_DashType_Renderer.DASHTYPE_DASHED_ARRAY;
        break;
      case ComboBox_DashType_Renderer.DASHTYPE_CENTER:
        dash_array = ComboBox_DashType_Renderer.DASHTYPE_CENTER_ARRAY;
        break;
      default:
        break;
    }


    if (LineWidth > 0)
    {
      // Square caps, miter joins with miter limit 1, and dash phase 1; at LineWidth 0 no stroke is
      // set and no outline is drawn below, but fills still are.
      G2.setStroke(new BasicStroke(LineWidth, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 1, dash_array, 1));
    }

    // Inset of half the stroke, matching the bounds growth in the shape constructor: Width 104
    // with line width 5 gives offset 2, so a rectangle starts at x + 2 and is 99 wide.
    int offset = LineWidth / 2;
    if (LayersType == Layer.LAYERTYPE_SHAPE_LINE)
    {
      G2.setColor(LineColor);
      if (LineWidth > 0)
      {
        // With Width 104 and offset 2 this line ends at x + 99.
        if (LineType == Layer.LINETYPE_START_UP_CORNER)
        {
          G2.drawLine(0 + x + offset, 0 + y + offset, Width - 1 + x - (offset * 2), Height - 1 + y - (offset * 2));
        }

        else //Layer.LINETYPE_START_DOWN_CORNER
          {
          G2.drawLine(0 + x + offset, Height - 1 + y - (offset * 2), Width - 1 + x - (offset * 2), 0 + y + offset);
        }
      }
    }

    else if (LayersType == Layer.LAYERTYPE_SHAPE_RECTANGLE)
    {
      // The fill goes first so the outline is drawn over its edge.
      if (FillShape)
      {
        G2.setColor(FillColor);
        G2.fillRoundRect(0 + x + offset, 0 + y + offset, Width - 1 - (offset * 2), Height - 1 - (offset * 2), CornerRadius, CornerRadius);
      }
      G2.setColor(LineColor);
      if (LineWidth > 0)
      {
        G2.drawRoundRect(0 + x + offset, 0 + y + offset, Width - 1 - (offset * 2), Height - 1 - (offset * 2), CornerRadius, CornerRadius);
      }
    }
    else if (LayersType == Layer.LAYERTYPE_SHAPE_ELLIPSE)
    {
      if (FillShape)
      {
        G2.setColor(FillColor);
        G2.fillOval(0 + x + offset, 0 + y + offset, Width - 1 - (offset * 2), Height - 1 - (offset * 2));
      }
      G2.setColor(LineColor);
      if (LineWidth > 0)
      {
        G2.drawOval(0 + x + offset, 0 + y + offset, Width - 1 - (offset * 2), Height - 1 - (offset * 2));
      }
    }
    G2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_DEFAULT);

  }
  
  public void setShadow(int displaceX, int displaceY, Color color, int transparencySize)
  {
    
    // A shadow is built only when the layer has pixels; otherwise nothing changes.
    if (this.LayersData!=null)
    {
    this.ShadowColor = color;
    this.displaceXShadow = displaceX;
    this.displaceYShadow = displaceY;
    // The silhouette already carries alpha transparencySize, and the new layer is placed at the
    // displaced position.
    BufferedImage bim = shadowImage(transparencySize);
    this.Shadow = new Layer(bim, this.LayersX+displaceX, this.LayersY+displaceY, "");
    this.Shadow.transparencySize = transparencySize;
    // a text's shadow is drawn again from the text, and takes the opacity then
    this.Shadow.isTransparency = true;
    // BufferedImage.setData copies the owner's current pixels into this Width x Height image,
    // clipped to the area both share.
    BufferedImage bi = new BufferedImage(Width, Height, BufferedImage.TYPE_INT_ARGB);
    this.Shadow.copyLayersData = bi;
    this.Shadow.copyLayersData.setData(LayersData.getData());
    this.isShadow = true;
    }
  }
  
  /**
   * PaintLayer skips the shadow pass once this has run.
   */
  public void deleteShadow()
  {
    this.Shadow = null;
    this.isShadow = false;
  }

  public Point GetPoint()
  {

    Point P = new Point();
    P.setLocation(this.LayersX, this.LayersY);
    return P;

  }

  public void SetPoint(Point P)
  {

    LayersX = (int) P.getX();
    LayersY = (int) P.getY();

  }

  public void setAntiAliasing(boolean antiAliasing)
  {

    AntiAliasing = antiAliasing;
    if (scaledTextPane != null)
    {

      scaledTextPane.AntiAliasing = AntiAliasing;

    }

  }

  public boolean CropLayer(Rectangle CropRect)
  {

    // Keeps only the part of the layer inside CropRect and expresses its position relative to
    // CropRect's top-left; returns false and changes nothing when the two do not overlap.
    int NewLayersX, NewLayersY;
    int CropAreaX1, CropAreaY1, CropAreaX2, CropAreaY2;
    int LayersX1, LayersY1, LayersX2, LayersY2;

    // Get rectangle of Crop Area

    CropAreaX1 = (int) CropRect.getX();
    CropAreaY1 = (int) CropRect.getY();
    // Both rectangles are held as inclusive corner pairs, hence the minus 1.
    CropAreaX2 = (int) CropRect.getX() + (int) CropRect.getWidth() - 1;
    CropAreaY2 = (int) CropRect.getY() + (int) CropRect.getHeight() - 1;
    // Get rectangle of Layer  

    LayersX1 = LayersX;
    LayersY1 = LayersY;
    LayersX2 = LayersX + Width - 1;
    LayersY2 = LayersY + Height - 1;

    // Trancate Layer by CropArea

    int RealCropX1, RealCropX2, RealCropY1, RealCropY2;

    // The overlap takes the larger left and top edges and the smaller right and bottom edges; a
    // layer starting left of or above the crop lands at 0 on that axis. Example: layer at (10, 20)
    // sized 100 x 50 and crop (30, 0, 50, 40) overlap on x 30..79 and y 20..39, and the layer
    // moves to (0, 20).
    if (LayersX1 < CropAreaX1)
    {

      RealCropX1 = CropAreaX1;
      NewLayersX = 0;

    }
    else
    {

      RealCropX1 = LayersX1;
      NewLayersX = LayersX - CropAreaX1;

    }

    if (LayersY1 > CropAreaY1)
    {

      RealCropY1 = LayersY1;
      NewLayersY = LayersY - CropAreaY1;

    }
    else
    {

      RealCropY1 = CropAreaY1;
      NewLayersY = 0;

    }

    if (LayersX2 < CropAreaX2)
    {

      RealCropX2 = LayersX2;

    }
    else
    {

      RealCropX2 = CropAreaX2;

    }

    if (LayersY2 > CropAreaY2)
    {

      RealCropY2 = CropAreaY2;

    }
    else
    {

      RealCropY2 = LayersY2;

    }

    // Overlap corners become offsets inside the layer's own pixels; in the example x 20..69 and y
    // 0..19, so 50 x 20.
    RealCropX1 -= LayersX;
    RealCropX2 -= LayersX;
    RealCropY1 -= LayersY;
    RealCropY2 -= LayersY;

    int NewWidth = RealCropX2 - RealCropX1 + 1;
    int NewHeight = RealCropY2 - RealCropY1 + 1;

    // A width or height of 0 or less means the rectangles do not overlap.
    if ((NewWidth > 0) && (NewHeight > 0))
    {


      // Copy the cropped pixels

      int[] DstData = new int[NewWidth * NewHeight];

      try
      {

        PixelGrabber Grabber = new PixelGrabber(LayersData, RealCropX1, RealCropY1, NewWidth, NewHeight, DstData, 0, NewWidth);
        // An interruption is caught and the method goes on with the array as it stands.
        Grabber.grabPixels();


      }
      catch (InterruptedException e)
      {
      }

      Canvas C = new Canvas();
      // The grabbed ints are wrapped in a MemoryImageSource and copied into a new ARGB image for
      // the layer.
      Image Img = C.createImage(new MemoryImageSource(NewWidth, NewHeight, DstData, 0, NewWidth));
      LayersData = ImageToBufferedImage(Img);


      // Place Image On Main image

      LayersX = NewLayersX;
      LayersY = NewLayersY;
      Width = NewWidth;
      Height = NewHeight;

      return true;
    }

    return false;

  }

  public Image CopyFromLayer(ManualSelection_Area ManualArea)
  {
    return CopyFromMask(ManualArea.getMask(), ManualArea.getAreaWidth(), ManualArea.getAreaHeight());
  }

  public Image CopyFromLayer(ColorSelection_Area ColorArea)
  {
    return CopyFromMask(ColorArea.getMask(), ColorArea.getAreaWidth(), ColorArea.getAreaHeight());
  }

  /**
   * Copies the selected pixels of the layer within the bounding box of the mask cells equal to 1.
   * The mask must have at least one such cell, or the min and max stay at their sentinel values.
   */
  Image CopyFromMask(int[] Mask, int SelectionWidth, int SelectionHeight)
  {

    // Analize Selaction Mask

    int TransparentPixel = 0x00000000;

    int MaxX = Integer.MIN_VALUE;
    int MinX = Integer.MAX_VALUE;
    int MaxY = Integer.MIN_VALUE;
    int MinY = Integer.MAX_VALUE;

    // The whole mask is scanned for the bounding box of its 1 cells; other values count as
    // unselected. Example: a 4 x 3 mask with 1 at (1,1), (2,1) and (2,2) gives MinX 1, MaxX 2,
    // MinY 1, MaxY 2 and a 2 x 2 result.
    for (int i = 0; i <= (SelectionHeight - 1); i++)
    {

      for (int j = 0; j <= (SelectionWidth - 1); j++)
      {

        if (Mask[i * SelectionWidth + j] == 1)
        {

          if (MaxX < j)
          {

            MaxX = j;

          }
          if (MinX > j)
          {

            MinX = j;

          }

          if (MaxY < i)
          {

            MaxY = i;

          }
          if (MinY > i)
          {

            MinY = i;

          }
        }
      }
    }

    Canvas C = new Canvas();

    // Get Image data
    int newImageHeight = 0;
    int newImageWidth = 0;

    newImageHeight = MaxY - MinY + 1;
    newImageWidth = MaxX - MinX + 1;

    int[] DstData = new int[newImageWidth * newImageHeight];
    
    PixelGrabber Grabber = null;
    try
    {

      // The box is grabbed from LayersData at MinX, MinY, so mask cells are read as layer pixel
      // coordinates with a shared origin.
      Grabber = new PixelGrabber(LayersData, MinX, MinY, newImageWidth, newImageHeight, DstData, 0, newImageWidth);
      Grabber.grabPixels();

    }
    catch (InterruptedException ee)
    {

      ee.printStackTrace();

    }

    // Process Mask

    // Img Background is Transparent Pixel

    for (int i = 0; i <= (newImageHeight - 1); i++)
    {

      for (int j = 0; j <= (newImageWidth - 1); j++)
      {

        // Pixels in the box whose mask cell is not 1 become fully transparent; in the example mask
        // cell (1, 2) clears the result's bottom-left pixel.
        if (Mask[(i + MinY) * SelectionWidth + j + MinX] != 1)
        {

          DstData[i * newImageWidth + j] = TransparentPixel;

        }
      }
    }

    // Return Data as Image   

    Image Img = C.createImage(new MemoryImageSource(newImageWidth, newImageHeight, DstData, 0, newImageWidth));

    return Img;
  }

  public Image CopyFromLayer(Rectangle CopyRect)
  {

    // Returns the part of the layer inside CopyRect as a new image, or null when they do not
    // overlap, leaving the layer unchanged; the overlap is worked out as in CropLayer.
    int CopyAreaX1, CopyAreaY1, CopyAreaX2, CopyAreaY2;
    int LayersX1, LayersY1, LayersX2, LayersY2;

    // Get rectangle of Copy Area

    CopyAreaX1 = (int) CopyRect.getX();
    CopyAreaY1 = (int) CopyRect.getY();
    CopyAreaX2 = (int) CopyRect.getX() + (int) CopyRect.getWidth() - 1;
    CopyAreaY2 = (int) CopyRect.getY() + (int) CopyRect.getHeight() - 1;

    // Get rectangle of Layer  

    LayersX1 = LayersX;
    LayersY1 = LayersY;
    LayersX2 = LayersX + Width - 1;
    LayersY2 = LayersY + Height - 1;

    // Trancate Layer by CopyArea

    int RealCopyX1, RealCopyX2, RealCopyY1, RealCopyY2;

    int NewLayersX;
    int NewLayersY;

    if (LayersX1 < CopyAreaX1)
    {

      RealCopyX1 = CopyAreaX1;
      NewLayersX = 0;

    }
    else
    {

      RealCopyX1 = LayersX1;
      NewLayersX = LayersX - CopyAreaX1;

    }

    if (LayersY1 > CopyAreaY1)
    {

      RealCopyY1 = LayersY1;
      NewLayersY = LayersY - CopyAreaY1;

    }
    else
    {

      RealCopyY1 = CopyAreaY1;
      NewLayersY = 0;

    }

    if (LayersX2 < CopyAreaX2)
    {

      RealCopyX2 = LayersX2;

    }
    else
    {

      RealCopyX2 = CopyAreaX2;

    }

    if (LayersY2 > CopyAreaY2)
    {

      RealCopyY2 = CopyAreaY2;

    }
    else
    {

      RealCopyY2 = LayersY2;

    }

    RealCopyX1 -= LayersX;
    RealCopyX2 -= LayersX;
    RealCopyY1 -= LayersY;
    RealCopyY2 -= LayersY;

    int NewWidth = RealCopyX2 - RealCopyX1 + 1;
    int NewHeight = RealCopyY2 - RealCopyY1 + 1;

    if ((NewWidth > 0) && (NewHeight > 0))
    {

      int[] DstData = new int[NewWidth * NewHeight];
      try
      {

        PixelGrabber Grabber = new PixelGrabber(LayersData, RealCopyX1, RealCopyY1, NewWidth, NewHeight, DstData, 0, NewWidth);
        Grabber.grabPixels();


      }
      catch (InterruptedException ee)
      {

        ee.printStackTrace();

      }

      Canvas C = new Canvas();
      Image Img = C.createImage(new MemoryImageSource(NewWidth, NewHeight, DstData, 0, NewWidth));

      return Img;
    }
    return null;
  }

  public BufferedImage ImageToBufferedImage(Image image)
  {
    // Copies any Image into a new TYPE_INT_ARGB image of the size it reports, by drawing it at the
    // origin with no observer.
    BufferedImage bi = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_ARGB);
    Graphics2D G2 = bi.createGraphics();
    G2.drawImage(image, 0, 0, null);
    G2.dispose();
    return bi;

  }

  public void setIndexTransparency(int _red, int _green, int _blue)
  {
    int TransparentPixel = 0x00000000;
    int[] pixels = new int[Width * Height];
    Canvas C = new Canvas();
    // Reads Width x Height pixels, so Width and Height are expected to match the image.
    PixelGrabber grabber = new PixelGrabber(LayersData, 0, 0, Width, Height, pixels, 0, Width);
    try
    {
      grabber.grabPixels();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    // Every pixel whose red, green and blue equal the given values becomes 0, fully transparent,
    // whatever its alpha: 255, 255, 255 clears all white pixels.
    for (int index = 0; index < pixels.length; ++index)
    {
      int rgba = pixels[index];
      int red = ((rgba >> 16) & 0xFF);
      int green = ((rgba >> 8) & 0xFF);
      int blue = (rgba & 0xFF);
      if (red == _red && blue == _blue && green == _green)
      {

        pixels[index] = TransparentPixel;
      }

    }
    Image Img = C.createImage(new MemoryImageSource(Width, Height, pixels, 0, Width));
    LayersData = ImageToBufferedImage(Img);

  }

  public Image CutFromLayer(ColorSelection_Area ColorArea)
  {
    return CutFromMask(ColorArea.getMask(), ColorArea.getAreaWidth());
  }

  public Image CutFromLayer(ManualSelection_Area ManualArea)
  {
    return CutFromMask(ManualArea.getMask(), ManualArea.getAreaWidth());
  }

  /**
   * Moves the selected pixels out of the layer into the returned image. The mask rows are
   * MaskWidth long; the mask must cover Width x Height in layer coordinates and contain at
   * least one cell equal to 1.
   */
  Image CutFromMask(int[] Mask, int MaskWidth)
  {

    // Analize Selection Mask

    int TransparentPixel = 0x00000000;

    int MaxX = Integer.MIN_VALUE;

    int MinX = Integer.MAX_VALUE;

    int MaxY = Integer.MIN_VALUE;

    int MinY = Integer.MAX_VALUE;

    // Only the first Height rows and Width columns of the mask are scanned, each row starting
    // MaskWidth cells after the last.
    for (int i = 0; i <= (Height - 1); i++)
    {

      for (int j = 0; j <= (Width - 1); j++)
      {

        if (Mask[i * MaskWidth + j] == 1)
        {

          if (MaxX < j)
          {

            MaxX = j;

          }


          if (MinX > j)
          {

            MinX = j;

          }


          if (MaxY < i)
          {

            MaxY = i;

          }


          if (MinY > i)
          {

            MinY = i;

          }


        }
      }
    }

    Canvas C = new Canvas();

    //Setup Size
    int SelectionHeight = MaxY - MinY + 1;
    int SelectionWidth = MaxX - MinX + 1;

    // Variables for Selection  
    int[] SelectionData = new int[SelectionHeight * SelectionWidth];

    // Variables for this Layer
    int[] NewLayersData = new int[Width * Height];
    try
    {
      // The whole layer is read so the cut can be written back in place.
      PixelGrabber Grabber = new PixelGrabber(LayersData, 0, 0, Width, Height, NewLayersData, 0, Width);
      Grabber.grabPixels();
    }
    catch (InterruptedException e)
    {
    }

    // Copy select Pixel and Cut from Layer
    for (int i = MinY; i <= MinY + SelectionHeight - 1; i++)
    {
      for (int j = MinX; j <= MinX + SelectionWidth - 1; j++)
      {
        // Each selected pixel is moved: copied into the selection at its offset from MinX, MinY
        // and set to 0 in the layer; unselected cells stay 0 because new int arrays start zeroed,
        // so they come out transparent.
        if (Mask[i * MaskWidth + j] == 1)
        {
          SelectionData[(i - MinY) * SelectionWidth + j - MinX] = NewLayersData[i * Width + j];
          NewLayersData[i * Width + j] = TransparentPixel;
        }
      }
    }

    // Transform into Image
    Image Img = C.createImage(new MemoryImageSource(Width, Height, NewLayersData, 0, Width));
    // The layer keeps its size and position; only the moved pixels are now transparent.
    LayersData = ImageToBufferedImage(Img);
    // Transform into Image
    Img = C.createImage(new MemoryImageSource(SelectionWidth, SelectionHeight, SelectionData, 0, SelectionWidth));
    return Img;
  }

  public Image CutFromLayer(Rectangle CutRect)
  {

    // Returns the overlap of CutRect and the layer as a new image and clears that area in the
    // layer to transparent, or returns null and changes nothing when they do not overlap.
    int NewLayersX, NewLayersY;
    int CutAreaX1, CutAreaY1, CutAreaX2, CutAreaY2;
    int LayersX1, LayersY1, LayersX2, LayersY2;

    // Get rectangle of Cut Area

    CutAreaX1 = (int) CutRect.getX();
    CutAreaY1 = (int) CutRect.getY();
    CutAreaX2 = (int) CutRect.getX() + (int) CutRect.getWidth() - 1;
    CutAreaY2 = (int) CutRect.getY() + (int) CutRect.getHeight() - 1;

    // Get rectangle of Layer  

    LayersX1 = LayersX;
    LayersY1 = LayersY;
    LayersX2 = LayersX + Width - 1;
    LayersY2 = LayersY + Height - 1;

    // Trancate Layer by CutArea

    int RealCutX1, RealCutX2, RealCutY1, RealCutY2;

    if (LayersX1 < CutAreaX1)
    {

      RealCutX1 = CutAreaX1;
      NewLayersX = 0;

    }
    else
    {

      RealCutX1 = LayersX1;
      NewLayersX = LayersX - CutAreaX1;

    }

    if (LayersY1 > CutAreaY1)
    {

      RealCutY1 = LayersY1;
      NewLayersY = LayersY - CutAreaY1;

    }
    else
    {

      RealCutY1 = CutAreaY1;
      NewLayersY = 0;

    }

    if (LayersX2 < CutAreaX2)
    {

      RealCutX2 = LayersX2;

    }
    else
    {

      RealCutX2 = CutAreaX2;

    }

    if (LayersY2 > CutAreaY2)
    {

      RealCutY2 = CutAreaY2;

    }
    else
    {

      RealCutY2 = LayersY2;

    }

    RealCutX1 -= LayersX;
    RealCutX2 -= LayersX;
    RealCutY1 -= LayersY;
    RealCutY2 -= LayersY;

    int NewWidth = RealCutX2 - RealCutX1 + 1;
    int NewHeight = RealCutY2 - RealCutY1 + 1;

    if ((NewWidth > 0) && (NewHeight > 0))
    {


      // Copy the selected pixels

      int[] DstData = new int[NewWidth * NewHeight];

      try
      {

        PixelGrabber Grabber = new PixelGrabber(LayersData, RealCutX1, RealCutY1, NewWidth, NewHeight, DstData, 0, NewWidth);
        Grabber.grabPixels();

      }
      catch (InterruptedException e)
      {
      }
      Canvas C = new Canvas();
      Image CopyImg = C.createImage(new MemoryImageSource(NewWidth, NewHeight, DstData, 0, NewWidth));

      // Delete selected part of image 

      int[] CutData = new int[Width * Height];
      try
      {

        // A second full-size grab gives the array in which the cut area is cleared.
        PixelGrabber Grabber = new PixelGrabber(LayersData, 0, 0, Width, Height, CutData, 0, Width);
        Grabber.grabPixels();

      }
      catch (InterruptedException e)
      {
      }



      // The cut bounds are inclusive layer offsets here, so both ends are cleared.
      for (int i = RealCutY1; i <= RealCutY2; i++)
      {

        for (int j = RealCutX1; j <= RealCutX2; j++)
        {

          CutData[i * Width + j] = 0;

        }
      }

      Image Img = C.createImage(new MemoryImageSource(Width, Height, CutData, 0, Width));
      LayersData = ImageToBufferedImage(Img);

      return CopyImg;
    }
    return null;
  }

  public void Resize(double ScaleX, double ScaleY, int InterpolationType, boolean oneLayer)
  {
    
    // ScaleX and ScaleY are percentages, 50 halving and 200 doubling; shapes only change Width and
    // Height and are redrawn, so their line width stays, while other layers are resampled with
    // InterpolationType, an AffineTransformOp constant.
    if (isShape())
    {
      Width = (int) Math.round(Width * (ScaleX / 100));
      Height = (int) Math.round(Height * (ScaleY / 100));
      ChangeShapeParam();
    }
    else
    {
    // The copy is Width x Height; StopResizing sets those back to the image size before calling,
    // so it holds the whole image.
    BufferedImage bi = new BufferedImage(Width, Height, BufferedImage.TYPE_INT_ARGB);
    Graphics2D graphics = bi.createGraphics();
    graphics.drawImage(LayersData, 0, 0, null);

    AffineTransform AffineTrans = new AffineTransform();
    AffineTrans.scale(ScaleX / 100, ScaleY / 100);
    // Width 200 at 50 becomes 100, and 101 at 50 becomes 51 since Math.round takes 50.5 up.
    Width = (int) Math.round(Width * (ScaleX / 100));
    Height = (int) Math.round(Height * (ScaleY / 100));

    BufferedImage bimg = new BufferedImage(Width, Height, BufferedImage.TYPE_INT_ARGB);

    BufferedImageOp biop = new AffineTransformOp(AffineTrans, InterpolationType);

    biop.filter(bi, bimg);

    LayersData = bimg;
    }

    // With oneLayer false the position scales too, truncated: LayersX 33 at 50 becomes 16.
    if (!oneLayer)
    {
      LayersX = (int) (LayersX * (ScaleX / 100));
      LayersY = (int) (LayersY * (ScaleY / 100));
    }
    
  }

  public void Rotate(int RotateAngle, int RotateDirection)
  {

    double Alfa;

    // ROTATE_RIGHT gives a positive angle, which with Java2D's downward y axis turns the image
    // clockwise; any other direction turns it the other way.
    if (RotateDirection == Layer.ROTATE_RIGHT)
    {

      Alfa = Math.toRadians(RotateAngle);

    }
    else
    {

      Alfa = Math.toRadians(-RotateAngle);

    }

    BufferedImage bi = new BufferedImage(Width, Height, BufferedImage.TYPE_INT_ARGB);
    Graphics2D graphics = bi.createGraphics();
    graphics.drawImage(LayersData, 0, 0, null);

    // The new bounds fit the rotated rectangle plus 2 pixels: 100 x 50 at 90 degrees gives about
    // 52 x 102 after the int cast.
    double NewWidth = Math.abs(Height * Math.sin(Alfa)) + Math.abs(Width * Math.cos(Alfa)) + 2;
    double NewHeight = Math.abs(Height * Math.cos(Alfa)) + Math.abs(Width * Math.sin(Alfa)) + 2;

    AffineTransform AffineTrans = new AffineTransform();
    // The transform rotates about the old centre and then shifts by half the growth, so the old
    // centre lands on the new one: in the example a shift of (-24, 26).
    AffineTrans.preConcatenate(new AffineTransform(1, 0, 0, 1, (NewWidth - Width) / 2, (NewHeight - Height) / 2));
    AffineTrans.rotate(Alfa, Width / 2.0, Height / 2.0);

    BufferedImage bimg = new BufferedImage((int) NewWidth, (int) NewHeight, BufferedImage.TYPE_INT_ARGB);
    BufferedImageOp biop = new AffineTransformOp(AffineTrans, AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
    biop.filter(bi, bimg);
    LayersData = bimg;
    // The position stays as it was, so the grown image keeps its old top-left.
    Height = (int) NewHeight;
    Width = (int) NewWidth;

  }

  public void RotateIntoCanvas(int RotateAngle, 
                               int RotateDirection, 
                               int oldImageWidth, 
                              int oldImageHeight, 
                               int newImageWidth, 
                               int newImageHeight)
  {

    double Alfa;

    // Turns the layer with the whole main image: the layer is placed on an old-size canvas at its
    // position, the canvas is rotated about its centre and centred in the new size, and the layer
    // is trimmed to the box of non-zero pixels, which sets its new position and size.
    if (RotateDirection == Layer.ROTATE_RIGHT)
    {

      Alfa = Math.toRadians(RotateAngle);

    }
    else
    {

      Alfa = Math.toRadians(-RotateAngle);

    }

    BufferedImage bi = new BufferedImage(oldImageWidth, oldImageHeight, BufferedImage.TYPE_INT_ARGB);
    Graphics2D graphics = bi.createGraphics();
    graphics.drawImage(LayersData, LayersX, LayersY, null);

    AffineTransform AffineTrans = new AffineTransform();
    AffineTrans.preConcatenate(new AffineTransform(1, 0, 0, 1, (newImageWidth - oldImageWidth) / 2.0, (newImageHeight - oldImageHeight) / 2.0));
    AffineTrans.rotate(Alfa, oldImageWidth / 2.0, oldImageHeight / 2.0);

    BufferedImage bimg = new BufferedImage(newImageWidth, newImageHeight, BufferedImage.TYPE_INT_ARGB);
    BufferedImageOp biop = new AffineTransformOp(AffineTrans, AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
    biop.filter(bi, bimg);

    // Get Image Data for cut transparent pixel   
    int[] DstData = new int[newImageWidth * newImageHeight];
    try
    {

      PixelGrabber Grabber = new PixelGrabber(bimg, 0, 0, newImageWidth, newImageHeight, DstData, 0, newImageWidth);
      Grabber.grabPixels();

    }
    catch (InterruptedException e)
    {
    }

    int TransparentPixel = 0x00000000;

    int MaxX = Integer.MIN_VALUE;
    int MinX = Integer.MAX_VALUE;
    int MaxY = Integer.MIN_VALUE;
    int MinY = Integer.MAX_VALUE;

    for (int i = 0; i <= (newImageHeight - 1); i++)
    {

      for (int j = 0; j <= (newImageWidth - 1); j++)
      {

        // Any pixel that is not exactly 0 counts as content, even with alpha 0 and some colour;
        // the trim relies on at least one such pixel.
        if (DstData[i * newImageWidth + j] != TransparentPixel)
        {

          if (MaxX < j)
          {

            MaxX = j;

          }


          if (MinX > j)
          {

            MinX = j;

          }


          if (MaxY < i)
          {

            MaxY = i;

          }


          if (MinY > i)
          {

            MinY = i;

          }


        }
      }
    }

    Canvas C = new Canvas();

    // Content spanning x 40..139 and y 10..59 gives Width 100, Height 50 and position (40, 10).
    Height = MaxY - MinY + 1;
    Width = MaxX - MinX + 1;

    try
    {

      // DstData is reused for the trimmed grab; it holds the whole canvas, so the box always fits.
      PixelGrabber Grabber = new PixelGrabber(bimg, MinX, MinY, Width, Height, DstData, 0, Width);
      Grabber.grabPixels();
    }
    catch (InterruptedException e)
    {
    }
    Image Img = C.createImage(new MemoryImageSource(Width, Height, DstData, 0, Width));
    LayersData = ImageToBufferedImage(Img);


    LayersX = MinX;
    LayersY = MinY;

  }

  public void Flip(int FlipType)
  {
    // Mirrors the pixels through the Jimi Flip filter, with FlipType passed straight to it; Width
    // and Height are reset to the image size, replacing any display size that differed.
    ImageProducer source = LayersData.getSource();
    ImageFilter filter = new Flip(source, FlipType);
    FilteredImageSource fis = new FilteredImageSource(source, filter);
    Width = LayersData.getWidth(null);
    Height = LayersData.getHeight(null);
    LayersData = ImageToBufferedImage(new Canvas().createImage(fis));
  }

  public void toGrayscale()
  {
    // The pixels go through a Width x Height ARGB copy and a ColorConvertOp to the grey colour
    // space; with a null destination the op creates the result image.
    BufferedImage bi = new BufferedImage(Width, Height, BufferedImage.TYPE_INT_ARGB);
    Graphics2D G2 = bi.createGraphics();
    G2.drawImage(LayersData, 0, 0, null);

    BufferedImageOp op = new ColorConvertOp(ColorSpace.getInstance(ColorSpace.CS_GRAY), null);
    LayersData = op.filter(bi, null);
  }

  public void StopResizing()
  {

    // Makes the pixels match Width and Height after an interactive resize: shapes are redrawn at
    // the new size, other layers are resampled bilinearly. A 200 x 100 image with Width 300 gives
    // ScaleX 150 and ScaleY 100, and Resize makes it 300 x 100.
    if (LayersData != null)
    {

      int oldWidth = LayersData.getWidth();
      int oldHeight = LayersData.getHeight();

      if ((oldWidth != Width) || (oldHeight != Height))
      {

        if ((this.LayersType == LAYERTYPE_SHAPE_RECTANGLE) || (this.LayersType == LAYERTYPE_SHAPE_LINE) || (this.LayersType == LAYERTYPE_SHAPE_ELLIPSE))
        {
          ChangeShapeParam();
        }

        else
        {
          float ScaleX = ((float) Width / (float) oldWidth) * 100;
          float ScaleY = ((float) Height / (float) oldHeight) * 100;
          // Width and Height go back to the image size because Resize scales from them.
          Width = oldWidth;
          Height = oldHeight;
          // oneLayer true keeps the position as it is.
          Resize(ScaleX, ScaleY, AffineTransformOp.TYPE_BILINEAR, true);
        }
      }
    }
  }

  public void Brush(int x, int y, int BrushSize, int BrushMode, Color BrushColor)
  {

    // Paints one dab straight into LayersData, centred on (x, y) in layer pixels: BrushSize 5 at x
    // 10 covers x 8 to 12.
    Graphics2D G2 = LayersData.createGraphics();
    
    // A fully transparent colour switches to the CLEAR rule, which erases the dab area to
    // transparent instead of painting nothing.
    if (BrushColor.getAlpha()==0)
    {
      G2.setComposite(AlphaComposite.getInstance(AlphaComposite.CLEAR, 0.0f));
      G2.setPaint(BrushColor);
    }
    else
    {
      G2.setColor(BrushColor);
    }
    
    // Rectangular brush
    if (BrushMode == 1)
    {

      G2.fillRect(x - BrushSize / 2, y - BrushSize / 2, BrushSize, BrushSize);

    }

    // Round brush
    if (BrushMode == 0)
    {  
      // BrushMode 0 paints a filled circle; values other than 0 and 1 paint nothing.
      G2.fillArc(x - BrushSize / 2, y - BrushSize / 2, BrushSize, BrushSize, 0, 360);
      G2.clipRect(x - BrushSize / 2, y - BrushSize / 2, BrushSize, BrushSize);

    }

    G2.dispose();

  }

  public void Rasterize()
  {

    // Turns a text layer into a raster one by dropping the text pane; the pixels already in
    // LayersData from the last rasterizing stay as they are.
    LayerTextPane = null;
    LayersType = Layer.LAYERTYPE_RASTER;

  }

  public void ChangeShapeParam()
  {
    // Redraws the shape from its stored settings into a fresh image of the current Width and
    // Height; Resize and StopResizing run it after a size change.
    BufferedImage bi = new BufferedImage(Width, Height, BufferedImage.TYPE_INT_ARGB);
    Graphics2D G2 = bi.createGraphics();
    PaintShapeXY(G2, 0, 0);
    LayersData = bi;
    G2.dispose();
  }

  public boolean isShape()
  {

    if ((LayersType == Layer.LAYERTYPE_SHAPE_LINE) || (LayersType == Layer.LAYERTYPE_SHAPE_RECTANGLE) || (LayersType == Layer.LAYERTYPE_SHAPE_ELLIPSE))
    {

      return true;
      
      
    }
    else
    {

      return false;

    }

  }

  public boolean isRaster()
  {

    if (LayersType == Layer.LAYERTYPE_RASTER)
    {

      return true;

    }
    else
    {

      return false;

    }

  }

  // Call for get title of Layer 

  public String GetTitle()
  {

    return Title;

  }
  // Write and read data from stream

  private void writeObject(ObjectOutputStream out) throws IOException
  {

    // Default fields are written first, then Width, Height and the pixels as a Width x Height int
    // array of ARGB values; readObject reads them back in that order.
    int[] ImageBuf = new int[Width * Height];
    out.defaultWriteObject();

    try
    {

      PixelGrabber Grabber = new PixelGrabber(LayersData, 0, 0, Width, Height, ImageBuf, 0, Width);
      Grabber.grabPixels();


    }
    catch (InterruptedException ee)
    {

      ee.printStackTrace();

    }

    out.writeInt(Width);
    out.writeInt(Height);
    out.writeObject(ImageBuf);
    out.flush();
  }

  private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException
  {

    // Width and Height from the stream overwrite the default-read values, and the pixels are
    // rebuilt as an ARGB image; transient fields such as scaledTextPane and copyLayersData come
    // back null.
    in.defaultReadObject();

    Width = in.readInt();
    Height = in.readInt();
    int[] ImageBuf = (int[]) in.readObject();
    Canvas C = new Canvas();
    LayersData = ImageToBufferedImage(C.createImage(new MemoryImageSource(Width, Height, ImageBuf, 0, Width)));
  }

  void AutoSizeTextPane(boolean addOffsets)
  {

    javax.swing.text.View v = LayerTextPane.getUI().getRootView(LayerTextPane);
    v.setSize(5000, 5000);

    // Component.getGraphics returns null for a pane that is not displayable, so this needs the
    // pane on screen.
    Graphics2D G2 = (Graphics2D) LayerTextPane.getGraphics();
    FontRenderContext context = G2.getFontRenderContext();
    Rectangle2D bound = LayerTextPane.getFont().getStringBounds("W", context);
    int dw = (int) bound.getWidth();
    bound = LayerTextPane.getFont().getStringBounds("TWygpg", context);
    int dh = (int) bound.getHeight();
    G2.dispose();

    int preferredHeight;

    int preferredWidth;

    if (addOffsets)
    {

      preferredHeight = (int) v.getPreferredSpan(View.Y_AXIS) + 2 * dh;

      preferredWidth = (int) v.getPreferredSpan(View.X_AXIS) + 2 * dw;

    }
    else
    {

      preferredHeight = (int) v.getPreferredSpan(View.Y_AXIS) + dh;

      preferredWidth = (int) v.getPreferredSpan(View.X_AXIS) + dw;

    }

    Width = preferredWidth;

    Height = preferredHeight;

    LayerTextPane.setSize(preferredWidth, preferredHeight);

  }

  void AutoSizeScaledTextPane(boolean addOffsets)
  {

    // Same measurement for the scaled pane, padded by one W and one text line.
    javax.swing.text.View v = scaledTextPane.getUI().getRootView(scaledTextPane);
    v.setSize(5000, 5000);

    Graphics2D G2 = (Graphics2D) scaledTextPane.getGraphics();
    FontRenderContext context = G2.getFontRenderContext();
    Rectangle2D bound = scaledTextPane.getFont().getStringBounds("W", context);
    int dw = (int) bound.getWidth();
    bound = scaledTextPane.getFont().getStringBounds("TWygpg", context);
    int dh = (int) bound.getHeight();
    G2.dispose();

    int preferredHeight = (int) v.getPreferredSpan(View.Y_AXIS) + dh;

    int preferredWidth = (int) v.getPreferredSpan(View.X_AXIS) + dw;

    Width = preferredWidth;

    Height = preferredHeight;

    scaledTextPane.setSize(preferredWidth, preferredHeight);

  }

  /**
   * Re-measures the pane on press, type and release alike, so the layer size tracks the text as
   * keys change it.
   */
  private class TextPaneKeyListener implements KeyListener
  {

    public void keyPressed(KeyEvent e)
    {
      AutoSizeTextPane(true);
    }

    public void keyTyped(KeyEvent e)
    {
      AutoSizeTextPane(true);

    }

    public void keyReleased(KeyEvent e)
    {

      AutoSizeTextPane(true);

    }
  }

    /**
     * Same re-measuring for the scaled pane.
     */
    private class TextScalePaneKeyListener implements KeyListener
  {

    public void keyPressed(KeyEvent e)
    {
      AutoSizeScaledTextPane(true);
    }

    public void keyTyped(KeyEvent e)
    {
      AutoSizeScaledTextPane(true);

    }

    public void keyReleased(KeyEvent e)
    {

      AutoSizeScaledTextPane(true);

    }
  }
  
  public void blur(int blur_Size)
  {
    // Smooths the pixels through the Jimi Smooth filter with blur_Size as its size; createImage
    // here is this Component's own.
    ImageProducer source = LayersData.getSource();
        ImageFilter filter = new Smooth(source, blur_Size);
        FilteredImageSource fis = new FilteredImageSource(source, filter);
        LayersData = ImageToBufferedImage(createImage(fis));
  }

  /**
   * Builds a silhouette in ShadowColor and sets the alpha of every drawn pixel to
   * transparency_size, 0 to 255. Raster layers get a full rectangle, text layers their glyphs.
   */
  public BufferedImage shadowImage(int transparency_size)
  {
    BufferedImage bi = new BufferedImage(Width, Height, BufferedImage.TYPE_INT_ARGB);
    Graphics2D G2 = bi.createGraphics();

    G2.setColor(this.ShadowColor);
    
    // Half the line width, as in PaintShapeXY, used by the ellipse and line outlines.
    int offset = this.LineWidth / 2;
   
    if (LayersType == Layer.LAYERTYPE_TEXT)
    {
      // the text's own pixels in the shadow colour
      G2.drawImage(LayersData, 0, 0, Width, Height, null);
      // SrcIn keeps each pixel's alpha from the text just drawn and replaces its colour with
      // ShadowColor, giving a coloured copy of the glyph shapes.
      G2.setComposite(AlphaComposite.SrcIn);
      G2.fillRect(0, 0, Width, Height);
    }
    
    if (LayersType == Layer.LAYERTYPE_RASTER)
    {
      G2.fillRect(0, 0, LayersData.getWidth(), LayersData.getHeight());
    }
    

    // Rectangles use neither corner radius nor line width here: filled ones give a full block,
    // others a one-pixel outline at the image border.
    if (LayersType == Layer.LAYERTYPE_SHAPE_RECTANGLE)
    {
      if (FillShape)
      {
        G2.fillRect(0, 0, LayersData.getWidth(), LayersData.getHeight());
      }
      else
      {
        G2.drawRect(0, 0, LayersData.getWidth()-1, LayersData.getHeight()-1);
      }
    }
    else if (LayersType == Layer.LAYERTYPE_SHAPE_ELLIPSE)
    {
      if (FillShape)
      {
        G2.fillOval(0, 0, Width - 1 - (offset * 2), Height - 1 - (offset * 2));
      }
      
      if (LineWidth > 0)
      {
        G2.drawOval(0, 0, Width - 1 - (offset * 2), Height - 1 - (offset * 2));
      }
    }
  if (LayersType == Layer.LAYERTYPE_SHAPE_LINE)
    {
      if (LineWidth > 0)
      {
        if (LineType == Layer.LINETYPE_START_UP_CORNER)
        {
          G2.drawLine(0 + offset, 0 + offset, Width - 1 - (offset * 2), Height - 1 - (offset * 2));
        }

        else //Layer.LINETYPE_START_DOWN_CORNER
          {
          G2.drawLine(0 + offset, Height - 1 - (offset * 2), Width - 1 - (offset * 2), 0 + offset);
        }
      }
    }
  // The drawing is copied into a second image whose raster is edited in place; if the copy fails
  // the result stays blank.
  BufferedImage srcLayer = new BufferedImage(Width, Height, BufferedImage.TYPE_INT_ARGB);
    WritableRaster srcLayerRaster = null;
    try
    {
        srcLayerRaster = bi.copyData(srcLayer.getRaster());
    }
    catch (Exception ex)
    {
    }
    if(srcLayerRaster != null){
        int [] srcData = new int[4];

        for(int i = 0; i <= (this.Height-1); i++)
        {
            for(int j = 0; j <= (this.Width-1); j++)
            {
                srcData = srcLayerRaster.getPixel(j,i,srcData);

                // Only pixels with some alpha change, so soft edges get the same alpha as solid
                // pixels: with transparency_size 128 an edge of alpha 40 and a solid 255 both
                // become 128.
                if(srcData[3]!=0)
                {
                    srcData[3] = transparency_size;

                    srcLayerRaster.setPixel(j,i,srcData);
                }
            }
        }
    }
    G2.dispose();
    
    return srcLayer;
    
  }
  
  public void transparency(int transparency_size)
  {
    // Runs only with isTransparency set, which setShadow gives the shadow; LayersData is replaced
    // by a copy where every pixel with non-zero alpha takes transparency_size and transparent ones
    // keep alpha 0.
    if (this.isTransparency)
    {
    BufferedImage srcLayer = new BufferedImage(LayersData.getWidth(), LayersData.getHeight(), BufferedImage.TYPE_INT_ARGB);
    srcLayer.setData(this.LayersData.getData());
    int LayerWidth = LayersData.getWidth();
    int LayerHeight = LayersData.getHeight();
    WritableRaster srcLayerRaster = null;
    try
    {
        // copyData writes into srcLayer's raster and returns it, so the loop edits srcLayer
        // directly.
        srcLayerRaster = LayersData.copyData(srcLayer.getRaster());
        if(srcLayerRaster != null){
        int [] srcData = new int[4];

        for(int i = 0; i <= (LayerHeight-1); i++)
        {
            for(int j = 0; j <= (LayerWidth-1); j++)
            {
                srcData = srcLayerRaster.getPixel(j,i,srcData);

                if(srcData[3]!=0)
                {
                    srcData[3] = transparency_size;

                    srcLayerRaster.setPixel(j,i,srcData);
                }
            }
        }
    }
    }
    catch (Exception ex)
    {
        // srcLayer already holds a copy of the pixels, so it still replaces LayersData after a
        // failure.
        ex.printStackTrace();
    }
    this.LayersData = srcLayer;
    }
    
  }

}
