/*
 * Immutable DropItem holding a commit, a ref kind and a branch. of builds a ref item. ofBranch
 * builds a branch-only item with a null commit and RefKind.NONE, which DropHandler.buildOperations
 * routes to branch operations instead of ref operations.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RefDropItem implements DropItem{
   private final CommitId commit;
   private final RefKind ref;
   private final BranchName branch;

   public static RefDropItem of(@NotNull CommitId commit, @NotNull RefKind ref, @NotNull BranchName branch){
      return new RefDropItem( commit, ref, branch );
   }

   public static RefDropItem ofBranch(@NotNull BranchName branch){
      return new RefDropItem( null, RefKind.NONE, branch );
   }

   private RefDropItem(@Nullable CommitId commit, @NotNull RefKind ref, @NotNull BranchName branch){
      this.commit = commit;
      this.ref = ref;
      this.branch = branch;
   }

   @Override
   @Nullable
   public CommitId getCommit(){
      return this.commit;
   }

   @Override
   @NotNull
   public RefKind getRef(){
      return this.ref;
   }

   @Override
   @NotNull
   public BranchName getBranch(){
      return this.branch;
   }
}
