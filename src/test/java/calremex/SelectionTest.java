package calremex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.AbstractButton;

import org.junit.Before;
import org.junit.Test;

public class SelectionTest extends EditorCase
{
  @Before
  public void AddPicture() throws Exception
  {
    Editor.AddPicture();
  }

  void MoveMouse(Component C, int x, int y) throws Exception
  {
    EditorFixture.OnEdt(() -> C.dispatchEvent(new MouseEvent(C, MouseEvent.MOUSE_MOVED, 0, 0, x, y, 0, false)));
  }

  // Pastes and checks that the new layer holds the quadrant of that colour where it was.
  void PasteQuadrant(int x, int y, int Color) throws Exception
  {
    Choose(Panel.jMenuItem_Paste);
    assertEquals(2, Panel.Layers.LayersCount);
    assertEquals(1, Panel.Layers.SelectedLayer);
    Layer Pasted = Panel.Layers.Layers[1];
    assertEquals(new Rectangle(x, y, 20, 10), new Rectangle(Pasted.LayersX, Pasted.LayersY, Pasted.Width, Pasted.Height));
    assertEquals(Color, Pasted.LayersData.getRGB(0, 0));
    assertEquals(Color, Pasted.LayersData.getRGB(19, 9));
    EditorFixture.OnEdt(() -> Panel.Layers.Delete(1));
    EditorFixture.OnEdt(() -> Panel.Layers.SetSelectedLayer(0));
  }

  // The red quadrant is gone from the picture, and the blue one below it is not.
  void assertRedQuadrantCut() throws Exception
  {
    Layer Picture = Panel.Layers.Layers[0];
    assertEquals(0, Picture.LayersData.getRGB(0, 0) >>> 24);
    assertEquals(0, Picture.LayersData.getRGB(19, 9) >>> 24);
    assertEquals(0xff0000ff, Picture.LayersData.getRGB(0, 10));
    assertEquals(0xff00ff00, Picture.LayersData.getRGB(20, 0));
  }

  // At zoom 2, copies and then cuts the green quadrant, which meets other colours on its left and
  // lower sides, selected each time with the tool and the mouse; each paste puts just that quadrant
  // where it was, and the cut takes just that.
  void CopyAndCutGreenQuadrantAtZoom2(AbstractButton Tool, int... Points) throws Exception
  {
    Choose(Panel.jMenuItem_ZoomIn);
    for (AbstractButton Edit : new AbstractButton[] {Panel.jMenuItem_Copy, Panel.jMenuItem_Cut})
    {
      Choose(Tool);
      EditorFixture.Drag(Panel.SelectionArea, Points);
      Choose(Edit);
      PasteQuadrant(30, 10, 0xff00ff00);
    }
    Layer Picture = Panel.Layers.Layers[0];
    assertEquals(0, Picture.LayersData.getRGB(20, 0) >>> 24);
    assertEquals(0, Picture.LayersData.getRGB(39, 9) >>> 24);
    assertEquals(0xffffffff, Picture.LayersData.getRGB(20, 10));
    Choose(Panel.jMenuItem_ZoomOut);
  }

  @Test
  public void RectangleSelectCopiesCutsAndCrops() throws Exception
  {
    Choose(Panel.jRadioButtonMenuItem_RectangleSelect);
    // the frame follows the drag, at any zoom
    Choose(Panel.jMenuItem_ZoomIn);
    EditorFixture.Drag(Panel.ImagePanel, 20, 20, 60, 50);
    assertEquals(new Rectangle(10, 10, 20, 15), ((Rectangular_Area) Panel.SelectionArea).getRect());
    Choose(Panel.jMenuItem_ZoomOut);
    // a new frame dragged from inside before the mouse has moved over it
    EditorFixture.Drag(Panel.ImagePanel, 10, 10, 30, 30);
    EditorFixture.Drag(Panel.SelectionArea, 110, 110, 115, 112);
    assertEquals(new Rectangle(15, 12, 20, 20), ((Rectangular_Area) Panel.SelectionArea).getRect());
    EditorFixture.Drag(Panel.ImagePanel, 10, 10, 30, 30);
    Rectangular_Area Area = (Rectangular_Area) Panel.SelectionArea;
    // its bottom right corner from 30,30 to 30,20
    MoveMouse(Area, 120, 120);
    EditorFixture.Drag(Area, 120, 120, 120, 110);
    assertEquals(new Rectangle(10, 10, 20, 10), Area.getRect());

    Choose(Panel.jMenuItem_Copy);
    PasteQuadrant(10, 10, 0xffff0000);
    Choose(Panel.jMenuItem_Cut);
    assertRedQuadrantCut();
    PasteQuadrant(10, 10, 0xffff0000);

    Choose(Panel.jMenuItem_Crop);
    assertEquals(20, Panel.Layers.ImageWidth);
    assertEquals(10, Panel.Layers.ImageHeight);
    assertNull(Panel.SelectionArea);
    Choose(Panel.jMenuItem_Undo);
    assertEquals(400, Panel.Layers.ImageWidth);
  }

  @Test
  public void ColorSelectCopiesAndCutsTheConnectedRegion() throws Exception
  {
    Choose(Panel.jRadioButtonMenuItem_ColorSelect);
    ColorSelection_Area Area = (ColorSelection_Area) Panel.SelectionArea;
    EditorFixture.Drag(Area, 5, 5);
    Choose(Panel.jMenuItem_Copy);
    PasteQuadrant(10, 10, 0xffff0000);

    Choose(Panel.jRadioButtonMenuItem_ColorSelect);
    EditorFixture.Drag(Panel.SelectionArea, 5, 5);
    Choose(Panel.jMenuItem_Cut);
    assertRedQuadrantCut();
    assertEquals(2, Panel.history.Index);
    PasteQuadrant(10, 10, 0xffff0000);
    CopyAndCutGreenQuadrantAtZoom2(Panel.jRadioButtonMenuItem_ColorSelect, 50, 5);
    // at zoom 0.5, the white quadrant, which lies beyond the zoomed area's own size
    Choose(Panel.jMenuItem_ZoomOut);
    Choose(Panel.jRadioButtonMenuItem_ColorSelect);
    EditorFixture.Drag(Panel.SelectionArea, 15, 8);
    Choose(Panel.jMenuItem_Copy);
    PasteQuadrant(30, 20, 0xffffffff);
    Choose(Panel.jMenuItem_ZoomIn);

    // a comb, every pixel of whose teeth is on the border
    EditorFixture.OnEdt(() -> {
      BufferedImage Comb = new BufferedImage(100, 210, BufferedImage.TYPE_INT_ARGB);
      for (int y = 0; y < 210; y++)
        for (int x = 0; x < 100; x++)
          Comb.setRGB(x, y, y == 0 || x % 2 == 0 ? 0xffff0000 : 0xffffffff);
      Panel.Layers.AddLayer(Comb, 100, 50, "comb");
      Panel.Layers.SetSelectedLayer(1);
    });
    Choose(Panel.jRadioButtonMenuItem_ColorSelect);
    EditorFixture.Drag(Panel.SelectionArea, 0, 0);
    assertTrue(((ColorSelection_Area) Panel.SelectionArea).LinesCount > 10000);
    Choose(Panel.jMenuItem_Copy);
    Choose(Panel.jMenuItem_Paste);
    assertEquals(3, Panel.Layers.LayersCount);
    assertEquals(100, Panel.Layers.Layers[2].Width);
    assertEquals(210, Panel.Layers.Layers[2].Height);
  }

  @Test
  public void FreeSelectCopiesAndCutsInsideTheOutline() throws Exception
  {
    Choose(Panel.jRadioButtonMenuItem_FreeSelect);
    ManualSelection_Area Area = (ManualSelection_Area) Panel.SelectionArea;
    EditorFixture.Drag(Area, 0, 0, 20, 0, 20, 10, 0, 10);
    Choose(Panel.jMenuItem_Copy);
    PasteQuadrant(10, 10, 0xffff0000);

    Choose(Panel.jRadioButtonMenuItem_FreeSelect);
    EditorFixture.Drag(Panel.SelectionArea, 0, 0, 20, 0, 20, 10, 0, 10);
    Choose(Panel.jMenuItem_Cut);
    assertRedQuadrantCut();
    PasteQuadrant(10, 10, 0xffff0000);
    CopyAndCutGreenQuadrantAtZoom2(Panel.jRadioButtonMenuItem_FreeSelect, 40, 0, 80, 0, 80, 20, 40, 20);
  }

  @Test
  public void PasteWithEmptyClipboardAddsNothing() throws Exception
  {
    assertTrue(Panel.Clipboard.isEmpty);
    Choose(Panel.jMenuItem_Paste);
    assertEquals(1, Panel.Layers.LayersCount);
    assertEquals(0, Panel.history.Index);
  }
}
