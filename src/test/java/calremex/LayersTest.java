/*
 * Exercises layer order, selection, moving, resizing, undo depth and zoom on the three layers the
 * fixture adds before each test, with red at index 0 and blue at index 2. The checks act through
 * the layers window's list and buttons and through drags on the image panel. They read back the
 * layer titles, positions and sizes, the selected index, rendered pixels and the history index.
 */
package calremex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;

import org.junit.Before;
import org.junit.Test;

public class LayersTest extends EditorCase
{
  @Before
  public void AddLayers() throws Exception
  {
    Editor.AddLayers(0xffff0000, 0xff00ff00, 0xff0000ff);
  }

  @Test
  public void LayersWindowReordersSelectsAndDeletes() throws Exception
  {
    lay_frame Window = Panel.LayersFrame;
    Choose(Panel.jMenuItem_Layers);
    assertTrue(Window.isShowing());
    assertEquals(0, Window.jList_layers.getSelectedIndex());

    // Selecting a list row on its own leaves SelectedLayer at 0.
    EditorFixture.OnEdt(() -> Window.jList_layers.setSelectedIndex(2));
    assertEquals(0, Panel.Layers.SelectedLayer);
    // To front takes "layer 0" from the end of the titles to the start, and selects index 2 and
    // the window's first row.
    Choose(Window.jButton_ToFront);
    assertArrayEquals(new String[] {"layer 0", "layer 2", "layer 1"}, Panel.Layers.GetTitles());
    assertEquals(2, Panel.Layers.SelectedLayer);
    assertEquals(0, Window.jList_layers.getSelectedIndex());
    // each reorder is a step of its own
    Choose(Panel.jMenuItem_Undo);
    assertArrayEquals(new String[] {"layer 2", "layer 1", "layer 0"}, Panel.Layers.GetTitles());
    Choose(Panel.jMenuItem_Redo);
    assertArrayEquals(new String[] {"layer 0", "layer 2", "layer 1"}, Panel.Layers.GetTitles());

    // To back restores the order and leaves SelectedLayer at 0.
    Choose(Window.jButton_ToBack);
    assertArrayEquals(new String[] {"layer 2", "layer 1", "layer 0"}, Panel.Layers.GetTitles());
    assertEquals(0, Panel.Layers.SelectedLayer);

    // Up and Down swap "layer 0" with its neighbour and back again.
    Choose(Window.jButton_Up);
    assertArrayEquals(new String[] {"layer 2", "layer 0", "layer 1"}, Panel.Layers.GetTitles());
    Choose(Window.jButton_Down);
    assertArrayEquals(new String[] {"layer 2", "layer 1", "layer 0"}, Panel.Layers.GetTitles());
    assertEquals(5, Panel.history.Index);

    Choose(Window.jButton_Delete);
    assertArrayEquals(new String[] {"layer 2", "layer 1"}, Panel.Layers.GetTitles());
    Choose(Panel.jMenuItem_Undo);
    // Undoing the delete brings back all three layers.
    assertEquals(3, Panel.Layers.LayersCount);
    // The window still holds the panel's own Layers instance, and its list shows three rows.
    assertTrue(Window.Layers == Panel.Layers);
    assertEquals(3, Window.jList_layers.getModel().getSize());

    // with no row selected the buttons leave the layers and the history alone
    EditorFixture.Drag(Panel.ImagePanel, 300, 200);
    assertEquals(-1, Window.jList_layers.getSelectedIndex());
    int Steps = Panel.history.Index;
    Choose(Window.jButton_Down);
    Choose(Window.jButton_ToBack);
    Choose(Window.jButton_Delete);
    assertArrayEquals(new String[] {"layer 2", "layer 1", "layer 0"}, Panel.Layers.GetTitles());
    assertEquals(-1, Panel.Layers.SelectedLayer);
    assertEquals(Steps, Panel.history.Index);

    Choose(Window.jButton_Close);
    // Close hides the window.
    assertFalse(Window.isShowing());
  }

  @Test
  public void MoveToolSelectsAndMovesLayersWithUndoAndRedo() throws Exception
  {
    // Dragging from 5,5, inside layer 0 at the origin, both selects it and moves it by 100,50.
    EditorFixture.Drag(Panel.ImagePanel, 5, 5, 105, 55);
    assertEquals(0, Panel.Layers.SelectedLayer);
    assertEquals(100, Panel.Layers.Layers[0].LayersX);
    assertEquals(50, Panel.Layers.Layers[0].LayersY);
    // The red layer now covers 110,60.
    assertEquals(0xffff0000, Editor.Rendered().getRGB(110, 60));

    Choose(Panel.jMenuItem_Undo);
    assertEquals(0, Panel.Layers.Layers[0].LayersX);
    Choose(Panel.jMenuItem_Redo);
    assertEquals(100, Panel.Layers.Layers[0].LayersX);

    // A click where no layer lies deselects, giving -1.
    EditorFixture.Drag(Panel.ImagePanel, 300, 200);
    assertEquals(-1, Panel.Layers.SelectedLayer);
  }

  @Test
  public void UndoReachesBackNineteenEditsWhenTheHistoryIsFull() throws Exception
  {
    // Each drag moves the top layer one pixel right, taking x from 20 to 45 after 25 moves.
    for (int i = 1; i <= 25; i++)
      EditorFixture.Drag(Panel.ImagePanel, 25 + i, 25, 26 + i, 25);
    assertEquals(45, Panel.Layers.Layers[2].LayersX);
    // Thirty undos exceed what is kept, so undo stops at the oldest state.
    for (int i = 0; i < 30; i++)
      Choose(Panel.jMenuItem_Undo);
    // 20 states: the oldest is the picture after the first six moves
    assertEquals(26, Panel.Layers.Layers[2].LayersX);
    // 25 moves make 26 states, and keeping 20 drops the first six, so the oldest state has x 26
    // and one redo gives 27.
    Choose(Panel.jMenuItem_Redo);
    assertEquals(27, Panel.Layers.Layers[2].LayersX);
  }

  @Test
  public void DraggingAFrameHandleResizesTheLayer() throws Exception
  {
    // the bottom right handle of the top layer, 20 by 20 at 20,20
    EditorFixture.Drag(Panel.ImagePanel, 38, 38, 58, 48);
    Layer Resized = Panel.Layers.Layers[2];
    // Dragging by 20,10 grows 20 by 20 to 40 by 30, and the layer image is rebuilt to the new
    // width.
    assertEquals(40, Resized.Width);
    assertEquals(30, Resized.Height);
    assertEquals(40, Resized.LayersData.getWidth());
    // 58,48 now lies inside the enlarged layer, which keeps its blue.
    assertEquals(0xff0000ff, Editor.Rendered().getRGB(58, 48));

    // the top left handle moves the layer's corner, and the layer keeps the size dragged
    EditorFixture.Drag(Panel.ImagePanel, 18, 18, 16, 19);
    // A move of -2,+1 shifts the corner to 18,21 and keeps the opposite sides fixed, so width 40
    // grows to 42 and height 30 shrinks to 29.
    assertEquals(18, Resized.LayersX);
    assertEquals(21, Resized.LayersY);
    assertEquals(42, Resized.Width);
    assertEquals(29, Resized.Height);
    assertEquals(29, Resized.LayersData.getHeight());

    // Two undos reverse both handle drags.
    Choose(Panel.jMenuItem_Undo);
    Choose(Panel.jMenuItem_Undo);
    assertEquals(20, Panel.Layers.Layers[2].Width);
    assertEquals(20, Panel.Layers.Layers[2].LayersX);
  }

  @Test
  public void ZoomScalesThePanelAndTheMouse() throws Exception
  {
    Choose(Panel.jMenuItem_ZoomIn);
    // One zoom in doubles the scale, so the 400 by 300 canvas asks for 800 by 600.
    assertEquals(2f, Panel.Layers.ImageZoom, 0);
    assertEquals(new Dimension(800, 600), Panel.ImagePanel.getPreferredSize());

    // 20 screen pixels at zoom 2 are 10 image pixels
    EditorFixture.Drag(Panel.ImagePanel, 10, 10, 30, 50);
    // A 20,40 drag on screen is 10,20 in the image, which moves layer 0 from the origin.
    assertEquals(10, Panel.Layers.Layers[0].LayersX);
    assertEquals(20, Panel.Layers.Layers[0].LayersY);

    Choose(Panel.jMenuItem_ZoomOut);
    Choose(Panel.jMenuItem_ZoomOut);
    // Two zoom outs from 2 reach 0.5, which gives 200 by 150.
    assertEquals(new Dimension(200, 150), Panel.ImagePanel.getPreferredSize());

    Choose(Panel.jMenuItem_FitToWindow);
    Dimension Visible = Panel.jScrollPane1.getViewport().getExtentSize();
    // Fit to window takes the smaller of the viewport's width and height ratios, so the whole
    // canvas fits.
    assertEquals(Math.min(Visible.width / 400f, Visible.height / 300f), Panel.Layers.ImageZoom, 0.0001);
  }
}
