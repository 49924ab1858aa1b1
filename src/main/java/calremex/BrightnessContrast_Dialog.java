/*
 * Lets the user adjust the brightness and contrast of one layer with two sliders, previewing the
 * result on a panel. ShowDialog keeps the caller's layers, makes a deep copy of them by
 * serialization to serve as the unchanged source, and then shows the dialog. Every slider change
 * reruns SetBrightnessContrast. It filters the selected layer of the copy, contrast first and
 * brightness second, and writes the result into the caller's layer, so effects from earlier moves
 * never pile up. The OK and Cancel buttons only hide the dialog; ShowDialog then drops its
 * references and returns whether OK was pressed.
 */
package calremex;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.FilteredImageSource;
import java.awt.image.RGBImageFilter;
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
import javax.swing.event.ChangeListener;

public class BrightnessContrast_Dialog extends JDialog
{

  JPanel contentPane = new JPanel();
  /**
   * Brightness offset added to each colour channel, from -255 to 255; the start value 0 leaves
   * pixels unchanged.
   */
  JSlider jSlider_Brightness = new JSlider(-255,255,0);
  /**
   * Contrast amount from 0 to 255, turned into a gain from 1.0 to 2.0 in SetBrightnessContrast;
   * the start value 0 gives gain 1.0, which leaves pixels unchanged.
   */
  JSlider jSlider_Contrast = new JSlider(0,255,0);
  JLabel jLabel1 = new JLabel();
  JLabel jLabel2 = new JLabel();
  JCheckBox jCheckBox_Preview = new JCheckBox();
  JButton jButton_Cancel = new JButton();
  JButton jButton_OK = new JButton();
  /**
   * Set to false by ShowDialog and to true only by the OK button; ShowDialog returns it.
   */
  boolean OK;
  Layers_Repository LayersForChange;
  /**
   * Deep copy made by ShowDialog and only read afterwards, so each slider change starts again from
   * the layer as it was when the dialog opened.
   */
  Layers_Repository SrcLayers;
  JPanel ImagePanel;
  int SelectedLayer;

  public BrightnessContrast_Dialog(Frame frame, String title, boolean modal)
  {
    super(frame, title, modal);
    try
    {
      jbInit();
      pack();
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }
  }

  public BrightnessContrast_Dialog()
  {
    this(null, "", false);
  }

  void jbInit() throws Exception
  {
    // With a null layout, every component is placed by the setBounds calls below.
    contentPane.setLayout(null);
    jSlider_Brightness.setBounds(new Rectangle(13, 29, 255, 24));
    jSlider_Brightness.addChangeListener(new ChangeListener()
    {
      public void stateChanged(ChangeEvent e)
      {
        jSlider_Brightness_stateChanged(e);
      }
    });
    jSlider_Contrast.setBounds(new Rectangle(14, 83, 251, 24));
    jSlider_Contrast.addChangeListener(new ChangeListener()
    {
      public void stateChanged(ChangeEvent e)
      {
        jSlider_Contrast_stateChanged(e);
      }
    });
    jLabel1.setText("Brightness:");
    jLabel1.setBounds(new Rectangle(17, 7, 142, 17));

    jLabel2.setBounds(new Rectangle(16, 62, 142, 17));
    jLabel2.setText("Contrast:");
    jCheckBox_Preview.setSelected(true);
    jCheckBox_Preview.setText("Preview");
    jCheckBox_Preview.setBounds(new Rectangle(16, 130, 73, 25));
    jCheckBox_Preview.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jCheckBox_Preview_actionPerformed(e);
      }
    });

    jButton_Cancel.setText("Cancel");
    jButton_Cancel.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jButton_Cancel_actionPerformed(e);
      }
    });
    jButton_Cancel.setBounds(new Rectangle(182, 125, 86, 27));
    jButton_OK.setBounds(new Rectangle(94, 125, 79, 27));
    jButton_OK.setText("OK");
    jButton_OK.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jButton_OK_actionPerformed(e);
      }
    });
    contentPane.setMinimumSize(new Dimension(270, 170));
    contentPane.setPreferredSize(new Dimension(270, 170));
    getContentPane().add(contentPane);
    contentPane.add(jSlider_Brightness, null);
    contentPane.add(jSlider_Contrast, null);
    contentPane.add(jLabel1, null);
    contentPane.add(jLabel2, null);
    contentPane.add(jCheckBox_Preview, null);
    contentPane.add(jButton_Cancel, null);
    contentPane.add(jButton_OK, null);

    try
    {
      // This sets the look and feel for the whole application, but only the content pane's
      // component tree is refreshed to it below.
      UIManager.setLookAndFeel(
          UIManager.getSystemLookAndFeelClassName());
    }
    catch(UnsupportedLookAndFeelException exc)
    {
      System.err.println("Unsupported Look And Feel");
    }
    SwingUtilities.updateComponentTreeUI(contentPane);
  }

  public boolean ShowDialog(Layers_Repository Layers, int selectedLayer , JPanel imagePanel)
  {
    Toolkit kit = Toolkit.getDefaultToolkit();
    Dimension screenSize = kit.getScreenSize();
    int screenWidth = screenSize.width;
    int screenHeight = screenSize.height;
    // Centres the dialog on the screen, using the size that pack() set in the constructor.
    setLocation((screenWidth - this.getWidth())/2, (screenHeight - this.getHeight())/2);
    LayersForChange = Layers;
    // Сделать копию слоев через сериализацию
    try
    {
      // Writing the layers to a byte array and reading them back gives a copy that shares no
      // objects with the caller's layers; Layers_Repository and everything it holds must be
      // serializable. If the copy fails, the trace is printed and SrcLayers stays null.
      ByteArrayOutputStream ByteStream = new ByteArrayOutputStream();
      ObjectOutputStream out = new ObjectOutputStream(ByteStream);
      out.writeObject(Layers);
      out.close();

      byte[] buf = ByteStream.toByteArray();
      ByteStream.close();
      ByteArrayInputStream ByteStream1 = new ByteArrayInputStream(buf,0,ByteStream.size());
      ObjectInputStream in = new ObjectInputStream(ByteStream1);
      SrcLayers = (Layers_Repository) in.readObject();
    }
    catch (Exception ioe)
    {
    ioe.printStackTrace();
    }
    ImagePanel = imagePanel;
    SelectedLayer = selectedLayer;
    OK = false;
    // For a modal dialog, show() returns only once OK or Cancel hides it, so the lines after it
    // run after the user has chosen.
    this.show();
    // The layer edited in place keeps its last filtered image whether OK or Cancel was pressed;
    // the caller tells the two apart only by the returned flag.
    ImagePanel = null;
    LayersForChange = null;
    SrcLayers = null;
    return OK;
  }

  /**
   * Cancel only hides the dialog, leaving OK false.
   */
  void jButton_Cancel_actionPerformed(ActionEvent e)
  {
    this.setVisible(false);
  }

  void jButton_OK_actionPerformed(ActionEvent e)
  {
    OK = true;
    this.setVisible(false);
  }

  /**
   * Guard against re-entry: a call made while another is still running returns at once without
   * filtering.
   */
  boolean Run = false;

  void SetBrightnessContrast()
  {
   if (!Run)
   {
    Run = true;
    // A negative index means no layer is selected, and nothing is changed.
    if (SelectedLayer>=0)
    {
     Image displayImage = SrcLayers.Layers[SelectedLayer].LayersData;
     int shift_Brigntness = jSlider_Brightness.getValue();
     int shift_Contrast = jSlider_Contrast.getValue();
     Contrast con= new Contrast();
     Brightness Bright = new Brightness();
     // Contrast is applied to the untouched source. Example: slider value 51 gives gain 1.0 +
     // 51/255.0 = 1.2.
     LayersForChange.Layers[SelectedLayer].LayersData = LayersForChange.Layers[SelectedLayer].ImageToBufferedImage(con.filter(displayImage, 1.0+shift_Contrast/255.0));
     // Brightness is then applied to the contrast result just stored, so the order is always
     // contrast first, then brightness.
     LayersForChange.Layers[SelectedLayer].LayersData = LayersForChange.Layers[SelectedLayer].ImageToBufferedImage(Bright.filter(LayersForChange.Layers[SelectedLayer].LayersData, shift_Brigntness));
     // With Preview off the layer still changes; only the repaint is skipped.
     if (jCheckBox_Preview.isSelected())
     {
      ImagePanel.repaint();
     }
    }
    Run = false;
   }
  }

  public class Contrast extends RGBImageFilter
  {
    /**
     * The 1.2 set by the constructor is replaced by each filter call before the image is made.
     */
    double gain;
    public Contrast()
    {
      super();
      gain = 1.2;
    }

	/**
	 * Returns a new image whose pixels are produced through filterRGB from the source of in; the
	 * input image is not changed.
	 */
	public Image filter(Image in, double Gain)
	{
		gain=Gain;
		Canvas C = new Canvas();
		return C.createImage(new FilteredImageSource(in.getSource(), this));
	}

	/**
	 * The compound assignment multiplies as a double and truncates back to int, then caps the
	 * result at 255. Example: 200 at factor 1.5 gives 300, capped to 255; 130 gives 195.
	 */
	final private int multclamp(int in, double factor)
	{
		in *= factor;
		return in > 255 ? 255 : in;
	}

	/**
	 * Values below 128 are divided by the gain and the rest are multiplied, pushing channels away
	 * from the middle. Example at gain 1.5: 100 becomes 66 and 200 becomes 255.
	 */
	final private int cont(int in)
	{
		return in < 128 ? (int)(in / gain) : multclamp(in,gain);
	}

    /**
     * Red, green and blue each go through cont; the alpha byte is kept as it was.
     */
    public int filterRGB(int x, int y, int rgb)
    {
			int a = rgb >> 24 & 0xff;
			int r = cont(rgb >> 16 & 0xff);
			int g = cont(rgb >> 8 & 0xff);
			int b = cont(rgb & 0xff);
			return a << 24 | r << 16 | g << 8 | b;
    }
  }

  public class Brightness extends RGBImageFilter
  {
    int offset;

    public Brightness()
    {
      super();

    }

    /**
     * Offset is stored in the filter before the filtered image is created; as with Contrast, the
     * input image is left as it is.
     */
    public Image filter(Image in, int Offset)
    {
      offset=Offset;
		Canvas C = new Canvas();
		return C.createImage(new FilteredImageSource(in.getSource(), this));
    }

    /**
     * Adds the offset to red, green and blue and clamps each to 0..255, keeping alpha. Example:
     * offset 20 turns 250 into 255, and offset -30 turns 10 into 0.
     */
    public int filterRGB(int x, int y, int rgb)
    {
        int a = rgb >> 24 & 0xff;
        int r = (rgb >> 16 & 0xff) + offset;
        r = r > 255 ? 255 : r;
        r = r < 0 ? 0 : r;
        int g = (rgb >> 8 & 0xff) + offset;
        g = g > 255 ? 255 : g;
        g = g < 0 ? 0 : g;
        int b = (rgb & 0xff) + offset;
        b = b > 255 ? 255 : b;
        b = b < 0 ? 0 : b;
        return a << 24 | r << 16 | g << 8 | b;

    }
  }

  void jSlider_Brightness_stateChanged(ChangeEvent e)
  {
   SetBrightnessContrast();
  }

  void jSlider_Contrast_stateChanged(ChangeEvent e)
  {
   SetBrightnessContrast();
  }

  /**
   * Turning Preview back on paints the panel at once, showing changes made while it was off;
   * turning it off does nothing here.
   */
  void jCheckBox_Preview_actionPerformed(ActionEvent e)
  {
    if (jCheckBox_Preview.isSelected())
    {
      Graphics G = ImagePanel.getGraphics();
      ImagePanel.paint(G);
      G.dispose();
    }
  }
}
