/*
 * Panel holding one link that stays hidden until show gives it a label and a target URL.
 * createContent builds the link through the listener, and hide and show later reach it through
 * that listener, so both need createContent to have run first.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ProviderLinkPanel extends BasePanel {

	@NotNull
	final LinkOpener opener;
	private ProviderLinkListener linkHolder;
	private Composite wrappedRoot;
	String url;

	protected ProviderLinkPanel(@NotNull Context context, @NotNull Descriptor view, @Nullable Parent parent, @NotNull Options options, @NotNull LinkOpener opener) {
		super(context, view, parent, options);
		this.opener = opener;
	}

	@Override
	protected final Content createContent(@NotNull Composite parent) {
		wrappedRoot = CompositeUtil.wrap(parent);
		final var decorations = DecorationSupport.of(wrappedRoot);

		linkHolder = new ProviderLinkListener(this);
		final var content = Builder.of(wrappedRoot);
		content.reset();
		content.add(linkHolder.createLink(wrappedRoot));
		content.finish();
		content.setLayout(decorations.getLayout());

		return new Content(decorations, wrappedRoot);
	}

	public void hide() {
		linkHolder.link.setVisible(false);
		wrappedRoot.requestLayout();
	}

	public void show(@NotNull String text, @NotNull String url) {
		// The URL is stored before the link is shown, so a click always opens the new target.
		this.url = url;
		linkHolder.link.setVisible(true);
		linkHolder.link.setText("<a>" + text + "</a>");
		wrappedRoot.requestLayout();
	}
}
