/*
 * Checks the layer menu's filters and layer commands on the fixture's picture, mostly by reading
 * the rendered composite through Pixel. Dialogs are answered by WhenShown handlers registered
 * before the menu item is chosen. Colour and text prompts are answered through AnswerColor and
 * AnswerInput. The history index shows which commands became undo steps and which did not.
 */
package calremex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;

import org.junit.Before;
import org.junit.Test;

public class LayerMenuTest extends EditorCase
{
  @Before
  public void AddPicture() throws Exception
  {
    Editor.AddPicture();
  }

  /**
   * Reads the composite the editor renders, not a single layer, so the result reflects every layer
   * and the background.
   */
  int Pixel(int x, int y) throws Exception
  {
    return Editor.Rendered().getRGB(x, y);
  }

  @Test
  public void BrightnessContrastChangesOnOkAndRestoresOnCancel() throws Exception
  {
    EditorFixture.WhenShown(BrightnessContrast_Dialog.class, Dialog -> {
      Dialog.jSlider_Brightness.setValue(50);
      Dialog.jButton_OK.doClick(0);
    });
    Choose(Panel.jMenuItem_BrightnessContrast);
    // Brightness 50 adds 50, 0x32, to the green and blue of the red pixel, while red stays at 255.
    assertEquals(0xffff3232, Pixel(10, 10));
    assertEquals(1, Panel.history.Index);

    EditorFixture.WhenShown(BrightnessContrast_Dialog.class, Dialog -> {
      Dialog.jSlider_Brightness.setValue(-100);
      Dialog.jButton_Cancel.doClick(0);
    });
    Choose(Panel.jMenuItem_BrightnessContrast);
    // Cancel keeps the earlier result and adds no step, though the slider was moved to -100.
    assertEquals(0xffff3232, Pixel(10, 10));
    assertEquals(1, Panel.history.Index);
  }

  @Test
  public void TransparencySetsTheLayersAlpha() throws Exception
  {
    EditorFixture.WhenShown(SetTransparency_Dialog.class, Dialog -> {
      Dialog.jSlider_Transparency.setValue(100);
      Dialog.jButton_OK.doClick(0);
    });
    Choose(Panel.jMenuItem_Transparency);
    // The unsigned shift by 24 leaves just the alpha byte, 0 to 255.
    assertEquals(100, Panel.Layers.Layers[0].LayersData.getRGB(0, 0) >>> 24);
  }

  @Test
  public void SharpenRaisesTheContrastAtEdges() throws Exception
  {
    // dark and light grey halves side by side
    BufferedImage Greys = new BufferedImage(20, 10, BufferedImage.TYPE_INT_ARGB);
    for (int x = 0; x < 20; x++)
      for (int y = 0; y < 10; y++)
        Greys.setRGB(x, y, x < 10 ? 0xff646464 : 0xffc8c8c8);
    // The new layer sits at 100,100, so its halves meet between canvas columns 109 and 110.
    EditorFixture.OnEdt(() -> {
      Panel.Layers.AddLayer(Greys, 100, 100, "greys");
      Panel.Layers.SetSelectedLayer(1);
    });
    EditorFixture.WhenShown(Sharp_Dialog.class, Dialog -> {
      Dialog.jSlider_Size.setValue(10);
      Dialog.jButton_OK.doClick(0);
    });
    Choose(Panel.jMenuItem_Sharpen);
    // The edge pixels are pushed to the extremes, black on the dark side and white on the light
    // one, while column 105 inside the dark half keeps its grey.
    assertEquals(0xff000000, Pixel(109, 105));
    assertEquals(0xffffffff, Pixel(110, 105));
    assertEquals(0xff646464, Pixel(105, 105));
  }

  @Test
  public void BlurAsksTheSizeAndIgnoresWhatIsNoNumber() throws Exception
  {
    // A reply that is not a number leaves the pixel at 29,12 red and records no step.
    EditorFixture.AnswerInput("x");
    Choose(Panel.jMenuItem_Blur);
    assertEquals(0xffff0000, Pixel(29, 12));
    assertEquals(0, Panel.history.Index);

    // With size 2, five columns give 3 of 255 red, which is 153 or 0x99, and 2 of 255 green, which
    // is 102 or 0x66.
    EditorFixture.AnswerInput("2");
    Choose(Panel.jMenuItem_Blur);
    // two of the five columns averaged at x 29 are green
    assertEquals(0xff996600, Pixel(29, 12));
    // At x 20 all five averaged columns are red, so the pixel stays unchanged.
    assertEquals(0xffff0000, Pixel(20, 12));
  }

  @Test
  public void GrayscaleAndFlipsChangeThePixels() throws Exception
  {
    // Flipping horizontally brings the green top-right quadrant to 10,10. Flipping vertically then
    // brings white there and sends red to the picture's bottom-right corner at 49,29.
    Choose(Panel.jMenuItem_FlipHorizontal);
    assertEquals(0xff00ff00, Pixel(10, 10));
    Choose(Panel.jMenuItem_FlipVertical);
    assertEquals(0xffffffff, Pixel(10, 10));
    assertEquals(0xffff0000, Pixel(49, 29));
    Choose(Panel.jMenuItem_Grayscale);
    int Gray = Pixel(49, 29);
    // Gray here means equal red, green and blue bytes, whatever their level.
    assertTrue(((Gray >> 16) & 0xff) == (Gray & 0xff) && ((Gray >> 8) & 0xff) == (Gray & 0xff));
    // The two flips and the grayscale make three steps.
    assertEquals(3, Panel.history.Index);
  }

  @Test
  public void ColorToTransparentClearsThatColour() throws Exception
  {
    EditorFixture.AnswerColor(Color.red);
    // Red is the colour cleared, so the layer's top-left pixel loses its alpha while green stays.
    Choose(Panel.jMenuItem_ColorToTransparent);
    assertEquals(0, Panel.Layers.Layers[0].LayersData.getRGB(0, 0) >>> 24);
    assertEquals(0xff00ff00, Pixel(30, 10));
  }

  @Test
  public void ShadowIsDrawnUnderTheLayerUntilRemoved() throws Exception
  {
    EditorFixture.AnswerColor(Color.black);
    // The second answer is the opacity, as 128 becomes alpha 0x80 in the text-shadow test.
    EditorFixture.AnswerInput("5", "255");
    Choose(Panel.jMenuItem_Shadow);
    // 52,32 lies past the picture's corner at 49,29, so only the shadow reaches it, while the
    // corner itself stays white on top.
    assertEquals(0xff000000, Pixel(52, 32));
    assertEquals(0xffffffff, Pixel(49, 29));
    Choose(Panel.jMenuItem_RemoveShadow);
    // With the shadow gone nothing covers 52,32, and the rendered alpha there is zero.
    assertEquals(0, Pixel(52, 32) >>> 24);
  }

  @Test
  public void TextShadowTakesTheOpacityAndOutlivesTheTextPane() throws Exception
  {
    Editor.TypeText(100, 100, "Shadow");
    EditorFixture.AnswerColor(Color.red);
    EditorFixture.AnswerInput("4", "128");
    Choose(Panel.jMenuItem_Shadow);
    // Opacity 128 on red gives 0x80ff0000, so this counts shadow pixels, and more than 50 shows
    // that a shadow was drawn.
    int Shadowed = EditorFixture.Count(Editor.Rendered(), 0x80ff0000);
    assertTrue(Shadowed > 50);
    // the layer an undo brings back has no text pane
    Choose(Panel.jMenuItem_FlipVertical);
    Choose(Panel.jMenuItem_Undo);
    // The restored layer must draw the same shadow without its text pane.
    assertEquals(Shadowed, EditorFixture.Count(Editor.Rendered(), 0x80ff0000));
  }

  // Counts the pixels of the layer that are neither empty nor solid.
  static int PartlyCovered(BufferedImage Img)
  {
    int Count = 0;
    for (int y = 0; y < Img.getHeight(); y++)
      for (int x = 0; x < Img.getWidth(); x++)
        if ((Img.getRGB(x, y) >>> 24) != 0 && (Img.getRGB(x, y) >>> 24) != 255)
          Count++;
    return Count;
  }

  @Test
  public void AntiAliasingRedrawsTheShape() throws Exception
  {
    EditorFixture.OnEdt(() -> Panel.Layers.AddShapeLayer(Layer.LAYERTYPE_SHAPE_ELLIPSE, 50, 50, 60, 40, Layer.LINETYPE_START_UP_CORNER,
                                                         3, Color.black, Color.red, 1, 0, true, "ellipse"));
    // Anti-aliasing starts on, so the ellipse's edge has partly covered pixels.
    assertTrue(Panel.jCheckBoxMenuItem_AntiAliasing.isSelected());
    assertTrue(PartlyCovered(Panel.Layers.Layers[1].LayersData) > 0);
    Choose(Panel.jCheckBoxMenuItem_AntiAliasing);
    assertFalse(Panel.Layers.Layers[1].AntiAliasing);
    // Unchecking it redraws the shape with only empty or solid pixels.
    assertEquals(0, PartlyCovered(Panel.Layers.Layers[1].LayersData));
  }

  @Test
  public void RasterizeTurnsATextLayerIntoARasterLayerForGood() throws Exception
  {
    Editor.TypeText(60, 60, "Calremex");
    int Width = Panel.Layers.Layers[1].Width;
    Choose(Panel.jMenuItem_Rasterize);
    assertTrue(Panel.Layers.Layers[1].isRaster());
    assertEquals(Width, Panel.Layers.Layers[1].Width);
    Choose(Panel.jMenuItem_FlipHorizontal);
    BufferedImage Flipped = Editor.Rendered();
    Choose(Panel.jCheckBoxMenuItem_AntiAliasing);
    // Toggling anti-aliasing after rasterizing changes no pixel, because the layer is no longer
    // redrawn from its text.
    FileMenuTest.assertSamePicture(Flipped, Editor.Rendered(), 0);

    // The three undos step back over the toggle, the flip and the rasterize.
    Choose(Panel.jMenuItem_Undo);
    Choose(Panel.jMenuItem_Undo);
    Choose(Panel.jMenuItem_Undo);
    assertEquals(Layer.LAYERTYPE_TEXT, Panel.Layers.Layers[1].getType());
    Choose(Panel.jCheckBoxMenuItem_AntiAliasing);
    Choose(Panel.jMenuItem_Undo);
    // The toggle on the text layer is a step of its own, and undoing it restores AntiAliasing to
    // on.
    assertTrue(Panel.Layers.Layers[1].AntiAliasing);
  }
}
