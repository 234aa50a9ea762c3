/*
 * Action that merges the dragged ref, by its full name, into the branch HEAD is on, with git
 * merge.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Merges the dragged ref into HEAD.
 */
public class MergeAction extends BaseDropAction{
   private final RefKind ref;

   public MergeAction(@NotNull DropHandler handler, @NotNull String description, @NotNull String label, @NotNull DropContext dropContext, @NotNull CommandContext commands, @NotNull DropItem item, @NotNull CommandContext commandContext){
      super( description, label, handler.context, commandContext );
      // The ref is taken from the item once, here; the description, not the label, is passed to
      // the base action first.
      this.ref = item.getRef();
   }

   @Override
   protected @NotNull Operation createOperation(@NotNull RefTarget target, @NotNull OperationSource source){
      return () -> target.git( "merge", this.ref.getName() );
   }
}
