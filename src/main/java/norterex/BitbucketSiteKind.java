/*
 * Single shared Bitbucket site kind, handed to SiteSource.list by BitbucketProvider.
 */
package norterex;

public final class BitbucketSiteKind extends SiteKind {
	public static final BitbucketSiteKind INSTANCE = new BitbucketSiteKind();
}
