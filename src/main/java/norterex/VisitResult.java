/*
 * Outcome of a TreeVisitor call: continu, skipChildren or terminate.
 */
package norterex;

public enum VisitResult{
   continu,
   skipChildren,
   terminate
}
