/*
 * Action that cherry-picks the held commits, in list order, in one git cherry-pick call. When the
 * ref is not the current branch, it first checks that ref out. The drop context is read when the
 * operation is created, not when it runs.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Cherry-picks the commits, in the order held, onto a ref, which is checked out first when it is
 * not the current branch.
 */
public class CherryPickAction extends BaseDropAction{
   private final List<CommitId> commits;
   private final RefKind ref;
   private final DropContext dropContext;

   public CherryPickAction(@NotNull DropHandler handler, @NotNull Icon icon, @NotNull String label, @NotNull DropContext dropContext, @NotNull CommandContext commands, @NotNull List<CommitId> commits, @NotNull CherryPickPlan plan, @NotNull RefKind ref, @NotNull CommandContext commandContext){
      super( label, label, handler.context, commandContext );
      this.commits = commits;
      this.ref = ref;
      this.dropContext = dropContext;
   }

   @Override
   protected @NotNull Operation createOperation(@NotNull RefTarget target, @NotNull OperationSource source){
      // A null current branch, as on a detached HEAD, never equals the ref, so the ref is checked
      // out first then.
      boolean checkOut = !Objects.equals( this.ref, this.dropContext.getCurrentBranch() );
      List<String> args = new ArrayList<>( List.of( "cherry-pick" ) );
      // The argument list is built now. For example, commits a and b give cherry-pick a b, which
      // git applies a first, then b.
      this.commits.forEach( commit -> args.add( commit.getId() ) );
      return () -> {
         if (checkOut){
            // The checkout has to come first so that the picked commits land on the ref and not on
            // the branch checked out before.
            target.git( "checkout", this.ref.getShortName() );
         }
         target.git( args.toArray( new String[0] ) );
      };
   }
}
