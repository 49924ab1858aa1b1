/*
 * Builds a fixed-layout rotation dialog with an angle spinner, a Left/Right pair of radio buttons
 * and an Entire Image/Selected layer pair, then shows it centred on screen. ShowDialog clears the
 * OK flag, shows the dialog and returns OK, which only the OK button sets before hiding the
 * window. The radio buttons are in no ButtonGroup, so each pair is kept mutually exclusive by its
 * own action handlers. The caller reads the spinner and radio buttons after ShowDialog returns.
 */
package calremex;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class Rotate_Dialog extends JDialog {

    JPanel contentPane = new JPanel();
    JSpinner AngleSpinner;
    JButton jButton_OK = new JButton();
    JLabel jLabel1 = new JLabel();
    JButton jButton_Cancel = new JButton();
    /**
     * Result flag returned by ShowDialog; true only after the OK button was pressed during the
     * current showing.
     */
    boolean OK;
    JRadioButton jRadioButton_Left = new JRadioButton();
    JRadioButton jRadioButton_Right = new JRadioButton();
    JRadioButton jRadioButton_AllLayers = new JRadioButton();
    JRadioButton jRadioButton_SelectedLayer = new JRadioButton();
    /**
     * Initial selection states that jbInit copies into the two scope buttons; the handlers change
     * the buttons, never these fields.
     */
    boolean imageRadioStatus = false;
    boolean layerRadioStatus = true;
    JLabel jLabel2 = new JLabel();

    public Rotate_Dialog(Frame frame, String title, boolean modal) {

        super(frame, title, modal);
        // If jbInit throws anything, the catch below prints it and pack() is skipped, leaving the
        // dialog unsized.
        try {
            jbInit();
            pack();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public Rotate_Dialog() {

        // Non-modal with no owner, so show() does not wait and ShowDialog returns false at once.
        this(null, "", false);

    }

    void jbInit() throws Exception {
        
        // With a null layout, each component is placed only by its setBounds rectangle.
        contentPane.setLayout(null);
        jButton_OK.setBounds(new Rectangle(65, 117, 79, 27));
        jButton_OK.setText("OK");
        jButton_OK.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                jButton_OK_actionPerformed(e);
            }

        });
        jLabel1.setText("Rotate By Angle:");
        jLabel1.setBounds(new Rectangle(10, 17, 108, 17));
        jButton_Cancel.setText("Cancel");
        jButton_Cancel.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                jButton_Cancel_actionPerformed(e);
            }

        });
        jButton_Cancel.setBounds(new Rectangle(155, 116, 86, 27));
        // Left starts selected and Right does not, so exactly one of the pair is on from the
        // start.
        jRadioButton_Left.setSelected(true);
        jRadioButton_Left.setText("Left");
        jRadioButton_Left.setBounds(new Rectangle(11, 47, 103, 25));
        jRadioButton_Left.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                jRadioButton_Left_actionPerformed(e);
            }

        });
        jRadioButton_Right.setBounds(new Rectangle(113, 46, 103, 25));
        jRadioButton_Right.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                jRadioButton_Right_actionPerformed(e);
            }

        });
        jRadioButton_Right.setText("Right");
        jRadioButton_AllLayers.setBounds(new Rectangle(11, 78, 103, 25));
        jRadioButton_AllLayers.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                jRadioButton_AllLayers_actionPerformed(e);
            }

        });
        jRadioButton_AllLayers.setText("Entire Image");
        // With the default field values, Entire Image starts off and Selected layer starts on.
        jRadioButton_AllLayers.setSelected(imageRadioStatus);
        jRadioButton_SelectedLayer.setBounds(new Rectangle(112, 79, 103, 25));
        jRadioButton_SelectedLayer.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                jRadioButton_SelectedLayer_actionPerformed(e);
            }

        });
        jRadioButton_SelectedLayer.setSelected(layerRadioStatus);
        jRadioButton_SelectedLayer.setText("Selected layer");
        jLabel2.setText("o");
        jLabel2.setBounds(new Rectangle(241, 13, 34, 15));
        this.getContentPane().add(contentPane);
        // pack() sizes the dialog from this preferred size plus the window insets, since a null
        // layout computes none itself.
        contentPane.setMinimumSize(new Dimension(250, 160));
        contentPane.setPreferredSize(new Dimension(250, 160));
        // The spinner starts at 90 and accepts whole values from 0 to 360 in steps of 1.
        SpinnerNumberModel AngleModel = new SpinnerNumberModel(90, 0, 360, 1);
        AngleSpinner = new JSpinner(AngleModel);
        AngleSpinner.setBounds(161, 17, 79, 27);
        // Under the null layout this preferred size has no effect; the bounds set just above
        // decide the spinner's size.
        AngleSpinner.setPreferredSize(new Dimension(150, 150));
        contentPane.add(AngleSpinner, null);
        contentPane.add(jLabel1, null);
        contentPane.add(jRadioButton_Left, null);
        contentPane.add(jRadioButton_Right, null);
        contentPane.add(jRadioButton_SelectedLayer, null);
        contentPane.add(jRadioButton_AllLayers, null);
        contentPane.add(jButton_Cancel, null);
        contentPane.add(jButton_OK, null);
        contentPane.add(jLabel2);
        //Set Look&Feel
        try {
            // Setting the look and feel is global and affects components created later in the
            // program. A ClassNotFoundException or similar is not caught here and leaves jbInit.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (UnsupportedLookAndFeelException exc) {
            System.err.println("Unsupported Look And Feel");
        }
        // Reapplies the new look and feel to the components already built in contentPane.
        SwingUtilities.updateComponentTreeUI(contentPane);

    }

    public boolean ShowDialog() {

        Toolkit kit = Toolkit.getDefaultToolkit();
        Dimension screenSize = kit.getScreenSize();
        int screenWidth = screenSize.width;
        int screenHeight = screenSize.height;
        // Centres the dialog; e.g. a 1920x1080 screen and a 266x199 dialog give (827, 440), as
        // integer division drops the half pixel.
        this.setLocation((screenWidth - this.getWidth()) / 2, (screenHeight - this.getHeight()) / 2);
        // Reset on every call so a previous OK does not leak into this showing.
        OK = false;
        // For a modal dialog this blocks until an OK or Cancel handler hides the window, so OK
        // then holds the user's choice.
        show();
        return OK;

    }

    void jButton_OK_actionPerformed(ActionEvent e) {

        OK = true;
        // Hiding without dispose ends the blocking show() and keeps the dialog and its component
        // values for the caller to read.
        setVisible(false);

    }

    void jButton_Cancel_actionPerformed(ActionEvent e) {

        // OK stays false from ShowDialog, so the caller sees a cancel.
        setVisible(false);

    }

    void jRadioButton_Left_actionPerformed(ActionEvent e) {

        // An ungrouped radio button toggles on each click, so clicking Left while it is already on
        // turns it off, and the else branch turns Right on. One of the pair is therefore always
        // selected.
        if (jRadioButton_Left.isSelected() == true) {
            jRadioButton_Right.setSelected(false);
        } else {
            jRadioButton_Right.setSelected(true);
        }

    }

    void jRadioButton_Right_actionPerformed(ActionEvent e) {

        if (jRadioButton_Right.isSelected() == true) {
            jRadioButton_Left.setSelected(false);
        } else {
            jRadioButton_Left.setSelected(true);
        }

    }

    void jRadioButton_AllLayers_actionPerformed(ActionEvent e) {

        // Same manual exclusivity as the Left/Right pair, applied to the Entire Image / Selected
        // layer pair.
        if (jRadioButton_AllLayers.isSelected() == true) {
            jRadioButton_SelectedLayer.setSelected(false);
        } else {
            jRadioButton_SelectedLayer.setSelected(true);
        }

    }

    void jRadioButton_SelectedLayer_actionPerformed(ActionEvent e) {

        if (jRadioButton_SelectedLayer.isSelected() == true) {
            jRadioButton_AllLayers.setSelected(false);
        } else {
            jRadioButton_AllLayers.setSelected(true);
        }

    }
}
