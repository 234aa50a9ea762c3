package norterex;

/**
 * A repository on a host together with the site that serves it; the site's entry is the
 * repository that a menu lists.
 */
public record SiteKey(SiteId siteId, SiteRef site) {
	public SiteId getSiteId() {
		return siteId;
	}

	public SiteRef getSite() {
		return site;
	}

	public SiteRef getRepository() {
		return site;
	}
}
