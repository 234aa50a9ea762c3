/*
 * Builds a drop action whose operation runs git reset to the given commit id in the targeted
 * repository; the label also serves as the base action's description.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Resets the current branch to a commit, the way git resets by default.
 */
public class ResetHeadAction extends BaseDropAction{
   private final CommitId commit;

   public ResetHeadAction(@NotNull DropHandler handler, @NotNull Icon icon, @NotNull String label, @NotNull DropContext dropContext, @NotNull CommandContext commands, @NotNull CommitId commit, @NotNull CommandContext commandContext){
      super( label, label, handler.context, commandContext );
      this.commit = commit;
   }

   @Override
   protected @NotNull Operation createOperation(@NotNull RefTarget target, @NotNull OperationSource source){
      // The commit id is read only when the operation runs.
      return () -> target.git( "reset", this.commit.getId() );
   }
}
