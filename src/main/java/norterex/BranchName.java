package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The line of history a commit lies on in the log graph: the main one, or that of a subtree, named
 * after the branch the subtree comes from. Without subtrees every commit is on the main one.
 */
public final class BranchName{
   public static final BranchName MAIN = new BranchName( "HEAD" );

   private final String name;

   public BranchName(@NotNull String name){
      this.name = name;
   }

   public static boolean isAvailable(@Nullable BranchName branch, boolean withMain){
      return branch != null && (withMain || !branch.isMain());
   }

   public boolean isMain(){
      return this.equals( MAIN );
   }

   /**
    * The ref the line follows: HEAD for the main one, or null when that is not wanted.
    */
   @Nullable
   public GitRef toRef(boolean withMain){
      if (this.isMain()){
         return withMain ? new GitRef( this.name, null ) : null;
      }
      return new GitRef( "refs/heads/" + this.name, null );
   }

   @Override
   public boolean equals(Object o){
      return o instanceof BranchName that && this.name.equals( that.name );
   }

   @Override
   public int hashCode(){
      return this.name.hashCode();
   }
}
