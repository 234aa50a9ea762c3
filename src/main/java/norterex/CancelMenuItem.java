package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Ends the drop menu without an action.
 */
public class CancelMenuItem extends MenuItem{
   public CancelMenuItem(@NotNull DropHandler handler, @NotNull String label){
      super( label );
   }

   @Override
   protected void performAction(){
      // choosing Cancel only closes the menu
   }
}
