/*
 * Draws styled text at a zoom without changing the text model. The view factory gives the section
 * element, which is the root of a styled document, a box view. That view divides its allocation
 * and layout size by the zoom before handing them to BoxView, and multiplies the spans it reports
 * by the zoom. It converts caret shapes and hit points between screen and unscaled coordinates.
 * The zoom is read from the document anew on every call, so no view caches it.
 */
package calremex;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;

import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.BoxView;
import javax.swing.text.ComponentView;
import javax.swing.text.Element;
import javax.swing.text.IconView;
import javax.swing.text.LabelView;
import javax.swing.text.ParagraphView;
import javax.swing.text.Position;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

/**
 * Styled editor kit whose views draw the text scaled by the document property "ZOOM_FACTOR" (a
 * Double, 1 when absent). The section view does the scaling: it paints through a scaled Graphics,
 * reports its spans scaled, and maps view points back to unscaled ones. While toRaster is set the
 * text is drawn at its own size.
 */
public class ScaledEditorKit extends StyledEditorKit
{
  /**
   * Every ScaledView reads this through getZoomFactor on each call, so changing it affects the
   * next paint or span query without a new factory.
   */
  public boolean toRaster = false;

  /**
   * The factory is an inner class, so the views it makes read toRaster of this kit instance.
   */
  public ViewFactory getViewFactory()
  {
    return new ScaledViewFactory();
  }

  class ScaledViewFactory implements ViewFactory
  {
    public View create(Element elem)
    {
      String Kind = elem.getName();
      if (AbstractDocument.ParagraphElementName.equals(Kind))
        return new ParagraphView(elem);
      // Only the section view scales; paragraphs and runs beneath it lay out in unscaled units, so
      // the text is scaled exactly once.
      if (AbstractDocument.SectionElementName.equals(Kind))
        return new ScaledView(elem, View.Y_AXIS);
      if (StyleConstants.ComponentElementName.equals(Kind))
        return new ComponentView(elem);
      if (StyleConstants.IconElementName.equals(Kind))
        return new IconView(elem);
      // Content runs and any unmatched element name fall through to a plain LabelView.
      return new LabelView(elem);
    }
  }

  class ScaledView extends BoxView
  {
    public ScaledView(Element elem, int axis)
    {
      super(elem, axis);
    }

    double getZoomFactor()
    {
      // The property must hold a Double, or the cast throws.
      Double Zoom = (Double) getDocument().getProperty("ZOOM_FACTOR");
      if (Zoom == null || toRaster)
        return 1;
      return Zoom.doubleValue();
    }

    /**
     * Truncates each value toward zero, e.g. a 201 by 100 allocation at zoom 2 becomes 100 by 50.
     */
    Rectangle Unscale(Shape a)
    {
      Rectangle R = a.getBounds();
      double Zoom = getZoomFactor();
      return new Rectangle((int) (R.x / Zoom), (int) (R.y / Zoom), (int) (R.width / Zoom), (int) (R.height / Zoom));
    }

    public void paint(Graphics g, Shape allocation)
    {
      Graphics2D G2 = (Graphics2D) g;
      AffineTransform OldTransform = G2.getTransform();
      // Children paint in unscaled coordinates inside Unscale(allocation), and the transform maps
      // them back onto screen pixels.
      G2.scale(getZoomFactor(), getZoomFactor());
      super.paint(G2, Unscale(allocation));
      // Restoring the transform keeps the caller's later drawing on the same Graphics unscaled.
      G2.setTransform(OldTransform);
    }

    protected void layout(int width, int height)
    {
      // The size arrives in screen pixels, so a width of 400 at zoom 2 makes the paragraphs wrap
      // at 200.
      super.layout((int) (width / getZoomFactor()), (int) (height / getZoomFactor()));
    }

    public float getMinimumSpan(int axis)
    {
      return (float) (super.getMinimumSpan(axis) * getZoomFactor());
    }

    public float getPreferredSpan(int axis)
    {
      // Scaled so that the pane asks for the zoomed size, e.g. a preferred span of 150 at zoom 1.5
      // reports 225.
      return (float) (super.getPreferredSpan(axis) * getZoomFactor());
    }

    public float getMaximumSpan(int axis)
    {
      return (float) (super.getMaximumSpan(axis) * getZoomFactor());
    }

    public Shape modelToView(int pos, Shape a, Position.Bias b) throws BadLocationException
    {
      // BoxView locates the position in unscaled space, and the result is scaled back to screen
      // pixels.
      Rectangle R = super.modelToView(pos, Unscale(a), b).getBounds();
      double Zoom = getZoomFactor();
      // Width and height round up, so a caret 1 wide at zoom 0.5 stays 1 wide instead of 0.
      return new Rectangle((int) (R.x * Zoom), (int) (R.y * Zoom), (int) Math.ceil(R.width * Zoom), (int) Math.ceil(R.height * Zoom));
    }

    public int viewToModel(float x, float y, Shape a, Position.Bias[] bias)
    {
      double Zoom = getZoomFactor();
      // A click at x 300 at zoom 2 is looked up at x 150 in the unscaled layout.
      return super.viewToModel((float) (x / Zoom), (float) (y / Zoom), Unscale(a), bias);
    }
  }
}
