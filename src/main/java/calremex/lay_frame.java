/*
 * Shows a window listing the layers of a Layers_Repository, with buttons that reorder, delete and
 * select them. The list shows layers top-first, so each handler that touches a layer turns list
 * index i into repository index GetLayersCount()-1-i before calling the repository. After each
 * change a handler passes the repository to history.addNewLayers, reloads the titles into the
 * list, reselects the affected row and repaints the panel passed in as Content. The repository,
 * history and main panel come from the caller and are read only when events fire or the window is
 * shown.
 */
package calremex;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class lay_frame extends JFrame {
	/**
	 * This frame's own content pane, filled in jbInit; not the same panel as ContentPane below.
	 */
	JPanel contentPane;
	JList jList_layers = new JList();
	JButton jButton_Up = new JButton();
	JButton jButton_Delete = new JButton();
	javax.swing.border.TitledBorder titledBorder1;
	/**
	 * The panel passed to the constructor, repainted after every layer change so the drawing shows
	 * the new order or selection.
	 */
	JPanel ContentPane;
	History history;
	Main_Panel main_panel;
	public Layers_Repository Layers;
	JButton jButton_Close = new JButton();
	JButton jButton1 = new JButton();
	JButton jButton_Down = new JButton();
	JButton jButton_ToBack = new JButton();
	JButton jButton_ToFront = new JButton();

	/**
	 * jbInit runs before the shared references are stored, which works because the listeners read
	 * them only when events fire. If jbInit throws, the exception is printed and all four fields
	 * stay null.
	 */
	public lay_frame(Layers_Repository Lay, JPanel Content, History his,
			Main_Panel Main_panel) {
		try {
			jbInit();
			Layers = Lay;
			ContentPane = Content;
			history = his;
			main_panel = Main_panel;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Component initialization.
	 * 
	 * @throws java.lang.Exception
	 */
	private void jbInit() throws Exception {
		contentPane = (JPanel) this.getContentPane();
		titledBorder1 = new javax.swing.border.TitledBorder("");
		this.setSize(new Dimension(398, 400));
		this.setTitle("layers window");
		jList_layers.setBackground(SystemColor.inactiveCaption);
		jList_layers.setSelectionForeground(Color.lightGray);
		jList_layers.setBounds(new Rectangle(-2, 0, 264, 400));
		jList_layers.addListSelectionListener(new ListSelectionListener() {

			public void valueChanged(ListSelectionEvent e) {
				jList_layers_valueChanged(e);
			}
		});
		// With a null layout, each component is placed only by its setBounds call.
		contentPane.setLayout(null);
		jList_layers.setBackground(SystemColor.inactiveCaption);
		jList_layers.setBorder(BorderFactory.createEtchedBorder());
		jList_layers.setSelectionBackground(Color.white);
		jButton_Up.setBounds(new Rectangle(291, 52, 79, 27));
		jButton_Up.setMaximumSize(new Dimension(90, 27));
		jButton_Up.setMinimumSize(new Dimension(90, 27));
		jButton_Up.setPreferredSize(new Dimension(90, 27));
		jButton_Up.setMargin(new Insets(2, 2, 2, 2));
		jButton_Up.setText("Bring forward");
		jButton_Up.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				jButton_Up_actionPerformed(e);
			}
		});
		jButton_Delete.setText("Delete");
		jButton_Delete.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				jButton_Delete_actionPerformed(e);
			}
		});
		jButton_Delete.setBounds(new Rectangle(289, 198, 79, 27));
		jButton_Delete.setMaximumSize(new Dimension(90, 27));
		jButton_Delete.setMinimumSize(new Dimension(90, 27));
		jButton_Delete.setPreferredSize(new Dimension(90, 27));
		jButton_Close.setBounds(new Rectangle(289, 239, 79, 27));
		jButton_Close.setMaximumSize(new Dimension(90, 27));
		jButton_Close.setMinimumSize(new Dimension(90, 27));
		jButton_Close.setPreferredSize(new Dimension(90, 27));
		jButton_Close.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				jButton_Close_actionPerformed(e);
			}
		});
		jButton_Close.setText("Close");
		jButton_Down.setBounds(new Rectangle(291, 93, 79, 27));
		jButton_Down.setMaximumSize(new Dimension(90, 27));
		jButton_Down.setMinimumSize(new Dimension(90, 27));
		jButton_Down.setPreferredSize(new Dimension(90, 27));
		jButton_Down.setMargin(new Insets(2, 2, 2, 2));
		jButton_Down.setText("Send Back");
		jButton_Down.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				jButton_Down_actionPerformed(e);
			}
		});
		jButton_ToBack.setBounds(new Rectangle(291, 133, 79, 27));
		jButton_ToBack.setMaximumSize(new Dimension(90, 27));
		jButton_ToBack.setMinimumSize(new Dimension(90, 27));
		jButton_ToBack.setPreferredSize(new Dimension(90, 27));
		jButton_ToBack.setMargin(new Insets(2, 2, 2, 2));
		jButton_ToBack.setText("Send To Back");
		jButton_ToBack.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				jButton_ToBack_actionPerformed(e);
			}
		});
		jButton_ToFront.setBounds(new Rectangle(291, 12, 79, 27));
		jButton_ToFront.setMaximumSize(new Dimension(90, 27));
		jButton_ToFront.setMinimumSize(new Dimension(90, 27));
		jButton_ToFront.setPreferredSize(new Dimension(90, 27));
		jButton_ToFront.setMargin(new Insets(2, 2, 2, 2));
		jButton_ToFront.setText("Bring To Front");
		jButton_ToFront.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				jButton_ToFront_actionPerformed(e);
			}
		});
		contentPane.add(jList_layers, null);

		contentPane.add(jButton_Close, null);
		contentPane.add(jButton1);
		contentPane.add(jButton_Down);
		contentPane.add(jButton_ToBack);
		contentPane.add(jButton_Up, null);
		contentPane.add(jButton_ToFront);
		contentPane.add(jButton_Delete, null);
		// Centers the frame on the screen; on a 1920x1080 screen the 398x400 frame lands at (761,
		// 340).
		Toolkit kit = Toolkit.getDefaultToolkit();
		Dimension screenSize = kit.getScreenSize();
		int screenWidth = screenSize.width;
		int screenHeight = screenSize.height;

		this.setLocation((screenWidth - this.getWidth()) / 2,
				(screenHeight - this.getHeight()) / 2);
		// Only UnsupportedLookAndFeelException is caught here; the other exceptions setLookAndFeel
		// declares reach the constructor's catch. updateComponentTreeUI then applies the new look
		// to components already built.
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (javax.swing.UnsupportedLookAndFeelException exc) {
			System.err.println("Unsupported Look And Feel");
		}
		SwingUtilities.updateComponentTreeUI(contentPane);

	}

	void jButton_Up_actionPerformed(ActionEvent e) {
		main_panel.MenuNavigation(Main_Panel.TOOL_MOVE);
		// Row 0 is the top layer and has nothing above it; otherwise the layer at repository index
		// count-1-Index moves up and the row above is reselected.
		int Index = jList_layers.getSelectedIndex();
		if (Index > 0) {
			Layers.MoveUp(Layers.GetLayersCount() - 1
					- jList_layers.getSelectedIndex());
			history.addNewLayers(Layers);
			jList_layers.setListData(Layers.GetTitles());
			jList_layers.setSelectedIndex(--Index);
			ContentPane.repaint();
		}
	}

	void jButton_Down_actionPerformed(ActionEvent e) {
		main_panel.MenuNavigation(Main_Panel.TOOL_MOVE);
		int Index = jList_layers.getSelectedIndex();
		// The last row is the bottom layer and cannot go lower; with 5 layers and Index 2,
		// repository layer 2 moves down and row 3 is reselected.
		if (Index >= 0 && Index < Layers.GetLayersCount() - 1) {
			Layers.MoveDown(Layers.GetLayersCount() - 1
					- jList_layers.getSelectedIndex());
			history.addNewLayers(Layers);
			jList_layers.setListData(Layers.GetTitles());
			jList_layers.setSelectedIndex(++Index);
			ContentPane.repaint();
		}
	}

	void jButton_Delete_actionPerformed(ActionEvent e) {
		main_panel.MenuNavigation(Main_Panel.TOOL_MOVE);
		int Index = jList_layers.getSelectedIndex();
		if (Index < 0)
			return;
		// Count is read before the deletion. After the reload, the row above the deleted one is
		// selected, or row 0 if the top row was removed.
		int Count = Layers.GetLayersCount();
		Layers.Delete(Layers.GetLayersCount() - 1
				- jList_layers.getSelectedIndex());
		history.addNewLayers(Layers);
		jList_layers.setListData(Layers.GetTitles());
		if (Count > 0)
			if (Index == 0)
				jList_layers.setSelectedIndex(0);
			else
				jList_layers.setSelectedIndex(--Index);
		ContentPane.repaint();
	}

	void jList_layers_valueChanged(ListSelectionEvent e) {
		// setListData replaces the list model, which clears the selection and fires this listener
		// with -1; this check keeps that value from reaching the repository.
		if (jList_layers.getSelectedIndex() != -1) {
			Layers.SetSelectedLayer(Layers.GetLayersCount() - 1
					- jList_layers.getSelectedIndex());
			ContentPane.repaint();
		}
	}

	void jButton_Close_actionPerformed(ActionEvent e) {
		// hide keeps the frame and its list, so a later show reuses them.
		this.hide();
	}

	/**
	 * Syncs the list with the repository's selected layer each time the window appears; with 4
	 * layers and SelectedLayer 0, the bottom row, index 3, is selected. A negative SelectedLayer
	 * leaves the list unchanged.
	 */
	public void show() {
		super.show();
		if (Layers.SelectedLayer >= 0)
			jList_layers.setSelectedIndex(Layers.GetLayersCount() - 1
					- Layers.SelectedLayer);
	}

	void jButton_ToBack_actionPerformed(ActionEvent e) {
		main_panel.MenuNavigation(Main_Panel.TOOL_MOVE);
		int Index = jList_layers.getSelectedIndex();
		// Same bound as Send Back, since the bottom row is already at the back; the moved layer
		// then sits on the last row, GetLayersCount()-1.
		if (Index >= 0 && Index < Layers.GetLayersCount() - 1) {
			Layers.MoveToBack(Layers.GetLayersCount() - 1
					- jList_layers.getSelectedIndex());
			history.addNewLayers(Layers);
			jList_layers.setListData(Layers.GetTitles());
			jList_layers.setSelectedIndex(Layers.GetLayersCount() - 1);
			ContentPane.repaint();
		}
	}

	void jButton_ToFront_actionPerformed(ActionEvent e) {
		main_panel.MenuNavigation(Main_Panel.TOOL_MOVE);
		int Index = jList_layers.getSelectedIndex();
		// Row 0 is already in front; after the move the layer sits on row 0.
		if (Index > 0) {
			Layers.MoveToFront(Layers.GetLayersCount() - 1
					- jList_layers.getSelectedIndex());
			history.addNewLayers(Layers);
			jList_layers.setListData(Layers.GetTitles());
			jList_layers.setSelectedIndex(0);
			ContentPane.repaint();
		}
	}

}
