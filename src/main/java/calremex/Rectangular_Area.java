/*
 * Provides a draggable, resizable red selection frame over a zoomed image and reports it in image
 * coordinates. The component is larger than the visible frame by OFFSET_FOR_REACTION on every
 * side, so mouse events still arrive when the pointer is just outside the frame. mouseMoved
 * hit-tests the corner handles and the interior and records the result in SelCorner, and
 * mouseDragged then resizes from that corner or moves the whole component. getRect divides the
 * inner frame by ImageZoom.
 */
package calremex;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JComponent;

public class Rectangular_Area extends JComponent {

    public static final int SEL_UP_LEFT_CORNER = 1;
    public static final int SEL_DOWN_LEFT_CORNER = 2;
    public static final int SEL_UP_RIGHT_CORNER = 3;
    public static final int SEL_DOWN_RIGHT_CORNER = 4;
    public static final int SEL_CENTER_CORNER = 5;
    public static final int SEL_UP_CENTER_CORNER = 6;
    public static final int SEL_LEFT_CENTER_CORNER = 7;
    public static final int SEL_DOWN_CENTER_CORNER = 8;
    public static final int SEL_RIGHT_CENTER_CORNER = 9;
    public static final int SEL_NULL = 10;
    /**
     * Half-size of each square handle, so handles are drawn and hit-tested 2*3+1 = 7 pixels wide.
     */
    private static final int CORNER_REC_SIZE = 3;
    /**
     * Margin between the component edge and the visible frame on every side.
     */
    public static final int OFFSET_FOR_REACTION = 100;
    /**
     * Static, so every Rectangular_Area shares one current handle; each constructor resets it to
     * the interior.
     */
    private static int SelCorner;
    /**
     * Pointer position inside the component where a move started; updated on press and on every
     * move over the interior.
     */
    private Point StartPoint;
    /**
     * Screen pixels per image pixel; getRect divides by it.
     */
    public float ImageZoom;

    public Rectangular_Area(int StartX, int StartY, float Scale) {
        ImageZoom = Scale;
        setOpaque(false);
        addMouseMotionListener(new MouseMotionHandler());
        addMouseListener(new MouseHandler());
        // Bounds of 220x220 put the frame's top-left corner at (StartX, StartY) with a 20x20
        // interior, surrounded by 100 pixels of margin.
        setBounds(StartX - OFFSET_FOR_REACTION, StartY - OFFSET_FOR_REACTION, 20 + 2 * OFFSET_FOR_REACTION, 20 + 2 * OFFSET_FOR_REACTION);
        SelCorner = SEL_CENTER_CORNER;


    }

    /**
     * In component coordinates the frame corners are always (100,100) and (width-100, height-100).
     */
    public void paintComponent(Graphics g) {
        g.setColor(new Color(255, 0, 0, 255));
        Rectangle Rect = getBounds();
        int X1 = OFFSET_FOR_REACTION;
        int Y1 = OFFSET_FOR_REACTION;
        int X2 = (int) Rect.getWidth() - OFFSET_FOR_REACTION;
        int Y2 =(int)Rect.getHeight()- OFFSET_FOR_REACTION;
        g.drawRect(X1, Y1, X2 - X1, Y2-Y1);
        g.fillRect(X1 - CORNER_REC_SIZE, Y1 - CORNER_REC_SIZE, 2 * CORNER_REC_SIZE + 1, 2 * CORNER_REC_SIZE + 1);
        g.fillRect(X2 - CORNER_REC_SIZE, Y1 - CORNER_REC_SIZE, 2 * CORNER_REC_SIZE + 1, 2 * CORNER_REC_SIZE + 1);
        g.fillRect(X2 - CORNER_REC_SIZE, Y2 - CORNER_REC_SIZE, 2 * CORNER_REC_SIZE + 1, 2 * CORNER_REC_SIZE + 1);
        g.fillRect(X1 - CORNER_REC_SIZE, Y2 - CORNER_REC_SIZE, 2 * CORNER_REC_SIZE + 1, 2 * CORNER_REC_SIZE + 1);
    }

    /**
     * Maps the inner frame back to image pixels: bounds x=40 and width 220 at zoom 2 give x
     * (40+100)/2 = 70 and width (220-200)/2 = 10; the casts truncate.
     */
    public Rectangle getRect() {
        Rectangle R = new Rectangle();
        Rectangle Rect = getBounds();
        R.setBounds((int) ((Rect.getX() + OFFSET_FOR_REACTION) / ImageZoom), (int) ((Rect.getY() + OFFSET_FOR_REACTION) / ImageZoom), (int) ((Rect.getWidth() - 2.0 * OFFSET_FOR_REACTION) / ImageZoom), (int) ((Rect.getHeight() - 2.0 * OFFSET_FOR_REACTION) / ImageZoom));
        return R;
    }

    private class MouseHandler extends MouseAdapter {

        // a frame dragged before the mouse has moved over it is moved from the press
        public void mousePressed(MouseEvent event) {
            StartPoint = event.getPoint();
        }
    }

    private class MouseMotionHandler extends MouseMotionAdapter {

        /**
         * Corner drags keep the opposite corner fixed. The mouse position is relative to the
         * component, and adding the margin back makes it the new frame corner.
         */
        public void mouseDragged(MouseEvent event) {
            Rectangle Rect = getBounds();
            int MouseX = event.getX();
            int MouseY = event.getY();
            switch (SelCorner) {
                case SEL_UP_LEFT_CORNER:
                    setBounds((int) Rect.getX() + event.getX() - OFFSET_FOR_REACTION, (int) Rect.getY() + event.getY() - OFFSET_FOR_REACTION, (int) Rect.getWidth() - event.getX() + OFFSET_FOR_REACTION, (int) Rect.getHeight() - event.getY() + OFFSET_FOR_REACTION);
                    break;
                case SEL_DOWN_LEFT_CORNER:
                    setBounds((int) Rect.getX() + event.getX() - OFFSET_FOR_REACTION, (int) Rect.getY(), (int) Rect.getWidth() - event.getX() + OFFSET_FOR_REACTION, event.getY() + OFFSET_FOR_REACTION);
                    break;
                case SEL_UP_RIGHT_CORNER:
                    setBounds((int) Rect.getX(), (int) Rect.getY() + event.getY() - OFFSET_FOR_REACTION, event.getX() + OFFSET_FOR_REACTION, (int) Rect.getHeight() - event.getY() + OFFSET_FOR_REACTION);
                    break;
                case SEL_DOWN_RIGHT_CORNER:
                    // Example: dragging the bottom-right handle to (150,130) gives bounds of
                    // 250x230, which is a 50x30 frame.
                    setBounds((int) Rect.getX(), (int) Rect.getY(), event.getX() + OFFSET_FOR_REACTION, event.getY() + OFFSET_FOR_REACTION);
                    break;
                case SEL_CENTER_CORNER:
                    // Moves the component by how far the pointer has moved from StartPoint;
                    // SEL_NULL and the other codes fall through and do nothing.
                    setLocation((int) Rect.getX() + MouseX - (int) StartPoint.getX(), (int) Rect.getY() + MouseY - (int) StartPoint.getY());
                    break;


            }
        }

        public void mouseMoved(MouseEvent event) {
            Rectangle Rect = getBounds();
            int MouseX = event.getX();
            int MouseY = event.getY();
            int X1 = OFFSET_FOR_REACTION;
            int Y1 = OFFSET_FOR_REACTION;
            int X2 = (int) Rect.getWidth() - OFFSET_FOR_REACTION;
            int Y2 =(int)Rect.getHeight()- OFFSET_FOR_REACTION;

            // Handles are tested in this order, so on a tiny frame with overlapping handles the
            // bottom-right one wins; the interior test comes after all four corners.
            if (MouseX <= X2 + CORNER_REC_SIZE && MouseX >= X2 - CORNER_REC_SIZE && MouseY <= Y2 + CORNER_REC_SIZE && MouseY >= Y2 - CORNER_REC_SIZE) {
                SelCorner = SEL_DOWN_RIGHT_CORNER;

                setCursor(Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR));
            } else if (MouseX <= X1 + CORNER_REC_SIZE && MouseX >= X1 - CORNER_REC_SIZE && MouseY <= Y1 + CORNER_REC_SIZE && MouseY >= Y1 - CORNER_REC_SIZE) {
                SelCorner = SEL_UP_LEFT_CORNER;
                setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
            } else if (MouseX <= X1 + CORNER_REC_SIZE && MouseX >= X1 - CORNER_REC_SIZE && MouseY <= Y2 + CORNER_REC_SIZE && MouseY >= Y2 - CORNER_REC_SIZE) {
                SelCorner = SEL_DOWN_LEFT_CORNER;
                setCursor(Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR));
            } else if (MouseX <= X2 + CORNER_REC_SIZE && MouseX >= X2 - CORNER_REC_SIZE && MouseY <= Y1 + CORNER_REC_SIZE && MouseY >= Y1 - CORNER_REC_SIZE) {
                SelCorner = SEL_UP_RIGHT_CORNER;
                setCursor(Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR));
            } else if (MouseX <= X2 && MouseX >= X1 && MouseY <= Y2 && MouseY >= Y1) {
                // Records the grab point now, so a drag that starts here moves the frame relative
                // to it.
                StartPoint = event.getPoint();
                SelCorner = SEL_CENTER_CORNER;
                setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));

            } else {
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                SelCorner = SEL_NULL;
            }
        }
    }
}
