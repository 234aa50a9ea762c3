/*
 * Collects controls added to a composite and, in finish, gives each GridData that fills and takes
 * spare width and centres it vertically. Add the controls first and call finish afterwards.
 * GridData only applies under a GridLayout set on the composite.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;
import org.jetbrains.annotations.NotNull;

/**
 * Places controls in a composite, one row each.
 */
final class Builder {

	private final Composite composite;
	private final List<Control> controls = new ArrayList<>();

	private Builder(@NotNull Composite composite) {
		this.composite = composite;
	}

	static Builder of(@NotNull Composite composite) {
		return new Builder(composite);
	}

	/**
	 * Only empties the list; the controls stay in the composite with the layout data they already
	 * have.
	 */
	void reset() {
		controls.clear();
	}

	void add(@NotNull Control control) {
		controls.add(control);
	}

	/**
	 * A control added after finish gets no layout data until finish runs again, which then gives
	 * every listed control new GridData.
	 */
	void finish() {
		for (Control control : controls) {
			control.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		}
	}

	void setLayout(@NotNull Layout layout) {
		composite.setLayout(layout);
	}
}
