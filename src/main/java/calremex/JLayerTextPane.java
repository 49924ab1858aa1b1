package calremex;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.image.BufferedImage;

import javax.swing.JTextPane;

/**
 * This class implements TextPane with faked transparency (i.e. background of the text pane is
 * painted on its container) and switchable antialiasing rendering hints
 */
public class JLayerTextPane extends JTextPane {
	public boolean toRaster;
	Point StartPoint;
	float ImageZoom;
	public boolean AntiAliasing = true;

	public JLayerTextPane(float Imagezoom) {
		super();
		// Alpha 0 keeps the pane's own background invisible, and the parent's pixels are drawn
		// under the text instead.
		this.setBackground(new Color(0, 0, 0, 0));
		toRaster = false;
		addMouseMotionListener(new MouseMotionHandler());
		addMouseListener(new MouseHandler());
		ImageZoom = Imagezoom;
	}

	// guards against re-entering paint while the parent is painted into the background image
	boolean paintRun = false;

	@Override
	public void paint(java.awt.Graphics g) {

		Graphics2D G2 = (Graphics2D) g;

		if (AntiAliasing) {
			G2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			G2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		} else {
			G2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
					RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
			G2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		}

		// Painting the parent also paints this child, which would re-enter here without the flag.
		if (!paintRun) {
			paintRun = true;
			if (toRaster == false) {
				int prefferedWidth = this.getWidth();
				int prefferedHeight = this.getHeight();
				// The image covers the parent's origin to this pane's far corner. For example,
				// bounds (40,30) with size 100x50 give a 140x80 image, drawn at (-40,-30).
				BufferedImage bi = new BufferedImage((int) (this.getBounds().getX() + prefferedWidth),
						(int) (this.getBounds().getY() + prefferedHeight), BufferedImage.TYPE_INT_ARGB);
				Graphics G = bi.createGraphics();
				this.getParent().paint(G);
				G.dispose();
				// each time scroll this object, we call its parent's paint method,
				// because the background of the default table at different locations
				// could be different !
				G2.drawImage(bi, (int) -this.getBounds().getX(), (int) -this.getBounds().getY(), this);
				super.paint(G2);

				// draw the border of this object, so that you know where the object is located
				float dash[] = { 0, 2.0f };
				// A zero-length dash with square caps and a gap of 2 draws a dotted line.
				G2.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 1.0f,
						dash, 1.0f));
				G2.setColor(Color.black);
				G2.drawRect(0, 0, this.getWidth() - 1, this.getHeight() - 1);
			}

			else {
				// When rasterizing, the parent background and the dotted border are left out.
				super.paint(G2);
			}
			paintRun = false;
		}
	}// end of paint method.

	private class MouseHandler extends MouseAdapter {
		// remembers where the mouse was pressed
		public void mousePressed(MouseEvent event) {
			StartPoint = event.getPoint();
		}
	} // end of MouseHandler class

	private class MouseMotionHandler extends MouseMotionAdapter {
		public void mouseDragged(MouseEvent event) {
		}
	}// end of MouseMotionHandler class

}
