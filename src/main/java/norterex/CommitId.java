/*
 * Identifies a commit by its hash text, with equality and hash code on that exact string.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A commit by its hash.
 */
public final class CommitId{
   private final String id;

   public CommitId(@NotNull String id){
      this.id = id;
   }

   @NotNull
   public String getId(){
      return this.id;
   }

   @Override
   public boolean equals(Object o){
      // The strings must match exactly; a seven-character short hash and the full hash of the same
      // commit are not equal.
      return o instanceof CommitId that && this.id.equals( that.id );
   }

   @Override
   public int hashCode(){
      return this.id.hashCode();
   }
}
