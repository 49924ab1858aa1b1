package calremex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;

import javax.swing.text.StyleConstants;

import org.junit.Test;

public class DrawingTest extends EditorCase
{
  void ChooseColor(Color Chosen) throws Exception
  {
    EditorFixture.AnswerColor(Chosen);
    Choose(Panel.jButton_Color);
  }

  boolean Bold(Layer Text)
  {
    return StyleConstants.isBold(Text.scaledTextPane.getStyledDocument().getParagraphElement(0).getAttributes());
  }

  static int Count(BufferedImage Img, int Rgb)
  {
    int Count = 0;
    for (int y = 0; y < Img.getHeight(); y++)
      for (int x = 0; x < Img.getWidth(); x++)
        if (Img.getRGB(x, y) == Rgb)
          Count++;
    return Count;
  }

  @Test
  public void TextToolTypesAStyledTextLayerWhoseStyleChangeUndoes() throws Exception
  {
    ChooseColor(Color.red);
    EditorFixture.OnEdt(() -> Panel.jSpinner_FontSize.setValue(30));
    Choose(Panel.jRadioButtonMenuItem_Text);
    EditorFixture.Drag(Panel.ImagePanel, 50, 40);
    Layer Text = Panel.TextLayer;
    ScaledTextPane Pane = Text.scaledTextPane;
    assertTrue(Pane.isShowing());
    EditorFixture.OnEdt(() -> {
      for (char c : "Hi".toCharArray())
        Pane.dispatchEvent(new KeyEvent(Pane, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
    });
    Choose(Panel.jRadioButtonMenuItem_Move);

    assertFalse(Pane.isVisible());
    assertEquals(Layer.LAYERTYPE_TEXT, Text.getType());
    assertEquals("Hi", Pane.getText());
    assertEquals(50, Text.LayersX);
    assertTrue(Count(Text.LayersData, 0xffff0000) > 30);
    assertEquals(1, Panel.history.Index);

    Choose(Panel.jToggleButton_Bold);
    assertTrue(Bold(Text));
    Choose(Panel.jMenuItem_Undo);
    assertFalse(Bold(Text));
    Choose(Panel.jMenuItem_Redo);
    assertTrue(Bold(Text));
  }

  @Test
  public void ShapeToolsDrawShapeLayersWhoseOptionChangeUndoes() throws Exception
  {
    Choose(Panel.jRadioButtonMenuItem_Line);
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
    assertEquals(18, Rectangle.LayersX);
    assertEquals(64, Rectangle.Width);
    assertTrue(Rectangle.FillShape);
    assertEquals(0xffffffff, Editor.Rendered().getRGB(50, 120));
    assertEquals(2, Panel.Layers.SelectedLayer);

    EditorFixture.OnEdt(() -> Panel.jSpinner_Width.setValue(8));
    assertEquals(8, Rectangle.LineWidth);
    assertEquals(0xff000000, Editor.Rendered().getRGB(23, 120));
    Choose(Panel.jMenuItem_Undo);
    assertEquals(4, Panel.Layers.Layers[2].LineWidth);
    assertEquals(0xffffffff, Editor.Rendered().getRGB(23, 120));
    Choose(Panel.jMenuItem_Redo);
    assertEquals(8, Panel.Layers.Layers[2].LineWidth);
  }

  @Test
  public void BrushPaintsAndEraserClearsTheSelectedLayer() throws Exception
  {
    EditorFixture.OnEdt(() -> {
      BufferedImage White = new BufferedImage(100, 100, BufferedImage.TYPE_INT_ARGB);
      White.createGraphics().fillRect(0, 0, 100, 100);
      Panel.Layers.AddLayer(White, 10, 10, "white");
      Panel.Layers.SetSelectedLayer(0);
    });
    ChooseColor(Color.blue);
    EditorFixture.OnEdt(() -> Panel.jComboBox_BrushType.setSelectedItem("Square"));
    Choose(Panel.jRadioButtonMenuItem_Brush);
    EditorFixture.Drag(Panel.ImagePanel, 20, 20, 60, 20);
    BufferedImage Painted = Panel.Layers.Layers[0].LayersData;
    // a square brush of 5 along 41 pixels
    assertEquals(45 * 5, Count(Painted, 0xff0000ff));
    assertEquals(1, Panel.history.Index);

    Choose(Panel.jRadioButtonMenuItem_Eraser);
    EditorFixture.Drag(Panel.ImagePanel, 20, 50, 20, 70);
    assertEquals(0, Panel.Layers.Layers[0].LayersData.getRGB(10, 50) >>> 24);
    assertEquals(0xffffffff, Panel.Layers.Layers[0].LayersData.getRGB(10, 30));
  }
}
