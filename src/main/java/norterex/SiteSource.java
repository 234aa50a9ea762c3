package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

/**
 * The remotes that sites of one kind can serve.
 */
public final class SiteSource {
	private static final Pattern REMOTE_URL = Pattern.compile("remote\\.(.+?)\\.url=(.*)");

	private final List<SitePath> paths;

	private SiteSource(List<SitePath> paths) {
		this.paths = paths;
	}

	public List<SitePath> getPaths() {
		return paths;
	}

	/**
	 * The repository's remotes whose host a configured site of the kind has, each with those sites
	 * as sub-sites.
	 */
	@NotNull
	static List<SiteSource> list(@NotNull ProjectSource src, @NotNull RepoContext repo, @NotNull SiteKind kind) {
		final var paths = new ArrayList<SitePath>();
		for (final var line : repo.git("config", "--list").lines().toList()) {
			final var remote = REMOTE_URL.matcher(line);
			if (!remote.matches())
				continue;
			final var url = Url.parse(remote.group(2));
			final var subSites = src.getSites().stream()
				.filter(site -> site.getKind() == kind && site.getHost().equals(url.getHost()))
				.map(site -> new SitePath.SubSite(site, src.isPreferred(site))).toList();
			if (!subSites.isEmpty())
				paths.add(new SitePath(new GitRef(remote.group(1), url), new SiteId(url.getHost(), url.getPath()), subSites));
		}
		return List.of(new SiteSource(paths));
	}
}
