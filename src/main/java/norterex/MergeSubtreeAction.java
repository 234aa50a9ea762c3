/*
 * Builds a drop action whose operation runs git merge with the subtree strategy on the dragged
 * item's ref, in whichever repository the action targets.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Merges the dragged ref into HEAD with git's subtree strategy.
 */
public class MergeSubtreeAction extends BaseDropAction{
   private final RefKind ref;

   public MergeSubtreeAction(@NotNull DropHandler handler, @NotNull String description, @NotNull String label, @NotNull DropContext dropContext, @NotNull CommandContext commands, @NotNull DropItem item){
      super( description, label, handler.context, commands );
      this.ref = item.getRef();
   }

   @Override
   protected @NotNull Operation createOperation(@NotNull RefTarget target, @NotNull OperationSource source){
      // The ref's full name is read only when the operation runs.
      return () -> target.git( "merge", "-s", "subtree", this.ref.getName() );
   }
}
