/*
 * Single shared GitHub site kind, handed to SiteSource.list by GithubProvider.
 */
package norterex;

public final class GithubSiteKind extends SiteKind {
	public static final GithubSiteKind INSTANCE = new GithubSiteKind();
}
