package calremex;

import javax.swing.AbstractButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.Timeout;

/**
 * A test of the editor behind the licence, in its own frame, with its dialogs answered by the test.
 */
abstract class EditorCase
{
  @Rule
  public Timeout Limit = Timeout.seconds(60);

  EditorFixture Editor;
  Main_Panel Panel;

  @Before
  public void OpenEditor() throws Exception
  {
    Editor = new EditorFixture();
    Panel = Editor.Panel;
  }

  @After
  public void CloseEditor() throws Exception
  {
    Editor.Close();
  }

  // Clicks a menu item, tool bar button or check box, as a user would.
  void Choose(AbstractButton Item) throws Exception
  {
    EditorFixture.OnEdt(() -> Item.doClick(0));
  }
}
