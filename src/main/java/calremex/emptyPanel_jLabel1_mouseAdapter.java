/*
 * Mouse adapter for the empty panel's label, holding that panel as adaptee.
 */
package calremex;

import java.awt.event.MouseAdapter;

class emptyPanel_jLabel1_mouseAdapter extends MouseAdapter
{
  private emptyPanel adaptee;
  emptyPanel_jLabel1_mouseAdapter(emptyPanel adaptee)
  {
    this.adaptee = adaptee;
  }
}
