/*
 * Kinds of file change assigned to each parsed diff record.
 */
package norterex;

public enum ChangeType {
   IGNORE,
   ADD,
   DELETE,
   MODIFY,
   RENAME
}
