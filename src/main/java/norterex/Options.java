/*
 * An empty interface that declares no methods for implementers to provide.
 */
package norterex;

public interface Options {
}
