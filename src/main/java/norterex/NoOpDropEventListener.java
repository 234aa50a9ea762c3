/*
 * Ignores both notifications; it backs DropEventListener.NONE when no listener is needed.
 */
package norterex;

class NoOpDropEventListener implements DropEventListener{
   @Override
   public void notifyBegin(TreeEvent list){
      //do nothing
   }

   @Override
   public void notifyRef(GitRef ref, TreeNode node){
      //do nothing
   }
}
