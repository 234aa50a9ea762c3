/*
 * Pairs a panel's decoration support with its root composite, both kept in package-visible final
 * fields.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

public final class Content {

	@NotNull
	final DecorationSupport decorations;
	@NotNull
	final Composite root;

	public Content(@NotNull DecorationSupport decorations, @NotNull Composite root) {
		this.decorations = decorations;
		this.root = root;
	}
}
