/*
 * Shows ProviderLinkPanel's link with a text and a URL, checks that the link is visible and gets a
 * non-zero size after layout, that a click hands the URL to the opener, and that hide() hides the
 * link again.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

class ProviderLinkPanelTest {

	@Test
	void showClickHide() {
		final Display display = Display.getDefault();
		final Shell shell = new Shell(display);
		try {
			shell.setLayout(new FillLayout());
			final List<String> opened = new ArrayList<>();
			// Empty anonymous implementations serve as the panel's collaborators, and the opener
			// records each URL in the list.
			final ProviderLinkPanel panel = new ProviderLinkPanel(new Context() {}, new Descriptor() {}, null, new Options() {}, opened::add) {};
			final Content content = panel.create(shell);
			// The link is the first child of the panel's root.
			final Link link = (Link) content.root.getChildren()[0];
			shell.setSize(400, 100);
			shell.open();
			assertFalse(link.getVisible());

			panel.show("3 open requests", "https://example.org/acme/widget/pulls");
			// Dispatches pending events so that layout runs before the size check.
			while (display.readAndDispatch()) {
			}
			assertTrue(link.isVisible());
			assertEquals("<a>3 open requests</a>", link.getText());
			assertTrue(link.getSize().x > 0 && link.getSize().y > 0);

			link.notifyListeners(SWT.Selection, new Event());
			assertEquals(List.of("https://example.org/acme/widget/pulls"), opened);

			panel.hide();
			assertFalse(link.getVisible());
		}
		finally {
			shell.dispose();
		}
	}
}
