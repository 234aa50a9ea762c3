package norterex;

import java.util.List;

/**
 * A site found for paths, with its priority; fromSubPath marks a sub-path layout match.
 */
final class SiteCandidate {
	private final SiteKey key;
	private final List<SitePath> paths;
	private final MatchPriority priority;
	final boolean fromSubPath;

	SiteCandidate(SiteKey key, List<SitePath> paths, MatchPriority priority, boolean fromSubPath) {
		this.key = key;
		this.paths = paths;
		this.priority = priority;
		this.fromSubPath = fromSubPath;
	}

	SiteKey getKey() {
		return key;
	}

	List<SitePath> getPaths() {
		return paths;
	}

	MatchPriority getPriority() {
		return priority;
	}
}
