/*
 * Action that checks out the drop target's branch by its short name with git checkout.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Checks out the local branch of the drop target.
 */
public class CheckOutAction extends BaseDropAction{
   private final String branch;

   public CheckOutAction(@NotNull DropHandler handler, @NotNull Icon icon, @NotNull String label, @NotNull DropContext dropContext, @NotNull CommandContext commands, @NotNull DropTarget head, @NotNull CommandContext commandContext){
      super( label, label, handler.context, commandContext );
      // The name is read once here; a target whose getRef returns null fails at this point with
      // NullPointerException.
      this.branch = head.getRef().getShortName();
   }

   @Override
   protected @NotNull Operation createOperation(@NotNull RefTarget target, @NotNull OperationSource source){
      return () -> target.git( "checkout", this.branch );
   }
}
