/*
 * Result of a provider search: the chosen site matches, the candidates offered as desired sites,
 * every site found, and whether none, one or many sites matched. The provider kind is derived from
 * the chosen matches. The accessors filter these lists to hide implied sub-path matches, to name
 * the single chosen site, or to list other sites of a kind.
 */
package norterex;

import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ProviderSelection {
	
	public static ProviderSelection EMPTY = new ProviderSelection(List.of(), List.of(), List.of(), SelectionState.NONE);

	@NotNull
	private final List<ProviderSiteInfo> providerSiteInfos;
	@NotNull
	private final List desiredSites;
	@NotNull
	private final List<ProviderSiteInfo> allSites;
	@NotNull
	private final SelectionState selectionState;
	@Nullable
	private final ProviderKind providerId;

	public ProviderSelection(@NotNull List<ProviderSiteInfo> providerSiteInfos, @NotNull List desiredSites,
							 @NotNull List allSites, @NotNull SelectionState selectionState) {
		this.providerSiteInfos = providerSiteInfos;
		this.desiredSites = desiredSites;
		this.allSites = allSites;
		this.selectionState = selectionState;
		// An empty list gives a null provider id, and the check below requires all chosen infos to
		// share one provider kind.
		providerId = providerSiteInfos.stream().map(p -> p.getSite()).findAny().orElse(null);
		Checks.require(providerSiteInfos.stream().map(p -> p.getSite()).collect(Collectors.toSet()).size() <= 1);
	}

	@Override
	public String toString() {
		return "ProviderSelection[" +
			"providerSiteInfos=" + providerSiteInfos +
			", desiredSites=" + desiredSites +
			", allSites=" + allSites +
			", selectionState=" + selectionState +
			", providerId=" + providerId +
			']';
	}

	/**
	 * providerId is left out because the constructor derives it from providerSiteInfos.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof ProviderSelection that)
			return Objects.equals(providerSiteInfos, that.providerSiteInfos) &&
				Objects.equals(desiredSites, that.desiredSites) &&
				Objects.equals(allSites, that.allSites) &&
				selectionState == that.selectionState;
		return false;
	}

	@Override
	public int hashCode() {
		return Objects.hash(providerSiteInfos, desiredSites, allSites, selectionState);
	}

	public boolean isSelected() {
		return selectionState == SelectionState.ONE;
	}

	public boolean isSelectedSite(ProviderKind kind) {
		return selectionState == SelectionState.ONE && kind == getProviderId();
	}

	@NotNull
	public List<ProviderSiteInfo> getSiteInfos(boolean showImplied) {
		return providerSiteInfos.stream().filter(it -> showImplied || it.getMatchKind() != MatchKind.BUGTRAQ).toList();
	}

	@NotNull
	public Set getOtherProviderHosts(ProviderKind kind) {
		final var selfSite = getProvider();
		return allSites.stream().filter(s -> s.getMatchKind() == MatchKind.FULL).filter(s -> s.getSite() == kind).map(s -> s.getSiteKey().getSite()).filter(s -> s != selfSite).collect(Collectors.toSet());
	}

	@NotNull
	public List<ProviderSiteInfo> getDesiredSites() {
		return desiredSites;
	}

	@NotNull
	public List<ProviderSiteInfo> getVisibleSiteInfos() {
		return getSiteInfos(false);
	}

	@Nullable
	public SiteRef getProvider() {
		final var matches = getVisibleSiteInfos();
		Checks.require(matches.stream().map(p -> p.getSiteKey().getSite().getId()).collect(Collectors.toSet()).size() <= 1);
		return matches.stream().map(p -> p.getSiteKey().getSite()).findAny().orElse(null);
	}

	public SelectionState getSelectionState() {
		return selectionState;
	}

	@Nullable
	public ProviderKind getProviderId() {
		return providerId;
	}

	@Nullable
	public SiteKey createSiteKey(SiteId site) {
		final SiteRef provider = getProvider();
		return provider != null ? new SiteKey(site, provider) : null;
	}

	@NotNull
	public List getAllSites() {
		return allSites;
	}
}
