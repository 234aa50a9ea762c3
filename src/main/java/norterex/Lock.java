/*
 * A ReentrantLock that adds nothing: a holder may lock again and must unlock as many times.
 */
package norterex;

import java.util.concurrent.locks.ReentrantLock;

    public class Lock extends ReentrantLock {
    }
