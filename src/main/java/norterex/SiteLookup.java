package norterex;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Bindings of remote URLs to sites, kept in the repository's git configuration as the site's id
 * under a key per URL.
 */
public final class SiteLookup {
	private final RefTarget repo;

	SiteLookup(@NotNull RefTarget repo) {
		this.repo = repo;
	}

	public void register(@NotNull Url url, @Nullable Site site) {
		if (site != null)
			repo.git("config", key(url), site.getId().toString());
		else if (!getId(url).isEmpty())
			repo.git("config", "--unset", key(url));
	}

	@Nullable
	public Site find(@NotNull Url url) {
		final var id = getId(url);
		return id.isEmpty() ? null : Site.forId(UUID.fromString(id));
	}

	private String getId(Url url) {
		return repo.git("config", "--default", "", "--get", key(url)).trim();
	}

	private static String key(Url url) {
		return "norterex-site." + url + ".id";
	}
}
