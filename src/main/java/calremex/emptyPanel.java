/*
 * Panel showing a single centred label in a BorderLayout centre, with a mouse adapter on the label
 * that keeps a reference back to this panel.
 */
package calremex;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class emptyPanel extends JPanel
{
  BorderLayout borderLayout1 = new BorderLayout();
  JLabel jLabel1 = new JLabel();
  public emptyPanel() {
    try {
      jbInit();
    }
    catch (Exception exception) {
      exception.printStackTrace();
    }
  }
  private void jbInit() throws Exception {
    setLayout(borderLayout1);
    jLabel1.setToolTipText("Calremex Build 1.61");
    jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
    jLabel1.setText("Awaiting License...");
    // The adapter receives this panel as its adaptee.
    jLabel1.addMouseListener(new emptyPanel_jLabel1_mouseAdapter(this));
    add(jLabel1, BorderLayout.CENTER);
  }
}
