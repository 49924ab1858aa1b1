package calremex;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuBar;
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
