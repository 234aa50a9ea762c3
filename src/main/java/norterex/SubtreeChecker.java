/*
 * Single test used by DragFilter.acceptsNode to decide whether a node qualifies.
 */
package norterex;

public interface SubtreeChecker{
   boolean isSubRoot(TreeNode n);
}
