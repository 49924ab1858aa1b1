/*
 * Covers start-up and the settings map. One test opens the host frame on the event thread and
 * finds the awaiting-licence panel, and one reads the configured entries. A third points the
 * settings property at a missing file and catches the logged error with a log4j appender. After
 * each test the property and the helper's cached instance are cleared.
 */
package calremex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sysavio.watchpoint.pmm.web.util.CalremexConfigHelper;

import host.AppletHost;

import java.awt.Component;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.After;
import org.junit.Test;

public class StartTest
{
  @After
  public void ForgetSettings() throws Exception
  {
    System.clearProperty("calremex.settings");
    Field Instance = CalremexConfigHelper.class.getDeclaredField("instance");
    Instance.setAccessible(true);
    // Reflection sets the private static instance to null, so the next getInstance reads the
    // settings again.
    Instance.set(null, null);
  }

  @Test
  public void StartShowsAwaitingLicenseWithoutLicence() throws Exception
  {
    final JFrame[] Frame = new JFrame[1];
    // Runs start-up on the Swing event thread and waits for it, and the one-element array carries
    // the frame out of the inner class.
    SwingUtilities.invokeAndWait(new Runnable()
    {
      public void run()
      {
        Frame[0] = AppletHost.Start();
      }
    });
    // The applet is the frame's first component, and the panel it shows is the applet's first.
    editor_applet Applet = (editor_applet) Frame[0].getContentPane().getComponent(0);
    Component Shown = Applet.getContentPane().getComponent(0);
    // Disposing before the asserts closes the frame even when an assert fails.
    Frame[0].dispose();
    assertTrue(Shown instanceof emptyPanel);
    assertEquals("Awaiting License...", ((emptyPanel) Shown).jLabel1.getText());
  }

  @Test
  public void SettingsHoldConfiguredEntriesAndRefusedLicence()
  {
    Map Settings = CalremexConfigHelper.getInstance().getCalreMexSettings();
    // The licence entry reads false alongside the configured flags, all held as strings.
    assertEquals("false", Settings.get("EditImageLicense"));
    assertEquals("true", Settings.get("reduceLargeImages"));
    assertEquals("true", Settings.get("autoDetectMimeType"));
    assertEquals("false", Settings.get("fitToWindowOnload"));
  }

  @Test
  public void MissingSettingsAreLoggedAndLeaveOnlyTheLicence()
  {
    System.setProperty("calremex.settings", "no/such/settings.properties");
    final List Errors = new ArrayList();
    // Collects the rendered text of ERROR events only, and needs no layout.
    AppenderSkeleton Appender = new AppenderSkeleton()
    {
      protected void append(LoggingEvent event)
      {
        if (event.getLevel() == Level.ERROR)
          Errors.add(event.getRenderedMessage());
      }
      public void close() {}
      public boolean requiresLayout() { return false; }
    };
    Logger.getLogger(CalremexConfigHelper.class).addAppender(Appender);
    try
    {
      Map Settings = CalremexConfigHelper.getInstance().getCalreMexSettings();
      // With no file, the map holds only the refused licence entry.
      assertEquals(Collections.singletonMap("EditImageLicense", "false"), Settings);
      assertEquals(1, Errors.size());
      assertTrue(((String) Errors.get(0)).contains("returned 'null'"));
    }
    finally
    {
      // Removed in finally so the appender does not stay on the shared logger after the test.
      Logger.getLogger(CalremexConfigHelper.class).removeAppender(Appender);
    }
  }
}
