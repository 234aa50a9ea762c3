package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A menu entry; Menu shows it as an SWT item and runs performAction when it is chosen.
 */
public abstract class MenuItem{
   String label;
   boolean enabled = true;
   boolean visible = true;
   boolean selected;
   @Nullable
   String toolTipText;

   protected MenuItem(@NotNull String label){
      this.label = label;
   }

   public void setLabel(@NotNull String label){
      this.label = label;
   }

   public void setEnabled(boolean enabled){
      this.enabled = enabled;
   }

   public void setVisible(boolean visible){
      this.visible = visible;
   }

   public void setSelected(boolean selected){
      this.selected = selected;
   }

   public void setToolTipText(@Nullable String toolTipText){
      this.toolTipText = toolTipText;
   }

   protected abstract void performAction();
}
