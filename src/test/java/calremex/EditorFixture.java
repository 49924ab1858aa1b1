package calremex;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

/**
 * Builds the editor behind the licence, as a user would see it, and answers its dialogs the way a
 * user would.
 */
class EditorFixture
{
  JFrame Frame;
  Main_Panel Panel;

  EditorFixture() throws Exception
  {
    OnEdt(() -> {
      Frame = new JFrame("Calremex");
      Panel = new Main_Panel(new editor_applet());
      Frame.getContentPane().add(Panel);
      Frame.setSize(800, 600);
      Frame.setVisible(true);
    });
  }

  void Close() throws Exception
  {
    OnEdt(() -> {
      for (Window W : Window.getWindows())
        W.dispose();
    });
  }

  static void OnEdt(Runnable Action) throws Exception
  {
    SwingUtilities.invokeAndWait(Action);
  }

  static <T> T OnEdt(Callable<T> Action) throws Exception
  {
    Object[] Result = new Object[1];
    SwingUtilities.invokeAndWait(() -> {
      try
      {
        Result[0] = Action.call();
      }
      catch (Exception e)
      {
        throw new RuntimeException(e);
      }
    });
    return (T) Result[0];
  }

  /**
   * Runs Action on the event thread once a showing window holds a component of the type, so that
   * it can answer a modal dialog the event thread is waiting on.
   */
  static <T> void WhenShown(Class<T> Type, Consumer<T> Action)
  {
    Thread Watcher = new Thread(() -> {
      for (int i = 0; i < 400; i++)
      {
        for (Window W : Window.getWindows())
        {
          Component Found = W.isShowing() ? Find(W, Type) : null;
          if (Found != null)
          {
            SwingUtilities.invokeLater(() -> Action.accept((T) Found));
            return;
          }
        }
        try
        {
          Thread.sleep(50);
        }
        catch (InterruptedException e)
        {
          return;
        }
      }
    });
    Watcher.setDaemon(true);
    Watcher.start();
  }

  static Component Find(Component C, Class Type)
  {
    if (Type.isInstance(C))
      return C;
    if (C instanceof Container)
      for (Component Child : ((Container) C).getComponents())
      {
        Component Found = Find(Child, Type);
        if (Found != null)
          return Found;
      }
    return null;
  }

  // Picks the file, and the filter of that description when one is given, in the next chooser.
  static void ChooseFile(File F, String FilterDescription)
  {
    WhenShown(JFileChooser.class, Chooser -> {
      for (FileFilter Filter : Chooser.getChoosableFileFilters())
        if (Filter.getDescription().equals(FilterDescription))
          Chooser.setFileFilter(Filter);
      Chooser.setSelectedFile(F);
      Chooser.approveSelection();
    });
  }

  // Closes the next message with OK and keeps its text in Message[0].
  static void AnswerMessage(String[] Message)
  {
    WhenShown(JOptionPane.class, Pane -> {
      Message[0] = String.valueOf(Pane.getMessage());
      Pane.setValue(JOptionPane.OK_OPTION);
    });
  }

  // Types the answers into the next input prompts, one each, and confirms them.
  static void AnswerInput(String... Answers)
  {
    Thread Watcher = new Thread(() -> {
      java.util.List Answered = new java.util.ArrayList();
      try
      {
        for (int i = 0; i < 400 && Answered.size() < Answers.length; i++)
        {
          for (Window W : Window.getWindows())
          {
            JOptionPane Pane = W.isShowing() ? (JOptionPane) Find(W, JOptionPane.class) : null;
            if (Pane != null && !Answered.contains(Pane))
            {
              String Answer = Answers[Answered.size()];
              Answered.add(Pane);
              SwingUtilities.invokeAndWait(() -> {
                Pane.setInputValue(Answer);
                Pane.setValue(JOptionPane.OK_OPTION);
              });
            }
          }
          Thread.sleep(50);
        }
      }
      catch (Exception e)
      {
      }
    });
    Watcher.setDaemon(true);
    Watcher.start();
  }

  // Picks the colour in the next colour chooser and confirms it.
  static void AnswerColor(Color Chosen)
  {
    WhenShown(JColorChooser.class, Chooser -> {
      Chooser.setColor(Chosen);
      Button(SwingUtilities.getWindowAncestor(Chooser), "OK").doClick(0);
    });
  }

  static JButton Button(Container C, String Text)
  {
    for (Component Child : C.getComponents())
    {
      if (Child instanceof JButton && Text.equals(((JButton) Child).getText()))
        return (JButton) Child;
      if (Child instanceof Container && Button((Container) Child, Text) != null)
        return Button((Container) Child, Text);
    }
    return null;
  }

  static BufferedImage Picture(int Width, int Height)
  {
    BufferedImage Img = new BufferedImage(Width, Height, BufferedImage.TYPE_INT_ARGB);
    for (int y = 0; y < Height; y++)
      for (int x = 0; x < Width; x++)
        Img.setRGB(x, y, x < Width / 2 ? (y < Height / 2 ? 0xffff0000 : 0xff0000ff) : (y < Height / 2 ? 0xff00ff00 : 0xffffffff));
    return Img;
  }

  // The picture the image panel paints for the repository on screen, at zoom 1 and without frame.
  BufferedImage Rendered() throws Exception
  {
    return OnEdt(() -> {
      BufferedImage Img = new BufferedImage(Panel.Layers.ImageWidth, Panel.Layers.ImageHeight, BufferedImage.TYPE_INT_ARGB);
      Panel.Layers.PaintAll(Img.createGraphics(), null, 1, false, false);
      return Img;
    });
  }

  // Presses at the first point, drags through the others and releases at the last.
  static void Drag(Component C, int... Points) throws Exception
  {
    OnEdt(() -> {
      for (int i = 0; i < Points.length; i += 2)
      {
        int Id = i == 0 ? MouseEvent.MOUSE_PRESSED : MouseEvent.MOUSE_DRAGGED;
        C.dispatchEvent(new MouseEvent(C, Id, 0, InputEvent.BUTTON1_DOWN_MASK, Points[i], Points[i + 1], 1, false, MouseEvent.BUTTON1));
      }
      C.dispatchEvent(new MouseEvent(C, MouseEvent.MOUSE_RELEASED, 0, 0, Points[Points.length - 2], Points[Points.length - 1], 1, false, MouseEvent.BUTTON1));
    });
  }

  // Types the keys into whatever holds the keyboard focus once it has settled, as the keyboard would.
  static void Type(String Keys) throws Exception
  {
    Thread.sleep(300);
    OnEdt(() -> {
      Component Owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
      for (char c : Keys.toCharArray())
        Owner.dispatchEvent(new KeyEvent(Owner, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
    });
  }

  // Clicks with the Text tool at the point, types the text and ends it with the Move tool.
  void TypeText(int x, int y, String Text) throws Exception
  {
    OnEdt(() -> Panel.jRadioButtonMenuItem_Text.doClick(0));
    Drag(Panel.ImagePanel, x, y);
    Type(Text);
    OnEdt(() -> Panel.jRadioButtonMenuItem_Move.doClick(0));
  }

  static int Count(BufferedImage Img, int Argb)
  {
    int Count = 0;
    for (int y = 0; y < Img.getHeight(); y++)
      for (int x = 0; x < Img.getWidth(); x++)
        if (Img.getRGB(x, y) == Argb)
          Count++;
    return Count;
  }

  // Adds solid layers of the given colours, each 20 by 20, the first at 0,0 and each next 10 further.
  void AddLayers(int... Colors) throws Exception
  {
    OnEdt(() -> {
      for (int i = 0; i < Colors.length; i++)
      {
        BufferedImage Img = new BufferedImage(20, 20, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < 20; y++)
          for (int x = 0; x < 20; x++)
            Img.setRGB(x, y, Colors[i]);
        Panel.Layers.AddLayer(Img, 10 * i, 10 * i, "layer " + i);
      }
      Panel.Layers.SetSelectedLayer(Panel.Layers.LayersCount - 1);
      Panel.history.addNewLayers(Panel.Layers);
    });
  }

  // Adds Picture(40, 20), red, green, blue and white quadrants of 20 by 10 pixels, at 10,10, selected.
  void AddPicture() throws Exception
  {
    OnEdt(() -> {
      Panel.Layers.AddLayer(Picture(40, 20), 10, 10, "picture");
      Panel.Layers.SetSelectedLayer(0);
    });
  }

  static File TempFile(String Name)
  {
    File Dir = new File(System.getProperty("java.io.tmpdir"), "calremex-test-" + ProcessHandle.current().pid());
    Dir.mkdirs();
    File F = new File(Dir, Name);
    F.deleteOnExit();
    return F;
  }
}
