/*
 * Stand-in for the content management server's web page and the browser's applet plug-in: hands
 * the server's editor settings to the applet as its parameters, puts it in a window and starts it.
 */
package host;

import calremex.editor_applet;

import com.sysavio.watchpoint.pmm.web.util.CalremexConfigHelper;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class AppletHost implements AppletStub {

    private final Map<String, String> parameters;

    public AppletHost(Map<String, String> parameters) {
        this.parameters = parameters;
    }

    /**
     * Builds, shows and starts the applet; call on the event dispatch thread.
     */
    public static JFrame Start() {
        editor_applet applet = new editor_applet();
        applet.setStub(new AppletHost(CalremexConfigHelper.getInstance().getCalreMexSettings()));
        JFrame frame = new JFrame("Calremex");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.getContentPane().add(applet);
        applet.init();
        frame.setSize(1100, 750);
        frame.setVisible(true);
        applet.start();
        return frame;
    }

    public static void main(String[] args) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                Start();
            }
        });
    }

    public boolean isActive() {
        return true;
    }

    public URL getDocumentBase() {
        return getCodeBase();
    }

    public URL getCodeBase() {
        try {
            return new File(".").toURI().toURL();
        } catch (MalformedURLException e) {
            return null;
        }
    }

    public String getParameter(String name) {
        return parameters.get(name);
    }

    public AppletContext getAppletContext() {
        return null;
    }

    public void appletResize(int width, int height) {
    }
}
