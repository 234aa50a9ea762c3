package norterex;

import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;

/**
 * Where a tooltip appears from the point it belongs to: DEFAULT is below it, clear of the pointer.
 */
public enum TooltipPlacement{
   DEFAULT( 0, 20 );

   private final int dx;
   private final int dy;

   TooltipPlacement(int dx, int dy){
      this.dx = dx;
      this.dy = dy;
   }

   @NotNull
   Point place(@NotNull Point point){
      return new Point( point.x + this.dx, point.y + this.dy );
   }
}
