/*
 * Loads saved layer projects or plain images into a Layers_Repository for the editor, from a
 * chosen file, a path, a URL or Base64 text. Every loader first tries Java deserialization of a
 * whole Layers_Repository and, only if that fails, decodes the data as an image with Jimi, waits
 * for it with a MediaTracker, and replaces all layers with one layer holding it. ShowDialog and
 * ReadImage pass their result through the shared OK flag and the OpenLayers field, while the Js
 * and Base64 loaders return the filled repository. After a project is deserialized, the main
 * panel's layer-selection listener is attached to it, and OnImageOpen fits the view to the window
 * when the panel asks for that.
 */
package calremex;

import com.sun.jimi.core.Jimi;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import java.util.Base64;

public class OpenProject_Dialog extends JDialog {

    JPanel contentPane = new JPanel();
    /**
     * Target of ShowDialog and ReadImage: it starts as the caller's repository and is replaced by
     * a new deserialized object when a saved project is opened, so callers must read this field
     * afterwards rather than keep their own reference.
     */
    public Layers_Repository OpenLayers;
    JComboBox jComboBox_Formats = new JComboBox(new String[] {
        "GIF", "JPG", "BMP", "PNG", "ELIF"
    });
    JButton jButton_Cancel = new JButton();
    JButton jButton_OK = new JButton();
    JLabel jLabel3 = new JLabel();
    JLabel jLabel2 = new JLabel();
    JTextField jTextField_ImagePath = new JTextField();
    /**
     * Outcome flag set by ReadImage and returned by ShowDialog; the Js loaders reset it to false
     * before loading, and JsReadURL clears it again before returning.
     */
    boolean OK;
    /**
     * Panel read by ReadImage (reduceLargeImages, listener) and by OnImageOpen; only ShowDialog
     * assigns it, so the loaders that take a panel parameter still depend on this field for
     * OnImageOpen.
     */
    Main_Panel MainPanel;
    /**
     * When true, JsReadURL sniffs the first bytes of the URL and passes Jimi an explicit MIME
     * type; false by default, letting Jimi pick the decoder itself.
     */
    boolean autoDetectMimeType = false;
    public OpenProject_Dialog(Frame frame, String title, boolean modal) {
        super(frame, title, modal);

        // Layout errors are only printed, so the dialog is still created, possibly incomplete.
        try {
            jbInit();
            pack();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public OpenProject_Dialog() {
        this(null, "", false);
    }
    void jbInit() throws Exception {
        // Null layout: every component is placed by the absolute rectangles below, inside a
        // 350x150 panel.
        contentPane.setLayout(null);
        contentPane.setMinimumSize(new Dimension(350, 150));
        contentPane.setPreferredSize(new Dimension(350, 150));
        jComboBox_Formats.setBounds(new Rectangle(135, 14, 188, 21));
        jButton_Cancel.setBounds(new Rectangle(145, 95, 86, 27));
        jButton_Cancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jButton_Cancel_actionPerformed(e);
            }
        });
        jButton_Cancel.setText("Cancel");
        jButton_OK.setBounds(new Rectangle(241, 94, 79, 27));
        jButton_OK.setText("OK");
        jButton_OK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jButton_OK_actionPerformed(e);
            }
        });
        jLabel3.setText("Open as:");
        jLabel3.setBounds(new Rectangle(16, 55, 116, 17));
        jLabel3.setHorizontalAlignment(SwingConstants.LEFT);
        jLabel2.setBounds(new Rectangle(17, 16, 61, 17));
        jLabel2.setToolTipText("");
        jLabel2.setText("Format:");
        jTextField_ImagePath.setHorizontalAlignment(JTextField.LEFT);
        jTextField_ImagePath.setBounds(new Rectangle(136, 52, 183, 21));
        jTextField_ImagePath.setText("c:/load.jpg");
        jTextField_ImagePath.setPreferredSize(new Dimension(183, 21));
        jTextField_ImagePath.setMinimumSize(new Dimension(20, 21));
        getContentPane().add(contentPane);
        contentPane.add(jComboBox_Formats, null);
        contentPane.add(jLabel2, null);
        contentPane.add(jTextField_ImagePath, null);
        contentPane.add(jLabel3, null);
        contentPane.add(jButton_Cancel, null);
        contentPane.add(jButton_OK, null);
        // This switches the look and feel for the whole application, not just this dialog; only an
        // unsupported look and feel is reported here, and other failures propagate to the
        // constructor's catch.
        try {
            UIManager.setLookAndFeel
                    (UIManager.getSystemLookAndFeelClassName());
        } catch (
                UnsupportedLookAndFeelException exc) {
            System.err.println("Unsupported Look And Feel");
        }
        // Only this panel's component tree is refreshed to the new look.
        SwingUtilities.updateComponentTreeUI(this.contentPane);
    }

    /**
     * Opens a file chooser, loads the picked file through ReadImage and returns whether it loaded;
     * ParentApplet.FileName is updated only on success, and cancelling leaves OK false and the
     * repository untouched.
     */
    public boolean ShowDialog(Layers_Repository Layers, Main_Panel mainPanel, editor_applet ParentApplet) {
        MainPanel = mainPanel;
        OpenLayers = Layers;
        // Reset here because ReadImage only ever sets OK to true.
        OK = false;
        JFileChooser PathChooser = new JFileChooser();
        PathChooser.setSize(200, 200);
        // With the accept-all filter off, only the extension filters below are offered; each add
        // also selects that filter, so "All image formats", added last, is active when the chooser
        // opens.
        PathChooser.setAcceptAllFileFilterUsed(false);
        ExtensionFileFilter jpgFilter = new ExtensionFileFilter();
        jpgFilter.addExtension(".jpg");
        jpgFilter.addExtension(".jpeg");
        jpgFilter.setDescription("JPEG (*.jpg, *.jpeg)");
        ExtensionFileFilter gifFilter = new ExtensionFileFilter();
        gifFilter.addExtension(".gif");
        gifFilter.setDescription("GIF (*.gif)");
        ExtensionFileFilter pngFilter = new ExtensionFileFilter();
        pngFilter.addExtension(".png");
        pngFilter.setDescription("PNG (*.png)");
        ExtensionFileFilter bmpFilter = new ExtensionFileFilter();
        bmpFilter.addExtension(".bmp");
        bmpFilter.setDescription("BMP (*.bmp)");
        ExtensionFileFilter elifFilter = new ExtensionFileFilter();
        elifFilter.addExtension(".elif");
        elifFilter.setDescription("ELIF (*.elif)");
        ExtensionFileFilter allFormatsFilter = new ExtensionFileFilter();
        allFormatsFilter.addExtension(".gif");
        allFormatsFilter.addExtension(".jpg");
        allFormatsFilter.addExtension(".jpeg");
        allFormatsFilter.addExtension(".bmp");
        allFormatsFilter.addExtension(".elif");
        allFormatsFilter.addExtension(".png");
        allFormatsFilter.setDescription("All image formats");
        PathChooser.addChoosableFileFilter(bmpFilter);
        PathChooser.addChoosableFileFilter(pngFilter);
        PathChooser.addChoosableFileFilter(gifFilter);
        PathChooser.addChoosableFileFilter(jpgFilter);
        PathChooser.addChoosableFileFilter(elifFilter);
        PathChooser.addChoosableFileFilter(allFormatsFilter);
        int returnVal = PathChooser.showOpenDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            ReadImage(PathChooser.getSelectedFile().getAbsolutePath());
            if(OK)
            ParentApplet.FileName=PathChooser.getSelectedFile().getAbsolutePath();
        }

        return OK;
    }

    /**
     * Cancel and OK both only hide the dialog; neither changes OK or the layers.
     */
    void jButton_Cancel_actionPerformed(ActionEvent e) {
        setVisible(false);
    }
    /**
     * Runs fit-to-window after a load; any exception, including one from a null MainPanel, is
     * swallowed so a view problem never fails the load.
     */
    public void OnImageOpen()
    {
        try{
        if(MainPanel.fitToWindowOnload)
        {
            MainPanel.runFitToWindow();
        }
        }catch(Exception e)
        {

        }
    }
    /**
     * Tries a project first, then an image. The project path replaces OpenLayers with the new
     * object and attaches the selection listener; the image path keeps the current OpenLayers,
     * clears it and adds one layer. If both fail, an error box is shown and OK is left unchanged.
     */
    public void ReadImage(String FileName) {
        try (FileInputStream inStream = new FileInputStream(FileName)) {
            ObjectInputStream in = new ObjectInputStream(inStream);
            OpenLayers = (Layers_Repository) in.readObject();
            in.close();
            OK = true;
            OpenLayers.addChangeSelectedLayerActionListener(MainPanel.ChangeSelectedLayerActionListener);

        } catch (Exception e) {
        }

        if (!OK) {
            try {
                 Image Img = Jimi.getImage(FileName);
                int imageWidth = Img.getWidth(null);
                int imageHeight = Img.getHeight(null);
                int newImageHeight = Img.getHeight(null);
                int newImageWidth = Img.getWidth(null);
                boolean scaleOnLoad = false;

                /* Restriction for large images */
                if (Img.getWidth(null) > 1000) {
                    newImageWidth = 1000;
                    newImageHeight = (int) (Img.getHeight(null) * ((double) newImageWidth / Img.getWidth(null)));
                    scaleOnLoad = true;
                }
                imageHeight = newImageHeight;
                imageWidth = newImageWidth;
                // Height is then capped on the already reduced size: 2000x4000 becomes 1000x2000,
                // then 500x1000, so both sides end at or below 1000.
                if (imageHeight > 1000) {
                    newImageHeight = 1000;
                    newImageWidth = (int) (imageWidth * ((double) newImageHeight / imageHeight));
                    scaleOnLoad = true;
                }

                // The reduced size is used only when the panel allows it; otherwise the image
                // loads at full size.
                if (scaleOnLoad && MainPanel.reduceLargeImages) {
                    Img = Img.getScaledInstance(newImageWidth, newImageHeight, Image.SCALE_FAST);
                }
                
                // waitForAll blocks until Jimi finishes producing the image; a width of -1
                // afterwards means nothing was decoded, and the throw routes that to the error
                // dialog.
                MediaTracker tracker = new MediaTracker(this);
                tracker.addImage(Img, 1);
                tracker.waitForAll();
                if (Img.getWidth(null) == -1) {
                    throw new Exception();
                }
                // The repository size is taken from the loaded image, so it reflects any scaling
                // above.
                OpenLayers.DeleteAll();
                OpenLayers.AddLayer(Img, 0, 0, "Image " + FileName);
                OpenLayers.SetImageWidth(Img.getWidth(null));
                OpenLayers.SetImageHeight(Img.getHeight(null));
                OnImageOpen();
                OK = true;
            } catch (Exception ee) {
                ee.printStackTrace();
                JOptionPane.showConfirmDialog(this, "Can't read file " + FileName, "Error", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Same project-then-image load as ReadImage but without the size cap, filling the given
     * repository; it returns that repository, or null if both attempts fail. The parameters shadow
     * the fields, so the fields stay unchanged while OnImageOpen still uses the MainPanel field.
     */
    public Layers_Repository JsReadImage(String FileName, Layers_Repository OpenLayers, Main_Panel MainPanel) {
        Layers_Repository result = null;
        OK = false;
        try (FileInputStream inStream = new FileInputStream(FileName)) {
            ObjectInputStream in = new ObjectInputStream(inStream);
            OpenLayers = (Layers_Repository) in.readObject();
            in.close();
            OK = true;
            OpenLayers.addChangeSelectedLayerActionListener(MainPanel.ChangeSelectedLayerActionListener);
            result = OpenLayers;
        } catch (Exception e) {
        }
        if (!OK) {

            try {
                Image Img = Jimi.getImage(FileName);
                MediaTracker tracker = new MediaTracker(this);
                tracker.addImage(Img, 1);
                tracker.waitForAll();
                if (Img.getWidth(null) == -1) {
                    throw new Exception();
                }
                OpenLayers.DeleteAll();
                OpenLayers.AddLayer(Img, 0, 0, "Image " + FileName);
                OpenLayers.SetImageWidth(Img.getWidth(null));
                OpenLayers.SetImageHeight(Img.getHeight(null));
                result = OpenLayers;
                OnImageOpen();
                OK = true;
            } catch (Exception ee) {
                ee.printStackTrace();
                JOptionPane.showConfirmDialog(this, "Can't read file " + FileName, "Error", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
            }
        }

        return result;
    }

    /**
     * Like JsReadImage, but FileName is tried first as a local project file and then as a URL for
     * the image, and the layer gets LayerTitle (FileName when that is empty) and the enabled flag.
     */
    public Layers_Repository JsReadURL(String FileName, Layers_Repository OpenLayers, Main_Panel MainPanel, String LayerTitle, boolean enabled) {
        if ("".equals(LayerTitle)) {
            LayerTitle = FileName;
        }

        Layers_Repository result = null;
        OK = false;
        try (FileInputStream inStream = new FileInputStream(FileName)) {
            ObjectInputStream in = new ObjectInputStream(inStream);
            OpenLayers = (Layers_Repository) in.readObject();
            in.close();
            OK = true;
            OpenLayers.addChangeSelectedLayerActionListener(MainPanel.ChangeSelectedLayerActionListener);
            result = OpenLayers;
        } catch (Exception e) {
        }
        if (!OK) {
            String type = "";
            try {
                URL ImageURL = new URL(FileName);
                Image Img;
                // PNG is recognised from signature bytes 1 to 3, BMP from bytes 0 to 1 and GIF
                // from bytes 0 to 2; anything else is treated as JPEG. The URL is opened twice,
                // once for these 8 bytes and once by Jimi.
                if (autoDetectMimeType) {
                    InputStream openStream = ImageURL.openStream();
                    byte[] signature = new byte[8];
                    openStream.read(signature);
                    openStream.close();
                    byte[] pngIdBytes = {-119, 80, 78, 71, 13, 10, 26, 10};
                    byte[] bmpIdBytes = {66, 77};
                    byte[] gifIdBytes = {71, 73, 70};
                    if (signature[1] == pngIdBytes[1] && signature[2] == pngIdBytes[2] && signature[3] == pngIdBytes[3]) {
                        type = "image/png";
                    } else if (signature[0] == bmpIdBytes[0] && signature[1] == bmpIdBytes[1]) {
                        type = "image/bmp";
                    } else if (signature[0] == gifIdBytes[0] && signature[1] == gifIdBytes[1] && signature[2] == gifIdBytes[2]) {
                        type = "image/gif";
                    } else {
                        type = "image/jpeg";
                    }
                    Img = Jimi.getImage(ImageURL, type);
                } else {
                    Img = Jimi.getImage(ImageURL);
                }

                MediaTracker tracker = new MediaTracker(this);
                tracker.addImage(Img, 1);
                tracker.waitForAll();
                if (Img.getWidth(null) == -1) {
                    throw new Exception();
                }
                OpenLayers.DeleteAll();
                OpenLayers.AddLayer(Img, 0, 0, LayerTitle,enabled);
                OpenLayers.SetImageWidth(Img.getWidth(null));
                OpenLayers.SetImageHeight(Img.getHeight(null));
                result = OpenLayers;
                OK = true;
                OnImageOpen();
            } catch (Exception ee) {
                ee.printStackTrace();
                JOptionPane.showConfirmDialog(this,
                        "Unable to read image from URL: " + FileName, "Error",
                        JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
            }
        }
        // Cleared on every path, so callers must test the returned value for null rather than read
        // OK.
        OK = false;
        return result;


    }

    /**
     * Decodes MIME Base64, where line breaks are allowed, and loads the bytes as a project or an
     * image. It does not touch OK and returns null if decoding, deserialization and image reading
     * all fail.
     */
    public Layers_Repository loadBase64(String Data, String FileName, Layers_Repository OpenLayers, Main_Panel MainPanel, String LayerTitle, boolean enabled) {
        if ("".equals(LayerTitle)) {
            LayerTitle = FileName;
        }
        Layers_Repository result = null;

        try {

            Base64.Decoder decoder = Base64.getMimeDecoder();
            byte[] buf = decoder.decode(Data);

            //try to read as a saved project
            try {
                // Any failure leaves result null and falls through to the image reader.
                ByteArrayInputStream ByteStream = new ByteArrayInputStream(buf);
                ObjectInputStream in = new ObjectInputStream(ByteStream);
                OpenLayers = (Layers_Repository) in.readObject();
                in.close();
                result = OpenLayers;
            } catch (Exception e) {
            }





            if (result == null) {
                //if not a saved project try to read it with JIMI
                try {

                    // A fresh stream over the same buffer, because the one above was consumed by
                    // the failed deserialization.
                    ByteArrayInputStream ByteStream = new ByteArrayInputStream(buf);
                    Image Img;
                    Img = Jimi.getImage(ByteStream);


                    MediaTracker tracker = new MediaTracker(this);
                    tracker.addImage(Img, 1);
                    try {
                        tracker.waitForAll();
                        if (Img.getWidth(null) == -1) {
                            throw new Exception();
                        }
                        OpenLayers.DeleteAll();
                        OpenLayers.AddLayer(Img, 0, 0, LayerTitle, enabled);
                        OpenLayers.SetImageWidth(Img.getWidth(null));
                        OpenLayers.SetImageHeight(Img.getHeight(null));
                        result = OpenLayers;

                    } catch (InterruptedException ie) {
                        ie.printStackTrace();
                    }
                } catch (Exception Ex) {
                    Ex.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        // The listener and fit-to-window run once here for either path, unlike the other loaders,
        // which attach the listener only to deserialized projects.
        if (result != null) {
            result.addChangeSelectedLayerActionListener(MainPanel.ChangeSelectedLayerActionListener);
            OnImageOpen();
        }
        return result;
    }

    void jButton_OK_actionPerformed(ActionEvent e) {
        setVisible(false);
    }
}
