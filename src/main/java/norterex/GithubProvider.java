/*
 * Holds the GitHub provider's shared settings and converter, and lists its sites by passing the
 * GitHub site kind to SiteSource.list.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class GithubProvider {
	public static final ProviderSettings SETTINGS = new ProviderSettings();
	public static final Converter CONVERTER = new Converter();

	@NotNull
	public static List<SiteSource> listSites(@NotNull ProjectSource src, @NotNull RepoContext repo) {
		return SiteSource.list(src, repo, GithubSiteKind.INSTANCE);
	}
}
