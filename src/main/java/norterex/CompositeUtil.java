/*
 * Creates an empty child composite with no style bits under the given parent.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

final class CompositeUtil {

	static Composite wrap(@NotNull Composite parent) {
		return new Composite(parent, SWT.NONE);
	}
}
