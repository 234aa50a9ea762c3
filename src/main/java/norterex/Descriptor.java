/*
 * Marker interface with no members; BasePanel keeps one as its view.
 */
package norterex;

public interface Descriptor {
}
