/*
 * Callback notified, without arguments, each time a selection changes.
 */
package norterex;

public interface SelectionListener {
   void selectionChanged();
}
