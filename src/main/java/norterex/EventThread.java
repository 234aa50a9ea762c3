/*
 * Guard for code that must run on the SWT event thread.
 */
package norterex;

import org.eclipse.swt.widgets.Display;

    public final class EventThread {

        public static void checkAccess() {
            // Display.getCurrent is null on any thread without a display, so the exception names
            // the thread that called.
            if (Display.getCurrent() == null) {
                throw new IllegalStateException("Not on the event thread: " + Thread.currentThread().getName());
            }
        }
    }
