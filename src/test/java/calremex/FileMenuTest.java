/*
 * Checks the File menu and the page's calls through a live editor. Images are written to temporary
 * files with ImageIO. Each file chooser and dialog is answered by a watcher thread that has to be
 * registered before the click that opens it, since that click waits on the modal dialog. Results
 * are checked on the layers, the history index and the rendered picture. Pictures are compared
 * channel by channel, with a tolerance for formats that lose colour.
 */
package calremex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;

import javax.imageio.ImageIO;

import org.junit.Test;

public class FileMenuTest extends EditorCase
{
  File Written(String Name, String Format, BufferedImage Img) throws Exception
  {
    File F = EditorFixture.TempFile(Name);
    ImageIO.write(Img, Format, F);
    return F;
  }

  void Open(File F) throws Exception
  {
    // The all-formats filter lists every file ending that the tests open.
    EditorFixture.ChooseFile(F, "All image formats");
    Choose(Panel.jMenuItem_Open);
  }

  void SaveAs(File F, String FilterDescription) throws Exception
  {
    EditorFixture.ChooseFile(F, FilterDescription);
    // JPEG saving also opens an options dialog, which is confirmed with its shown settings.
    if (FilterDescription.startsWith("JPEG"))
      EditorFixture.WhenShown(JPG_Options_Dialog.class, Options -> Options.jButton_OK.doClick(0));
    Choose(Panel.jMenuItem_SaveAs);
  }

  /**
   * Besides its size, this exact value switches assertSamePicture to checking only the middles of
   * 16 pixel squares.
   */
  static final int JPEG_TOLERANCE = 40;

  // For JPEG only the middles of the 16 pixel squares count: colours bleed at their edges.
  static void assertSamePicture(BufferedImage Expected, BufferedImage Actual, int Tolerance)
  {
    assertEquals(Expected.getWidth(), Actual.getWidth());
    assertEquals(Expected.getHeight(), Actual.getHeight());
    for (int y = 0; y < Expected.getHeight(); y++)
      for (int x = 0; x < Expected.getWidth(); x++)
        for (int Shift = 0; Shift < 32 && (Tolerance != JPEG_TOLERANCE || (x % 16 - 8) * (x % 16 - 8) + (y % 16 - 8) * (y % 16 - 8) < 16); Shift += 8)
        {
          int E = (Expected.getRGB(x, y) >>> Shift) & 0xff;
          int A = (Actual.getRGB(x, y) >>> Shift) & 0xff;
          assertTrue("pixel " + x + "," + y + ": " + Integer.toHexString(Expected.getRGB(x, y)) + " became "
                     + Integer.toHexString(Actual.getRGB(x, y)), Math.abs(E - A) <= Tolerance);
        }
  }

  @Test
  public void OpenShowsEveryImageFormatAndClearsHistory() throws Exception
  {
    BufferedImage Img = EditorFixture.Picture(32, 32);
    BufferedImage Opaque = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
    Opaque.createGraphics().drawImage(Img, 0, 0, null);
    String[][] Formats = {{"a.png", "png"}, {"a.gif", "gif"}, {"a.bmp", "bmp"}, {"a.jpg", "jpg"}};
    for (String[] Format : Formats)
    {
      // A step is added before each Open so that an index of 0 afterwards shows that Open cleared
      // the history.
      EditorFixture.OnEdt(() -> Panel.history.addNewLayers(Panel.Layers));
      // Only PNG keeps the ARGB image; the other formats get the opaque copy.
      File F = Written(Format[0], Format[1], Format[1].equals("png") ? Img : Opaque);
      Open(F);
      assertEquals(F.getAbsolutePath(), Panel.ParentApplet.FileName);
      // Each Open replaces the previous layers rather than adding to them.
      assertEquals(1, Panel.Layers.LayersCount);
      assertEquals(0, Panel.history.Index);
      assertSamePicture(Img, Editor.Rendered(), Format[1].equals("jpg") ? JPEG_TOLERANCE : 0);
    }
  }

  @Test
  public void GifOfManyColoursKeepsThemNearly() throws Exception
  {
    BufferedImage Colours = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
    for (int y = 0; y < 64; y++)
      for (int x = 0; x < 64; x++)
        Colours.setRGB(x, y, 0xff000000 | (x * 4) << 16 | (y * 4) << 8 | 128);
    EditorFixture.OnEdt(() -> {
      Panel.Layers.SetImageWidth(64);
      Panel.Layers.SetImageHeight(64);
      Panel.Layers.AddLayer(Colours, 0, 0, "colours");
    });
    SaveAs(EditorFixture.TempFile("colours.gif"), "GIF (*.gif)");
    Open(EditorFixture.TempFile("colours.gif"));
    // 4096 colours on a cube of six steps a channel: each within half a step
    assertSamePicture(Colours, Editor.Rendered(), 26);
  }

  @Test
  public void OpenOfAFileThatIsNoImageSaysSo() throws Exception
  {
    // A text file with a PNG ending checks that the contents decide, not the name.
    File F = EditorFixture.TempFile("not-an-image.png");
    FileWriter Out = new FileWriter(F);
    Out.write("plain text");
    Out.close();
    String[] Message = new String[1];
    EditorFixture.AnswerMessage(Message);
    Open(F);
    assertEquals("Can't read file " + F.getAbsolutePath(), Message[0]);
    assertEquals(0, Panel.Layers.LayersCount);
  }

  @Test
  public void InsertImageAddsSelectedLayerAtStartPoint() throws Exception
  {
    File F = Written("insert.png", "png", EditorFixture.Picture(20, 10));
    EditorFixture.WhenShown(InputImgPath_Dialog.class, Dialog -> {
      Dialog.jTextField_ImagePath.setText(F.getPath());
      Dialog.jTextField_start_x.setText("30");
      Dialog.jTextField_start_y.setText("40");
      Dialog.jButton_Load.doClick(0);
    });
    Choose(Panel.jMenuItem_InsertImage);
    Layer Inserted = Panel.Layers.Layers[0];
    assertEquals(1, Panel.Layers.LayersCount);
    assertEquals(0, Panel.Layers.SelectedLayer);
    assertEquals(30, Inserted.LayersX);
    assertEquals(40, Inserted.LayersY);
    // The top left quadrant of Picture is red, so the inserted layer's first pixel shows at the
    // start point 30,40.
    assertEquals(0xffff0000, Editor.Rendered().getRGB(30, 40));
    // Inserting an image is recorded as one history step.
    assertEquals(1, Panel.history.Index);
  }

  @Test
  public void InsertImageOfUnreadablePathOrCancelledAddsNothing() throws Exception
  {
    File F = Written("cancelled.png", "png", EditorFixture.Picture(20, 10));
    EditorFixture.WhenShown(InputImgPath_Dialog.class, Dialog -> {
      Dialog.jTextField_ImagePath.setText(F.getPath());
      // Cancel closes the dialog even though a readable path was filled in.
      Dialog.jButton_Cancel.doClick(0);
    });
    Choose(Panel.jMenuItem_InsertImage);
    assertEquals(0, Panel.Layers.LayersCount);

    String[] Message = new String[1];
    EditorFixture.WhenShown(InputImgPath_Dialog.class, Dialog -> {
      Dialog.jTextField_ImagePath.setText("no/such/image.png");
      Dialog.jButton_Load.doClick(0);
    });
    // Both watchers are registered before the click; the message only appears after Load fails on
    // the missing path.
    EditorFixture.AnswerMessage(Message);
    Choose(Panel.jMenuItem_InsertImage);
    assertEquals("Can't read file no/such/image.png", Message[0]);
    assertEquals(0, Panel.Layers.LayersCount);
  }

  @Test
  public void SaveAsWritesFilesThatOpenWithTheSamePicture() throws Exception
  {
    // colours in 16 pixel squares, which JPEG keeps apart
    EditorFixture.OnEdt(() -> {
      Panel.Layers.SetImageWidth(48);
      Panel.Layers.SetImageHeight(32);
      Panel.Layers.AddLayer(EditorFixture.Picture(32, 32), 0, 0, "picture");
      // The second layer runs past the 32 pixel height and is clipped in the render.
      Panel.Layers.AddLayer(EditorFixture.Picture(32, 32), 16, 16, "small");
    });
    BufferedImage Saved = Editor.Rendered();
    // JPEG, BMP and GIF have no alpha: JPEG and BMP get white behind, GIF keeps it transparent
    BufferedImage OnWhite = new BufferedImage(48, 32, BufferedImage.TYPE_INT_ARGB);
    OnWhite.createGraphics().drawImage(Saved, 0, 0, java.awt.Color.white, null);
    String[][] Formats = {{"s.png", "PNG (*.png)"}, {"s.gif", "GIF (*.gif)"}, {"s.bmp", "BMP (*.bmp)"},
                          {"s.jpg", "JPEG (*.jpg, *.jpeg)"}, {"s.elif", "ELIF (*.elif)"}};
    for (String[] Format : Formats)
      SaveAs(EditorFixture.TempFile(Format[0]), Format[1]);
    // a file that can't be written is reported
    String[] Message = new String[1];
    EditorFixture.AnswerMessage(Message);
    // TempFile only makes the directory, so the parent "none" does not exist and the write fails.
    SaveAs(new File(EditorFixture.TempFile("none"), "s.png"), "PNG (*.png)");
    assertTrue(Message[0].startsWith("Can't save file"));
    // Clearing first lets each Open be judged on its own render.
    EditorFixture.OnEdt(() -> Panel.Layers.DeleteAll());
    for (String[] Format : Formats)
    {
      Open(EditorFixture.TempFile(Format[0]));
      boolean White = Format[0].endsWith(".bmp") || Format[0].endsWith(".jpg");
      assertSamePicture(White ? OnWhite : Saved, Editor.Rendered(), Format[0].endsWith(".jpg") ? JPEG_TOLERANCE : 0);
    }
    // The project file, opened last, brings back both layers with their titles and order.
    assertEquals(2, Panel.Layers.LayersCount);
    assertEquals("small", Panel.Layers.Layers[1].Title);
  }

  @Test
  public void AboutShowsTheAboutBox() throws Exception
  {
    String[] Title = new String[1];
    EditorFixture.WhenShown(License_Dialog.class, Dialog -> {
      Title[0] = Dialog.getTitle();
      Dialog.jButton_OK.doClick(0);
    });
    Choose(Panel.jMenuItem_About);
    assertEquals("About", Title[0]);
  }

  @Test
  public void PageReadsImagesFilesAndUrlsOneAfterAnother() throws Exception
  {
    editor_applet Applet = Panel.ParentApplet;
    // The fixture's applet never ran init, so it is given the fixture's panel to call into.
    Applet.MainPanel = Editor.Panel;
    File First = Written("first.png", "png", EditorFixture.Picture(10, 10));
    File Second = Written("second.png", "png", EditorFixture.Picture(20, 10));
    EditorFixture.OnEdt(() -> Applet.JsReadImage(First.getPath()));
    EditorFixture.OnEdt(() -> Applet.JsReadImage(Second.getPath()));
    // The second read replaces the first, so the image takes the 20 pixel width of the second
    // file.
    assertEquals(20, Panel.Layers.ImageWidth);

    BufferedImage Opaque = new BufferedImage(12, 8, BufferedImage.TYPE_INT_RGB);
    Opaque.createGraphics().drawImage(EditorFixture.Picture(12, 8), 0, 0, null);
    File Gif = Written("url.gif", "gif", Opaque);
    Panel.OpenProjectDialog.autoDetectMimeType = true;
    EditorFixture.OnEdt(() -> Applet.JsReadURL(Gif.toURI().toString(), "", false));
    assertEquals(12, Panel.Layers.ImageWidth);
    // An empty layer title makes the URL serve as the title.
    assertEquals(Gif.toURI().toString(), Panel.Layers.Layers[0].Title);
    EditorFixture.OnEdt(() -> Panel.Layers.SetSelectedLayer(0));
    // Read with enabled false, the layer can't be selected, so the selection stays at -1.
    assertEquals(-1, Panel.Layers.SelectedLayer);

    String[] Message = new String[1];
    EditorFixture.AnswerMessage(Message);
    EditorFixture.OnEdt(() -> Applet.JsReadURL(new File("no-such.gif").toURI().toString(), "", true));
    assertTrue(Message[0].startsWith("Unable to read image from URL"));
    // A failed read leaves the picture shown before in place.
    assertEquals(12, Panel.Layers.ImageWidth);
  }

  @Test
  public void PageGetsBase64ThatLoadsTheSamePicture() throws Exception
  {
    editor_applet Applet = Panel.ParentApplet;
    Applet.MainPanel = Editor.Panel;
    EditorFixture.OnEdt(() -> {
      Panel.Layers.AddLayer(EditorFixture.Picture(40, 30), 0, 0, "picture");
      Panel.Layers.AddLayer(EditorFixture.Picture(4, 4), 10, 10, "small");
    });
    BufferedImage Before = Editor.Rendered();
    // The upper-case ending still selects PNG.
    String Png = EditorFixture.OnEdt(() -> Applet.getBase64("x.PNG", 80));
    String Project = EditorFixture.OnEdt(() -> Applet.getBase64("x.elif", 80));
    assertTrue(Png.startsWith("iVBORw0KGgo"));
    // An ending with no known format yields an empty string.
    assertEquals("", Applet.getBase64("x.txt", 80));

    EditorFixture.OnEdt(() -> Applet.loadBase64(Png, "x.png", "from page", true));
    assertEquals(1, Panel.Layers.LayersCount);
    assertEquals("from page", Panel.Layers.Layers[0].Title);
    BufferedImage FromPng = Editor.Rendered();
    EditorFixture.OnEdt(() -> Applet.loadBase64(Project, "x.elif", "", true));
    // The project data restores both saved layers in place of the one loaded from PNG.
    assertEquals(2, Panel.Layers.LayersCount);
    assertSamePicture(Before, FromPng, 0);
    assertSamePicture(Before, Editor.Rendered(), 0);
  }
}
