/*
 * Sharpens the selected layer with a 3 by 3 convolution whose strength follows a slider,
 * previewing the result on a caller's panel. ShowDialog keeps the caller's layers, takes a
 * serialized deep copy as the unchanging source, and blocks in show(). Meanwhile, each slider move
 * filters the source layer afresh and puts the result into the caller's layer. Because every move
 * starts from the copy, sharpening does not build up across moves. The layer and panel fields are
 * cleared when the dialog closes, and the return value tells whether OK was pressed.
 */
package calremex;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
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

public class Sharp_Dialog extends JDialog
{
  JPanel contentPane = new JPanel();
  /**
   * Range 0 to 40 starting at 0, which the handler maps to a kernel weight of 0 to 4 in steps of
   * 0.1.
   */
  JSlider jSlider_Size = new JSlider(0, 40, 0);
  JLabel jLabel1 = new JLabel();
  JCheckBox jCheckBox_Preview = new JCheckBox();
  JButton jButton_Cancel = new JButton();
  JButton jButton_OK = new JButton();

  public Sharp_Dialog(Frame frame, String title, boolean modal)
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

  public Sharp_Dialog()
  {
    this(null, "", false);
  }

  void jbInit() throws Exception
  {
    contentPane.setLayout(null);
    jSlider_Size.setBounds(new Rectangle(13, 29, 255, 24));
    jSlider_Size.addChangeListener(new javax.swing.event.ChangeListener()
    {
      public void stateChanged(ChangeEvent e)
      {
        jSlider_Size_stateChanged(e);
      }
    });
    jLabel1.setText("Size:");
    jLabel1.setBounds(new Rectangle(17, 7, 142, 17));
    jCheckBox_Preview.setSelected(true);
    jCheckBox_Preview.setText("Preview");
    jCheckBox_Preview.setBounds(new Rectangle(12, 77, 73, 25));
    jCheckBox_Preview.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jCheckBox_Preview_actionPerformed(e);
      }
    });
    jButton_Cancel.setText("Cancel");
    jButton_Cancel.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jButton_Cancel_actionPerformed(e);
      }
    });
    jButton_Cancel.setBounds(new Rectangle(179, 73, 86, 27));
    jButton_OK.setBounds(new Rectangle(91, 73, 79, 27));
    jButton_OK.setText("OK");
    jButton_OK.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jButton_OK_actionPerformed(e);
      }
    });
    contentPane.setMinimumSize(new Dimension(270, 120));
    contentPane.setPreferredSize(new Dimension(270, 120));
    getContentPane().add(contentPane);
    contentPane.add(jSlider_Size, null);
    contentPane.add(jLabel1, null);
    contentPane.add(jCheckBox_Preview, null);
    contentPane.add(jButton_OK, null);
    contentPane.add(jButton_Cancel, null);
    // Sets the look and feel application-wide but refreshes only this content pane; exceptions
    // other than the one caught here go to the constructor's catch and skip pack().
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
  Layers_Repository LayersForChange;
  Layers_Repository SrcLayers;
  JPanel ImagePanel;
  int SelectedLayer;


  public boolean ShowDialog(Layers_Repository Layers, int selectedLayer, JPanel imagePanel)
  {
    Toolkit kit = Toolkit.getDefaultToolkit();
    Dimension screenSize = kit.getScreenSize();
    int screenWidth = screenSize.width;
    int screenHeight = screenSize.height;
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
       // ByteStream.size() equals buf.length, so the full serialized stream is read back into the
       // copy.
       ByteArrayInputStream ByteStream1 = new ByteArrayInputStream(buf, 0, ByteStream.size());
       ObjectInputStream in = new ObjectInputStream(ByteStream1);
       SrcLayers = (Layers_Repository)in.readObject();
     }
     catch (Exception ioe)
     {ioe.printStackTrace();}
    ImagePanel = imagePanel;
    // The layer to sharpen comes from the caller rather than from the copy; a negative index makes
    // the slider handler do nothing.
    SelectedLayer = selectedLayer;
    OK = false;
    // The slider keeps its value from any earlier call; only a change to it runs the filter.
    this.show();
    ImagePanel = null;
    LayersForChange = null;
    SrcLayers = null;
    return OK;
  }

  void jButton_Cancel_actionPerformed(ActionEvent e)
  {
    setVisible(false);
  }

  void jButton_OK_actionPerformed(ActionEvent e)
  {
    OK = true;
    setVisible(false);
  }

  // guards against re-entrant slider updates
  boolean Run = false;

  void jSlider_Size_stateChanged(ChangeEvent e)
  {
    // Run is cleared only at the end of this method, so a change event raised while filtering
    // returns at once.
    if(Run) return;
    Run = true;
    if(SelectedLayer >= 0)
    {
      int Sharp_Size = jSlider_Size.getValue();
      Image Img = SrcLayers.Layers[SelectedLayer].LayersData;
      // bimg receives the filter output, while bi is an ARGB copy of the source drawn through
      // Graphics2D, so ConvolveOp works on a known pixel type and the copy's image is never
      // written.
      BufferedImage bimg = new BufferedImage(Img.getWidth(this), Img.getHeight(this), BufferedImage.TYPE_INT_ARGB);
      BufferedImage bi = new BufferedImage(Img.getWidth(this), Img.getHeight(this), BufferedImage.TYPE_INT_ARGB);
      Graphics2D big = bi.createGraphics();
      big.drawImage(Img, 0, 0, this);
      big.dispose();
      // Neighbours get -size/10 and the centre 1 + 4 * size/10, so the weights always sum to 1 and
      // flat areas keep their colour. For size 10 the cross is -1 around 5; for size 0 the kernel
      // is the identity and the layer comes out as is.
      float el = - (Sharp_Size / 10f);
      float[] elements = {0.0f, el,  0.0f,
                          el,  - el * 4 + 1f, el,
                          0.0f, el,  0.0f};
      Kernel kernel =  new Kernel(3, 3, elements);
      // EDGE_NO_OP copies the one-pixel border unfiltered, since the 3 by 3 kernel has no full
      // neighbourhood there.
      ConvolveOp cop = new ConvolveOp(kernel, ConvolveOp.EDGE_NO_OP, null);
      cop.filter(bi, bimg);
      // Each move replaces the caller's layer image with a newly built one.
      LayersForChange.Layers[SelectedLayer].LayersData = bimg;
      if(jCheckBox_Preview.isSelected()) ImagePanel.repaint();
    }
    Run = false;
  }

  /**
   * Repaints the panel directly when Preview is ticked; unticking only stops the slider handler's
   * repaint.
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
}
