/*
 * Immutable pair of a ref and an optional tree node; getNode returns null when no node was given.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RefNode{
   private final GitRef ref;
   private final TreeNode node;

   public RefNode(@NotNull GitRef ref, @Nullable TreeNode node){
      this.ref = ref;
      this.node = node;
   }

   public @NotNull GitRef getRef(){
      return ref;
   }

   public @Nullable TreeNode getNode(){
      return node;
   }
}
