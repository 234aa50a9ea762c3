/*
 * The single shared stash site kind, which callers compare by identity.
 */
package norterex;

public final class StashSiteKind extends SiteKind {
	public static final StashSiteKind INSTANCE = new StashSiteKind();
}
