/*
 * Colours a link's text with its display's system link colour.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Link;
import org.jetbrains.annotations.NotNull;

final class LinkUtil {

	static void apply(@NotNull Link link) {
		link.setLinkForeground(link.getDisplay().getSystemColor(SWT.COLOR_LINK_FOREGROUND));
	}
}
