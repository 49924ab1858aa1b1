/*
 * A dialog with a path field, start x and y fields, and Load and Cancel buttons. The constructor
 * builds the controls in jbInit and then packs the window. Load copies the path into ImagePath
 * before hiding the dialog, while Cancel only hides it. A caller that blocks in a modal show() can
 * then read ImagePath and the start fields afterwards, and take an empty path to mean no choice.
 */
package calremex;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/**
 * Asks for an image file path. The start x and y fields default to 50, and nothing in this class
 * parses them.
 */
public class InputImgPath_Dialog extends JDialog
{

  /**
   * Holds every control in a flow layout, so they wrap into rows when the width runs out. The
   * dialog's own content pane holds only this panel.
   */
  JPanel contentPane = new JPanel();
  JButton jButton_Load = new JButton();
  JButton jButton_Cancel = new JButton();
  JLabel jLabel1 = new JLabel();
  /**
   * Starts with a sample path the user is expected to overwrite.
   */
  JTextField jTextField_ImagePath = new JTextField();
  /**
   * Empty until a button is pressed.
   */
  String ImagePath = new String();
  FlowLayout flowLayout1 = new FlowLayout();
  FlowLayout flowLayout2 = new FlowLayout();
  /**
   * Both start fields are read as raw text by the caller after the dialog closes. They are kept as
   * package fields for that reason.
   */
  JTextField jTextField_start_y = new JTextField();
  JLabel jLabel3 = new JLabel();
  JTextField jTextField_start_x = new JTextField();
  JLabel jLabel2 = new JLabel();

  /**
   * A failure in jbInit is only printed, so the dialog still comes back, possibly with some
   * controls missing.
   */
  public InputImgPath_Dialog(Frame frame, String title, boolean modal)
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

  /**
   * A non-modal dialog with no owner and an empty title.
   */
  public InputImgPath_Dialog()
  {
    this(null, "", false);
  }
  void jbInit() throws Exception
  {
    contentPane.setLayout(flowLayout2);
    // The dialog's content pane and the inner panel each get their own FlowLayout instance.
    this.getContentPane().setLayout(flowLayout1);
    jTextField_start_y.setMinimumSize(new Dimension(28, 28));
    jTextField_start_y.setPreferredSize(new Dimension(28, 21));
    jTextField_start_y.setToolTipText("");
    jTextField_start_y.setText("50");
    jLabel3.setText("start y:");
    jLabel3.setToolTipText("");
    jTextField_start_x.setMinimumSize(new Dimension(26, 21));
    jTextField_start_x.setPreferredSize(new Dimension(28, 21));
    jTextField_start_x.setText("50");
    jLabel2.setToolTipText("");
    jLabel2.setText("start x:");
    contentPane.setMinimumSize(new Dimension(489, 58));
    this.getContentPane().add(contentPane, null);
    // pack() in the constructor runs after jbInit and replaces this size.
    this.setSize(new Dimension(594, 150));
    jButton_Load.setMaximumSize(new Dimension(83, 27));
    jButton_Load.setMinimumSize(new Dimension(83, 27));
    jButton_Load.setPreferredSize(new Dimension(83, 27));
    jButton_Load.setToolTipText("");
    jButton_Load.setMnemonic('0');
    jButton_Load.setText("Load");
    jButton_Load.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jButton_Load_actionPerformed(e);
      }
    });
    jButton_Cancel.setText("Cancel");
    jButton_Cancel.setMnemonic('0');
    jButton_Cancel.setToolTipText("");
    jButton_Cancel.setMinimumSize(new Dimension(83, 27));
    jButton_Cancel.setMaximumSize(new Dimension(83, 27));
    jButton_Cancel.setPreferredSize(new Dimension(83, 27));
    jButton_Cancel.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jButton_Cancel_actionPerformed(e);
      }
    });
    jLabel1.setHorizontalAlignment(SwingConstants.LEFT);
    jLabel1.setText("Input the Image file path:");
    jTextField_ImagePath.setMinimumSize(new Dimension(20, 21));
    jTextField_ImagePath.setPreferredSize(new Dimension(183, 21));
    jTextField_ImagePath.setText("c:/test.jpg");
    jTextField_ImagePath.setHorizontalAlignment(SwingConstants.LEFT);
    contentPane.setPreferredSize(new Dimension(508, 59));
    contentPane.add(jLabel2, null);
    contentPane.add(jTextField_start_x, null);
    contentPane.add(jLabel3, null);
    contentPane.add(jTextField_start_y, null);
    contentPane.add(jLabel1, null);
    contentPane.add(jTextField_ImagePath, null);
    contentPane.add(jButton_Load, null);
    contentPane.add(jButton_Cancel, null);

    try
    {
      // UIManager is global, so this changes the look and feel for the whole process. Only this
      // panel's tree is refreshed below.
      UIManager.setLookAndFeel(
          UIManager.getSystemLookAndFeelClassName());
    }
    catch(UnsupportedLookAndFeelException exc)
    {
      System.err.println("Unsupported Look And Feel");
    }
    // Refreshes only the inner panel, so it takes the look and feel just set.
    SwingUtilities.updateComponentTreeUI(contentPane);
  }

  /**
   * Cancel leaves ImagePath empty, so the caller inserts nothing.
   */
  void jButton_Cancel_actionPerformed(ActionEvent e)
  {
    // Hiding ends a modal show() in the caller, which then reads ImagePath.
    hide();
  }

  /**
   * The text is copied as typed, so an empty field leaves ImagePath empty, which the caller
   * handles the same way as Cancel.
   */
  void jButton_Load_actionPerformed(ActionEvent e)
  {
    ImagePath = jTextField_ImagePath.getText();
    hide();
  }

}
