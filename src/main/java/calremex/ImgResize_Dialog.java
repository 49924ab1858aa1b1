/*
 * A dialog that asks for a new image size in pixels or percent, can keep width and height in
 * proportion, and reports whether the user confirmed. ShowDialog seeds both fields with the
 * current size and shows the dialog; when the dialog is modal, show() blocks until a button hides
 * it, so the returned OK flag reflects the user's choice. Edits to either field reach
 * UpdateProportions through document listeners, which rewrite the other field, and the shared run
 * flag stops those writes from recalculating again. The unit combo converts both fields between
 * pixels and percent against the original size.
 */
package calremex;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ImgResize_Dialog extends JDialog {

/**
 * Both fields report every document change to UpdateProportions, including changes the dialog's
 * own code writes.
 */
JNumberTextField jTextField_Width = new JNumberTextField();
JNumberTextField jTextField_Height = new JNumberTextField();
/**
 * The Old values are the size passed to ShowDialog and are the base for every ratio and
 * percentage; the New values are the last computed results.
 */
int OldImageWidth,OldImageHeight;
int NewImageWidth,NewImageHeight;
/**
 * Combo index before the latest selection: 0 for pixels, 1 for percent.
 */
int PreviousUnit = 0;
/**
 * Only the OK button sets this true, and each ShowDialog call resets it to false.
 */
boolean OK;
/**
 * ShowDialog copies these two flags into the radio buttons each time it opens.
 */
boolean imageRadioStatus = true;
boolean layerRadioStatus = false;

JPanel contentPane = new JPanel();
/**
 * The handlers switch on index 0 for pixels and index 1 for percentage, so the order of these
 * entries matters.
 */
JComboBox jComboBox_Type = new JComboBox(new String[]{"pixels","Percentage"});
JLabel jLabel2 = new JLabel();
JLabel jLabel3 = new JLabel();
JButton jButton_OK = new JButton();
JCheckBox jCheckBox_ConstrainProportions = new JCheckBox();
BorderLayout borderLayout1 = new BorderLayout();
JComboBox jComboBox_InterpolationType = new JComboBox(new String[]{"bilinear","nearest neighbor"});
JLabel jLabel4 = new JLabel();
JButton jButton_Cancel = new JButton();

/**
 * Construction errors from jbInit are printed, and the dialog is still created.
 */
public ImgResize_Dialog(Frame frame, String title, boolean modal) {
  super(frame, title, modal);
  try { 
    jbInit();
    pack(); 
  }
  catch(Exception ex) { 
    ex.printStackTrace(); 
  }
  
}

/**
 * No owner, an empty title and not modal, so show() returns at once and ShowDialog returns before
 * any button is pressed.
 */
public ImgResize_Dialog() {
       this(null, "", false);
}

void jbInit() throws Exception {
  // A null layout places each component by its setBounds rectangle inside a fixed 300x300 panel.
  contentPane.setLayout(null);
  contentPane.setMinimumSize(new Dimension(300, 300));
  contentPane.setPreferredSize(new Dimension(300, 300));
  contentPane.setSize(new Dimension(300, 300));
  jTextField_Width.setBounds(new Rectangle(98, 61, 73, 21));
  jTextField_Height.setBounds(new Rectangle(97, 97, 73, 21));
  // Each field gets its own listener instance, but both call the same UpdateProportions.
  jTextField_Height.getDocument().addDocumentListener(new SizeFieldListener());
  jTextField_Width.getDocument().addDocumentListener(new SizeFieldListener());
  jTextField_Width.setCharNumber(6);
  jTextField_Height.setCharNumber(6);
  jLabel2.setToolTipText("");
  jLabel2.setText("Width:");
  jLabel2.setBounds(new Rectangle(14, 64, 70, 17));
  jLabel3.setText("Height:");
  jLabel3.setBounds(new Rectangle(13, 100, 75, 17));
  jButton_OK.setBounds(new Rectangle(64, 229, 86, 27));
  jButton_OK.setText("OK");
  jButton_OK.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButton_OK_actionPerformed(e);
      }
    });
  jCheckBox_ConstrainProportions.setText("Constrain Proportions");
  jCheckBox_ConstrainProportions.setSelected(true);
  jCheckBox_ConstrainProportions.setBounds(new Rectangle(14, 130, 219, 25));
  jCheckBox_ConstrainProportions.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jCheckBox_ConstrainProportions_actionPerformed(e);
      }
    });
  getContentPane().setLayout(borderLayout1);
  jComboBox_InterpolationType.setDoubleBuffered(true);
  jComboBox_InterpolationType.setBounds(new Rectangle(125,169, 125, 21));
  jLabel4.setBounds(new Rectangle(14, 169, 120, 17));
  jLabel4.setText("Interpolation Type:");
  jLabel4.setToolTipText("");
  jButton_Cancel.setText("Cancel");
  jButton_Cancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButton_Cancel_actionPerformed(e);
      }
    });
  jButton_Cancel.setBounds(new Rectangle(161, 229, 86, 27));
  jComboBox_Type.setBounds(new Rectangle(98, 27, 125, 21));
  jComboBox_Type.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jComboBox_Type_actionPerformed(e);
      }
    });
  jLabel5.setBounds(new Rectangle(15, 28, 48, 17));
  jLabel5.setText("Units:");
  jLabel5.setToolTipText("");
  jRadioButton_SelectedLayer.setBounds(new Rectangle(124, 198, 103, 25));
  jRadioButton_SelectedLayer.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jRadioButton_SelectedLayer_actionPerformed(e);
      }
    });
  // ShowDialog overwrites this from layerRadioStatus, which starts false, so "Entire Image"
  // appears selected when the dialog opens.
  jRadioButton_SelectedLayer.setSelected(true);
  jRadioButton_SelectedLayer.setText("Selected layer");
  jRadioButton_AllLayers.setBounds(new Rectangle(12, 197, 103, 25));
  jRadioButton_AllLayers.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jRadioButton_AllLayers_actionPerformed(e);
      }
    });
  jRadioButton_AllLayers.setToolTipText("");
  jRadioButton_AllLayers.setText("Entire Image");
  contentPane.add(jTextField_Width, null);
  contentPane.add(jTextField_Height, null);
  contentPane.add(jComboBox_Type, null);
  contentPane.add(jLabel5, null);
  contentPane.add(jComboBox_InterpolationType, null);
  contentPane.add(jCheckBox_ConstrainProportions, null);
  contentPane.add(jLabel4, null);
  contentPane.add(jLabel3, null);
  contentPane.add(jLabel2, null);
  contentPane.add(jButton_Cancel, null);
  contentPane.add(jButton_OK, null);
  contentPane.add(jRadioButton_AllLayers, null);
  contentPane.add(jRadioButton_SelectedLayer, null);
  getContentPane().add(contentPane, BorderLayout.CENTER);

// Sets the system look and feel for the whole UIManager, then refreshes the panel so the
// components that already exist pick it up. Only an unsupported look and feel is caught here;
// other exceptions reach the constructor's catch.
try{
       UIManager.setLookAndFeel( UIManager.getSystemLookAndFeelClassName() );
       }
       catch( UnsupportedLookAndFeelException exc ) { System.err.println( "Unsupported Look And Feel" ); }
       SwingUtilities.updateComponentTreeUI( contentPane );
  }
  
  public boolean ShowDialog(int ImageWidth,int ImageHeight) {
       Toolkit kit = Toolkit.getDefaultToolkit();
       Dimension screenSize = kit.getScreenSize();
       int screenWidth = screenSize.width;
       int screenHeight = screenSize.height;
       // Centers the dialog using its packed size.
       setLocation((screenWidth-getWidth())/2, (screenHeight-getHeight())/2);
       // PreviousUnit is reset before selecting pixels, so the combo handler sees no unit
       // change and converts nothing.
       PreviousUnit = 0;
       jComboBox_Type.setSelectedIndex(0);
       OldImageWidth = ImageWidth;
       OldImageHeight = ImageHeight;
       NewImageWidth = ImageWidth;
       NewImageHeight = ImageHeight;
       OK = false;
       jTextField_Width.setIntValue(ImageWidth);
       jTextField_Height.setIntValue(ImageHeight);
       jRadioButton_AllLayers.setSelected(imageRadioStatus);
       jRadioButton_SelectedLayer.setSelected(layerRadioStatus);
       show();
       return OK;
   }

      /**
       * Set while code writes to the size fields, so the listener calls those writes cause return
       * without recomputing.
       */
      boolean run = false;
      JLabel jLabel5 = new JLabel();
      JRadioButton jRadioButton_SelectedLayer = new JRadioButton();
      JRadioButton jRadioButton_AllLayers = new JRadioButton();

   /**
    * In pixel mode, the focused field drives the other through the original aspect ratio. For
    * example, with an original of 800x600, typing width 400 gives height (int)(600*0.5) = 300, and
    * width 801 gives (int)600.75 = 600, truncated. In pixel mode nothing happens if neither field
    * has focus. In percent mode, the focused width is copied to height; otherwise height is copied
    * to width, because equal percentages keep the proportions.
    */
   private void UpdateProportions() {
      if ((!run) && (jCheckBox_ConstrainProportions.isSelected()))  {
         run = true;
         switch (jComboBox_Type.getSelectedIndex()) {
             case 0: if (jTextField_Width.isFocusOwner()) {
                         NewImageWidth = jTextField_Width.getIntValue();
                          NewImageHeight = (int)(OldImageHeight * ((double)NewImageWidth/OldImageWidth));
                         jTextField_Height.setIntValue(NewImageHeight);
                     }
                     
                     if (jTextField_Height.isFocusOwner()) {
                         NewImageHeight = jTextField_Height.getIntValue();
                         NewImageWidth = (int)(OldImageWidth*((double)NewImageHeight/OldImageHeight));
                         jTextField_Width.setIntValue(NewImageWidth);
                     }
                     break;
             case 1: if (jTextField_Width.isFocusOwner()) {
                         jTextField_Height.setIntValue(jTextField_Width.getIntValue());
                     }
                     else jTextField_Width.setIntValue(jTextField_Height.getIntValue());
         }
         run  = false;
      }
   }

   /**
    * All three document events run the same recalculation. Any exception is discarded, so the edit
    * itself goes ahead.
    */
   private class SizeFieldListener implements DocumentListener {
   public void insertUpdate(DocumentEvent e) {
   try
      {
          UpdateProportions();
      }
      catch(Exception e1)
      {
      }
   }

   public void removeUpdate(DocumentEvent e) {
     try
      {
          UpdateProportions();
      }
      catch(Exception e1)
      {
      }
   }

   public void changedUpdate(DocumentEvent e) {
   try
      {
          UpdateProportions();
      }
      catch(Exception e1)
      {
      }

   }

  }
  
  void jButton_OK_actionPerformed(ActionEvent e) {
     OK = true;
     // Hiding the dialog releases a modal show() in ShowDialog.
     this.setVisible(false);
  }

  void jButton_Cancel_actionPerformed(ActionEvent e) {
     this.setVisible(false);
  }

  /**
   * The two radio buttons are kept mutually exclusive by hand: deselecting one turns the other on,
   * so exactly one stays selected.
   */
  void jRadioButton_SelectedLayer_actionPerformed(ActionEvent e) {
    if (jRadioButton_SelectedLayer.isSelected()) {
      jRadioButton_AllLayers.setSelected(false);
    }
    else jRadioButton_AllLayers.setSelected(true);
  }

  void jRadioButton_AllLayers_actionPerformed(ActionEvent e) {
    if (jRadioButton_AllLayers.isSelected()) {
      jRadioButton_SelectedLayer.setSelected(false);
    }
    else jRadioButton_SelectedLayer.setSelected(true);
  }

  /**
   * PreviousUnit is the unit selected before, so selecting the same unit again does not convert
   * twice. Conversions use the original size. For example, at width 800, 400 pixels becomes 50
   * percent, and 50 percent becomes 400 pixels. The run flag stops the field updates from
   * triggering proportional recalculation.
   */
  void jComboBox_Type_actionPerformed(ActionEvent e) {
  if ((jComboBox_Type.getSelectedIndex()==0) && (PreviousUnit==1)) {
                        run = true;
                          // Percent to pixels, for example (int)(800*50/100.0) = 400. Height is
                          // written before width, and run stays true during both writes.
                          NewImageWidth = (int)(OldImageWidth*(jTextField_Width.getIntValue())/100.0);
                         NewImageHeight = (int)(OldImageHeight*(jTextField_Height.getIntValue())/100.0);
                         jTextField_Height.setIntValue(NewImageHeight);
                         jTextField_Width.setIntValue(NewImageWidth);
	                 run  = false;
                    
                     
  }
    if ((jComboBox_Type.getSelectedIndex()==1) && (PreviousUnit==0)) {
                        run = true;
                         // Pixels to percent truncates, so 401 of 800 becomes (int)50.125 = 50,
                         // and converting back gives 400 rather than 401.
                         NewImageWidth = (int)(((jTextField_Width.getIntValue()))/(double)OldImageWidth*100);
                         NewImageHeight = (int)(((jTextField_Height.getIntValue()))/(double)OldImageHeight*100);
                         jTextField_Height.setIntValue(NewImageHeight);
                         jTextField_Width.setIntValue(NewImageWidth);
	                 run  = false;

    }
    // Recorded after any conversion, so selecting the same unit again converts nothing.
    PreviousUnit = jComboBox_Type.getSelectedIndex();
  }

  /**
   * Turning the constraint on re-derives height from width at once. In pixels, an original of
   * 800x600 with width 1000 becomes height 750; in percent, the width percentage is copied to
   * height. Turning it off leaves both fields as they are.
   */
  void jCheckBox_ConstrainProportions_actionPerformed(ActionEvent e) {
    if (jCheckBox_ConstrainProportions.isSelected()) {
         run = true;
         switch(jComboBox_Type.getSelectedIndex()) {
                           case 0: NewImageWidth = jTextField_Width.getIntValue();
                                   NewImageHeight = (int)(OldImageHeight*((double)NewImageWidth/OldImageWidth));                     
                                   jTextField_Height.setIntValue(NewImageHeight);
                                   break;
                           case 1: jTextField_Height.setIntValue(jTextField_Width.getIntValue());
         }
         run = false;
    }
  }
  
  }
