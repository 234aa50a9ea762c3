/*
 * Turns MenuItem settings into SWT menu items.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.jetbrains.annotations.NotNull;

/**
 * Adds MenuItems to an SWT menu; choosing one runs its performAction.
 */
public class Menu{
   final org.eclipse.swt.widgets.Menu menu;

   public Menu(@NotNull org.eclipse.swt.widgets.Menu menu){
      this.menu = menu;
   }

   /**
    * A separator is added every time, even between two items that end up hidden.
    */
   public void addSeparator(){
      new org.eclipse.swt.widgets.MenuItem( this.menu, SWT.SEPARATOR );
   }

   public void addItem(@NotNull MenuItem item){
      // An invisible item adds nothing, so the chosen action cannot run from it.
      if (!item.visible){
         return;
      }
      // Only a selected item becomes a CHECK item; an item with selected false becomes a plain
      // PUSH item, and setSelection(false) leaves it as it is.
      org.eclipse.swt.widgets.MenuItem swtItem = new org.eclipse.swt.widgets.MenuItem( this.menu, item.selected ? SWT.CHECK : SWT.PUSH );
      swtItem.setText( item.label );
      swtItem.setEnabled( item.enabled );
      swtItem.setSelection( item.selected );
      swtItem.setToolTipText( item.toolTipText );
      // Each selection of the SWT item runs the item's performAction on the event thread.
      swtItem.addListener( SWT.Selection, event -> item.performAction() );
   }

   public void add(@NotNull MenuItem item){
      this.addItem( item );
   }
}
