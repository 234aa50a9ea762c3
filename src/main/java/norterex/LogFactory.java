/*
 * Wraps the java.util.logging logger of the given name in a new Logger at each call.
 */
package norterex;

public final class LogFactory {
	public static Logger getLogger(String name) {
		return new Logger(name);
	}
}
