/*
 * Pairs a remote's ref and site id with the sites that can serve it.
 */
package norterex;

import java.util.List;
import java.util.Objects;

/**
 * A remote (its ref carries the remote's URL) with the sites that can serve it.
 */
public record SitePath(GitRef ref, SiteId siteId, List<SubSite> subSites) {
	public GitRef getRef() {
		return ref;
	}

	public SiteId getSiteId() {
		return siteId;
	}

	public List<SubSite> getSubSites() {
		return subSites;
	}

	public Scope getOwner() {
		// The returned scope reads the ref's name each time getId is called.
		return ref::getName;
	}

	public static final class SubSite {
		final Site site;
		final boolean preferred;

		SubSite(Site site, boolean preferred) {
			this.site = site;
			this.preferred = preferred;
		}

		@Override
		public boolean equals(Object o) {
			// Sub-sites are equal only when they hold the very same Site instance and the same
			// preferred flag.
			return o instanceof SubSite that && site == that.site && preferred == that.preferred;
		}

		@Override
		public int hashCode() {
			return Objects.hash(site, preferred);
		}
	}
}
