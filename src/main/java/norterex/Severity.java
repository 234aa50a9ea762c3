/*
 * Names three severity levels as plain constants, with no fields or behavior.
 */
package norterex;

public enum Severity {
  none,
  notice,
  warning
}
