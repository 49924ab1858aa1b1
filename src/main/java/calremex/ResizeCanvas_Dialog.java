/*
 * Shows a modal-style dialog for changing a layer repository's canvas size, anchor position and
 * background. ShowDialog loads the current width, height and background from a Layers_Repository
 * into the controls, then shows the dialog. The nine anchor buttons record a compass point in
 * CurrentState. The two radio buttons and the chooser button set SelectedColor. The OK handler
 * turns the size change and anchor into offsets, calls ResizeCanvas, writes the background back
 * and sets OK, which ShowDialog returns after the dialog is hidden.
 */
package calremex;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.Border;

// ResizeCanvas_Dialog Class
public class ResizeCanvas_Dialog extends JDialog {
    JPanel contentPane = new JPanel();
    Border border;

    /**
     * Working background color, copied from the repository in ShowDialog and replaced by the
     * chooser or by the transparent radio button; fully transparent (alpha 0) stands for "no
     * background color".
     */
    Color SelectedColor;

    /**
     * Result flag: cleared in ShowDialog before showing and set only by the OK handler, so hiding
     * through Cancel or the window close leaves it false.
     */
    boolean OK;
    /**
     * Repository being edited; set in ShowDialog and cleared after show() returns, so the OK
     * handler can only use it while the dialog is open through ShowDialog.
     */
    Layers_Repository CanvasLayers;

    JButton JButton_NW = new JButton();
    JButton JButton_Cancel = new JButton();
    JButton JButton_OK = new JButton();
    JLabel jLabel2 = new JLabel();
    JLabel jLabel1 = new JLabel();
    JFormattedTextField jTextField_Width = new JFormattedTextField(
       NumberFormat.getIntegerInstance());
    JFormattedTextField jTextField_Height = new JFormattedTextField(
       NumberFormat.getIntegerInstance());
    JButton JButton_N = new JButton();
    JButton JButton_NE = new JButton();
    JButton JButton_E = new JButton();
    JButton JButton_C = new JButton();
    JButton JButton_SW = new JButton();
    JButton JButton_W = new JButton();
    JButton JButton_S = new JButton();
    JButton JButton_SE = new JButton();
    JLabel jLabel_Current = new JLabel();
    /**
     * Anchor code, always one of the nine literals assigned by the anchor handlers; it is not
     * reset between showings, so the last chosen anchor carries over to the next ShowDialog call.
     */
    String CurrentState = "C";
    JButton jButton_GetColor = new JButton();
    JRadioButton jRadioButton_Color = new JRadioButton();
    /**
     * Swatch that paints SelectedColor inside its 1-pixel black border by filling from (1,1) and
     * trimming 2 pixels from each dimension; a transparent color leaves only the border visible.
     */
    JPanel jPanel_PreviewColor = new JPanel()
    {
     public void paint(Graphics g) {
       super.paint(g);
       g.setColor(SelectedColor);
       g.fillRect(1, 1, jPanel_PreviewColor.getWidth()-2,
                  jPanel_PreviewColor.getHeight()-2);
        }
    };
    JRadioButton jRadioButton_Transparent = new JRadioButton();
    JLabel jLabel3 = new JLabel();

    //Construct the dialog
    public ResizeCanvas_Dialog(Frame frame, String title, boolean modal) {
        // If jbInit throws, pack() is skipped and the trace is printed, leaving a dialog with no
        // laid-out size.
        super(frame, title, modal);
        try {
            jbInit();
            pack();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    //Construct the dialog
    public ResizeCanvas_Dialog() {
        // Builds an ownerless, non-modal dialog with an empty title; jbInit later replaces the
        // title with "Canvas Properties".
        this(null, "", false);
    }

    void jbInit() throws Exception {
        border = BorderFactory.createLineBorder(Color.white,1);
        // Null layout, so every component below is placed by its setBounds rectangle inside the
        // 250x330 panel.
        contentPane.setLayout(null);
        contentPane.setMinimumSize(new Dimension(250, 330));
        contentPane.setPreferredSize(new Dimension(250, 330));
        JButton_NW.setMinimumSize(new Dimension(25, 25));
        JButton_NW.setPreferredSize(new Dimension(25, 25));
        JButton_NW.setMargin(new Insets(0, 0, 0, 0));
        JButton_NW.setText("NW");
        JButton_NW.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                JButton_NW_actionPerformed(e);
            }
        });
        // The nine anchor buttons form a 3x3 grid with columns at x 122, 159 and 195 and rows at y
        // 87, 117 and 147, each 36x30.
        JButton_NW.setBounds(new Rectangle(122, 87, 36, 30));
        JButton_NW.setFont(new Font("Dialog", Font.PLAIN, 10));
        JButton_NW.setAlignmentY((float) 0.0);
        JButton_NW.setBorder(BorderFactory.createEtchedBorder());
        JButton_Cancel.setBounds(new Rectangle(144, 287, 86, 27));
        JButton_Cancel.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                JButton_Cancel_actionPerformed(e);
            }
        });
        JButton_Cancel.setText("Cancel");
        JButton_OK.setBounds(new Rectangle(53, 287, 79, 27));
        JButton_OK.setText("OK");
        JButton_OK.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                JButton_OK_actionPerformed(e);
            }
        });
        jLabel2.setText("Canvas height:");
        jLabel2.setBounds(new Rectangle(15, 45, 127, 17));
        jLabel1.setText("Canvas width:");
        jLabel1.setBounds(new Rectangle(15, 18, 129, 17));
        // Placeholder text; ShowDialog replaces it through setValue with the repository's current
        // size before the dialog is shown.
        jTextField_Width.setText("jTextField1");
        jTextField_Width.setBounds(new Rectangle(170, 17, 63, 21));
        jTextField_Height.setBounds(new Rectangle(170, 42, 63, 21));
        jTextField_Height.setText("jTextField1");
        JButton_N.setBounds(new Rectangle(159, 87, 36, 30));
        JButton_N.setFont(new Font("Dialog", Font.PLAIN, 10));
        JButton_N.setBorder(BorderFactory.createEtchedBorder());
        JButton_N.setPreferredSize(new Dimension(25, 25));
        JButton_N.setMargin(new Insets(0, 0, 0, 0));
        JButton_N.setText("N");
        JButton_N.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                JButton_N_actionPerformed(e);
            }
        });
        JButton_N.setMinimumSize(new Dimension(25, 25));
        JButton_NE.setBounds(new Rectangle(195, 87, 36, 30));
        JButton_NE.setFont(new Font("Dialog", Font.PLAIN, 10));
        JButton_NE.setBorder(BorderFactory.createEtchedBorder());
        JButton_NE.setPreferredSize(new Dimension(25, 25));
        JButton_NE.setMargin(new Insets(0, 0, 0, 0));
        JButton_NE.setText("NE");
        JButton_NE.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                JButton_NE_actionPerformed(e);
            }
        });
        JButton_NE.setMinimumSize(new Dimension(25, 25));
        JButton_E.setBounds(new Rectangle(195, 117, 36, 30));
        JButton_E.setFont(new Font("Dialog", Font.PLAIN, 10));
        JButton_E.setBorder(BorderFactory.createEtchedBorder());
        JButton_E.setPreferredSize(new Dimension(25, 25));
        JButton_E.setMargin(new Insets(0, 0, 0, 0));
        JButton_E.setText("E");
        JButton_E.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                JButton_E_actionPerformed(e);
            }
        });
        JButton_E.setMinimumSize(new Dimension(25, 25));
        JButton_C.setBounds(new Rectangle(159, 117, 36, 30));
        JButton_C.setFont(new Font("Dialog", Font.PLAIN, 10));
        JButton_C.setBorder(BorderFactory.createEtchedBorder());
        JButton_C.setPreferredSize(new Dimension(25, 25));
        JButton_C.setMargin(new Insets(0, 0, 0, 0));
        JButton_C.setText("C");
        JButton_C.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                JButton_C_actionPerformed(e);
            }
        });
        JButton_C.setMinimumSize(new Dimension(25, 25));
        JButton_SW.setBounds(new Rectangle(122, 147, 36, 30));
        JButton_SW.setFont(new Font("Dialog", Font.PLAIN, 10));
        JButton_SW.setBorder(BorderFactory.createEtchedBorder());
        JButton_SW.setPreferredSize(new Dimension(25, 25));
        JButton_SW.setMargin(new Insets(0, 0, 0, 0));
        JButton_SW.setText("SW");
        JButton_SW.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                JButton_SW_actionPerformed(e);
            }
        });
        JButton_SW.setMinimumSize(new Dimension(25, 25));
        JButton_W.setBounds(new Rectangle(122, 117, 36, 30));
        JButton_W.setFont(new Font("Dialog", Font.PLAIN, 10));
        JButton_W.setBorder(BorderFactory.createEtchedBorder());
        JButton_W.setPreferredSize(new Dimension(25, 25));
        JButton_W.setMargin(new Insets(0, 0, 0, 0));
        JButton_W.setText("W");
        JButton_W.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                JButton_W_actionPerformed(e);
            }
        });
        JButton_W.setMinimumSize(new Dimension(25, 25));
        JButton_S.setBounds(new Rectangle(159, 147, 36, 30));
        JButton_S.setFont(new Font("Dialog", Font.PLAIN, 10));
        JButton_S.setBorder(BorderFactory.createEtchedBorder());
        JButton_S.setPreferredSize(new Dimension(25, 25));
        JButton_S.setMargin(new Insets(0, 0, 0, 0));
        JButton_S.setText("S");
        JButton_S.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                JButton_S_actionPerformed(e);
            }
        });
        JButton_S.setMinimumSize(new Dimension(25, 25));
        JButton_SE.setBounds(new Rectangle(195, 147, 36, 30));
        JButton_SE.setFont(new Font("Dialog", Font.PLAIN, 10));
        JButton_SE.setBorder(BorderFactory.createEtchedBorder());
        JButton_SE.setPreferredSize(new Dimension(25, 25));
        JButton_SE.setMargin(new Insets(0, 0, 0, 0));
        JButton_SE.setText("SE");
        JButton_SE.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                JButton_SE_actionPerformed(e);
            }
        });
        JButton_SE.setMinimumSize(new Dimension(25, 25));
        // Label echoing the current anchor; every anchor handler rewrites it as "Anchor: " plus
        // CurrentState, and it starts at "C" to match the field's initial value.
        jLabel_Current.setActionMap(null);
        jLabel_Current.setDisplayedMnemonic('0');
        jLabel_Current.setText("Anchor: C");
        jLabel_Current.setBounds(new Rectangle(14, 91, 89, 17));
        jButton_GetColor.setBounds(new Rectangle(115, 251, 29, 19));
        jButton_GetColor.setText("...");
        jButton_GetColor.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                jButton_GetColor_actionPerformed(e);
            }
        });
        jRadioButton_Color.setToolTipText("");
        jRadioButton_Color.setText("Color");
        jRadioButton_Color.setBounds(new Rectangle(9, 250, 64, 25));
        jRadioButton_Color.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                jRadioButton_Color_actionPerformed(e);
            }
        });
        jPanel_PreviewColor.setBorder(BorderFactory.createLineBorder(Color.black));
        jPanel_PreviewColor.setBounds(new Rectangle(75, 247, 30, 24));
        // The two background radio buttons are not in a ButtonGroup; their handlers keep them
        // mutually exclusive by setting the other one by hand.
        jRadioButton_Transparent.setSelected(true);
        jRadioButton_Transparent.setText("Transparent");
        jRadioButton_Transparent.setBounds(new Rectangle(10, 220, 103, 25));
        jRadioButton_Transparent.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                jRadioButton_Transparent_actionPerformed(e);
            }
        });
        jLabel3.setBounds(new Rectangle(12, 193, 127, 17));
        jLabel3.setText("Background:");
        this.setTitle("Canvas Properties");
        this.getContentPane().add(contentPane);
        contentPane.add(jLabel1, null);
        contentPane.add(jLabel2, null);
        contentPane.add(jTextField_Width, null);
        contentPane.add(jTextField_Height, null);
        contentPane.add(JButton_S, null);
        contentPane.add(JButton_NW, null);
        contentPane.add(JButton_N, null);
        contentPane.add(JButton_NE, null);
        contentPane.add(JButton_W, null);
        contentPane.add(JButton_C, null);
        contentPane.add(JButton_E, null);
        contentPane.add(JButton_SW, null);
        contentPane.add(JButton_SE, null);
        contentPane.add(jLabel_Current, null);
        contentPane.add(jLabel3, null);
        contentPane.add(jButton_GetColor, null);
        contentPane.add(jRadioButton_Transparent, null);
        contentPane.add(jRadioButton_Color, null);
        contentPane.add(jPanel_PreviewColor, null);
        contentPane.add(JButton_Cancel, null);
        contentPane.add(JButton_OK, null);
        try {
          // Sets the look and feel for the whole application, not just this dialog; only the
          // unsupported case is caught here, other look-and-feel exceptions propagate to the
          // constructor's catch.
          UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (UnsupportedLookAndFeelException exc) {
          System.err.println("Unsupported Look And Feel");
        }

        // Refreshes only this panel's components so they adopt the look and feel that was just
        // set.
        SwingUtilities.updateComponentTreeUI(contentPane);
    }

    public boolean ShowDialog(Layers_Repository Layers)
    {
      Toolkit kit = Toolkit.getDefaultToolkit();
      Dimension screenSize = kit.getScreenSize();
      int screenWidth = screenSize.width;
      int screenHeight = screenSize.height;

      // Centres the dialog on the screen using its packed size, e.g. a 1920x1080 screen and a
      // 260x360 dialog give location (830, 360).
      this.setLocation((screenWidth-this.getWidth())/2,
                       (screenHeight-this.getHeight())/2);

      // Copies the repository background into a new Color with the same RGBA, so choosing colors
      // in the dialog leaves Layers.Background alone until OK assigns it.
      SelectedColor = new Color (Layers.Background.getRed(),
                                 Layers.Background.getGreen(),
                                 Layers.Background.getBlue(),
                                 Layers.Background.getAlpha());

      CanvasLayers = Layers;
      // Alpha 0 selects transparent mode and disables the chooser; any other alpha selects color
      // mode.
      if (SelectedColor.getAlpha()==0)
      {
        jRadioButton_Transparent.setSelected(true);
        jRadioButton_Color.setSelected(false);
        jButton_GetColor.setEnabled(false);
      } else
      {
        jRadioButton_Transparent.setSelected(false);
        jRadioButton_Color.setSelected(true);
        jButton_GetColor.setEnabled(true);
      }
      // Values are set as Integer; the OK handler reads them back as Number because an edited
      // field may hold a different numeric type from the integer formatter.
      jTextField_Width.setValue(new Integer(CanvasLayers.GetImageWidth()));
      jTextField_Height.setValue(new Integer(CanvasLayers.GetImageHeight()));

      OK = false;
      // For a modal dialog show() blocks until the OK or Cancel handler hides it, so OK read
      // afterwards reflects the user's choice.
      this.show();

      CanvasLayers = null;
      return OK;
    }

    void JButton_NW_actionPerformed(ActionEvent e)
    {
      CurrentState = "NW";
      jLabel_Current.setText("Anchor: " + CurrentState);
    }

    void JButton_Cancel_actionPerformed(ActionEvent e) {
        this.setVisible(false);
    }

    /**
     * Converts the new size and anchor into the offsets passed to ResizeCanvas, sets the
     * repository background, then flags success and hides the dialog.
     */
    void JButton_OK_actionPerformed(ActionEvent e)
    {
      int OldCanvasWidth = CanvasLayers.GetImageWidth();
      int OldCanvasHeight = CanvasLayers.GetImageHeight();

      int NewCanvasWidth = ((Number)jTextField_Width.getValue()).intValue();
      int NewCanvasHeight = ((Number)jTextField_Height.getValue()).intValue();

      // Half the change in each dimension, truncated toward zero by integer division: old 100x80
      // to new 150x100 gives dx=25, dy=10; old 100 to new 151 also gives dx=25; shrinking 100 to
      // 80 gives dx=-10.
      int dx = (NewCanvasWidth - OldCanvasWidth)/2;
      int dy = (NewCanvasHeight - OldCanvasHeight)/2;
      int ChangeX = 0;
      int ChangeY = 0;

      // The == tests match because CurrentState only ever holds these same string literals; a
      // computed string would match none of them and fall through to offsets (0,0). NW has no
      // branch and keeps (0,0); N gives (dx,0), NE gives (2dx,0).
      if (CurrentState == "N") ChangeX = dx;
      if (CurrentState == "NE") ChangeX = 2*dx;

      // W gives (0,dy), and C gives (dx,dy); with the example above, C yields (25,10).
      if (CurrentState == "W") ChangeY = dy;
      if (CurrentState == "C")
      {
         ChangeX = dx;
         ChangeY = dy;
      }

      // East anchors use the full width change: E gives (2dx,dy), so the 100 to 150 example yields
      // ChangeX 50.
      if (CurrentState == "E")
      {
        ChangeX = 2*dx;
        ChangeY = dy;
      }

      // South anchors use the full height change: SW gives (0,2dy), S gives (dx,2dy), SE gives
      // (2dx,2dy), e.g. (50,20) for the example above.
      if (CurrentState == "SW") ChangeY = 2*dy;
      if (CurrentState == "S")
      {
        ChangeX = dx;
        ChangeY = 2*dy;
      }
      if (CurrentState == "SE")
      {
         ChangeX = 2*dx;
         ChangeY = 2*dy;
      }

      CanvasLayers.ResizeCanvas(NewCanvasWidth, NewCanvasHeight,
                                ChangeX, ChangeY);
      // Transparent mode stores a fresh all-zero-alpha color rather than SelectedColor, so the
      // background alpha of 0 is what ShowDialog later reads as transparent.
      if (jRadioButton_Transparent.isSelected())
        CanvasLayers.Background = new Color(0, 0, 0, 0);
      else
        CanvasLayers.Background = SelectedColor;
      OK = true;
      this.setVisible(false);
    }

    /**
     * Each anchor handler like this one only records its code and updates the label; the offsets
     * are computed later, in the OK handler.
     */
    void JButton_N_actionPerformed(ActionEvent e)
  {
    CurrentState = "N";
    jLabel_Current.setText("Anchor: " + CurrentState);
  }

  void JButton_NE_actionPerformed(ActionEvent e)
  {
    CurrentState = "NE";
    jLabel_Current.setText("Anchor: " + CurrentState);
  }

  void JButton_W_actionPerformed(ActionEvent e)
  {
    CurrentState = "W";
    jLabel_Current.setText("Anchor: " + CurrentState);
  }

  void JButton_C_actionPerformed(ActionEvent e)
  {
    CurrentState = "C";
    jLabel_Current.setText("Anchor: " + CurrentState);
  }

  void JButton_E_actionPerformed(ActionEvent e)
  {
    CurrentState = "E";
    jLabel_Current.setText("Anchor: " + CurrentState);
  }

  void JButton_SW_actionPerformed(ActionEvent e)
  {
    CurrentState = "SW";
    jLabel_Current.setText("Anchor: " + CurrentState);
  }

  void JButton_S_actionPerformed(ActionEvent e)
  {
    CurrentState = "S";
    jLabel_Current.setText("Anchor: " + CurrentState);
  }

  void JButton_SE_actionPerformed(ActionEvent e)
  {
    CurrentState = "SE";
    jLabel_Current.setText("Anchor: " + CurrentState);
  }

  void jButton_GetColor_actionPerformed(ActionEvent e)
  {
    // Opens the chooser preset to the current color.
    Color chosen = JColorChooser.showDialog(this, "Color selecting ", SelectedColor);
    // The chooser returns null when cancelled; keep the previous color then
    if (chosen != null)
      SelectedColor = chosen;
    // Repaints the swatch so the preview shows the newly chosen SelectedColor.
    jPanel_PreviewColor.repaint();
  }

  /**
   * Clicking Color when it was already selected deselects it, so this branch falls back to
   * transparent mode, clearing SelectedColor to alpha 0 and disabling the chooser.
   */
  void jRadioButton_Color_actionPerformed(ActionEvent e)
  {
    // Selecting Color keeps the previous SelectedColor, which may still be the transparent value
    // until the chooser is used.
    if (jRadioButton_Color.isSelected())
    {
      jRadioButton_Transparent.setSelected(false);
      jButton_GetColor.setEnabled(true);
    } else
    {
      jRadioButton_Transparent.setSelected(true);
      SelectedColor = new Color (0,0,0,0);
      jButton_GetColor.setEnabled(false);
      jPanel_PreviewColor.repaint();
    }
  }

  /**
   * Mirror of the Color handler: selecting Transparent clears SelectedColor to alpha 0 and
   * disables the chooser; deselecting it switches to color mode.
   */
  void jRadioButton_Transparent_actionPerformed(ActionEvent e)
  {
    if (jRadioButton_Transparent.isSelected())
    {
      jRadioButton_Color.setSelected(false);
      SelectedColor = new Color (0,0,0,0);
      jButton_GetColor.setEnabled(false);
      jPanel_PreviewColor.repaint();
    } else
    {
      // Color mode is entered here without changing SelectedColor, so the swatch keeps showing
      // whatever it held before.
      jRadioButton_Color.setSelected(true);
      jButton_GetColor.setEnabled(true);
    }
  }

}
