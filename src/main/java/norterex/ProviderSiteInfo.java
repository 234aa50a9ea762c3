/*
 * Read-only view of one provider site match: its provider kind, site, paths, settings and match
 * kind.
 */
package norterex;

import java.util.List;

public interface ProviderSiteInfo {
	
	ProviderKind getSite();

	SiteId getSiteId();

	List<SitePath> getPaths();

	SiteSource getSiteData();

	SiteKey getSiteKey();

	ProviderSettings getSettings();

	MatchKind getMatchKind();
}
