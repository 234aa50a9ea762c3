/*
 * Callback that opens a URL; the link panel sends each link click through it.
 */
package norterex;

public interface LinkOpener {
	void open(String url);
}
