/*
 * Mutable styling of a ref label: its priority, emphasis and color.
 */
package norterex;

import org.eclipse.swt.graphics.Color;

public interface RefDecoration {
   int getPriority();

   void setPriority(int priority);

   void setEmphasized(boolean emphasized);

   void setColor(Color color);
}
