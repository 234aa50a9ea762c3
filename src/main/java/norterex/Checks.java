/*
 * Guard helpers that throw IllegalStateException when a condition fails or a value is null;
 * requireValue otherwise returns its argument.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class Checks {
	static void require(boolean condition) {
		if (!condition)
			throw new IllegalStateException("Requirement not met");
	}

	@NotNull
	static <T> T requireValue(@Nullable T value) {
		if (value == null)
			throw new IllegalStateException("Value required");
		return value;
	}
}
