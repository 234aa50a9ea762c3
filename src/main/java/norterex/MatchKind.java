/*
 * Marks a site match as direct (FULL) or as derived from a sub-path layout (BUGTRAQ).
 */
package norterex;

public enum MatchKind {
	FULL,
	BUGTRAQ,
	;
}
