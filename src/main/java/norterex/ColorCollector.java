package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.Nullable;

/**
 * A decoration that only keeps what a painter sets on it, to learn the color it gives a label.
 */
class ColorCollector implements RefDecoration {
   @Nullable
   Color color;
   private int priority;
   private boolean emphasized;

   @Override
   public int getPriority() {
      return this.priority;
   }

   @Override
   public void setPriority(int priority) {
      this.priority = priority;
   }

   @Override
   public void setEmphasized(boolean emphasized) {
      this.emphasized = emphasized;
   }

   @Override
   public void setColor(Color color) {
      this.color = color;
   }
}
