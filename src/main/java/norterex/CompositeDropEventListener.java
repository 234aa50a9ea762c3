/*
 * Fans each drop event out to two listeners, always o1 before o2 with the same arguments;
 * DropEventListener.combine creates it, and nested combines reach more listeners.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

class CompositeDropEventListener implements DropEventListener{
   final DropEventListener o1;
   final DropEventListener o2;

   CompositeDropEventListener(DropEventListener o1, DropEventListener o2){
      this.o1 = o1;
      this.o2 = o2;
   }

   @Override
   public void notifyBegin(TreeEvent list){
      this.o1.notifyBegin( list );
      this.o2.notifyBegin( list );
   }

   @Override
   public void notifyRef(GitRef ref, @Nullable TreeNode node){
      this.o1.notifyRef( ref, node );
      this.o2.notifyRef( ref, node );
   }
}
