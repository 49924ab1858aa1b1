/*
 * Drives the image menu's dialog-backed commands against the picture the fixture adds before each
 * test: a 40 by 20 layer at 10,10 on a 400 by 300 canvas, with red, green, blue and white
 * quadrants. Tests that open a dialog first register a WhenShown handler that fills in and closes
 * it, then choose the menu item that opens it. They then check the canvas size, the layer
 * geometry, rendered pixels and the history index.
 */
package calremex;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.Point;
import java.awt.image.BufferedImage;

import org.junit.Before;
import org.junit.Test;

public class ImageMenuTest extends EditorCase
{
  @Before
  public void AddPicture() throws Exception
  {
    Editor.AddPicture();
  }

  @Test
  public void ImageSizeResizesTheImageInPixelsOrTheLayerInPercent() throws Exception
  {
    // Halving the 400 by 300 canvas halves the layer too: width 40 becomes 20 and x 10 becomes 5,
    // so red covers columns 5 to 14 and green covers 15 to 24.
    EditorFixture.WhenShown(ImgResize_Dialog.class, Dialog -> {
      Dialog.jTextField_Width.setIntValue(200);
      Dialog.jTextField_Height.setIntValue(150);
      Dialog.jComboBox_InterpolationType.setSelectedIndex(1);
      Dialog.jButton_OK.doClick(0);
    });
    Choose(Panel.jMenuItem_ImageSize);
    assertEquals(200, Panel.Layers.ImageWidth);
    assertEquals(150, Panel.Layers.ImageHeight);
    Layer Picture = Panel.Layers.Layers[0];
    assertEquals(20, Picture.Width);
    assertEquals(5, Picture.LayersX);
    assertEquals(0xffff0000, Editor.Rendered().getRGB(5, 5));
    assertEquals(0xff00ff00, Editor.Rendered().getRGB(24, 5));

    // In percent mode only the selected layer scales: 300 percent of width 20 is 60 and 200
    // percent of height 10 is 20, while the canvas stays 200 wide and the layer keeps x 5.
    EditorFixture.WhenShown(ImgResize_Dialog.class, Dialog -> {
      Dialog.jComboBox_Type.setSelectedIndex(1);
      Dialog.jTextField_Width.setIntValue(300);
      Dialog.jTextField_Height.setIntValue(200);
      Dialog.jRadioButton_SelectedLayer.doClick(0);
      Dialog.jButton_OK.doClick(0);
    });
    Choose(Panel.jMenuItem_ImageSize);
    assertEquals(200, Panel.Layers.ImageWidth);
    assertEquals(60, Picture.Width);
    assertEquals(20, Picture.Height);
    assertEquals(5, Picture.LayersX);
  }

  @Test
  public void CancelledImageSizeLeavesTheImage() throws Exception
  {
    String[] Typed = new String[1];
    EditorFixture.WhenShown(ImgResize_Dialog.class, Dialog -> {
      // a digit typed at the start of a field that holds its six already
      Dialog.jTextField_Width.setIntValue(123456);
      Dialog.jTextField_Width.setCaretPosition(0);
      Dialog.jTextField_Width.replaceSelection("7");
      Typed[0] = Dialog.jTextField_Width.getText();
      Dialog.jTextField_Width.setIntValue(200);
      Dialog.jButton_Cancel.doClick(0);
    });
    Choose(Panel.jMenuItem_ImageSize);
    // Typing 7 ahead of 123456 is refused, so the text read back is unchanged.
    assertEquals("123456", Typed[0]);
    // Cancel discards the width 200 set afterwards, and canvas, layer and history all stay as they
    // were.
    assertEquals(400, Panel.Layers.ImageWidth);
    assertEquals(40, Panel.Layers.Layers[0].Width);
    assertEquals(0, Panel.history.Index);
  }

  @Test
  public void CanvasSizeShiftsLayersByTheAnchor() throws Exception
  {
    // Growing 400 by 300 to 500 by 400 with the south-east anchor adds all 100 new columns and
    // rows on the left and top. The layer therefore moves from 10,10 to 110,110, and the colour
    // option fills the new area yellow.
    EditorFixture.WhenShown(ResizeCanvas_Dialog.class, Dialog -> {
      Dialog.jTextField_Width.setValue(500);
      Dialog.jTextField_Height.setValue(400);
      Dialog.JButton_SE.doClick(0);
      Dialog.jRadioButton_Color.doClick(0);
      Dialog.SelectedColor = Color.yellow;
      Dialog.JButton_OK.doClick(0);
    });
    Choose(Panel.jMenuItem_CanvasSize);
    assertEquals(500, Panel.Layers.ImageWidth);
    assertEquals(400, Panel.Layers.ImageHeight);
    assertEquals(110, Panel.Layers.Layers[0].LayersX);
    assertEquals(110, Panel.Layers.Layers[0].LayersY);
    assertEquals(0xffffff00, Editor.Rendered().getRGB(0, 0));
    // At zoom 1 the panel's preferred width follows the new canvas width.
    assertEquals(500, Panel.ImagePanel.getPreferredSize().width);

    Choose(Panel.jMenuItem_Undo);
    assertEquals(400, Panel.Layers.ImageWidth);
  }

  @Test
  public void FitCanvasFitsTheLayers() throws Exception
  {
    // Shrinks the canvas to the layer's 40 by 20 bounds and moves the layer to the origin, so its
    // white bottom-right pixel lands at 39,19.
    Choose(Panel.jMenuItem_FitCanvas);
    assertEquals(40, Panel.Layers.ImageWidth);
    assertEquals(20, Panel.Layers.ImageHeight);
    assertEquals(0, Panel.Layers.Layers[0].LayersX);
    assertEquals(0xffffffff, Editor.Rendered().getRGB(39, 19));
  }

  @Test
  public void RotateTurnsTheImageOrTheLayer() throws Exception
  {
    // an odd canvas width, with the picture on its last column
    EditorFixture.OnEdt(() -> {
      // At x 11 the 40 wide picture ends on column 50, the last of 51.
      Panel.Layers.SetImageWidth(51);
      Panel.Layers.Layers[0].SetPoint(new Point(11, 10));
    });
    EditorFixture.WhenShown(Rotate_Dialog.class, Dialog -> {
      Dialog.jRadioButton_AllLayers.doClick(0);
      Dialog.jRadioButton_Right.doClick(0);
      Dialog.jButton_OK.doClick(0);
    });
    // Turning all layers right swaps the canvas to 300 by 51 and the picture to 20 by 40, and the
    // blue lower-left quadrant comes to the top left.
    Choose(Panel.jMenuItem_Rotate);
    assertEquals(300, Panel.Layers.ImageWidth);
    assertEquals(51, Panel.Layers.ImageHeight);
    // turned right, the red top left corner of the picture is now its top right
    BufferedImage Rotated = Editor.Rendered();
    Layer Picture = Panel.Layers.Layers[0];
    assertEquals(20, Picture.Width);
    assertEquals(40, Picture.Height);
    assertEquals(0xffff0000, Rotated.getRGB(Picture.LayersX + 19, Picture.LayersY));
    assertEquals(0xff0000ff, Rotated.getRGB(Picture.LayersX, Picture.LayersY));

    // the selected layer, of odd width, turned left by 270 into a box with a pixel to spare around
    EditorFixture.OnEdt(() -> {
      Panel.Layers.AddLayer(EditorFixture.Picture(21, 10), 0, 0, "odd");
      Panel.Layers.SetSelectedLayer(1);
    });
    EditorFixture.WhenShown(Rotate_Dialog.class, Dialog -> {
      Dialog.AngleSpinner.setValue(270);
      Dialog.jButton_OK.doClick(0);
    });
    Choose(Panel.jMenuItem_Rotate);
    assertEquals(300, Panel.Layers.ImageWidth);
    Layer Odd = Panel.Layers.Layers[1];
    // Turned, the 21 by 10 layer needs 10 by 21, and the spare pixel on every side makes 12 by 23;
    // 276 pixels less those left at zero must leave exactly its 210.
    assertEquals(12, Odd.Width);
    assertEquals(23, Odd.Height);
    assertEquals(21 * 10, 12 * 23 - EditorFixture.Count(Odd.LayersData, 0));
  }

  @Test
  public void BackgroundTakesTheChosenColourOrTransparency() throws Exception
  {
    EditorFixture.WhenShown(SetBackground_Dialog.class, Dialog -> {
      EditorFixture.AnswerColor(Color.orange);
      Dialog.jButton_GetColor.doClick(0);
      Dialog.jRadioButton_Color.doClick(0);
      Dialog.jButton_OK.doClick(0);
    });
    Choose(Panel.jMenuItem_Background);
    // The chosen colour becomes the background and shows at 300,200, where no layer covers.
    assertEquals(Color.orange, Panel.Layers.Background);
    assertEquals(Color.orange.getRGB(), Editor.Rendered().getRGB(300, 200));

    // Transparent is chosen when the dialog opens
    EditorFixture.WhenShown(SetBackground_Dialog.class, Dialog -> Dialog.jButton_OK.doClick(0));
    Choose(Panel.jMenuItem_Background);
    assertEquals(0, Panel.Layers.Background.getAlpha());
    // Each background change counts as one history step.
    assertEquals(2, Panel.history.Index);
  }
}
