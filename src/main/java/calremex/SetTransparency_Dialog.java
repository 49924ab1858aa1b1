/*
 * Lets the user set the alpha of the selected layer's visible pixels with a slider, previewing the
 * result on a caller's panel. ShowDialog keeps a reference to the caller's layers, makes a
 * serialized deep copy, and blocks in show(). While it waits, the slider handler rewrites the
 * copy's pixels and installs the copy's image into the caller's layer for the preview repaint. The
 * layer and panel fields are shared between ShowDialog and the handlers and are cleared once the
 * dialog closes, and the return value tells whether OK was pressed.
 */
package calremex;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.event.ChangeEvent;

public class SetTransparency_Dialog extends JDialog
{
  JPanel contentPane = new JPanel();
  /**
   * Range 1 to 255 starting at 255; the minimum of 1 matters because the handler only touches
   * pixels whose alpha is nonzero, and setMinimum(1) in jbInit repeats it.
   */
  JSlider jSlider_Transparency = new JSlider(1, 255, 255);
  JLabel jLabel1 = new JLabel();
  JButton jButton_Cancel = new JButton();
  JCheckBox jCheckBox_Preview = new JCheckBox();
  JButton jButton_OK = new JButton();

  public SetTransparency_Dialog(Frame frame, String title, boolean modal)
  {
    super(frame, title, modal);
    try
    {
      jbInit();
      pack();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  public SetTransparency_Dialog()
  {
    this(null, "", false);
  }

  void jbInit() throws Exception
  {
    contentPane.setLayout(null);
    contentPane.setMinimumSize(new Dimension(270, 170));
    contentPane.setPreferredSize(new Dimension(270, 170));
    jSlider_Transparency.setMinimum(1);
    jSlider_Transparency.setBounds(new Rectangle(5, 32, 255, 24));
    jSlider_Transparency.addChangeListener(new javax.swing.event.ChangeListener()
    {
      public void stateChanged(ChangeEvent e)
      {
        jSlider_Transparency_stateChanged(e);
      }
    });
    jLabel1.setText("Transparency:");
    jLabel1.setBounds(new Rectangle(9, 10, 142, 17));
    jButton_Cancel.setText("Cancel");
    jButton_Cancel.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jButton_Cancel_actionPerformed(e);
      }
    });
    jButton_Cancel.setBounds(new Rectangle(171, 76, 86, 27));
    jCheckBox_Preview.setSelected(true);
    jCheckBox_Preview.setText("Preview");
    jCheckBox_Preview.setBounds(new Rectangle(5, 81, 73, 25));
    jCheckBox_Preview.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jCheckBox_Preview_actionPerformed(e);
      }
    });
    jButton_OK.setBounds(new Rectangle(83, 76, 79, 27));
    jButton_OK.setText("OK");
    jButton_OK.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jButton_OK_actionPerformed(e);
      }
    });
    getContentPane().add(contentPane);
    contentPane.add(jSlider_Transparency, null);
    contentPane.add(jLabel1, null);
    contentPane.add(jButton_OK, null);
    contentPane.add(jButton_Cancel, null);
    contentPane.add(jCheckBox_Preview, null);
    // Changes the look and feel for the whole application, though only this content pane is
    // refreshed by updateComponentTreeUI. Other exceptions from setLookAndFeel, such as a missing
    // class, leave jbInit and reach the constructor's catch, which then skips pack().
    try
    {
      //Default UI
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    }
    catch(UnsupportedLookAndFeelException exc)
    {
      System.err.println("Unsupported Look And Feel");
    }
    SwingUtilities.updateComponentTreeUI(contentPane);
  }

  boolean OK;

  /**
   * The caller's repository, whose selected layer receives the adjusted image for the live
   * preview.
   */
  Layers_Repository LayersForChange;
  /**
   * Serialized copy whose layer images the slider handler reads and rewrites.
   */
  Layers_Repository SrcLayers;
  JPanel ImagePanel;
  int SelectedLayer;

  public boolean ShowDialog(Layers_Repository Layers, JPanel imagePanel)
  {
    Toolkit kit = Toolkit.getDefaultToolkit();
    Dimension screenSize = kit.getScreenSize();
    int screenWidth = screenSize.width;
    int screenHeight = screenSize.height;
    // Centres the dialog using its packed size: for a 1920 by 1080 screen and a 276 by 200 dialog
    // the corner lands at 822, 440.
    setLocation((screenWidth - this.getWidth()) / 2,
                (screenHeight - this.getHeight()) / 2);
    LayersForChange = Layers;

    // deep copy of the layers through serialization
    try
    {
      ByteArrayOutputStream ByteStream = new ByteArrayOutputStream();
      ObjectOutputStream out = new ObjectOutputStream(ByteStream);
      out.writeObject(Layers);
      out.close();
      byte[] buf = ByteStream.toByteArray();
      ByteStream.close();
      // ByteStream.size() equals buf.length here, so the whole serialized stream is read back.
      ByteArrayInputStream ByteStream1 = new ByteArrayInputStream(buf, 0, ByteStream.size());
      ObjectInputStream in = new ObjectInputStream(ByteStream1);
      SrcLayers = (Layers_Repository)in.readObject();
    }
    catch (Exception ioe)
    {ioe.printStackTrace();}
    ImagePanel = imagePanel;
    // The layer index comes from the copy; the slider handler does nothing while it is negative.
    SelectedLayer = SrcLayers.SelectedLayer;
    // The fields above are set first because setValue fires stateChanged when the value differs
    // from the current one, which runs the pixel loop on the new copy.
    jSlider_Transparency.setValue(255);
    OK = false;
    this.show();
    // Cleared after the modal show() returns so the dialog holds no reference to the layers or
    // panel between calls.
    ImagePanel = null;
    LayersForChange = null;
    SrcLayers = null;
    return OK;
  }

  /**
   * Replaces every nonzero alpha in the selected layer with the slider value and leaves fully
   * transparent pixels alone; moving to 128 turns alpha 255 and alpha 40 both into 128. Because
   * the slider never goes below 1, rewritten pixels stay nonzero and later moves still reach them.
   */
  void jSlider_Transparency_stateChanged(ChangeEvent e)
  {
    if(SelectedLayer >= 0)
    {
      BufferedImage srcLayer = SrcLayers.Layers[SelectedLayer].LayersData;
      int LayerWidth = SrcLayers.Layers[SelectedLayer].Width;
      int LayerHeight = SrcLayers.Layers[SelectedLayer].Height;
      WritableRaster srcLayerRaster = srcLayer.getRaster();
      // The array is reused: getPixel fills and returns it, and index 3 is read as alpha, which
      // needs a layer image with four bands.
      int [] srcData = new int[4];
      for(int i=0; i<=LayerHeight - 1; i++)
      {
        for(int j=0; j<=LayerWidth - 1; j++)
        {
          srcData = srcLayerRaster.getPixel(j, i, srcData);
          if(srcData[3] != 0)
          {
            srcData[3] = jSlider_Transparency.getValue();
            srcLayerRaster.setPixel(j, i, srcData);
          }
        }
      }
      // Hands the copy's image to the caller's layer, so that layer now shares the raster that
      // later slider moves rewrite in place.
      LayersForChange.Layers[SelectedLayer].LayersData = srcLayer;
      if(jCheckBox_Preview.isSelected()) ImagePanel.repaint();
    }
  }

  void jButton_Cancel_actionPerformed(ActionEvent e)
  {
    setVisible(false);
  }

  /**
   * Ticking Preview paints the panel at once through its Graphics; unticking paints nothing, and
   * the slider handler then skips its repaint.
   */
  void jCheckBox_Preview_actionPerformed(ActionEvent e)
  {
    if(jCheckBox_Preview.isSelected())
    {
      Graphics G = ImagePanel.getGraphics();
      ImagePanel.paint(G);
      G.dispose();
    }
  }

  void jButton_OK_actionPerformed(ActionEvent e)
  {
    OK = true;
    setVisible(false);
  }
}
