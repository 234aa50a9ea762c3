package norterex;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A GitHub site; with a root URL, remotes of an index below that URL give sub-path matches.
 */
public class GithubSubPathSite extends Site {
	@Nullable
	private final Url rootUrl;

	public GithubSubPathSite(@NotNull UUID id, @NotNull String name, @NotNull String host, @Nullable Url rootUrl) {
		super(id, name, GithubSiteKind.INSTANCE, host);
		this.rootUrl = rootUrl;
	}

	@Nullable
	static Url resolveRootUrl(@NotNull GithubSubPathSite site) {
		return site.rootUrl;
	}
}
