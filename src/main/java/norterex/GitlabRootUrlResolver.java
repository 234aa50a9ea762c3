package norterex;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A GitLab site; with a root URL, remotes of an index below that URL give sub-path matches.
 */
public class GitlabRootUrlResolver extends Site {
	@Nullable
	private final Url rootUrl;

	public GitlabRootUrlResolver(@NotNull UUID id, @NotNull String name, @NotNull String host, @Nullable Url rootUrl) {
		super(id, name, GitlabSiteKind.INSTANCE, host);
		this.rootUrl = rootUrl;
	}

	@Nullable
	static Url resolveRootUrl(@NotNull GitlabRootUrlResolver site) {
		return site.rootUrl;
	}
}
