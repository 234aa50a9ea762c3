package norterex;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Where a tooltip points: CURSOR is the mouse pointer.
 */
public enum Cursors{
   CURSOR;

   @NotNull
   Point locate(@NotNull Control control){
      return control.getDisplay().getCursorLocation();
   }
}
