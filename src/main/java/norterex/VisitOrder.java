/*
 * Traversal modes passed to TreeVisitor: pre-order only, or both pre-order and post-order.
 */
package norterex;

public enum VisitOrder{
   preOrder, preAndPostOrder
}
