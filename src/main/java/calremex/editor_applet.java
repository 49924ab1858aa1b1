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

  // The web page's calls: each puts what it reads on screen, as File > Open does.

  public void JsReadImage(String FileName)
  {
    ShowRead(MainPanel.OpenProjectDialog.JsReadImage(FileName, MainPanel.Layers, MainPanel));
  }

  public void JsReadURL(String URL, String LayerTitle, boolean enabled)
  {
    ShowRead(MainPanel.OpenProjectDialog.JsReadURL(URL, MainPanel.Layers, MainPanel, LayerTitle, enabled));
  }

  public void loadBase64(String Data, String FileName, String LayerTitle, boolean enabled)
  {
    ShowRead(MainPanel.OpenProjectDialog.loadBase64(Data, FileName, MainPanel.Layers, MainPanel, LayerTitle, enabled));
  }

  // The format follows the ending of FileName; nothing is written to disk.
  public String getBase64(String FileName, int Quality)
  {
    return MainPanel.SaveImgDialog.getBase64(FileName, MainPanel.Layers, Quality);
  }

  void ShowRead(Layers_Repository ReadLayers)
  {
    if (ReadLayers != null)
      MainPanel.ShowOpenedLayers(ReadLayers);
  }
}
