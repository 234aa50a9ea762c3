/*
 * Whether a provider search found no site, exactly one site id, or several.
 */
package norterex;

public enum SelectionState {
	NONE, ONE, MANY
}
