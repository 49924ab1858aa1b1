/*
 * Shows a dialog with a quality slider running from 0 to 100 and reports whether the user
 * confirmed with OK. The constructor builds the fixed layout in jbInit and then packs the window
 * to the content panel's preferred size. ShowDialog centers the window, clears the OK flag and
 * shows it. The OK button sets the flag before hiding the dialog, while Cancel only hides it.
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
import javax.swing.JSlider;

public class JPG_Options_Dialog extends JDialog {
	JPanel contentPane = new JPanel();
	/**
	 * The dialog never reads this value itself; it only holds the chosen quality, starting at 80.
	 */
	JSlider jSlider_Quality = new JSlider(0, 100, 80);
	JButton jButton_Cancel = new JButton();
	JButton jButton_OK = new JButton();
	JLabel jLabel1 = new JLabel();
	JLabel jLabel2 = new JLabel();
	JLabel jLabel3 = new JLabel();
	boolean OK;

	public JPG_Options_Dialog(Frame frame, String title, boolean modal) {
		super(frame, title, modal);
		try {
			jbInit();
			pack();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	public JPG_Options_Dialog() {
		this(null, "", false);
	}

	void jbInit() throws Exception {
		// With no layout manager, each setBounds call fixes a component's place, and pack uses the
		// 290x110 preferred size.
		contentPane.setLayout(null);
		contentPane.setMinimumSize(new Dimension(290, 110));
		contentPane.setPreferredSize(new Dimension(290, 110));
		jSlider_Quality.setBounds(new Rectangle(75, 35, 193, 24));
		jButton_Cancel.setBounds(new Rectangle(182, 75, 86, 27));
		jButton_Cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButton_Cancel_actionPerformed(e);
			}
		});
		jButton_Cancel.setText("Cancel");
		jButton_OK.setBounds(new Rectangle(94, 76, 79, 27));
		jButton_OK.setText("OK");
		jButton_OK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButton_OK_actionPerformed(e);
			}
		});

		jLabel1.setText("Quality:");
		jLabel1.setBounds(new Rectangle(7, 12, 65, 17));
		jLabel2.setBounds(new Rectangle(240, 13, 65, 17));
		jLabel2.setText("max");
		jLabel3.setBounds(new Rectangle(76, 12, 65, 17));
		jLabel3.setText("min");
		this.getContentPane().add(contentPane);
		contentPane.add(jLabel1, null);
		contentPane.add(jSlider_Quality, null);
		contentPane.add(jButton_Cancel, null);
		contentPane.add(jButton_OK, null);
		contentPane.add(jLabel3, null);
		contentPane.add(jLabel2, null);
	}

	public boolean ShowDialog() {
		Toolkit kit = Toolkit.getDefaultToolkit();
		Dimension screenSize = kit.getScreenSize();
		int screenWidth = screenSize.width;
		int screenHeight = screenSize.height;
		// On a 1920x1080 screen with a 300x140 dialog, this places it at (810, 470).
		this.setLocation((screenWidth - this.getWidth()) / 2, (screenHeight - this.getHeight()) / 2);
		OK = false;
		// Only a modal dialog blocks here until hidden, so only then does the returned flag
		// reflect the button pressed.
		show();
		return OK;
	}

	void jButton_Cancel_actionPerformed(ActionEvent e) {
		// Closing this way leaves OK false, so ShowDialog returns false.
		this.setVisible(false);
	}

	void jButton_OK_actionPerformed(ActionEvent e) {
		OK = true;
		this.setVisible(false);
	}

}
