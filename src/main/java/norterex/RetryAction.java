/*
 * Four outcome constants with no state or behavior of their own.
 */
package norterex;

public enum RetryAction {
   SUCCESS,
   RETRY,
   ABORT,
   SKIP
}
