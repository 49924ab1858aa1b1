package calremex;

import java.io.File;
import java.util.Vector;

import javax.swing.filechooser.FileFilter;

/**
 * Accepts folders and the files whose names end with one of the added extensions, in any case.
 */
public class ExtensionFileFilter extends FileFilter
{
  Vector Extensions = new Vector();
  String Description;

  public void addExtension(String Extension)
  {
    Extensions.add(Extension.toLowerCase());
  }

  public void setDescription(String description)
  {
    Description = description;
  }

  // The very String given to setDescription, since callers compare it with ==.
  public String getDescription()
  {
    return Description;
  }

  public boolean accept(File f)
  {
    if (f.isDirectory())
      return true;
    String Name = f.getName().toLowerCase();
    for (int i = 0; i < Extensions.size(); i++)
      if (Name.endsWith((String) Extensions.get(i)))
        return true;
    return false;
  }
}
