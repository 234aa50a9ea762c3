package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A drop menu entry that runs its action.
 */
public class DropItemMenu extends MenuItem{
   private final DropAction action;

   public DropItemMenu(@NotNull DropHandler handler, @NotNull DropAction action){
      super( action.getLabel() );
      this.action = action;
   }

   @Override
   protected void performAction(){
      this.action.execute();
   }
}
