/*
 * Exercises the drawing tools the way a user does: clicks, drags and typing on the event thread of
 * an editor built by EditorFixture. After each action the tests check layer types, positions,
 * options and the history index. The rendered picture is checked by counting pixels of one exact
 * colour. Undo and Redo are judged by comparing those counts with ones recorded earlier in the
 * same test.
 */
package calremex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.JList;
import javax.swing.plaf.basic.ComboPopup;
import javax.swing.text.AttributeSet;
import javax.swing.text.StyleConstants;

import org.junit.Test;

public class DrawingTest extends EditorCase
{
  /**
   * The answer is registered before the click because the colour dialog is modal and the click
   * does not return until it is closed.
   */
  void ChooseColor(Color Chosen) throws Exception
  {
    EditorFixture.AnswerColor(Chosen);
    Choose(Panel.jButton_Color);
  }

  int RedOnScreen() throws Exception
  {
    // Counts only exactly opaque red, so anti-aliased edge pixels don't count and the number
    // tracks how heavy the strokes are.
    return EditorFixture.Count(Editor.Rendered(), 0xffff0000);
  }

  @Test
  public void TextToolTypesAStyledTextLayerWhoseStyleChangeUndoes() throws Exception
  {
    ChooseColor(Color.red);
    // The spinner is set on the event thread before the tool is chosen, so the text starts at size
    // 30.
    EditorFixture.OnEdt(() -> Panel.jSpinner_FontSize.setValue(30));
    Choose(Panel.jRadioButtonMenuItem_Text);
    // One point makes a press and release at 50,40, a click that opens the text pane there.
    EditorFixture.Drag(Panel.ImagePanel, 50, 40);
    Layer Text = Panel.TextLayer;
    ScaledTextPane Pane = Text.scaledTextPane;
    assertTrue(Pane.isShowing());
    EditorFixture.Type("H");
    // a click on an option leaves the keyboard with the text
    EditorFixture.Drag(Panel.jToggleButton_Underline, 5, 5);
    EditorFixture.Type("i");
    // Choosing another tool ends typing: the pane hides and the text becomes the layer's picture.
    Choose(Panel.jRadioButtonMenuItem_Move);

    assertFalse(Pane.isVisible());
    assertEquals(Layer.LAYERTYPE_TEXT, Text.getType());
    assertEquals("Hi", Pane.getText());
    assertTrue(StyleConstants.isUnderline(Pane.getStyledDocument().getParagraphElement(0).getAttributes()));
    assertEquals(50, Text.LayersX);
    int Plain = RedOnScreen();
    assertTrue(Plain > 30);
    // Typing and ending the text form a single history step.
    assertEquals(1, Panel.history.Index);

    Choose(Panel.jToggleButton_Bold);
    int Bold = RedOnScreen();
    // Bold strokes are thicker, so more pure red pixels show.
    assertTrue(Bold > Plain);
    Choose(Panel.jMenuItem_Undo);
    assertEquals(Plain, RedOnScreen());
    Choose(Panel.jMenuItem_Redo);
    assertEquals(Bold, RedOnScreen());

    // across the text's own creation, from the picture without it
    Choose(Panel.jMenuItem_Undo);
    // The second Undo removes the text layer itself, leaving an empty picture.
    Choose(Panel.jMenuItem_Undo);
    assertEquals(0, Panel.Layers.LayersCount);
    Choose(Panel.jMenuItem_Redo);
    assertEquals(Plain, RedOnScreen());
    Choose(Panel.jMenuItem_Redo);
    assertEquals(Bold, RedOnScreen());

    // restyled again once its first restyle is undone, from the style it was ended with
    Choose(Panel.jMenuItem_Undo);
    // A new step taken after an Undo lands at index 2, replacing the undone Bold.
    Choose(Panel.jToggleButton_Italic);
    assertEquals(2, Panel.history.Index);
    int Italic = RedOnScreen();
    // The Italic applies to the style the text had after the Undo, so Bold is not carried over.
    assertFalse(StyleConstants.isBold(TextStyle()));
    Choose(Panel.jMenuItem_Undo);
    assertEquals(Plain, RedOnScreen());
    Choose(Panel.jMenuItem_Undo);
    assertEquals(0, Panel.Layers.LayersCount);
    Choose(Panel.jMenuItem_Redo);
    Choose(Panel.jMenuItem_Redo);
    assertEquals(Italic, RedOnScreen());
  }

  AttributeSet TextStyle()
  {
    // Styles are checked on the first paragraph of the bottom layer's pane, where the style
    // toggles are asserted.
    return Panel.Layers.Layers[0].scaledTextPane.getStyledDocument().getParagraphElement(0).getAttributes();
  }

  @Test
  public void ATextRestyledOnceTheHistoryIsFullKeepsItsStyle() throws Exception
  {
    Editor.TypeText(40, 40, "Hi");
    Choose(Panel.jToggleButton_Bold);
    // The count of opaque black pixels of the bold text is the reference for the final state.
    int Bold = EditorFixture.Count(Editor.Rendered(), 0xff000000);
    // the text's ending and its Bold become the oldest steps, folded into the first snapshot
    for (int i = 0; i < 18; i++)
      EditorFixture.Drag(Panel.ImagePanel, 45 + i, 50, 46 + i, 50);
    // With the history full, the next step folds the oldest one into the first snapshot.
    assertEquals(Panel.history.MaxIndex, Panel.history.Index);
    Choose(Panel.jToggleButton_Italic);
    assertTrue(StyleConstants.isBold(TextStyle()) && StyleConstants.isItalic(TextStyle()));
    Choose(Panel.jMenuItem_Undo);
    assertFalse(StyleConstants.isItalic(TextStyle()));
    Choose(Panel.jMenuItem_Redo);
    assertTrue(StyleConstants.isBold(TextStyle()) && StyleConstants.isItalic(TextStyle()));
    // back to the oldest snapshot, into which the Bold was folded
    for (int i = 0; i < 19; i++)
      Choose(Panel.jMenuItem_Undo);
    // Nineteen Undos take back the Italic and all 18 moves, returning to the bold text at its
    // first place.
    assertEquals(Bold, EditorFixture.Count(Editor.Rendered(), 0xff000000));
    assertTrue(StyleConstants.isBold(TextStyle()) && !StyleConstants.isItalic(TextStyle()));
  }

  @Test
  public void ShapeToolsDrawShapeLayersWhoseOptionChangeUndoes() throws Exception
  {
    Choose(Panel.jRadioButtonMenuItem_Line);
    // Pressed at 80,20, dragged through 50,40 and released at 20,60: a line from top right to
    // bottom left.
    EditorFixture.Drag(Panel.ImagePanel, 80, 20, 50, 40, 20, 60);
    Layer Line = Panel.Layers.Layers[0];
    assertEquals(Layer.LAYERTYPE_SHAPE_LINE, Line.getType());
    assertEquals(Layer.LINETYPE_START_DOWN_CORNER, Line.LineType);
    // from the bottom left corner to the top right one
    assertTrue((Line.LayersData.getRGB(1, 38) >>> 24) > 0);
    assertEquals(0, Line.LayersData.getRGB(1, 1) >>> 24);

    Choose(Panel.jRadioButtonMenuItem_Ellipse);
    EditorFixture.Drag(Panel.ImagePanel, 100, 100, 160, 140);
    assertEquals(Layer.LAYERTYPE_SHAPE_ELLIPSE, Panel.Layers.Layers[1].getType());

    EditorFixture.OnEdt(() -> Panel.jSpinner_Width.setValue(4));
    Choose(Panel.jCheckBox_Fill);
    Choose(Panel.jRadioButtonMenuItem_Rectangle);
    EditorFixture.Drag(Panel.ImagePanel, 20, 100, 80, 140);
    Layer Rectangle = Panel.Layers.Layers[2];
    assertEquals(Layer.LAYERTYPE_SHAPE_RECTANGLE, Rectangle.getType());
    // The drag spans 20 to 80, and the line width of 4 adds 2 on each side: x 18 and width 64.
    assertEquals(18, Rectangle.LayersX);
    assertEquals(64, Rectangle.Width);
    assertTrue(Rectangle.FillShape);
    assertEquals(0xffffffff, Editor.Rendered().getRGB(50, 120));
    // The newly drawn shape becomes the selected layer.
    assertEquals(2, Panel.Layers.SelectedLayer);

    // With a shape selected, the spinner changes that layer's width instead of only the next
    // shape's.
    EditorFixture.OnEdt(() -> Panel.jSpinner_Width.setValue(8));
    assertEquals(8, Rectangle.LineWidth);
    // A width of 8 reaches from 16 to 24 around the edge at 20, so x 23 turns black, while width 4
    // ended at 22.
    assertEquals(0xff000000, Editor.Rendered().getRGB(23, 120));
    Choose(Panel.jMenuItem_Undo);
    assertEquals(4, Panel.Layers.Layers[2].LineWidth);
    assertEquals(0xffffffff, Editor.Rendered().getRGB(23, 120));
    Choose(Panel.jMenuItem_Redo);
    assertEquals(8, Panel.Layers.Layers[2].LineWidth);

    // a dash type picked from its row in the list with the mouse
    EditorFixture.OnEdt(() -> Panel.jComboBox_Dash.showPopup());
    // The popup is the combo UI's first accessible child, and its list holds one row per dash
    // type.
    JList Rows = ((ComboPopup) Panel.jComboBox_Dash.getUI().getAccessibleChild(Panel.jComboBox_Dash, 0)).getList();
    Rectangle Dashed = Rows.getCellBounds(2, 2);
    // Clicks the middle of the third row, whose type is applied to the selected rectangle.
    EditorFixture.Drag(Rows, Dashed.x + 5, Dashed.y + Dashed.height / 2);
    assertEquals(ComboBox_DashType_Renderer.DASHTYPE_DASHED, Panel.Layers.Layers[2].DashType);

    // a width change of the ellipse, then a move of the line: Undo takes back the move alone
    Choose(Panel.jRadioButtonMenuItem_Move);
    // A click inside the ellipse's bounds selects it, so the width of 3 goes to the ellipse.
    EditorFixture.Drag(Panel.ImagePanel, 130, 120);
    EditorFixture.OnEdt(() -> Panel.jSpinner_Width.setValue(3));
    int LineX = Line.LayersX;
    // Drags the line by its point at 50,40 to x 250; the move is the newest step.
    EditorFixture.Drag(Panel.ImagePanel, 50, 40, 250, 40);
    Choose(Panel.jMenuItem_Undo);
    assertEquals(LineX, Panel.Layers.Layers[0].LayersX);
    assertEquals(1, Panel.Layers.Layers[0].LineWidth);
    assertEquals(3, Panel.Layers.Layers[1].LineWidth);
    assertEquals(8, Panel.Layers.Layers[2].LineWidth);
  }

  @Test
  public void AStyleChangeOfATextAboveAPictureUndoesOnThatText() throws Exception
  {
    Editor.AddPicture();
    Editor.TypeText(60, 60, "Hi");
    Choose(Panel.jToggleButton_Bold);
    Choose(Panel.jMenuItem_Undo);
    Choose(Panel.jMenuItem_Redo);
    // The picture layer has no text pane, so the redone Bold can only have landed on the text
    // layer above it.
    assertEquals(null, Panel.Layers.Layers[0].scaledTextPane);
    assertTrue(StyleConstants.isBold(Panel.Layers.Layers[1].scaledTextPane.getStyledDocument().getParagraphElement(0).getAttributes()));
  }

  @Test
  public void BrushPaintsAndEraserClearsTheSelectedLayer() throws Exception
  {
    EditorFixture.OnEdt(() -> {
      BufferedImage White = new BufferedImage(100, 100, BufferedImage.TYPE_INT_ARGB);
      White.createGraphics().fillRect(0, 0, 100, 100);
      // Added directly rather than through a tool, so this layer adds no history step.
      Panel.Layers.AddLayer(White, 10, 10, "white");
      Panel.Layers.SetSelectedLayer(0);
    });
    ChooseColor(Color.blue);
    EditorFixture.OnEdt(() -> Panel.jComboBox_BrushType.setSelectedItem("Square"));
    Choose(Panel.jRadioButtonMenuItem_Brush);
    // The stroke runs from x 20 to 60 in panel coordinates, which are 10 to 50 on the layer placed
    // at 10,10.
    EditorFixture.Drag(Panel.ImagePanel, 20, 20, 60, 20);
    BufferedImage Painted = Panel.Layers.Layers[0].LayersData;
    // a square brush of 5 along 41 pixels
    assertEquals(45 * 5, EditorFixture.Count(Painted, 0xff0000ff));
    assertEquals(1, Panel.history.Index);

    Choose(Panel.jRadioButtonMenuItem_Eraser);
    EditorFixture.Drag(Panel.ImagePanel, 20, 50, 20, 70);
    // Layer pixel 10,50 is panel point 20,60, in the erased stroke, while 10,30 is above it and
    // stays white.
    assertEquals(0, Panel.Layers.Layers[0].LayersData.getRGB(10, 50) >>> 24);
    assertEquals(0xffffffff, Panel.Layers.Layers[0].LayersData.getRGB(10, 30));
  }
}
