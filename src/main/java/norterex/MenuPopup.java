package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

public final class MenuPopup{
   /**
    * Opens a popup menu on the shell at the pointer, filled by the builder.
    */
   public static void show(@NotNull MenuBuilder builder, @NotNull Shell shell){
      org.eclipse.swt.widgets.Menu menu = new org.eclipse.swt.widgets.Menu( shell, SWT.POP_UP );
      builder.build( new Menu( menu ) );
      menu.setVisible( true );
   }
}
