/*
 * Holds one image as the editor's own clipboard; isEmpty turns false once an image has been
 * stored.
 */
package calremex;

import java.awt.Image;

public class EditorClipboard
{
  public boolean isEmpty;
  public Image BrdImage;

  public EditorClipboard()
  {
  	isEmpty = true;
  	BrdImage = null;
  }

  public void ImageToClipboard(Image Img)
  {
  	BrdImage = Img;
  	isEmpty = false;
  }

  public Image ImageFromClipboard()
  {
  	return BrdImage;
  }
}
