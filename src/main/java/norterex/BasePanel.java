/*
 * Base of panels that keeps the context, view descriptor, optional parent and options given at
 * construction; create delegates building the widgets to the subclass's createContent.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class BasePanel {

	@NotNull
	final Context context;
	@NotNull
	final Descriptor view;
	@Nullable
	final Parent parent;
	@NotNull
	final Options options;

	protected BasePanel(@NotNull Context context, @NotNull Descriptor view, @Nullable Parent parent, @NotNull Options options) {
		this.context = context;
		this.view = view;
		this.parent = parent;
		this.options = options;
	}

	/**
	 * Builds the panel's widgets under the given composite; create returns its result unchanged.
	 */
	protected abstract Content createContent(@NotNull Composite parent);

	public Content create(@NotNull Composite parent) {
		return createContent(parent);
	}
}
