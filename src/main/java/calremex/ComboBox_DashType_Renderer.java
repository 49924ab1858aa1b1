/*
 * Draws each entry of a dash type combo box as a horizontal line across the middle of its cell, in
 * one of four dash patterns chosen by the item's integer value.
 */
package calremex;

import java.awt.BasicStroke;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * One shared label paints every cell. getListCellRendererComponent stores the item's dash type in
 * CurrentDashType just before the list paints it.
 */
class ComboBox_DashType_Renderer extends JLabel implements ListCellRenderer
{
  public static final int DASHTYPE_SOLID = 1;
  public static final int DASHTYPE_DOTTED  = 2;
  public static final int DASHTYPE_DASHED = 3;
  public static final int DASHTYPE_CENTER  = 4;

  /**
   * Dash arrays alternate drawn and skipped lengths in pixels. The square cap extends each drawn
   * part by half a pixel at both ends, so {1,1} gives 2-pixel dashes with no gap and reads as
   * solid.
   */
  public static final float[] DASHTYPE_SOLID_ARRAY = {1.0f,1.0f};
  /**
   * Zero-length dashes become one-pixel dots, with one-pixel gaps after the caps.
   */
  public static final float[] DASHTYPE_DOTTED_ARRAY = {0.0f,2.0f};
  /**
   * After the caps are added, this gives 3-pixel dashes and 3-pixel gaps.
   */
  public static final float[] DASHTYPE_DASHED_ARRAY = {2.0f,4.0f};
  /**
   * After the caps are added: a dot, a one-pixel gap, a 4-pixel dash and another one-pixel gap.
   */
  public static final float[] DASHTYPE_CENTER_ARRAY = {0.0f,2.0f,3.0f,2.0f};


  public ComboBox_DashType_Renderer() {
    setOpaque(true);
    // the label has no text, so each row takes its height from here
    setPreferredSize(new Dimension(60, 16));
  }

  /**
   * 0, or any value outside 1..4, matches no case, so the line uses whatever stroke the Graphics
   * already has.
   */
  int CurrentDashType=0;

  public void paint( Graphics g )
  {
    // Paints the opaque background in the colours set by getListCellRendererComponent before the
    // line is drawn on top.
    super.paint(g);
    int dy = getHeight()/2;
	Graphics2D G2 = (Graphics2D) g;
    switch(CurrentDashType)
    {
     case DASHTYPE_SOLID: G2.setStroke(new BasicStroke(1.0f,BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 1.0f, DASHTYPE_SOLID_ARRAY,1.0f));
     break;

     case DASHTYPE_DOTTED: G2.setStroke(new BasicStroke(1.0f,BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 1.0f, DASHTYPE_DOTTED_ARRAY,1.0f));
     break;

     case DASHTYPE_DASHED: G2.setStroke(new BasicStroke(1.0f,BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 1.0f, DASHTYPE_DASHED_ARRAY,1.0f));
     break;

     case DASHTYPE_CENTER: G2.setStroke(new BasicStroke(1.0f,BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 1.0f,DASHTYPE_CENTER_ARRAY ,1.0f));
     break;
    }
    G2.drawLine(0, dy, getWidth(), dy);
  }

  public Component getListCellRendererComponent( JList list, Object value,
                                                 int index, boolean isSelected,
                                                 boolean cellHasFocus )
  {
    // The item must be a non-null Integer; any other value throws here.
    CurrentDashType = ((Integer)value).intValue();

    if (isSelected) {
      setBackground(list.getSelectionBackground());
      setForeground(list.getSelectionForeground());
    }
    else {
      setBackground(list.getBackground());
      setForeground(list.getForeground());
    }

    return this;
  }
}
