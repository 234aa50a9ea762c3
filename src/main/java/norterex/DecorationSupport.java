/*
 * Wraps a root composite and supplies its layout.
 */
package norterex;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;
import org.jetbrains.annotations.NotNull;

public final class DecorationSupport {

	@NotNull
	final Composite root;

	private DecorationSupport(@NotNull Composite root) {
		this.root = root;
	}

	static DecorationSupport of(@NotNull Composite root) {
		return new DecorationSupport(root);
	}

	/**
	 * Returns a new GridLayout at each call, the layout that Builder's GridData needs.
	 */
	Layout getLayout() {
		return new GridLayout();
	}
}
