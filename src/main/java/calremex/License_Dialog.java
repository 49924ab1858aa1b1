/*
 * Shows an about box that can be modal, with fixed name, version and rights text above four
 * license fields, all placed by absolute bounds on one panel. jbInit builds the labels and fills
 * them from the lic fields once. ShowDialog centers the window on the screen, copies the lic
 * fields into the labels again so later changes appear, and shows it. The OK button sets OK to
 * true and hides the dialog.
 */
package calremex;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class License_Dialog extends JDialog
{
 int PreviewPosition=0;
 
 boolean OK;
 
 JPanel contentPane=new JPanel();
 
 /**
  * These strings are read only when labels are filled, in jbInit and again in ShowDialog, so
  * setting them before ShowDialog is what changes the shown text.
  */
 String licOrg="N/A";
 String licType="N/A";
 String licDomain="N/A";
 String licSiteName="N/A";
 
 int testNum=14;

  public JLabel jLabel3 = new JLabel();
  public JLabel jLabel2 = new JLabel();
  JButton jButton_OK = new JButton();
  BorderLayout borderLayout1 = new BorderLayout();
 
 
 /**
  * If jbInit throws, the exception is printed and pack is skipped, leaving the dialog partly built
  * and unsized.
  */
 public License_Dialog(Frame frame,String title,boolean modal)
 {

  super(frame,title,modal);

  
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

 public License_Dialog() {
	 this(null, "", false);
	 }

 
 void jbInit() throws Exception
 {
	// These private labels are declared lower in the class with null initializers; field
	// initializers run before the constructor body calls jbInit, so the assignments made here
	// survive.
	jLabel_LSite = new JLabel();
	
	jLabel_LDomain = new JLabel();
	jLabel_LType = new JLabel();
	
	jLabel_LSite.setBounds(new Rectangle(13, 214, 280, 17));
	jLabel_LSite.setText(licSiteName);

	jLabel_LDomain.setBounds(new Rectangle(13, 194, 280, 17));
	jLabel_LDomain.setText(licDomain);

	jLabel_LType.setBounds(new Rectangle(13, 174, 280, 17));
	jLabel_LType.setText(licType);

	jLabel_rights = new JLabel();
	jLabel_rights.setBounds(new Rectangle(91, 82, 112, 17));
	jLabel_rights.setText("All rights reserved");
	jLabel_rights.setToolTipText("");
	jLabel_copyright = new JLabel();
	jLabel_copyright.setBounds(new Rectangle(45, 61, 202, 16));
	jLabel_copyright.setText("\u00a9 Copyright Acme Graphics 2012");
	jLabel_copyright.setToolTipText("");
	jLabel_versionNumber = new JLabel();
	jLabel_versionNumber.setBounds(new Rectangle(162, 32, 47, 16));
	jLabel_versionNumber.setText("1.62");
	jLabel_versionNumber.setToolTipText("");
	jLabel_version = new JLabel();
	jLabel_version.setBounds(new Rectangle(107, 32, 59, 16));
	jLabel_version.setText("Version:");
	jLabel_version.setToolTipText("");
	jLabel21 = new JLabel();
	jLabel21.setBounds(new Rectangle(100, 7, 100, 23));
	jLabel21.setText("Calremex");
	Font curFont=jLabel21.getFont();
	jLabel21.setFont(new Font(curFont.getFontName(),curFont.getStyle(),18));
	jLabel21.setToolTipText("");
	
   
   
   // With a null layout each child is placed only by its setBounds rectangle, so a label added
   // without bounds stays at zero size and is not seen.
   contentPane.setLayout(null);
   contentPane.setMinimumSize(new Dimension(300, 300));
   contentPane.setPreferredSize(new Dimension(300, 300));
   contentPane.setSize(new Dimension(300, 313));
   
   contentPane.add(jLabel2, null);
   contentPane.add(jLabel3, null);
   contentPane.add(jButton_OK, null);
   contentPane.add(jLabel21, null);
   contentPane.add(jLabel_version, null);
   contentPane.add(jLabel_versionNumber, null);
   contentPane.add(jLabel_copyright, null);
   contentPane.add(jLabel_rights, null);
   contentPane.add(jLabel_LType, null);
   contentPane.add(jLabel_LDomain, null);
   contentPane.add(jLabel_LSite, null);
   
   jLabel2.setToolTipText("");
   Font curFont1=jLabel2.getFont();
   jLabel2.setFont(new Font(curFont1.getFontName(),curFont1.getStyle(),14));
   jLabel2.setBounds(new Rectangle(13, 131, 223, 17));
   jLabel2.setText("This product is licensed to:");
   jLabel3.setText(licOrg);
   jLabel3.setBounds(new Rectangle(13, 154, 280, 17));
   
   jButton_OK.setText("OK");
   jButton_OK.setBounds(new Rectangle(106, 270, 86, 27));
   jButton_OK.addActionListener(new ActionListener()
   {
    public void actionPerformed(ActionEvent e)
    {
     jButton_OK_actionPerformed(e);
    }
   });
   // The panel fills the center of a BorderLayout, so pack sizes the dialog from the panel's
   // preferred size of 300 by 300.
   getContentPane().setLayout(borderLayout1);
   getContentPane().add(contentPane, BorderLayout.CENTER);
   
   
   //Setting System LookAndFeel
   try
   {
    // Sets the look and feel for the whole application, not only this dialog. Only
    // UnsupportedLookAndFeelException is caught; other failures leave jbInit and reach the
    // constructor's handler.
    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

   }
   catch(UnsupportedLookAndFeelException exc)
   {
    System.err.println("Unsupported Look And Feel");
   }
   SwingUtilities.updateComponentTreeUI(contentPane);
  
  }

 //show dialog
 public void ShowDialog()
 {
  //Get Dimensions
  Toolkit kit=Toolkit.getDefaultToolkit();
  Dimension screenSize=kit.getScreenSize();
  int screenWidth=screenSize.width;
  int screenHeight=screenSize.height;

  //Set Related Location
  setLocation((screenWidth-getWidth())/2,(screenHeight-getHeight())/2);
  
  PreviewPosition=0;
 
   jLabel3.setText(licOrg);
   jLabel_LType.setText(licType);
   jLabel_LSite.setText(licSiteName);
   jLabel_LDomain.setText(licDomain);
   
  SwingUtilities.updateComponentTreeUI(contentPane);
 
  show();
 }

 
 
 
  boolean run=false;
  private JLabel jLabel21 = null;
  private JLabel jLabel_version = null;
  private JLabel jLabel_versionNumber = null;
  private JLabel jLabel_copyright = null;
  private JLabel jLabel_rights = null;
  private JLabel jLabel_LType = null;
  private JLabel jLabel_LDomain = null;
  private JLabel jLabel_LSite = null;
  /**
   * OK is set before hiding so a caller released from a modal show() already sees it true; closing
   * by the window frame leaves OK unchanged.
   */
  void jButton_OK_actionPerformed(ActionEvent e)
  {
   OK=true;
   setVisible(false);
  }

 
}
