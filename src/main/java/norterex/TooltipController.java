/*
 * Keeps at most one balloon tooltip alive. Showing a tooltip disposes the previous one first, then
 * places the new one at the located point on the control, shifted by the placement.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ToolTip;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shows one tooltip at a time on a control.
 */
public class TooltipController{
   @Nullable
   ToolTip toolTip;

   public void show(@NotNull String message, @NotNull Cursors at, boolean autoHide, @NotNull Control control, @NotNull TooltipPlacement placement){
      this.hide();
      this.toolTip = new ToolTip( control.getShell(), SWT.BALLOON );
      this.toolTip.setMessage( message );
      this.toolTip.setAutoHide( autoHide );
      this.toolTip.setLocation( placement.place( at.locate( control ) ) );
      this.toolTip.setVisible( true );
   }

   public void hide(){
      // Skips disposing a tooltip that is already disposed, for example when its shell was
      // disposed; the field is cleared in either case.
      if (this.toolTip != null && !this.toolTip.isDisposed()){
         this.toolTip.dispose();
      }
      this.toolTip = null;
   }
}
