/*
 * Marker interface with no members; BasePanel keeps one as its context.
 */
package norterex;

public interface Context {
}
