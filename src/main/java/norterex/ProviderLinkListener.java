/*
 * Builds a hidden link labelled Requests inside its panel and, on each click, opens the panel's
 * current URL through the panel's opener. The panel calls createLink while building its content,
 * then shows, hides and relabels that same link.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;

final class ProviderLinkListener implements Listener {

	Link link;
	final ProviderLinkPanel owner;

	ProviderLinkListener(ProviderLinkPanel owner) {
		this.owner = owner;
	}

	@Override
	public void handleEvent(Event event) {
		owner.opener.open(owner.url);
	}

	final Control createLink(Composite parent) {
		link = new Link(parent, SWT.NONE);
		LinkUtil.apply(link);
		link.setText("<a>Requests</a>");
		link.setVisible(false);
		link.addListener(SWT.Selection, this);
		return link;
	}
}
