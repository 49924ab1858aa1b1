/*
 * Builds the editor's menus, tool items and options tool bar, and turns presses, drags and
 * releases on the image panel into actions of the current tool. Mouse positions become image
 * pixels by dividing by the repository's zoom. The handlers share DragStart, DragPoint,
 * LayerStart, ResizeHandle and Dragged for the gesture in progress. Each image change ends in
 * RecordEdit, which hands the repository to History and resizes the panel, while Undo and Redo
 * swap in History's repository through SetLayers. Most menu handlers first call MenuNavigation
 * with the current tool, which ends any typing and removes the selection overlay.
 */
package calremex;

import com.sun.jimi.core.Jimi;
import com.sun.jimi.core.filters.Flip;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * The editor: the menus and the options tool bar at the top, and below them the image panel, in a
 * scroll pane, which paints the layers repository at its zoom.
 */
public class Main_Panel extends JPanel
{
  /**
   * The values index ToolItems directly. TOOL_LINE to TOOL_ELLIPSE must stay consecutive, because
   * paintComponent, the drag handler and the release handler test the shape tools with a >= and <=
   * range.
   */
  public static final int TOOL_TEXT = 1;
  public static final int TOOL_LINE = 2;
  public static final int TOOL_RECTANGLE = 3;
  public static final int TOOL_ELLIPSE = 4;
  public static final int TOOL_RECTANGLE_SELECT = 5;
  public static final int TOOL_COLOR_SELECT = 6;
  public static final int TOOL_MOVE = 7;
  public static final int TOOL_FREE_SELECT = 8;
  public static final int TOOL_BRUSH = 9;
  public static final int TOOL_ERASER = 10;

  // Sides of the layer each of the eight frame handles moves, clockwise from the top left:
  // -1 the left or top side, 1 the right or bottom side, 0 neither.
  static final int[] HANDLE_SIDE_X = {-1, 0, 1, 1, 1, 0, -1, -1};
  /**
   * Index i is the same handle in both arrays: 0 top left, 1 top, 2 top right, 3 right, 4 bottom
   * right, 5 bottom, 6 bottom left, 7 left.
   */
  static final int[] HANDLE_SIDE_Y = {-1, -1, -1, 0, 1, 1, 1, 0};

  editor_applet ParentApplet;
  /**
   * Replaced wholesale by SetLayers on open, undo and redo. Anything else holding the repository,
   * such as LayersFrame, must be updated there as well.
   */
  public Layers_Repository Layers = new Layers_Repository(500, 400, 300);
  /**
   * Built in jbInit, since it needs this panel and the repository.
   */
  History history;
  /**
   * Holds the last copied or cut image until the next copy or cut replaces it.
   */
  EditorClipboard Clipboard = new EditorClipboard();
  lay_frame LayersFrame;
  OpenProject_Dialog OpenProjectDialog = new OpenProject_Dialog();
  SaveImg_Dialog SaveImgDialog = new SaveImg_Dialog();
  public boolean fitToWindowOnload = false;
  public boolean reduceLargeImages = false;
  /**
   * Starts as Move, matching the Move menu item selected in jbInit.
   */
  int CurrentTool = TOOL_MOVE;
  /**
   * Sized so a tool constant is its own index. Slot 0 stays null, since no tool has the value 0.
   */
  JRadioButtonMenuItem[] ToolItems = new JRadioButtonMenuItem[TOOL_ERASER + 1];

  // The press that began the current drag, in image pixels, and the selected layer's bounds then
  Point DragStart;
  /**
   * Press, drag and release work from this fixed starting rectangle. Each drag event sets the
   * layer from it plus the total offset, so small moves do not add up rounding.
   */
  Rectangle LayerStart;
  /**
   * -1 while moving the whole layer; otherwise the index, 0 to 7, of the handle being dragged.
   */
  int ResizeHandle = -1;
  /**
   * Set only by a drag with the Move tool. A plain click that just selects a layer therefore adds
   * nothing to the history.
   */
  boolean Dragged = false;

  // The selection overlay on the image panel, and where a paste puts the clipboard's image
  JComponent SelectionArea;
  /**
   * Stays at the image's top left until the first copy or cut sets it.
   */
  Point PastePoint = new Point(0, 0);

  // The text layer being typed, and the last point of a shape or brush drag
  Layer TextLayer;
  /**
   * Null when no shape or brush drag is in progress; paintComponent and the release handler both
   * test it.
   */
  Point DragPoint;
  /**
   * Shared by new shapes, the brush and text. Changing it through the Color button also updates
   * the selected shape or text layer.
   */
  Color LineColor = Color.black;
  Color FillColor = Color.white;

  /**
   * Registered with the repository in jbInit, so it runs whenever the selected layer changes.
   */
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
  JMenu jMenu_Edit = new JMenu();
  JMenuItem jMenuItem_Undo = new JMenuItem();
  JMenuItem jMenuItem_Redo = new JMenuItem();
  JMenuItem jMenuItem_Cut = new JMenuItem();
  JMenuItem jMenuItem_Copy = new JMenuItem();
  JMenuItem jMenuItem_Paste = new JMenuItem();
  JMenuItem jMenuItem_Crop = new JMenuItem();
  JMenu jMenu_View = new JMenu();
  JMenuItem jMenuItem_ZoomIn = new JMenuItem();
  JMenuItem jMenuItem_ZoomOut = new JMenuItem();
  JMenuItem jMenuItem_FitToWindow = new JMenuItem();
  JMenuItem jMenuItem_Layers = new JMenuItem();
  JMenu jMenu_Image = new JMenu();
  JMenuItem jMenuItem_ImageSize = new JMenuItem();
  JMenuItem jMenuItem_CanvasSize = new JMenuItem();
  JMenuItem jMenuItem_FitCanvas = new JMenuItem();
  JMenuItem jMenuItem_Rotate = new JMenuItem();
  JMenuItem jMenuItem_Background = new JMenuItem();
  JMenu jMenu_Layer = new JMenu();
  JMenuItem jMenuItem_BrightnessContrast = new JMenuItem();
  JMenuItem jMenuItem_Transparency = new JMenuItem();
  JMenuItem jMenuItem_Sharpen = new JMenuItem();
  JMenuItem jMenuItem_Blur = new JMenuItem();
  JMenuItem jMenuItem_Grayscale = new JMenuItem();
  JMenuItem jMenuItem_FlipHorizontal = new JMenuItem();
  JMenuItem jMenuItem_FlipVertical = new JMenuItem();
  JMenuItem jMenuItem_ColorToTransparent = new JMenuItem();
  JMenuItem jMenuItem_Shadow = new JMenuItem();
  JMenuItem jMenuItem_RemoveShadow = new JMenuItem();
  JCheckBoxMenuItem jCheckBoxMenuItem_AntiAliasing = new JCheckBoxMenuItem();
  JMenuItem jMenuItem_Rasterize = new JMenuItem();
  JMenu jMenu_Tools = new JMenu();
  ButtonGroup buttonGroup_Tools = new ButtonGroup();
  JRadioButtonMenuItem jRadioButtonMenuItem_Move = new JRadioButtonMenuItem();
  JRadioButtonMenuItem jRadioButtonMenuItem_RectangleSelect = new JRadioButtonMenuItem();
  JRadioButtonMenuItem jRadioButtonMenuItem_ColorSelect = new JRadioButtonMenuItem();
  JRadioButtonMenuItem jRadioButtonMenuItem_FreeSelect = new JRadioButtonMenuItem();
  JRadioButtonMenuItem jRadioButtonMenuItem_Text = new JRadioButtonMenuItem();
  JRadioButtonMenuItem jRadioButtonMenuItem_Line = new JRadioButtonMenuItem();
  JRadioButtonMenuItem jRadioButtonMenuItem_Rectangle = new JRadioButtonMenuItem();
  JRadioButtonMenuItem jRadioButtonMenuItem_Ellipse = new JRadioButtonMenuItem();
  JRadioButtonMenuItem jRadioButtonMenuItem_Brush = new JRadioButtonMenuItem();
  JRadioButtonMenuItem jRadioButtonMenuItem_Eraser = new JRadioButtonMenuItem();
  JSpinner jSpinner_Width = new JSpinner(new SpinnerNumberModel(1, 0, 100, 1));
  JComboBox jComboBox_Dash = new JComboBox(new Integer[] {new Integer(ComboBox_DashType_Renderer.DASHTYPE_SOLID),
      new Integer(ComboBox_DashType_Renderer.DASHTYPE_DOTTED), new Integer(ComboBox_DashType_Renderer.DASHTYPE_DASHED),
      new Integer(ComboBox_DashType_Renderer.DASHTYPE_CENTER)});
  JSpinner jSpinner_Radius = new JSpinner(new SpinnerNumberModel(0, 0, 200, 1));
  JCheckBox jCheckBox_Fill = new JCheckBox();
  JButton jButton_Color = new JButton();
  JButton jButton_FillColor = new JButton();
  JSpinner jSpinner_BrushSize = new JSpinner(new SpinnerNumberModel(5, 1, 200, 1));
  JComboBox jComboBox_BrushType = new JComboBox(new String[] {"Round", "Square"});
  JComboBox jComboBox_Font = new JComboBox(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
  JSpinner jSpinner_FontSize = new JSpinner(new SpinnerNumberModel(24, 1, 500, 1));
  JToggleButton jToggleButton_Bold = new JToggleButton();
  JToggleButton jToggleButton_Italic = new JToggleButton();
  JToggleButton jToggleButton_Underline = new JToggleButton();
  JToolBar jToolBar_Options = new JToolBar();
  JScrollPane jScrollPane1 = new JScrollPane();
  /**
   * The panel is sized to the image at its zoom by RefreshImagePanel, and the scroll pane scrolls
   * it.
   */
  public JPanel ImagePanel = new JPanel()
  {
    public void paintComponent(Graphics g)
    {
      super.paintComponent(g);
      Layers.PaintAll(g, this, Layers.ImageZoom, true, true);
      // the bounds of the shape being dragged
      if (DragPoint != null && CurrentTool >= TOOL_LINE && CurrentTool <= TOOL_ELLIPSE)
      {
        g.setColor(Color.black);
        g.drawRect((int) (Math.min(DragStart.x, DragPoint.x) * Layers.ImageZoom), (int) (Math.min(DragStart.y, DragPoint.y) * Layers.ImageZoom),
                   (int) (Math.abs(DragPoint.x - DragStart.x) * Layers.ImageZoom), (int) (Math.abs(DragPoint.y - DragStart.y) * Layers.ImageZoom));
      }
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
    // The editor's single history, shared with LayersFrame. Its repository is reset by
    // ShowOpenedLayers and handed back on Undo and Redo.
    history = new History(20, this, Layers);
    LayersFrame = new lay_frame(Layers, ImagePanel, history, this);
    // The listener keeps the layers window list and the anti-aliasing check box in step with the
    // selection.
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

    jMenu_Edit.setText("Edit");
    jMenuItem_Undo.setText("Undo");
    jMenuItem_Undo.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jMenuItem_Undo_actionPerformed(e);
      }
    });
    jMenuItem_Redo.setText("Redo");
    jMenuItem_Redo.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jMenuItem_Redo_actionPerformed(e);
      }
    });
    jMenuItem_Cut.setText("Cut");
    jMenuItem_Cut.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jMenuItem_Cut_actionPerformed(e);
      }
    });
    jMenuItem_Copy.setText("Copy");
    jMenuItem_Copy.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jMenuItem_Copy_actionPerformed(e);
      }
    });
    jMenuItem_Paste.setText("Paste");
    jMenuItem_Paste.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jMenuItem_Paste_actionPerformed(e);
      }
    });
    jMenuItem_Crop.setText("Crop");
    jMenuItem_Crop.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jMenuItem_Crop_actionPerformed(e);
      }
    });
    jMenuBar1.add(jMenu_Edit);
    jMenu_Edit.add(jMenuItem_Undo);
    jMenu_Edit.add(jMenuItem_Redo);
    jMenu_Edit.addSeparator();
    jMenu_Edit.add(jMenuItem_Cut);
    jMenu_Edit.add(jMenuItem_Copy);
    jMenu_Edit.add(jMenuItem_Paste);
    jMenu_Edit.add(jMenuItem_Crop);

    jMenu_View.setText("View");
    jMenuItem_ZoomIn.setText("Zoom In");
    jMenuItem_ZoomIn.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jMenuItem_ZoomIn_actionPerformed(e);
      }
    });
    jMenuItem_ZoomOut.setText("Zoom Out");
    jMenuItem_ZoomOut.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jMenuItem_ZoomOut_actionPerformed(e);
      }
    });
    jMenuItem_FitToWindow.setText("Fit To Window");
    jMenuItem_FitToWindow.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jMenuItem_FitToWindow_actionPerformed(e);
      }
    });
    jMenuItem_Layers.setText("Layers...");
    jMenuItem_Layers.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jMenuItem_Layers_actionPerformed(e);
      }
    });
    jMenuBar1.add(jMenu_View);
    jMenu_View.add(jMenuItem_ZoomIn);
    jMenu_View.add(jMenuItem_ZoomOut);
    jMenu_View.add(jMenuItem_FitToWindow);
    jMenu_View.addSeparator();
    jMenu_View.add(jMenuItem_Layers);

    jMenu_Image.setText("Image");
    jMenuItem_ImageSize.setText("Image Size...");
    jMenuItem_ImageSize.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jMenuItem_ImageSize_actionPerformed(e);
      }
    });
    jMenuItem_CanvasSize.setText("Canvas Size...");
    jMenuItem_CanvasSize.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jMenuItem_CanvasSize_actionPerformed(e);
      }
    });
    jMenuItem_FitCanvas.setText("Fit Canvas");
    jMenuItem_FitCanvas.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jMenuItem_FitCanvas_actionPerformed(e);
      }
    });
    jMenuItem_Rotate.setText("Rotate...");
    jMenuItem_Rotate.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jMenuItem_Rotate_actionPerformed(e);
      }
    });
    jMenuItem_Background.setText("Background...");
    jMenuItem_Background.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jMenuItem_Background_actionPerformed(e);
      }
    });
    jMenuBar1.add(jMenu_Image);
    jMenu_Image.add(jMenuItem_ImageSize);
    jMenu_Image.add(jMenuItem_CanvasSize);
    jMenu_Image.add(jMenuItem_FitCanvas);
    jMenu_Image.add(jMenuItem_Rotate);
    jMenu_Image.add(jMenuItem_Background);

    jMenu_Layer.setText("Layer");
    jMenuItem_BrightnessContrast.setText("Brightness/Contrast...");
    jMenuItem_BrightnessContrast.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jMenuItem_BrightnessContrast_actionPerformed(e);
      }
    });
    jMenuItem_Transparency.setText("Transparency...");
    jMenuItem_Transparency.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jMenuItem_Transparency_actionPerformed(e);
      }
    });
    jMenuItem_Sharpen.setText("Sharpen...");
    jMenuItem_Sharpen.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jMenuItem_Sharpen_actionPerformed(e);
      }
    });
    jMenuItem_Blur.setText("Blur...");
    jMenuItem_Blur.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jMenuItem_Blur_actionPerformed(e);
      }
    });
    jMenuItem_Grayscale.setText("Grayscale");
    jMenuItem_Grayscale.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jMenuItem_Grayscale_actionPerformed(e);
      }
    });
    jMenuItem_FlipHorizontal.setText("Flip Horizontal");
    jMenuItem_FlipHorizontal.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jMenuItem_FlipHorizontal_actionPerformed(e);
      }
    });
    jMenuItem_FlipVertical.setText("Flip Vertical");
    jMenuItem_FlipVertical.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jMenuItem_FlipVertical_actionPerformed(e);
      }
    });
    jMenuItem_ColorToTransparent.setText("Color To Transparent...");
    jMenuItem_ColorToTransparent.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jMenuItem_ColorToTransparent_actionPerformed(e);
      }
    });
    jMenuItem_Shadow.setText("Shadow...");
    jMenuItem_Shadow.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jMenuItem_Shadow_actionPerformed(e);
      }
    });
    jMenuItem_RemoveShadow.setText("Remove Shadow");
    jMenuItem_RemoveShadow.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jMenuItem_RemoveShadow_actionPerformed(e);
      }
    });
    jCheckBoxMenuItem_AntiAliasing.setText("Anti-aliasing");
    jCheckBoxMenuItem_AntiAliasing.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jCheckBoxMenuItem_AntiAliasing_actionPerformed(e);
      }
    });
    jMenuItem_Rasterize.setText("Rasterize");
    jMenuItem_Rasterize.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jMenuItem_Rasterize_actionPerformed(e);
      }
    });
    jMenuBar1.add(jMenu_Layer);
    jMenu_Layer.add(jMenuItem_BrightnessContrast);
    jMenu_Layer.add(jMenuItem_Transparency);
    jMenu_Layer.add(jMenuItem_Sharpen);
    jMenu_Layer.add(jMenuItem_Blur);
    jMenu_Layer.add(jMenuItem_Grayscale);
    jMenu_Layer.add(jMenuItem_FlipHorizontal);
    jMenu_Layer.add(jMenuItem_FlipVertical);
    jMenu_Layer.add(jMenuItem_ColorToTransparent);
    jMenu_Layer.addSeparator();
    jMenu_Layer.add(jMenuItem_Shadow);
    jMenu_Layer.add(jMenuItem_RemoveShadow);
    jMenu_Layer.addSeparator();
    jMenu_Layer.add(jCheckBoxMenuItem_AntiAliasing);
    jMenu_Layer.add(jMenuItem_Rasterize);

    jMenu_Tools.setText("Tools");
    jRadioButtonMenuItem_Move.setText("Move");
    jRadioButtonMenuItem_Move.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        MenuNavigation(TOOL_MOVE);
      }
    });
    jRadioButtonMenuItem_RectangleSelect.setText("Rectangle Select");
    jRadioButtonMenuItem_RectangleSelect.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        MenuNavigation(TOOL_RECTANGLE_SELECT);
      }
    });
    jRadioButtonMenuItem_ColorSelect.setText("Color Select");
    jRadioButtonMenuItem_ColorSelect.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        MenuNavigation(TOOL_COLOR_SELECT);
      }
    });
    jRadioButtonMenuItem_FreeSelect.setText("Free Select");
    jRadioButtonMenuItem_FreeSelect.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        MenuNavigation(TOOL_FREE_SELECT);
      }
    });
    jRadioButtonMenuItem_Text.setText("Text");
    jRadioButtonMenuItem_Text.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        MenuNavigation(TOOL_TEXT);
      }
    });
    jRadioButtonMenuItem_Line.setText("Line");
    jRadioButtonMenuItem_Line.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        MenuNavigation(TOOL_LINE);
      }
    });
    jRadioButtonMenuItem_Rectangle.setText("Rectangle");
    jRadioButtonMenuItem_Rectangle.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        MenuNavigation(TOOL_RECTANGLE);
      }
    });
    jRadioButtonMenuItem_Ellipse.setText("Ellipse");
    jRadioButtonMenuItem_Ellipse.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        MenuNavigation(TOOL_ELLIPSE);
      }
    });
    jRadioButtonMenuItem_Brush.setText("Brush");
    jRadioButtonMenuItem_Brush.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        MenuNavigation(TOOL_BRUSH);
      }
    });
    jRadioButtonMenuItem_Eraser.setText("Eraser");
    jRadioButtonMenuItem_Eraser.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        MenuNavigation(TOOL_ERASER);
      }
    });
    jMenuBar1.add(jMenu_Tools);
    AddToolItem(jRadioButtonMenuItem_Move, TOOL_MOVE);
    AddToolItem(jRadioButtonMenuItem_RectangleSelect, TOOL_RECTANGLE_SELECT);
    AddToolItem(jRadioButtonMenuItem_ColorSelect, TOOL_COLOR_SELECT);
    AddToolItem(jRadioButtonMenuItem_FreeSelect, TOOL_FREE_SELECT);
    AddToolItem(jRadioButtonMenuItem_Text, TOOL_TEXT);
    AddToolItem(jRadioButtonMenuItem_Line, TOOL_LINE);
    AddToolItem(jRadioButtonMenuItem_Rectangle, TOOL_RECTANGLE);
    AddToolItem(jRadioButtonMenuItem_Ellipse, TOOL_ELLIPSE);
    AddToolItem(jRadioButtonMenuItem_Brush, TOOL_BRUSH);
    AddToolItem(jRadioButtonMenuItem_Eraser, TOOL_ERASER);
    // ButtonGroup keeps exactly one tool item selected. This one matches CurrentTool's start
    // value.
    jRadioButtonMenuItem_Move.setSelected(true);

    // Spinners report through ChangeEvent and the combo box and check box through ActionEvent.
    // Both pass their source on, so ChangeShapeOption knows which single option to apply.
    ChangeListener ShapeOptionListener = new ChangeListener()
    {
      public void stateChanged(ChangeEvent e)
      {
        ChangeShapeOption(e.getSource());
      }
    };
    ActionListener ShapeOptionActionListener = new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        ChangeShapeOption(e.getSource());
      }
    };
    // Passes the source on, so ChangeTextOption applies only the changed attribute. The font size
    // spinner reports through its own ChangeListener below.
    ActionListener TextOptionListener = new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        ChangeTextOption(e.getSource());
      }
    };
    jSpinner_Width.addChangeListener(ShapeOptionListener);
    jComboBox_Dash.setRenderer(new ComboBox_DashType_Renderer());
    jComboBox_Dash.setPreferredSize(new Dimension(70, 22));
    jComboBox_Dash.addActionListener(ShapeOptionActionListener);
    jSpinner_Radius.addChangeListener(ShapeOptionListener);
    jCheckBox_Fill.setText("Fill");
    jCheckBox_Fill.addActionListener(ShapeOptionActionListener);
    jButton_Color.setText("Color");
    jButton_Color.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jButton_Color_actionPerformed(e);
      }
    });
    jButton_FillColor.setText("Fill color");
    jButton_FillColor.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jButton_FillColor_actionPerformed(e);
      }
    });
    // Set before the listener is added, so the default choice does not reach ChangeTextOption. A
    // non-editable combo box ignores a name not in its list, leaving the first family selected.
    jComboBox_Font.setSelectedItem("Dialog");
    jComboBox_Font.setPreferredSize(new Dimension(110, 22));
    jComboBox_Font.addActionListener(TextOptionListener);
    jSpinner_FontSize.addChangeListener(new ChangeListener()
    {
      public void stateChanged(ChangeEvent e)
      {
        ChangeTextOption(e.getSource());
      }
    });
    jToggleButton_Bold.setText("B");
    jToggleButton_Bold.addActionListener(TextOptionListener);
    jToggleButton_Italic.setText("I");
    jToggleButton_Italic.addActionListener(TextOptionListener);
    jToggleButton_Underline.setText("U");
    jToggleButton_Underline.addActionListener(TextOptionListener);
    // The order of these calls is the order on the tool bar: shape options, then brush options,
    // then text options, split by separators.
    AddOption("Width", jSpinner_Width);
    AddOption("Dash", jComboBox_Dash);
    AddOption("Radius", jSpinner_Radius);
    AddOption(null, jCheckBox_Fill);
    AddOption(null, jButton_Color);
    AddOption(null, jButton_FillColor);
    jToolBar_Options.addSeparator();
    AddOption("Brush size", jSpinner_BrushSize);
    AddOption(null, jComboBox_BrushType);
    jToolBar_Options.addSeparator();
    AddOption("Font", jComboBox_Font);
    AddOption("Size", jSpinner_FontSize);
    AddOption(null, jToggleButton_Bold);
    AddOption(null, jToggleButton_Italic);
    AddOption(null, jToggleButton_Underline);

    // Drags go to a separate motion listener. The selection overlays sit on top of the panel and
    // take presses over themselves.
    ImagePanel.addMouseListener(new MouseAdapter()
    {
      public void mousePressed(MouseEvent e)
      {
        ImagePanel_mousePressed(e);
      }

      public void mouseReleased(MouseEvent e)
      {
        ImagePanel_mouseReleased(e);
      }
    });
    ImagePanel.addMouseMotionListener(new MouseMotionAdapter()
    {
      public void mouseDragged(MouseEvent e)
      {
        ImagePanel_mouseDragged(e);
      }
    });

    setLayout(borderLayout1);
    jPanel_Top.setLayout(borderLayout2);
    jToolBar_Options.setFloatable(false);
    // overlays and the text pane are placed by their own bounds
    ImagePanel.setLayout(null);
    jPanel_Top.add(jMenuBar1, BorderLayout.NORTH);
    jPanel_Top.add(jToolBar_Options, BorderLayout.SOUTH);
    // The scroll bars follow the preferred size that RefreshImagePanel gives this panel.
    jScrollPane1.getViewport().add(ImagePanel);
    add(jPanel_Top, BorderLayout.NORTH);
    add(jScrollPane1, BorderLayout.CENTER);
    // Gives the panel its first size from the starting repository.
    RefreshImagePanel();
  }

  // Puts the repository on screen everywhere the old one was.
  void SetLayers(Layers_Repository NewLayers)
  {
    // LayersFrame is pointed at the new repository as well. ChangeSelectedLayer_actionPerformed
    // then refreshes its list and the anti-aliasing check box from the new selection.
    Layers = NewLayers;
    LayersFrame.Layers = Layers;
    ChangeSelectedLayer_actionPerformed(null);
    RefreshImagePanel();
  }

  // An opened image or project replaces the one on screen and starts a new history.
  void ShowOpenedLayers(Layers_Repository OpenLayers)
  {
    SetLayers(OpenLayers);
    // Runs after SetLayers, so the history's new starting point is the repository now on screen.
    history.Clear(Layers);
  }

  // Sizes the image panel to the image at its zoom and paints it again. A colour or free selection
  // overlay is laid anew over the selected layer, which may have changed.
  void RefreshImagePanel()
  {
    // A rectangular overlay is left as it is. The other two are rebuilt, because they are built
    // for one layer and one zoom.
    if (SelectionArea instanceof ColorSelection_Area || SelectionArea instanceof ManualSelection_Area)
      ShowSelectionArea();
    // For example, 500 by 400 pixels at zoom 1.5 gives 750 by 600. The casts truncate any
    // fraction.
    ImagePanel.setPreferredSize(new Dimension((int) (Layers.ImageWidth * Layers.ImageZoom),
                                              (int) (Layers.ImageHeight * Layers.ImageZoom)));
    // revalidate makes the scroll pane read the new preferred size; repaint alone would not resize
    // it.
    ImagePanel.revalidate();
    ImagePanel.repaint();
  }

  public void runFitToWindow()
  {
    Dimension Visible = jScrollPane1.getViewport().getExtentSize();
    // The smaller ratio fits both sides. For example, an 800 by 600 view and a 1000 by 500 image
    // give min(0.8, 1.2) = 0.8, so the image fills the width.
    float Zoom = Math.min((float) Visible.width / Layers.ImageWidth, (float) Visible.height / Layers.ImageHeight);
    // nothing is visible before the panel is laid out
    if (Zoom > 0)
    {
      Layers.ImageZoom = Zoom;
      RefreshImagePanel();
    }
  }

  void AddToolItem(JRadioButtonMenuItem Item, int Tool)
  {
    // Lets MenuNavigation select the item of a tool that is chosen by code rather than by a click.
    ToolItems[Tool] = Item;
    buttonGroup_Tools.add(Item);
    jMenu_Tools.add(Item);
  }

  // Adds an option, with its label, to the options tool bar.
  void AddOption(String Label, JComponent Option)
  {
    if (Label != null)
      jToolBar_Options.add(new JLabel(" " + Label + " "));
    // sized after adding, since the tool bar gives buttons its own borders
    jToolBar_Options.add(Option);
    // Fixing minimum and maximum to the preferred size stops the tool bar from stretching spinners
    // and combo boxes across its width.
    Option.setMinimumSize(Option.getPreferredSize());
    Option.setMaximumSize(Option.getPreferredSize());
  }

  /**
   * Also called with the current tool as a reset before commands. EndText runs before the overlay
   * is removed, because its RecordEdit can rebuild a colour or free selection overlay, which
   * SetSelectionArea then takes away.
   */
  public void MenuNavigation(int Tool)
  {
    if (TextLayer != null)
      EndText();
    SetSelectionArea(null);
    CurrentTool = Tool;
    // Keeps the radio item in step when the tool is chosen by code.
    ToolItems[Tool].setSelected(true);
    // These overlays appear as soon as the tool is chosen. A rectangular overlay is only made by a
    // press.
    if (Tool == TOOL_COLOR_SELECT || Tool == TOOL_FREE_SELECT)
      ShowSelectionArea();
    ImagePanel.repaint();
  }

  // Puts the overlay on the image panel in place of the old one; null only takes the old one away.
  void SetSelectionArea(JComponent Area)
  {
    // Only one overlay is on the panel at a time.
    if (SelectionArea != null)
      ImagePanel.remove(SelectionArea);
    SelectionArea = Area;
    if (Area != null)
      ImagePanel.add(Area, 0);
    ImagePanel.repaint();
  }

  // The colour or free selection overlay of the current tool, over the selected layer
  void ShowSelectionArea()
  {
    // Reached through MenuNavigation, RefreshImagePanel and a press, always with the colour or
    // free tool current. Any tool but colour select therefore builds a free selection here.
    Layer L = SelectedLayer();
    if (L == null)
      SetSelectionArea(null);
    else if (CurrentTool == TOOL_COLOR_SELECT)
      SetSelectionArea(new ColorSelection_Area(L, 0, Layers.ImageZoom));
    else
      SetSelectionArea(new ManualSelection_Area(L, Layers.ImageZoom));
  }

  // The image pixel under a mouse event on the image panel
  Point ImagePoint(MouseEvent e)
  {
    // floor rather than a cast keeps drags past the left or top edge correct. For example, x = -1
    // at zoom 2 gives floor(-0.5) = -1, where a cast would give 0.
    return new Point((int) Math.floor(e.getX() / Layers.ImageZoom), (int) Math.floor(e.getY() / Layers.ImageZoom));
  }

  // The topmost enabled layer under the point, or -1
  int LayerAt(Point P)
  {
    // Runs from the highest index down, so the layer painted on top wins. Disabled layers are
    // skipped, so a press can reach a layer beneath them.
    for (int i = Layers.GetLayersCount() - 1; i >= 0; i--)
    {
      Layer L = Layers.Layers[i];
      if (L.Enabled && new Rectangle(L.LayersX, L.LayersY, L.Width, L.Height).contains(P))
        return i;
    }
    return -1;
  }

  // The handle of the selected layer's frame under the point, as DrawExternalFrame draws them, or -1
  int HandleAt(Point P)
  {
    if (Layers.SelectedLayer < 0)
      return -1;
    Layer L = Layers.Layers[Layers.SelectedLayer];
    for (int i = 0; i < 8; i++)
    {
      // Each handle is a 6 by 6 square in image pixels around a corner or side middle. For
      // example, a layer at (10,20), 40 by 30, has handle 2 at (47,17), covering x 47 to 52 and y
      // 17 to 22.
      int x = HANDLE_SIDE_X[i] < 0 ? L.LayersX - 3 : HANDLE_SIDE_X[i] == 0 ? L.LayersX + L.Width / 2 - 1 : L.LayersX + L.Width - 3;
      int y = HANDLE_SIDE_Y[i] < 0 ? L.LayersY - 3 : HANDLE_SIDE_Y[i] == 0 ? L.LayersY + L.Height / 2 - 1 : L.LayersY + L.Height - 3;
      if (new Rectangle(x, y, 6, 6).contains(P))
        return i;
    }
    return -1;
  }

  void ImagePanel_mousePressed(MouseEvent e)
  {
    DragStart = ImagePoint(e);
    Dragged = false;
    if (CurrentTool == TOOL_MOVE)
    {
      // Handles are tested first, so a handle just outside the layer still starts a resize instead
      // of selecting whatever lies under it.
      ResizeHandle = HandleAt(DragStart);
      // LayerAt gives -1 when the press is over no enabled layer.
      if (ResizeHandle == -1)
        Layers.SetSelectedLayer(LayerAt(DragStart));
      if (Layers.SelectedLayer >= 0)
      {
        Layer L = Layers.Layers[Layers.SelectedLayer];
        // Taken after any new selection, so a drag moves or resizes the layer just pressed on.
        LayerStart = new Rectangle(L.LayersX, L.LayersY, L.Width, L.Height);
      }
    }
    if (CurrentTool == TOOL_RECTANGLE_SELECT)
      SetSelectionArea(new Rectangular_Area(e.getX(), e.getY(), Layers.ImageZoom));
    if (CurrentTool == TOOL_TEXT)
    {
      // a press beside the text being typed ends it
      if (TextLayer != null)
        EndText();
      else
        StartText(e.getPoint());
    }
    if (CurrentTool == TOOL_BRUSH || CurrentTool == TOOL_ERASER)
    {
      // The first BrushTo then has Steps = 1 and i = 1 on the press point itself, so a click alone
      // paints one dab.
      DragPoint = DragStart;
      BrushTo(DragStart);
    }
    // a press beside the overlay puts it over the layer pressed on
    if (CurrentTool == TOOL_COLOR_SELECT || CurrentTool == TOOL_FREE_SELECT)
    {
      // The new selection can also be -1, which leaves no overlay.
      Layers.SetSelectedLayer(LayerAt(DragStart));
      ShowSelectionArea();
    }
  }

  void ImagePanel_mouseDragged(MouseEvent e)
  {
    // The offsets are always from the press, not from the previous drag event.
    Point P = ImagePoint(e);
    int dx = P.x - DragStart.x;
    int dy = P.y - DragStart.y;
    if (CurrentTool == TOOL_BRUSH || CurrentTool == TOOL_ERASER)
      BrushTo(P);
    // The frame spans from the press to the mouse, inside the overlay's margin on every side,
    // rounded up on screen since getRect rounds down.
    if (CurrentTool == TOOL_RECTANGLE_SELECT && SelectionArea != null)
    {
      // A Rectangle on a point has size 0, and add stretches it to the mouse. For example, start
      // (10,10) and P (4,15) give x 4, y 10, width 6, height 5.
      Rectangle Frame = new Rectangle(DragStart);
      Frame.add(P);
      int Margin = Rectangular_Area.OFFSET_FOR_REACTION;
      SelectionArea.setBounds((int) Math.ceil(Frame.x * Layers.ImageZoom) - Margin, (int) Math.ceil(Frame.y * Layers.ImageZoom) - Margin,
                              (int) Math.ceil(Frame.width * Layers.ImageZoom) + 2 * Margin, (int) Math.ceil(Frame.height * Layers.ImageZoom) + 2 * Margin);
    }
    if (CurrentTool >= TOOL_LINE && CurrentTool <= TOOL_ELLIPSE)
    {
      // Nothing is added until release; this only moves the outline painted in paintComponent.
      DragPoint = P;
      ImagePanel.repaint();
    }
    if (CurrentTool == TOOL_MOVE && Layers.SelectedLayer >= 0)
    {
      Layer L = Layers.Layers[Layers.SelectedLayer];
      Dragged = true;
      if (ResizeHandle == -1)
        L.SetPoint(new Point(LayerStart.x + dx, LayerStart.y + dy));
      else
      {
        int Left = LayerStart.x;
        int Top = LayerStart.y;
        int Right = LayerStart.x + LayerStart.width;
        int Bottom = LayerStart.y + LayerStart.height;
        // Each moved side stops 1 pixel short of the opposite one. For example, LayerStart x 10,
        // width 40 (Right 50), and a left handle dragged by dx = +60 give Left = min(70, 49) = 49,
        // width 1.
        if (HANDLE_SIDE_X[ResizeHandle] < 0)
          Left = Math.min(Left + dx, Right - 1);
        if (HANDLE_SIDE_X[ResizeHandle] > 0)
          Right = Math.max(Right + dx, Left + 1);
        if (HANDLE_SIDE_Y[ResizeHandle] < 0)
          Top = Math.min(Top + dy, Bottom - 1);
        if (HANDLE_SIDE_Y[ResizeHandle] > 0)
          Bottom = Math.max(Bottom + dy, Top + 1);
        // Handles moving only one axis leave the other side pair at LayerStart, so the layer keeps
        // its size that way.
        L.SetPoint(new Point(Left, Top));
        L.Width = Right - Left;
        L.Height = Bottom - Top;
      }
      ImagePanel.repaint();
    }
  }

  void ImagePanel_mouseReleased(MouseEvent e)
  {
    // A press alone never sets DragPoint for the shape tools, so a click without a drag adds no
    // shape.
    if (CurrentTool >= TOOL_LINE && CurrentTool <= TOOL_ELLIPSE && DragPoint != null)
      AddShape(ImagePoint(e));
    // One history entry per stroke, taken here rather than for each dab.
    if ((CurrentTool == TOOL_BRUSH || CurrentTool == TOOL_ERASER) && SelectedLayer() != null)
      RecordEdit();
    // Ends the outline and the brush trail for the next gesture.
    DragPoint = null;
    if (CurrentTool == TOOL_MOVE && Dragged && Layers.SelectedLayer >= 0)
    {
      Layer L = Layers.Layers[Layers.SelectedLayer];
      if (ResizeHandle == -1)
      {
        // A move records only the layer's index and new position, not a full copy of the
        // repository.
        history.addMoveLayer(Layers.SelectedLayer, L.GetPoint());
        ImagePanel.repaint();
      }
      else
      {
        // Called before RecordEdit, so the snapshot is taken after the resize is finished.
        L.StopResizing();
        RecordEdit();
      }
    }
    Dragged = false;
  }

  void jMenuItem_Open_actionPerformed(ActionEvent e)
  {
    // Ends any typing and removes the overlay, keeping the tool. The same call opens most of the
    // handlers below.
    MenuNavigation(CurrentTool);
    // ShowDialog's true result means a repository was opened into OpenLayers.
    if (OpenProjectDialog.ShowDialog(Layers, this, ParentApplet))
      ShowOpenedLayers(OpenProjectDialog.OpenLayers);
  }

  void jMenuItem_InsertImage_actionPerformed(ActionEvent e)
  {
    MenuNavigation(CurrentTool);
    InputImgPath_Dialog InputImgPathDialog = new InputImgPath_Dialog(null, "Insert Image", true);
    // The dialog is modal, so show() returns only after Load, Cancel or closing the window.
    InputImgPathDialog.show();
    String ImagePath = InputImgPathDialog.ImagePath;
    // The disposed dialog's fields still hold their text, so the start values are read from them
    // below.
    InputImgPathDialog.dispose();
    // still empty when cancelled or the window was closed
    if (ImagePath.length() == 0)
      return;
    try
    {
      // Parsed before the file is read, so bad numbers stop the insert before any loading. The
      // NumberFormatException clause must come before the general one for this code to compile.
      int StartX = Integer.parseInt(InputImgPathDialog.jTextField_start_x.getText().trim());
      int StartY = Integer.parseInt(InputImgPathDialog.jTextField_start_y.getText().trim());
      Image Img = Jimi.getImage(ImagePath);
      MediaTracker Tracker = new MediaTracker(this);
      Tracker.addImage(Img, 1);
      // Blocks until the tracker is done with the image, before AddLayer takes it.
      Tracker.waitForAll();
      Layers.AddLayer(Img, StartX, StartY, ImagePath);
      // The layer just added has the last index, which LayerAt treats as the top one.
      Layers.SetSelectedLayer(Layers.GetLayersCount() - 1);
      RecordEdit();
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

  // Starts a text layer at the point of the image panel, typed in a pane styled by the options.
  void StartText(Point At)
  {
    // The pane sits at the screen point of the press, while the layer gets the press in image
    // pixels from DragStart.
    ScaledTextPane Pane = new ScaledTextPane();
    Pane.getDocument().putProperty("ZOOM_FACTOR", new Double(Layers.ImageZoom));
    // TextStyle(null) gives every text option, so new text starts in the tool bar's current style.
    Pane.getStyledDocument().setParagraphAttributes(0, 0, TextStyle(null), false);
    Pane.setLocation(At);
    ImagePanel.add(Pane, 0);
    // The title counts the layer being added. With 3 layers it is "Text 4".
    Layers.AddScaledTextLayer(Pane, DragStart.x, DragStart.y, "Text " + (Layers.GetLayersCount() + 1));
    TextLayer = Layers.Layers[Layers.GetLayersCount() - 1];
    TextLayer.setScaleEditingText(true);
    TextLayer.AutoSizeScaledTextPane(true);
    // Focus moves to the pane so the next keys type into it.
    Pane.requestFocus();
  }

  // Ends the text being typed: the pane is drawn into its layer and hidden, and the text recorded.
  // Nothing typed: the layer goes.
  void EndText()
  {
    // TextLayer is cleared first, so nothing called from here, such as a text option change, takes
    // the layer as still being typed.
    Layer Text = TextLayer;
    TextLayer = null;
    // The layer is found by reference, since its index is not kept while typing.
    for (int i = 0; i < Layers.GetLayersCount(); i++)
      if (Layers.Layers[i] == Text)
      {
        if (Text.scaledTextPane.getText().length() == 0)
        {
          ImagePanel.remove(Text.scaledTextPane);
          Layers.Delete(i);
        }
        else
        {
          // The layer takes the pane's size at zoom 1, taken after the last key.
          Text.scaledTextPane.getDocument().putProperty("ZOOM_FACTOR", new Double(1));
          Text.AutoSizeScaledTextPane(true);
          Text.setScaleEditingText(false);
          Layers.SetSelectedLayer(i);
          RecordEdit();
        }
      }
    ImagePanel.repaint();
  }

  // The options' text style, or only the one option given
  SimpleAttributeSet TextStyle(Object Option)
  {
    // Without an option, it returns all six attributes. Paired with setParagraphAttributes(...,
    // false), which merges, one attribute can change while the others in the text stay as they
    // are.
    SimpleAttributeSet Style = new SimpleAttributeSet();
    if (Option == null || Option == jComboBox_Font)
      StyleConstants.setFontFamily(Style, (String) jComboBox_Font.getSelectedItem());
    if (Option == null || Option == jSpinner_FontSize)
      StyleConstants.setFontSize(Style, ((Number) jSpinner_FontSize.getValue()).intValue());
    if (Option == null || Option == jToggleButton_Bold)
      StyleConstants.setBold(Style, jToggleButton_Bold.isSelected());
    if (Option == null || Option == jToggleButton_Italic)
      StyleConstants.setItalic(Style, jToggleButton_Italic.isSelected());
    if (Option == null || Option == jToggleButton_Underline)
      StyleConstants.setUnderline(Style, jToggleButton_Underline.isSelected());
    // The Color button also colours text, so line colour and text colour are the same setting.
    if (Option == null || Option == jButton_Color)
      StyleConstants.setForeground(Style, LineColor);
    return Style;
  }

  // Gives the text being typed, or the selected text layer, the option just changed; a selected
  // layer is drawn again and recorded, so that Undo brings its old style back.
  void ChangeTextOption(Object Option)
  {
    // Text being typed takes the change before any selected layer. Layers that are not text, or
    // have no pane, are left as they are.
    Layer L = TextLayer != null ? TextLayer : SelectedLayer();
    if (L == null || L.getType() != Layer.LAYERTYPE_TEXT || L.scaledTextPane == null)
      return;
    ScaledTextPane Pane = L.scaledTextPane;
    // Covers the whole document, 0 to its length, so all of the text takes the change.
    Pane.getStyledDocument().setParagraphAttributes(0, Pane.getDocument().getLength(), TextStyle(Option), false);
    L.AutoSizeScaledTextPane(true);
    if (L != TextLayer)
    {
      // A finished layer is drawn again out of editing mode before the history records it.
      L.setScaleEditingText(false);
      history.saveTextLayer(Layers);
    }
    else
    {
      // the next keys go on into the text being typed, not to the option
      Pane.requestFocus();
    }
    ImagePanel.repaint();
  }

  // Gives the selected shape layer the option just changed, recorded so that Undo brings its old
  // look back.
  void ChangeShapeOption(Object Option)
  {
    // With no shape selected, the options only change what the next AddShape reads.
    Layer L = SelectedLayer();
    if (L == null || !L.isShape())
      return;
    if (Option == jSpinner_Width)
      L.LineWidth = ((Number) jSpinner_Width.getValue()).intValue();
    if (Option == jComboBox_Dash)
      L.DashType = ((Integer) jComboBox_Dash.getSelectedItem()).intValue();
    if (Option == jSpinner_Radius)
      L.CornerRadius = ((Number) jSpinner_Radius.getValue()).intValue();
    if (Option == jCheckBox_Fill)
      L.FillShape = jCheckBox_Fill.isSelected();
    if (Option == jButton_Color)
      L.LineColor = LineColor;
    if (Option == jButton_FillColor)
      L.FillColor = FillColor;
    // Done once after any single option, so the layer is drawn again with its new settings.
    L.ChangeShapeParam();
    history.saveShapeLayer(Layers);
    ImagePanel.repaint();
  }

  void jButton_Color_actionPerformed(ActionEvent e)
  {
    // A null result means the chooser was cancelled; the current colour stays.
    Color Chosen = JColorChooser.showDialog(this, "Color", LineColor);
    if (Chosen == null)
      return;
    LineColor = Chosen;
    // Each call returns early unless the selected or typed layer is its own kind, so one colour
    // choice reaches a shape or a text.
    ChangeShapeOption(jButton_Color);
    ChangeTextOption(jButton_Color);
  }

  void jButton_FillColor_actionPerformed(ActionEvent e)
  {
    Color Chosen = JColorChooser.showDialog(this, "Fill color", FillColor);
    if (Chosen == null)
      return;
    FillColor = Chosen;
    ChangeShapeOption(jButton_FillColor);
  }

  // Adds the shape of the current tool from the drag's start to the point.
  void AddShape(Point P)
  {
    // Starts as a line, since only the line, rectangle and ellipse tools reach here.
    int ShapeType = Layer.LAYERTYPE_SHAPE_LINE;
    if (CurrentTool == TOOL_RECTANGLE)
      ShapeType = Layer.LAYERTYPE_SHAPE_RECTANGLE;
    if (CurrentTool == TOOL_ELLIPSE)
      ShapeType = Layer.LAYERTYPE_SHAPE_ELLIPSE;
    int LineType = Layer.LINETYPE_START_DOWN_CORNER;
    // Equal signs of dx and dy give LINETYPE_START_UP_CORNER. For example, (10,10) to (30,40)
    // gives 20 * 30 >= 0, while (10,10) to (30,0) gives 20 * -10 < 0 and the other type. A
    // straight horizontal or vertical drag gives 0 and counts as the first.
    if ((P.x - DragStart.x) * (P.y - DragStart.y) >= 0)
      LineType = Layer.LINETYPE_START_UP_CORNER;
    Layers.AddShapeLayer(ShapeType, Math.min(DragStart.x, P.x), Math.min(DragStart.y, P.y),
                         Math.max(1, Math.abs(P.x - DragStart.x)), Math.max(1, Math.abs(P.y - DragStart.y)), LineType,
                         ((Number) jSpinner_Width.getValue()).intValue(), LineColor, FillColor,
                         ((Integer) jComboBox_Dash.getSelectedItem()).intValue(), ((Number) jSpinner_Radius.getValue()).intValue(),
                         jCheckBox_Fill.isSelected(), ToolItems[CurrentTool].getText() + " " + (Layers.GetLayersCount() + 1));
    RecordEdit();
  }

  // Paints with the brush, or erases, on the selected layer along the line from the last point.
  void BrushTo(Point P)
  {
    Layer L = SelectedLayer();
    if (L == null)
      return;
    // The eraser paints with a colour of alpha 0.
    Color BrushColor = CurrentTool == TOOL_ERASER ? new Color(0, 0, 0, 0) : LineColor;
    // Steps is the larger of the two distances, so dabs fall on every pixel step and a fast drag
    // leaves no gaps. For example, from (0,0) to (5,2) it gives 5 steps at (1,0), (2,0), (3,1),
    // (4,1) and (5,2) by integer division. Subtracting LayersX and LayersY puts each point in the
    // layer's own pixels.
    int Steps = Math.max(1, Math.max(Math.abs(P.x - DragPoint.x), Math.abs(P.y - DragPoint.y)));
    for (int i = 1; i <= Steps; i++)
      L.Brush(DragPoint.x + (P.x - DragPoint.x) * i / Steps - L.LayersX, DragPoint.y + (P.y - DragPoint.y) * i / Steps - L.LayersY,
              ((Number) jSpinner_BrushSize.getValue()).intValue(), jComboBox_BrushType.getSelectedIndex(), BrushColor);
    DragPoint = P;
    ImagePanel.repaint();
  }

  void jMenuItem_Undo_actionPerformed(ActionEvent e)
  {
    MenuNavigation(CurrentTool);
    // History hands back the repository to show, and SetLayers puts it in place everywhere.
    SetLayers(history.Undo(Layers));
  }

  void jMenuItem_Redo_actionPerformed(ActionEvent e)
  {
    MenuNavigation(CurrentTool);
    SetLayers(history.Redo(Layers));
  }

  void jMenuItem_Cut_actionPerformed(ActionEvent e)
  {
    // Only an actual cut changes the layer, so only then is it recorded.
    if (CopySelection(true))
      RecordEdit();
  }

  void jMenuItem_Copy_actionPerformed(ActionEvent e)
  {
    CopySelection(false);
  }

  // Copies or cuts the part of the selected layer under the overlay into the clipboard; false when
  // there was nothing to take.
  boolean CopySelection(boolean Cut)
  {
    Layer L = SelectedLayer();
    Image Part = null;
    if (L == null)
      return false;
    if (SelectionArea instanceof Rectangular_Area)
    {
      Rectangle R = ((Rectangular_Area) SelectionArea).getRect();
      Part = Cut ? L.CutFromLayer(R) : L.CopyFromLayer(R);
      // The paste point is clamped to the layer's top left, since the rectangle can start outside
      // the layer. For example, R at (5,5) over a layer at (20,10) gives (20,10).
      PastePoint = new Point(Math.max(R.x, L.LayersX), Math.max(R.y, L.LayersY));
    }
    // A null mask means nothing has been selected on the overlay yet.
    if (SelectionArea instanceof ColorSelection_Area && ((ColorSelection_Area) SelectionArea).getMask() != null)
    {
      ColorSelection_Area Area = (ColorSelection_Area) SelectionArea;
      Part = Cut ? L.CutFromLayer(Area) : L.CopyFromLayer(Area);
      PastePoint = MaskOrigin(Area.getMask(), Area.getAreaWidth(), L);
    }
    if (SelectionArea instanceof ManualSelection_Area && ((ManualSelection_Area) SelectionArea).getMask() != null)
    {
      ManualSelection_Area Area = (ManualSelection_Area) SelectionArea;
      Part = Cut ? L.CutFromLayer(Area) : L.CopyFromLayer(Area);
      PastePoint = MaskOrigin(Area.getMask(), Area.getAreaWidth(), L);
    }
    // Null when there is no overlay, its mask is empty, or the layer gave nothing back.
    if (Part == null)
      return false;
    Clipboard.ImageToClipboard(Part);
    return true;
  }

  // The top left of the selected pixels of an overlay's mask over the layer, in image pixels
  Point MaskOrigin(int[] Mask, int AreaWidth, Layer L)
  {
    // The mask runs row by row, AreaWidth values to a row. For example, width 10 with ones at 23
    // and 41 gives (3,2) and (1,4), so the origin is (1,2) from the layer's corner.
    int MinX = Integer.MAX_VALUE;
    int MinY = Integer.MAX_VALUE;
    for (int i = 0; i < Mask.length; i++)
      if (Mask[i] == 1)
      {
        MinX = Math.min(MinX, i % AreaWidth);
        MinY = Math.min(MinY, i / AreaWidth);
      }
    return new Point(L.LayersX + MinX, L.LayersY + MinY);
  }

  void jMenuItem_Paste_actionPerformed(ActionEvent e)
  {
    if (Clipboard.isEmpty)
      return;
    // Pasted where the last copy or cut came from, so a cut and paste puts the part back in place
    // as a new layer.
    Layers.AddLayer(Clipboard.ImageFromClipboard(), PastePoint.x, PastePoint.y, "Pasted");
    Layers.SetSelectedLayer(Layers.GetLayersCount() - 1);
    RecordEdit();
  }

  void jMenuItem_Crop_actionPerformed(ActionEvent e)
  {
    // Only a rectangular overlay can set the crop.
    if (!(SelectionArea instanceof Rectangular_Area))
      return;
    Layers.CropAll(((Rectangular_Area) SelectionArea).getRect());
    // the overlay no longer lies over the same part of the image
    MenuNavigation(CurrentTool);
    RecordEdit();
  }

  void jMenuItem_ZoomIn_actionPerformed(ActionEvent e)
  {
    MenuNavigation(CurrentTool);
    // Each step doubles or halves the zoom with no bound.
    Layers.ImageZoom *= 2;
    RefreshImagePanel();
  }

  void jMenuItem_ZoomOut_actionPerformed(ActionEvent e)
  {
    MenuNavigation(CurrentTool);
    Layers.ImageZoom /= 2;
    RefreshImagePanel();
  }

  void jMenuItem_FitToWindow_actionPerformed(ActionEvent e)
  {
    MenuNavigation(CurrentTool);
    runFitToWindow();
  }

  void jMenuItem_Layers_actionPerformed(ActionEvent e)
  {
    // The list is refreshed before showing, so it holds the current titles.
    LayersFrame.jList_layers.setListData(Layers.GetTitles());
    LayersFrame.show();
  }

  // Records an edit of the repository and shows it at its new size.
  void RecordEdit()
  {
    // Every edit that should be undoable passes through here.
    history.addNewLayers(Layers);
    RefreshImagePanel();
  }

  void jMenuItem_ImageSize_actionPerformed(ActionEvent e)
  {
    MenuNavigation(CurrentTool);
    ImgResize_Dialog ImgResizeDialog = new ImgResize_Dialog(null, "Image Size", true);
    boolean OK = ImgResizeDialog.ShowDialog(Layers.ImageWidth, Layers.ImageHeight);
    ImgResizeDialog.dispose();
    if (!OK)
      return;
    int NewWidth = ImgResizeDialog.jTextField_Width.getIntValue();
    int NewHeight = ImgResizeDialog.jTextField_Height.getIntValue();
    // ResizeAll and Resize take percentages
    double ScaleX = NewWidth;
    double ScaleY = NewHeight;
    if (ImgResizeDialog.jComboBox_Type.getSelectedIndex() == 0)
    {
      ScaleX = NewWidth * 100.0 / Layers.ImageWidth;
      ScaleY = NewHeight * 100.0 / Layers.ImageHeight;
    }
    else
    {
      NewWidth = (int) (Layers.ImageWidth * ScaleX / 100);
      NewHeight = (int) (Layers.ImageHeight * ScaleY / 100);
    }
    int InterpolationType = AffineTransformOp.TYPE_BILINEAR;
    // Index 1 picks nearest neighbour; any other choice keeps bilinear.
    if (ImgResizeDialog.jComboBox_InterpolationType.getSelectedIndex() == 1)
      InterpolationType = AffineTransformOp.TYPE_NEAREST_NEIGHBOR;
    // Only an all layers resize changes the image size. With neither all layers nor a selected
    // layer, nothing is recorded.
    if (ImgResizeDialog.jRadioButton_AllLayers.isSelected())
    {
      Layers.ResizeAll(ScaleX, ScaleY, InterpolationType);
      Layers.SetImageWidth(NewWidth);
      Layers.SetImageHeight(NewHeight);
    }
    else if (Layers.SelectedLayer >= 0)
      Layers.Layers[Layers.SelectedLayer].Resize(ScaleX, ScaleY, InterpolationType, true);
    else
      return;
    RecordEdit();
  }

  void jMenuItem_CanvasSize_actionPerformed(ActionEvent e)
  {
    MenuNavigation(CurrentTool);
    ResizeCanvas_Dialog ResizeCanvasDialog = new ResizeCanvas_Dialog(null, "Canvas Size", true);
    // The dialog applies the change to the repository itself and returns true when it did.
    if (ResizeCanvasDialog.ShowDialog(Layers))
      RecordEdit();
    ResizeCanvasDialog.dispose();
  }

  void jMenuItem_FitCanvas_actionPerformed(ActionEvent e)
  {
    MenuNavigation(CurrentTool);
    Layers.FitCanvas();
    RecordEdit();
  }

  void jMenuItem_Rotate_actionPerformed(ActionEvent e)
  {
    MenuNavigation(CurrentTool);
    Rotate_Dialog RotateDialog = new Rotate_Dialog(null, "Rotate", true);
    boolean OK = RotateDialog.ShowDialog();
    RotateDialog.dispose();
    if (!OK)
      return;
    int Angle = ((Number) RotateDialog.AngleSpinner.getValue()).intValue();
    int Direction = Layer.ROTATE_RIGHT;
    if (RotateDialog.jRadioButton_Left.isSelected())
      Direction = Layer.ROTATE_LEFT;
    // As with resizing, having no selected layer returns without a record.
    if (RotateDialog.jRadioButton_AllLayers.isSelected())
      Layers.RotateAll(Angle, Direction);
    else if (Layers.SelectedLayer >= 0)
      Layers.Layers[Layers.SelectedLayer].Rotate(Angle, Direction);
    else
      return;
    RecordEdit();
  }

  void jMenuItem_Background_actionPerformed(ActionEvent e)
  {
    MenuNavigation(CurrentTool);
    SetBackground_Dialog SetBackgroundDialog = new SetBackground_Dialog(null, "Background", true);
    // The dialog's result is applied before OK is checked; only an OK is recorded.
    Layers.setBackground(SetBackgroundDialog.ShowDialog(Layers.Background));
    SetBackgroundDialog.dispose();
    if (SetBackgroundDialog.OK)
      RecordEdit();
  }

  // The selected layer, or null when none is selected
  Layer SelectedLayer()
  {
    if (Layers.SelectedLayer < 0)
      return null;
    return Layers.Layers[Layers.SelectedLayer];
  }

  // The adjustment dialogs change the layer while their sliders move: OK keeps and records the
  // change, Cancel puts the old picture back.
  void KeepAdjustment(boolean OK, Layer L, BufferedImage OldData)
  {
    // OldData must be taken before the dialog opens, as the handlers below do, since the dialog
    // replaces the layer's picture while it is shown.
    if (OK)
      RecordEdit();
    else
    {
      L.LayersData = OldData;
      ImagePanel.repaint();
    }
  }

  // Asks for a whole number with the plainest prompt; null when cancelled or not a number.
  Integer AskNumber(String Question, int Initial)
  {
    // Cancel gives null, so trim throws and the catch returns null. Text such as "abc" fails the
    // same way through NumberFormatException.
    String Answer = JOptionPane.showInputDialog(this, Question, String.valueOf(Initial));
    try
    {
      return new Integer(Answer.trim());
    }
    catch (Exception ex)
    {
      return null;
    }
  }

  void jMenuItem_BrightnessContrast_actionPerformed(ActionEvent e)
  {
    MenuNavigation(CurrentTool);
    Layer L = SelectedLayer();
    if (L == null)
      return;
    BufferedImage OldData = L.LayersData;
    BrightnessContrast_Dialog BrightnessContrastDialog = new BrightnessContrast_Dialog(null, "Brightness/Contrast", true);
    KeepAdjustment(BrightnessContrastDialog.ShowDialog(Layers, Layers.SelectedLayer, ImagePanel), L, OldData);
    BrightnessContrastDialog.dispose();
  }

  void jMenuItem_Transparency_actionPerformed(ActionEvent e)
  {
    MenuNavigation(CurrentTool);
    Layer L = SelectedLayer();
    if (L == null)
      return;
    BufferedImage OldData = L.LayersData;
    SetTransparency_Dialog SetTransparencyDialog = new SetTransparency_Dialog(null, "Transparency", true);
    KeepAdjustment(SetTransparencyDialog.ShowDialog(Layers, ImagePanel), L, OldData);
    SetTransparencyDialog.dispose();
  }

  void jMenuItem_Sharpen_actionPerformed(ActionEvent e)
  {
    MenuNavigation(CurrentTool);
    Layer L = SelectedLayer();
    if (L == null)
      return;
    BufferedImage OldData = L.LayersData;
    Sharp_Dialog SharpDialog = new Sharp_Dialog(null, "Sharpen", true);
    KeepAdjustment(SharpDialog.ShowDialog(Layers, Layers.SelectedLayer, ImagePanel), L, OldData);
    SharpDialog.dispose();
  }

  void jMenuItem_Blur_actionPerformed(ActionEvent e)
  {
    MenuNavigation(CurrentTool);
    Layer L = SelectedLayer();
    // No layer skips the prompt. Null then covers no layer, cancel and text that is not a number
    // alike.
    Integer Size = L == null ? null : AskNumber("Blur size:", 2);
    if (Size == null)
      return;
    L.blur(Size.intValue());
    RecordEdit();
  }

  void jMenuItem_Grayscale_actionPerformed(ActionEvent e)
  {
    MenuNavigation(CurrentTool);
    Layer L = SelectedLayer();
    if (L == null)
      return;
    L.toGrayscale();
    RecordEdit();
  }

  void jMenuItem_FlipHorizontal_actionPerformed(ActionEvent e)
  {
    MenuNavigation(CurrentTool);
    Layer L = SelectedLayer();
    if (L == null)
      return;
    L.Flip(Flip.HORIZONTAL);
    RecordEdit();
  }

  void jMenuItem_FlipVertical_actionPerformed(ActionEvent e)
  {
    MenuNavigation(CurrentTool);
    Layer L = SelectedLayer();
    if (L == null)
      return;
    L.Flip(Flip.VERTICAL);
    RecordEdit();
  }

  void jMenuItem_ColorToTransparent_actionPerformed(ActionEvent e)
  {
    MenuNavigation(CurrentTool);
    Layer L = SelectedLayer();
    // The chooser opens only over a selected layer, and a null result covers both cases.
    Color Chosen = L == null ? null : JColorChooser.showDialog(this, "Color To Transparent", Color.white);
    if (Chosen == null)
      return;
    L.setIndexTransparency(Chosen.getRed(), Chosen.getGreen(), Chosen.getBlue());
    RecordEdit();
  }

  void jMenuItem_Shadow_actionPerformed(ActionEvent e)
  {
    MenuNavigation(CurrentTool);
    Layer L = SelectedLayer();
    Color Chosen = L == null ? null : JColorChooser.showDialog(this, "Shadow Color", Color.gray);
    // Each prompt runs only if the one before gave a value, so any cancel stops the chain. The one
    // offset is used for both x and y.
    Integer Offset = Chosen == null ? null : AskNumber("Shadow offset:", 5);
    Integer Opacity = Offset == null ? null : AskNumber("Shadow opacity, 0 to 255:", 128);
    if (Opacity == null)
      return;
    L.setShadow(Offset.intValue(), Offset.intValue(), Chosen, Opacity.intValue());
    RecordEdit();
  }

  void jMenuItem_RemoveShadow_actionPerformed(ActionEvent e)
  {
    MenuNavigation(CurrentTool);
    Layer L = SelectedLayer();
    if (L == null)
      return;
    L.deleteShadow();
    RecordEdit();
  }

  void jCheckBoxMenuItem_AntiAliasing_actionPerformed(ActionEvent e)
  {
    MenuNavigation(CurrentTool);
    Layer L = SelectedLayer();
    if (L == null)
      return;
    L.setAntiAliasing(jCheckBoxMenuItem_AntiAliasing.isSelected());
    // The layer is drawn again so the new setting shows: shapes through their parameters, and text
    // by leaving editing mode.
    if (L.isShape())
      L.ChangeShapeParam();
    else if (L.getType() == Layer.LAYERTYPE_TEXT)
      L.setScaleEditingText(false);
    RecordEdit();
  }

  void jMenuItem_Rasterize_actionPerformed(ActionEvent e)
  {
    MenuNavigation(CurrentTool);
    Layer L = SelectedLayer();
    // Only text layers are rasterized.
    if (L == null || L.getType() != Layer.LAYERTYPE_TEXT)
      return;
    L.Rasterize();
    RecordEdit();
  }

  /**
   * True while the list is being refilled, to stop the handler from running again from inside
   * itself.
   */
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
    // Runs on every call, even one that re-entered, so the check box follows the selected layer's
    // flag and is unticked when none is selected.
    jCheckBoxMenuItem_AntiAliasing.setSelected(Layers.SelectedLayer >= 0 && Layers.Layers[Layers.SelectedLayer].AntiAliasing);
    ImagePanel.repaint();
  }
}
