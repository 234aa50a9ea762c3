/*
 * Receives drag-and-drop tree notifications; NONE is a shared do-nothing listener, and combine
 * chains two listeners.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public interface DropEventListener{
   DropEventListener NONE = new NoOpDropEventListener();

   void notifyBegin(TreeEvent list);

   void notifyRef(GitRef ref, @Nullable TreeNode node);

   static DropEventListener combine(DropEventListener o1, DropEventListener o2){
      return new CompositeDropEventListener( o1, o2 );
   }
}
