/*
 * Result of getSelectionMode: NONE when nothing needs picking, SOME when a choice is open.
 */
package norterex;

    public enum SelectionMode {
        NONE,
        SOME
    }
