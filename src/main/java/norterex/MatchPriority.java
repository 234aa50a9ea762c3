/*
 * Ranks site candidates; declared lowest first, so the selector walks it reversed.
 */
package norterex;

public enum MatchPriority {
	LOWEST,
	LOW,
	MID,
	HIGH,
	;
}
