package norterex;

/**
 * Writes to java.util.logging; debug is its FINE level.
 */
public final class Logger {
	private final java.util.logging.Logger logger;

	Logger(String name) {
		logger = java.util.logging.Logger.getLogger(name);
	}

	public void debug(String message) {
		logger.fine(message);
	}
}
