/*
 * Saves the layered picture from a Layers_Repository either to a file the user picks or to a
 * Base64 string in memory. ShowDialog runs a save chooser with five format filters and maps the
 * chosen filter to a format code (0 JPEG, 1 BMP, 2 PNG, 3 GIF, 4 ELIF). It then appends a missing
 * extension, asks for JPEG quality if needed, and calls SaveImage. SaveImage and getBase64 paint
 * all layers into an ARGB image, convert it to a palette with a transparent index for GIF, and
 * encode it with Jimi, GIFEncoder or Java serialization. getBase64 writes into a byte stream
 * instead of a file and also stores its quality argument in saveJpegQuality.
 */
package calremex;

import com.sun.jimi.core.Jimi;
import com.sun.jimi.core.JimiException;
import com.sun.jimi.core.JimiWriter;
import com.sun.jimi.core.encoder.png.PNGEncoder;
import com.sun.jimi.core.options.JPGOptions;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.awt.image.WritableRaster;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/**
 * The SaveImg_Dialog class. Use ShowDialog method to display. ShowDialog returns false if the JPEG options were cancelled
 * or the file could not be saved.
 */
public class SaveImg_Dialog extends javax.swing.JDialog {

    /**
     * An Layers_Repository object (list of Layer objects) instance for save operations.
     */
    Layers_Repository SaveLayers;
    /**
     * The width of image.
     */
    int SaveImageWidth;
    /**
     * The height of image.
     */
    int SaveImageHeight;
    /**
     * The value of jpeg quality for getBase64 method.
     */
    int saveJpegQuality = 80;

    /**
     * Creates new form SaveImg_Dialog
     */
    public SaveImg_Dialog(java.awt.Frame parent, String title, boolean modal) {
        super(parent, title, modal);
        try {
            // jbInit only installs the system look and feel, which is global. Any exception other
            // than UnsupportedLookAndFeelException reaches the catch below and skips pack().
            jbInit();
            pack();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Creates new form SaveImg_Dialog
     */
    public SaveImg_Dialog() {
        this(null, "", false);
    }

    /**
     * Initializes the dialog.
     */
    void jbInit() throws Exception {
        //Set Look&Feel
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (UnsupportedLookAndFeelException exc) {
            System.err.println("Unsupported Look And Feel");
        }
    }

    /**
     * This method displays the dialog and saves the image to the chosen file. Returns false if the JPEG options
     * were cancelled or the save failed, which is reported, otherwise true.
     */
    public boolean ShowDialog(Layers_Repository Layers) {
        // Kept in the field and later handed to SaveImage for rendering or serialization.
        SaveLayers = Layers;
        // OK stays true when the file chooser is cancelled, because the save block below is
        // skipped; a cancel therefore returns true.
        boolean OK = true;
        JFileChooser PathChooser = new JFileChooser();
        PathChooser.setSize(200, 200);
        // With the All Files filter removed, the chosen filter is one of the five below.
        // jpgFilter, added last, is the one selected when the chooser opens.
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
        PathChooser.addChoosableFileFilter(bmpFilter);
        PathChooser.addChoosableFileFilter(pngFilter);
        PathChooser.addChoosableFileFilter(gifFilter);
        PathChooser.addChoosableFileFilter(elifFilter);
        PathChooser.addChoosableFileFilter(jpgFilter);
        int returnVal = JFileChooser.CANCEL_OPTION;
        boolean confirm = false;
        // The chooser reappears each time the user declines to replace an existing file;
        // cancelling the chooser leaves confirm true and ends the loop.
        while (!confirm) {
            confirm = true;

            returnVal = PathChooser.showSaveDialog(this);

            if (returnVal == PathChooser.APPROVE_OPTION) {
                // The check uses the name as typed, before an extension is appended below, so
                // typing photo checks for a file named photo rather than photo.jpg.
                if (PathChooser.getSelectedFile().exists()) {
                    int selection = JOptionPane.showConfirmDialog(this, "File exists. Do you want to replace it?", "Warning", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);

                    if (selection != JOptionPane.OK_OPTION) {
                        confirm = false;
                    }
                }
            }
        }
        if (returnVal == PathChooser.APPROVE_OPTION) {
            String FileName = PathChooser.getSelectedFile().getAbsolutePath();
            String FormatTypeName = PathChooser.getFileFilter().getDescription();
            // FormatType stays 0, JPEG, if the description matches none of the five strings.
            int FormatType = 0;
            if (FormatTypeName == "JPEG (*.jpg, *.jpeg)") {
                FormatType = 0;
            }
            if (FormatTypeName == "BMP (*.bmp)") {
                FormatType = 1;
            }
            if (FormatTypeName == "PNG (*.png)") {
                FormatType = 2;
            }
            if (FormatTypeName == "GIF (*.gif)") {
                FormatType = 3;
            }
            if (FormatTypeName == "ELIF (*.elif)") {
                FormatType = 4;
            }
            // The lowercase copy is used only for the suffix tests, so PHOTO.JPG keeps its name
            // and case, while scan saved under the PNG filter becomes scan.png.
            String FileNameLowerCase = FileName.toLowerCase();
            switch (FormatType) {
                case 0:
                    if ((!FileNameLowerCase.endsWith(".jpg"))
                            && (!FileNameLowerCase.endsWith(".jpeg"))) {
                        FileName += ".jpg";
                    }
                    break;
                case 1:
                    if (!FileNameLowerCase.endsWith(".bmp")) {
                        FileName += ".bmp";
                    }
                    break;
                case 2:
                    if (!FileNameLowerCase.endsWith(".png")) {
                        FileName += ".png";
                    }
                    break;
                case 3:
                    if (!FileNameLowerCase.endsWith(".gif")) {
                        FileName += ".gif";
                    }
                    break;
                case 4:
                    if (!FileNameLowerCase.endsWith(".elif")) {
                        FileName += ".elif";
                    }
                    break;
            }
            // For JPEG this value is replaced by the slider value once the options dialog returns
            // true; other formats ignore the quality.
            int jpgQuality = saveJpegQuality;
            if (FormatType == 0) {
                // The options dialog is modal, so ShowDialog waits for it. Its slider is read only
                // on confirmation, and the dialog is disposed either way.
                JPG_Options_Dialog Jpg_Options_Dialog = new JPG_Options_Dialog(null, "JPEG Options", true);
                OK = Jpg_Options_Dialog.ShowDialog();
                if (OK) {
                    jpgQuality = Jpg_Options_Dialog.jSlider_Quality.getValue();
                }
                Jpg_Options_Dialog.dispose();
            }
            if (OK) {
                OK = SaveImage(FormatType, jpgQuality, FileName, SaveLayers);
                if (!OK) {
                    // A confirm dialog with only the default option acts as a plain error message
                    // here.
                    JOptionPane.showConfirmDialog(this, "Can't save file " + FileName, "Error", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
                }
            }
        }
        return OK;

    }

    /**
     * Returns image string encoded by base64(.jpg, .bmp, .png, .gif, .elif).
     *
     * @param FileName full file name in format .jpg, .bmp, .png, .gif, .elif
     * @param SaveLayers List of all Layers in program
     * @param thisJpegQuality This value will be used for save jpeg quality.
     */
    public String getBase64(String FileName, Layers_Repository SaveLayers, int thisJpegQuality) {
        // Also changes the default quality that later ShowDialog calls start from.
        saveJpegQuality = thisJpegQuality;
        String result = "";
        // Lowercasing lets .JPG or .Png be recognised. Any other ending gives -1, and the method
        // returns an empty string without painting.
        FileName = FileName.toLowerCase();
        int FileType;
        if (FileName.endsWith(".jpg")) {
            FileType = 0;
        } else if (FileName.endsWith(".jpeg")) {
            FileType = 0;
        } else if (FileName.endsWith(".bmp")) {
            FileType = 1;
        } else if (FileName.endsWith(".png")) {
            FileType = 2;
        } else if (FileName.endsWith(".gif")) {
            FileType = 3;
        } else if (FileName.endsWith(".elif")) {
            FileType = 4;
        } else {
            FileType = -1;
        }
        if (FileType != -1) {
            int SaveImageWidth = SaveLayers.GetImageWidth();
            int SaveImageHeight = SaveLayers.GetImageHeight();
            // A new TYPE_INT_ARGB image starts with every pixel fully transparent, so the GIF
            // case, which gets no fill below, keeps a transparent background.
            BufferedImage srcImage = new BufferedImage(SaveImageWidth, SaveImageHeight, BufferedImage.TYPE_INT_ARGB);
            Graphics graphics = srcImage.createGraphics();
            Graphics2D G_2 = srcImage.createGraphics();
            // JPEG, BMP and ELIF get an opaque white background, while PNG is filled with a fully
            // transparent colour.
            if ((FileType != 3) && (FileType != 2)) {
                graphics.setColor(new Color(255, 255, 255));
                graphics.fillRect(0, 0, SaveImageWidth, SaveImageHeight);
            } else if (FileType == 2) {
                G_2.setColor(new Color(0, 0, 0, 0));
                G_2.fillRect(0, 0, SaveImageWidth, SaveImageHeight);
            }
            // A painting error gives an empty string, as SaveImage returns false in the same case.
            try {
                if (FileType == 2) {
                    SaveLayers.PaintAll(G_2, null, 1, false, false);
                } else {
                    SaveLayers.PaintAll(graphics, null, 1, false, false);
                }
            } catch (Exception e) {
                return result;
            }
            BufferedImage bi;
            if (FileType == 3) {
                // The palette of the reduced image is copied into 256-entry arrays. Entry 255 is
                // set to white and passed as the transparent index of the new IndexColorModel, so
                // pixels written with index 255 are transparent in the GIF.
                BufferedImage indexImage = IndexImage.getIndexedImage(srcImage, 255);
                IndexColorModel icm = (IndexColorModel) indexImage.getColorModel();
                byte[] reds = new byte[256];
                byte[] greens = new byte[256];
                byte[] blues = new byte[256];
                for (int i = 0; i <= icm.getMapSize(); i++) {
                    reds[i] = (byte) icm.getRed(i);
                    greens[i] = (byte) icm.getGreen(i);
                    blues[i] = (byte) icm.getBlue(i);
                }
                reds[255] = (byte) 255;
                greens[255] = (byte) 255;
                blues[255] = (byte) 255;
                IndexColorModel ticm = new IndexColorModel(8, 256, reds, greens, blues, 255);
                bi = new BufferedImage(SaveImageWidth, SaveImageHeight, BufferedImage.TYPE_BYTE_INDEXED, ticm);
                Graphics2D G2 = bi.createGraphics();
                // Drawing the reduced image onto bi maps its colours onto the palette ticm.
                G2.drawImage(indexImage, 0, 0, null);
                WritableRaster indexImageRaster = bi.getRaster(), srcImageRaster = srcImage.getRaster();
                int[] srcData = new int[4];
                int[] dstData = new int[1];
                dstData[0] = 255;
                // mostly transparent pixels get the transparent palette index
                for (int i = 0; i <= SaveImageHeight - 1; i++) {
                    for (int j = 0; j <= SaveImageWidth - 1; j++) {
                        srcData = srcImageRaster.getPixel(j, i, srcData);
                        // For example, a source pixel with alpha 150 becomes index 255 and a pixel
                        // with alpha 220 keeps its colour. SaveImage switches only alpha 0 pixels,
                        // so the same layers can give more transparent pixels here than in the
                        // written file.
                        if (srcData[3] < 200) {
                            indexImageRaster.setPixel(j, i, dstData);
                        }
                    }
                }
            } else {
                bi = srcImage;
            }
            ByteArrayOutputStream ByteStream = new ByteArrayOutputStream();
            // stays one byte long if encoding fails
            byte[] buf = new byte[1];
            // JPEG and BMP encoding errors are swallowed silently, while PNG, GIF and ELIF errors
            // are printed. In every case buf keeps its one-byte length and the result is an empty
            // string.
            switch (FileType) {
                case 0:
                    try {
                        JPGOptions options = new JPGOptions();
                        options.setQuality(saveJpegQuality);
                        JimiWriter writer = Jimi.createJimiWriter(".jpg");
                        writer.setSource(bi);
                        writer.setOptions(options);
                        writer.putImage(ByteStream);
                        buf = ByteStream.toByteArray();
                    } catch (JimiException je) {
                    }
                    break;
                case 1:
                    try {
                        JimiWriter writer = Jimi.createJimiWriter(".bmp");
                        writer.setSource(bi);
                        writer.putImage(ByteStream);
                        buf = ByteStream.toByteArray();
                    } catch (JimiException je) {
                    }
                    break;
                case 2:
                    try {
                        PNGEncoder png1 = new PNGEncoder();
                        png1.setAlpha(true);
                        png1.encodeImage(Jimi.createRasterImage(bi.getSource()), ByteStream);
                        buf = ByteStream.toByteArray();
                    } catch (JimiException je) {
                        je.printStackTrace();
                    }
                    break;
                case 3:
                    try {
                        GIFEncoder GifEncoder = new GIFEncoder(bi);
                        GifEncoder.write(ByteStream);
                        buf = ByteStream.toByteArray();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    break;
                case 4:
                    try {
                        // ELIF serializes the repository object itself, not the painted image, so
                        // the background and painting above do not affect these bytes. A failure
                        // such as NotSerializableException is printed and caught.
                        ObjectOutputStream out = new ObjectOutputStream(ByteStream);
                        out.writeObject(SaveLayers);
                        out.close();
                        buf = ByteStream.toByteArray();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    break;
            }
            // Any buf longer or shorter than one byte comes from an encoder and is converted to
            // Base64 text.
            if (buf.length != 1) {
                result = new String(new Base64Encoder(buf).processString().toByteArray());
            } else {
                result = "";
            }
        }
        return result;
    }

 /**
 * This method saves an image in the following formats: bmp, png, gif, jpg, elif.
 * 
 * @param FormatType Save type: 0 jpg, 1 bmp, 2 png, 3 gif, 4 elif.
 * @param jpgQuality Quality used for jpg.
 * @param FileName Name of a file.
 * @param SaveLayers List of all Layers in program
 * @return False if painting or writing the image failed.
 */

 
 boolean SaveImage(int FormatType, int jpgQuality, String FileName, Layers_Repository SaveLayers){
     // Reads the repository's size fields directly and stores them in the instance fields, whereas
     // getBase64 uses the getters and local variables.
     SaveImageWidth = SaveLayers.ImageWidth;

    SaveImageHeight = SaveLayers.ImageHeight;
    BufferedImage srcImage = new BufferedImage(SaveImageWidth, SaveImageHeight, BufferedImage.TYPE_INT_ARGB);
    Graphics graphics = srcImage.createGraphics();
    Graphics2D G_2 = srcImage.createGraphics();
    // The same background rule as getBase64: white for JPEG, BMP and ELIF, cleared for PNG,
    // untouched and therefore transparent for GIF.
    if ((FormatType != 3) && (FormatType != 2)) {
        graphics.setColor(new Color(255, 255, 255)); //fill background with white color
        graphics.fillRect(0, 0, SaveImageWidth, SaveImageHeight);        
    } else if (FormatType == 2) //png
    {
        G_2.setColor(new Color(0, 0, 0, 0));
        G_2.fillRect(0, 0, SaveImageWidth, SaveImageHeight);
    }
    try {
        if (FormatType == 2) {
            SaveLayers.PaintAll(G_2, null, 1, false, false);
        } else {
            //Paint all layers from Layers_Repository into Graphics using PaintAll method
            SaveLayers.PaintAll(graphics, null, 1, false, false);
        }
    } catch (Exception ee) {
        // A painting failure returns before any file is opened, so an existing file at FileName is
        // left as it was.
        return false;
    }
    BufferedImage bi;
    if (FormatType == 3) {
        // Builds the same 256-entry palette as getBase64, with index 255 set to white and marked
        // transparent.
        BufferedImage indexImage = IndexImage.getIndexedImage(srcImage, 255);
        IndexColorModel icm = (IndexColorModel) indexImage.getColorModel();
        byte[] reds = new byte[256];
        byte[] greens = new byte[256];
        byte[] blues = new byte[256];
        for (int i=0; i<=icm.getMapSize(); i++){
            reds[i] = (byte)icm.getRed(i);
            greens[i] = (byte)icm.getGreen(i);
            blues[i] = (byte)icm.getBlue(i);
        }
        reds[255] = (byte)255;
        greens[255] = (byte)255;
        blues[255] = (byte)255;
        IndexColorModel ticm = new IndexColorModel(8, 256, reds, greens, blues, 255);
        bi = new BufferedImage(SaveImageWidth, SaveImageHeight, BufferedImage.TYPE_BYTE_INDEXED, ticm);
        Graphics2D G2 = bi.createGraphics();
        G2.drawImage(indexImage, 0, 0, null);
        WritableRaster indexImageRaster = bi.getRaster(), srcImageRaster = srcImage.getRaster();
        int[] srcData = new int[4];
        int[] dstData = new int[1];
        dstData[0] = 255;
        for(int i=0; i<=SaveImageHeight-1; i++){
            for(int j=0; j<=SaveImageWidth-1; j++){
                srcData = srcImageRaster.getPixel(j, i, srcData);
                // Only pixels with alpha exactly 0 get the transparent index; a pixel with alpha 1
                // keeps its nearest palette colour.
                if (srcData[3]== 0){
                    indexImageRaster.setPixel(j, i, dstData);
                } 
            }
        }        
    }
    else
        bi = srcImage;
        // A FormatType outside 0 to 4 matches no case, so nothing is written and the method still
        // returns true.
        switch (FormatType) {
            case 0://jpg
                try {
                    JPGOptions options = new JPGOptions();
                    options.setQuality(jpgQuality);
                    JimiWriter writer = Jimi.createJimiWriter(".jpg");
                    writer.setSource(bi);
                    writer.setOptions(options);
                    // Jimi opens and writes the file by name; only a JimiException is caught here
                    // and reported as false.
                    writer.putImage(FileName);
                } catch (JimiException je) {
                    return false;
                }
                break;
            case 1://bmp
                try {                    
                    JimiWriter writer = Jimi.createJimiWriter(".bmp");
                    writer.setSource(bi);
                    writer.putImage(FileName);
                } catch (JimiException je) {
                    return false;
                }
                break;
            case 2://png
                try {
                    // A JimiException or an IOException from writing the file returns false; the
                    // file is closed either way.
                    try (FileOutputStream pngFile = new FileOutputStream(FileName)) {
                        PNGEncoder png1 = new PNGEncoder();
                        png1.setAlpha(true);
                        png1.encodeImage(Jimi.createRasterImage(bi.getSource()), pngFile);
                    } catch (IOException e) {
                        return false;
                    }
                } catch (JimiException je) {
                    return false;
                }
                break;
            case 3://gif
                // The file is opened before encoding and closed by try-with-resources. Any
                // exception, including one from opening it, is printed and returns false.
                try (FileOutputStream out = new FileOutputStream(FileName)) {
                    GIFEncoder GifEncoder = new GIFEncoder(bi);
                    GifEncoder.write(out);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    return false;
                }
                break;
            case 4://elif
                // Writes the serialized Layers_Repository instead of an image. Closing the
                // ObjectOutputStream also closes outFile before try-with-resources closes it
                // again.
                try (FileOutputStream outFile = new FileOutputStream(FileName)) {
                    ObjectOutputStream out = new ObjectOutputStream(outFile);
                    out.writeObject(SaveLayers);
                    out.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                    return false;
                }
                break;
        }
        return true;
    }
}
