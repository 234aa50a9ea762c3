/*
 * Action that checks out one commit by its full id with git checkout --detach, so HEAD is detached
 * even where a branch points at that commit.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Checks out a commit, which detaches HEAD at it.
 */
public class CheckOutCommitAction extends BaseDropAction{
   private final CommitId commit;

   public CheckOutCommitAction(@NotNull DropHandler handler, @NotNull Icon icon, @NotNull String label, @NotNull DropContext dropContext, @NotNull CommandContext commands, @NotNull CommitId commit, @NotNull CommandContext commandContext){
      super( label, label, handler.context, commandContext );
      this.commit = commit;
   }

   @Override
   protected @NotNull Operation createOperation(@NotNull RefTarget target, @NotNull OperationSource source){
      return () -> target.git( "checkout", "--detach", this.commit.getId() );
   }
}
