/*
 * Single shared GitLab site kind, handed to SiteSource.list by GitlabProvider.
 */
package norterex;

public final class GitlabSiteKind extends SiteKind {
	public static final GitlabSiteKind INSTANCE = new GitlabSiteKind();
}
