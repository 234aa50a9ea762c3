package norterex;

import org.jetbrains.annotations.NotNull;

public final class CommitText{
   /**
    * The short form of the hash, as git abbreviates it by default.
    */
   @NotNull
   public static String format(@NotNull CommitId commit){
      return commit.getId().substring( 0, 7 );
   }
}
