/*
 * Accepts overlap tasks and plain runnables; implementations count as asynchronous unless they
 * override isAsync.
 */
package norterex;

public interface Executor {
   void submit(OverlapTask task);

   void submitRunnable(Runnable runnable);

   void flush();

   default boolean isAsync() {
      return true;
   }
}
