package calremex;

import com.sun.jimi.core.Jimi;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

/**
 * The editor: the menus and the options tool bar at the top, and below them the image panel, in a
 * scroll pane, which paints the layers repository at its zoom.
 */
public class Main_Panel extends JPanel
{
  public static final int TOOL_MOVE = 7;

  editor_applet ParentApplet;
  public Layers_Repository Layers = new Layers_Repository(500, 400, 300);
  History history;
  EditorClipboard Clipboard = new EditorClipboard();
  lay_frame LayersFrame;
  OpenProject_Dialog OpenProjectDialog = new OpenProject_Dialog();
  SaveImg_Dialog SaveImgDialog = new SaveImg_Dialog();
  public boolean fitToWindowOnload = false;
  public boolean reduceLargeImages = false;
  int CurrentTool = TOOL_MOVE;

  public ActionListener ChangeSelectedLayerActionListener = new ActionListener()
  {
    public void actionPerformed(ActionEvent e)
    {
      ChangeSelectedLayer_actionPerformed(e);
    }
  };

  BorderLayout borderLayout1 = new BorderLayout();
  BorderLayout borderLayout2 = new BorderLayout();
  JPanel jPanel_Top = new JPanel();
  JMenuBar jMenuBar1 = new JMenuBar();
  JMenu jMenu_File = new JMenu();
  JMenuItem jMenuItem_Open = new JMenuItem();
  JMenuItem jMenuItem_InsertImage = new JMenuItem();
  JMenuItem jMenuItem_SaveAs = new JMenuItem();
  JMenuItem jMenuItem_About = new JMenuItem();
  JToolBar jToolBar_Options = new JToolBar();
  JScrollPane jScrollPane1 = new JScrollPane();
  public JPanel ImagePanel = new JPanel()
  {
    public void paintComponent(Graphics g)
    {
      super.paintComponent(g);
      Layers.PaintAll(g, this, Layers.ImageZoom, true, true);
    }
  };

  public Main_Panel(editor_applet ParentApplet)
  {
    this.ParentApplet = ParentApplet;
    try
    {
      jbInit();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  void jbInit() throws Exception
  {
    history = new History(20, this, Layers);
    LayersFrame = new lay_frame(Layers, ImagePanel, history, this);
    Layers.addChangeSelectedLayerActionListener(ChangeSelectedLayerActionListener);
    // The page's calls reach the dialog without ShowDialog, which hands it the panel otherwise.
    OpenProjectDialog.MainPanel = this;

    jMenu_File.setText("File");
    jMenuItem_Open.setText("Open...");
    jMenuItem_Open.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jMenuItem_Open_actionPerformed(e);
      }
    });
    jMenuItem_InsertImage.setText("Insert Image...");
    jMenuItem_InsertImage.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jMenuItem_InsertImage_actionPerformed(e);
      }
    });
    jMenuItem_SaveAs.setText("Save As...");
    jMenuItem_SaveAs.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jMenuItem_SaveAs_actionPerformed(e);
      }
    });
    jMenuItem_About.setText("About...");
    jMenuItem_About.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jMenuItem_About_actionPerformed(e);
      }
    });
    jMenuBar1.add(jMenu_File);
    jMenu_File.add(jMenuItem_Open);
    jMenu_File.add(jMenuItem_InsertImage);
    jMenu_File.add(jMenuItem_SaveAs);
    jMenu_File.addSeparator();
    jMenu_File.add(jMenuItem_About);

    setLayout(borderLayout1);
    jPanel_Top.setLayout(borderLayout2);
    jToolBar_Options.setFloatable(false);
    // overlays and the text pane are placed by their own bounds
    ImagePanel.setLayout(null);
    jPanel_Top.add(jMenuBar1, BorderLayout.NORTH);
    jPanel_Top.add(jToolBar_Options, BorderLayout.SOUTH);
    jScrollPane1.getViewport().add(ImagePanel);
    add(jPanel_Top, BorderLayout.NORTH);
    add(jScrollPane1, BorderLayout.CENTER);
    RefreshImagePanel();
  }

  // Puts the repository on screen everywhere the old one was.
  void SetLayers(Layers_Repository NewLayers)
  {
    Layers = NewLayers;
    LayersFrame.Layers = Layers;
    LayersFrame.jList_layers.setListData(Layers.GetTitles());
    RefreshImagePanel();
  }

  // An opened image or project replaces the one on screen and starts a new history.
  void ShowOpenedLayers(Layers_Repository OpenLayers)
  {
    SetLayers(OpenLayers);
    history.Clear(Layers);
  }

  // Sizes the image panel to the image at its zoom and paints it again.
  void RefreshImagePanel()
  {
    ImagePanel.setPreferredSize(new Dimension((int) (Layers.ImageWidth * Layers.ImageZoom),
                                              (int) (Layers.ImageHeight * Layers.ImageZoom)));
    ImagePanel.revalidate();
    ImagePanel.repaint();
  }

  public void runFitToWindow()
  {
    Dimension Visible = jScrollPane1.getViewport().getExtentSize();
    float Zoom = Math.min((float) Visible.width / Layers.ImageWidth, (float) Visible.height / Layers.ImageHeight);
    // nothing is visible before the panel is laid out
    if (Zoom > 0)
    {
      Layers.ImageZoom = Zoom;
      RefreshImagePanel();
    }
  }

  public void MenuNavigation(int Tool)
  {
    CurrentTool = Tool;
    ImagePanel.repaint();
  }

  void jMenuItem_Open_actionPerformed(ActionEvent e)
  {
    MenuNavigation(CurrentTool);
    if (OpenProjectDialog.ShowDialog(Layers, this, ParentApplet))
      ShowOpenedLayers(OpenProjectDialog.OpenLayers);
  }

  void jMenuItem_InsertImage_actionPerformed(ActionEvent e)
  {
    MenuNavigation(CurrentTool);
    InputImgPath_Dialog InputImgPathDialog = new InputImgPath_Dialog(null, "Insert Image", true);
    InputImgPathDialog.show();
    String ImagePath = InputImgPathDialog.ImagePath;
    InputImgPathDialog.dispose();
    // still empty when the window was closed
    if (ImagePath.length() == 0)
      return;
    try
    {
      int StartX = Integer.parseInt(InputImgPathDialog.jTextField_start_x.getText().trim());
      int StartY = Integer.parseInt(InputImgPathDialog.jTextField_start_y.getText().trim());
      Image Img = Jimi.getImage(ImagePath);
      MediaTracker Tracker = new MediaTracker(this);
      Tracker.addImage(Img, 1);
      Tracker.waitForAll();
      Layers.AddLayer(Img, StartX, StartY, ImagePath);
      Layers.SetSelectedLayer(Layers.GetLayersCount() - 1);
      history.addNewLayers(Layers);
      RefreshImagePanel();
    }
    catch (NumberFormatException ex)
    {
      JOptionPane.showMessageDialog(this, "Start x and start y must be whole numbers", "Error", JOptionPane.ERROR_MESSAGE);
    }
    catch (Exception ex)
    {
      JOptionPane.showMessageDialog(this, "Can't read file " + ImagePath, "Error", JOptionPane.ERROR_MESSAGE);
    }
  }

  void jMenuItem_SaveAs_actionPerformed(ActionEvent e)
  {
    MenuNavigation(CurrentTool);
    SaveImgDialog.ShowDialog(Layers);
  }

  void jMenuItem_About_actionPerformed(ActionEvent e)
  {
    License_Dialog LicenseDialog = new License_Dialog(null, "About", true);
    LicenseDialog.ShowDialog();
    LicenseDialog.dispose();
  }

  boolean Run = false;

  void ChangeSelectedLayer_actionPerformed(ActionEvent e)
  {
    // Selecting a row in the layers window selects the layer again, which comes back here.
    if (!Run)
    {
      Run = true;
      LayersFrame.jList_layers.setListData(Layers.GetTitles());
      if (Layers.SelectedLayer >= 0)
        LayersFrame.jList_layers.setSelectedIndex(Layers.GetLayersCount() - 1 - Layers.SelectedLayer);
      Run = false;
    }
    ImagePanel.repaint();
  }
}
