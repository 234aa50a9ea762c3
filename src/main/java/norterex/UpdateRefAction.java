/*
 * Builds a drop action whose operation moves the dragged item's ref to the given commit with git
 * update-ref, leaving the working tree and index untouched.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Moves the dragged ref to a commit.
 */
public class UpdateRefAction extends BaseDropAction{
   private final RefKind ref;
   private final CommitId commit;

   public UpdateRefAction(@NotNull DropHandler handler, @NotNull String description, @NotNull String label, @NotNull DropContext dropContext, @NotNull CommandContext commands, @NotNull DropItem item, @NotNull CommitId commit){
      super( description, label, handler.context, commands );
      this.ref = item.getRef();
      this.commit = commit;
   }

   @Override
   protected @NotNull Operation createOperation(@NotNull RefTarget target, @NotNull OperationSource source){
      // update-ref takes the ref's full name, so getName is passed rather than the short name.
      return () -> target.git( "update-ref", this.ref.getName(), this.commit.getId() );
   }
}
