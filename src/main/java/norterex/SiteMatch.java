/*
 * Holds the site information for one provider match and exposes each stored value through the
 * ProviderSiteInfo getters.
 */
package norterex;

import java.util.List;
import java.util.Objects;

/**
 * The site info that ProviderSelector builds from a candidate.
 */
final class SiteMatch implements ProviderSiteInfo {
	/**
	 * These fields are package-visible, so code in the same package can read them directly.
	 */
	final ProviderKind providerKind;
	final SiteId siteId;
	private final List<SitePath> paths;
	private final SiteSource siteData;
	final SiteKey siteKey;
	final MatchPriority priority;
	private final ProviderSettings settings;
	final MatchKind kind;

	SiteMatch(ProviderKind providerKind, SiteKind siteKind, SiteId siteId, List<SitePath> paths, SiteSource siteData,
			  SiteKey siteKey, MatchPriority priority, ProviderSettings settings, Converter converter, MatchKind kind) {
		this.providerKind = providerKind;
		this.siteId = siteId;
		this.paths = paths;
		this.siteData = siteData;
		this.siteKey = siteKey;
		this.priority = priority;
		this.settings = settings;
		this.kind = kind;
	}

	@Override
	public ProviderKind getSite() {
		return providerKind;
	}

	@Override
	public SiteId getSiteId() {
		return siteId;
	}

	@Override
	public List<SitePath> getPaths() {
		return paths;
	}

	@Override
	public SiteSource getSiteData() {
		return siteData;
	}

	@Override
	public SiteKey getSiteKey() {
		return siteKey;
	}

	@Override
	public ProviderSettings getSettings() {
		return settings;
	}

	@Override
	public MatchKind getMatchKind() {
		return kind;
	}

	/**
	 * Equality looks only at provider kind, paths, site key, priority and match kind. Site id,
	 * site data and settings are ignored, so matches that differ only in those are equal. Priority
	 * and kind are compared by reference.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof SiteMatch that && providerKind == that.providerKind && paths.equals(that.paths)
			&& siteKey.equals(that.siteKey) && priority == that.priority && kind == that.kind;
	}

	/**
	 * Hashes exactly the fields that equals compares, so equal matches always produce equal
	 * hashes.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(providerKind, paths, siteKey, priority, kind);
	}
}
