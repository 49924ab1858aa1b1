package calremex;

import javax.swing.JApplet;

/**
 * The applet the web page embeds. Its parameters come from the server's editor settings.
 */
public class editor_applet extends JApplet
{
  public String FileName;
  Main_Panel MainPanel;

  public void init()
  {
    // The editor is built only behind the licence; without it the panel waits for one.
    if ("true".equals(getParameter("EditImageLicense")))
    {
      MainPanel = new Main_Panel(this);
      MainPanel.fitToWindowOnload = Boolean.valueOf(getParameter("fitToWindowOnload")).booleanValue();
      MainPanel.reduceLargeImages = Boolean.valueOf(getParameter("reduceLargeImages")).booleanValue();
      MainPanel.OpenProjectDialog.autoDetectMimeType = Boolean.valueOf(getParameter("autoDetectMimeType")).booleanValue();
      getContentPane().add(MainPanel);
    }
    else
      getContentPane().add(new emptyPanel());
  }
}
