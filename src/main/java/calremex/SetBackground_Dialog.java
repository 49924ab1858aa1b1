/*
 * Asks the user for a background colour. A pair of radio buttons picks transparent or a colour,
 * the "..." button opens a colour chooser, and a small panel previews the picked colour.
 * ShowDialog seeds the selected colour and blocks in show() while the dialog is modal. Once the
 * dialog is hidden, it reads the OK flag that the button handlers set. The returned Color is fully
 * transparent black, the chosen colour, or the caller's colour unchanged on cancel.
 */
package calremex;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class SetBackground_Dialog extends JDialog
{
  JPanel contentPane = new JPanel();
  JRadioButton jRadioButton_Transparent = new JRadioButton();
  JRadioButton jRadioButton_Color = new JRadioButton();
  /**
   * Paints the selected colour inside the one-pixel line border set in jbInit; for the 30 by 24
   * panel the fill covers 28 by 22 pixels starting at 1,1.
   */
  JPanel jPanel_PreviewColor = new JPanel()
  {
    public void paint(Graphics g)
    {
      super.paint(g);
      g.setColor(SelectedColor);
      g.fillRect(1, 1, jPanel_PreviewColor.getWidth() - 2, jPanel_PreviewColor.getHeight() - 2);
    }
  };
  JButton jButton_GetColor = new JButton();
  JButton jButton_Cancel = new JButton();
  JButton jButton_OK = new JButton();

  public SetBackground_Dialog(Frame frame, String title, boolean modal)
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

  public SetBackground_Dialog()
  {
    this(null, "", false);
  }

  void jbInit() throws Exception
  {
    // With a null layout every child is placed by its setBounds rectangle and the panel cannot
    // work out its own size, so the preferred 270 by 100 set below is what pack() uses.
    contentPane.setLayout(null);
    contentPane.setForeground(Color.white);
    contentPane.setPreferredSize(new Dimension(270, 100));
    // Transparent starts selected; the two radio buttons are not in a ButtonGroup, so their own
    // handlers keep them exclusive.
    jRadioButton_Transparent.setSelected(true);
    jRadioButton_Transparent.setText("Transparent");
    jRadioButton_Transparent.setBounds(new Rectangle(19, 16, 103, 25));
    jRadioButton_Transparent.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jRadioButton_Transparent_actionPerformed(e);
      }
    });
    jRadioButton_Color.setToolTipText("");
    jRadioButton_Color.setText("Color");
    jRadioButton_Color.setBounds(new Rectangle(130, 16, 64, 25));
    jRadioButton_Color.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jRadioButton_Color_actionPerformed(e);
      }
    });
    jPanel_PreviewColor.setBorder(BorderFactory.createLineBorder(Color.black));
    jPanel_PreviewColor.setBounds(new Rectangle(196, 13, 30, 24));
    jButton_GetColor.setBounds(new Rectangle(236, 17, 29, 19));
    jButton_GetColor.setText("...");
    jButton_GetColor.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jButton_GetColor_actionPerformed(e);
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
    jButton_Cancel.setBounds(new Rectangle(180, 59, 86, 27));
    jButton_OK.setBounds(new Rectangle(92, 59, 79, 27));
    jButton_OK.setText("OK");
    jButton_OK.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jButton_OK_actionPerformed(e);
      }
    });
    getContentPane().add(contentPane);
    contentPane.add(jRadioButton_Transparent, null);
    contentPane.add(jRadioButton_Color, null);
    contentPane.add(jButton_GetColor, null);
    contentPane.add(jPanel_PreviewColor, null);
    contentPane.add(jButton_Cancel, null);
    contentPane.add(jButton_OK, null);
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

  void jButton_GetColor_actionPerformed(ActionEvent e)
  {
    Color chosen = JColorChooser.showDialog(this, "Color selecting ", SelectedColor);
    // the chooser returns null when cancelled; keep the previous colour then
    if(chosen != null) SelectedColor = chosen;
    // Repainting runs the preview panel's paint override, which fills with whatever SelectedColor
    // now holds.
    jPanel_PreviewColor.repaint();
  }

  /**
   * Colour shown in the preview and returned when Color is chosen; ShowDialog seeds it from the
   * caller and the chooser replaces it.
   */
  Color SelectedColor;
  /**
   * Set only by the OK handler and cleared at the start of each ShowDialog, so closing by Cancel
   * or the window frame leaves it false.
   */
  boolean OK;

  public Color ShowDialog(Color Background)
  {
    OK = false;
    SelectedColor = Background;
    // With a modal dialog show() returns only after a handler hides it, so OK is read after the
    // user has chosen.
    show();
    if(OK)
    {
      // The radio choice is not reset between calls, so the previous choice carries over;
      // Transparent wins even if a colour was picked, giving a colour with alpha 0.
      if(jRadioButton_Transparent.isSelected()) return new Color(0, 0, 0, 0);
      else return SelectedColor;
    }
    else return Background;
  }

  /**
   * Without a ButtonGroup a click can also clear this button; either way the other button is set
   * to the opposite state, so exactly one stays selected.
   */
  void jRadioButton_Transparent_actionPerformed(ActionEvent e)
  {
    if(jRadioButton_Transparent.isSelected()) jRadioButton_Color.setSelected(false);
    else jRadioButton_Color.setSelected(true);
  }

  void jRadioButton_Color_actionPerformed(ActionEvent e)
  {
    if(jRadioButton_Color.isSelected()) jRadioButton_Transparent.setSelected(false);
    else jRadioButton_Transparent.setSelected(true);
  }
}
