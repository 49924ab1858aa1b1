package calremex;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JTextPane;

/**
 * Text pane of a text layer while it is typed: transparent, drawn through ScaledEditorKit at the
 * document's "ZOOM_FACTOR", with switchable anti-aliasing.
 */
public class ScaledTextPane extends JTextPane
{
  public boolean AntiAliasing = true;

  public ScaledTextPane()
  {
    setEditorKit(new ScaledEditorKit());
    setOpaque(false);
    setBackground(new Color(0, 0, 0, 0));
  }

  protected void paintComponent(Graphics g)
  {
    Graphics2D G2 = (Graphics2D) g;
    if (AntiAliasing)
    {
      G2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
      G2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    }
    else
    {
      G2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
      G2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
    }
    super.paintComponent(G2);
  }
}
