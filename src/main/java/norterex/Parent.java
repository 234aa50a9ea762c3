/*
 * An interface with no members, so implementing it requires nothing.
 */
package norterex;

public interface Parent {
}
