/*
 * Builds a drop action whose operation rebases HEAD onto the given ref by its full name, running
 * git in the repository the action targets; the description and label are passed on to the base
 * action.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Rebases HEAD onto a ref.
 */
public class RebaseAction extends BaseDropAction{
   private final RefKind ref;

   public RebaseAction(@NotNull DropHandler handler, @NotNull String description, @NotNull String label, @NotNull DropContext dropContext, @NotNull CommandContext commands, @NotNull RefKind ref, @NotNull CommandContext commandContext){
      super( description, label, handler.context, commandContext );
      this.ref = ref;
   }

   @Override
   protected @NotNull Operation createOperation(@NotNull RefTarget target, @NotNull OperationSource source){
      return () -> target.git( "rebase", this.ref.getName() );
   }
}
