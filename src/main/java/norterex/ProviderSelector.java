/*
 * Works out which hosting site a project's remotes belong to, and records a chosen site in the
 * repository's site lookup. selectProvider gathers candidates for five provider kinds through
 * collectSiteInfos, which asks findMatches about each site source and keeps, tier by tier, the
 * best matches per host. pickMatchingSites keeps the highest non-empty tier plus implied and
 * low-priority matches of the same sites. The number of distinct site ids then sets the NONE, ONE
 * or MANY state. applySelection writes a choice back by registering remote URLs.
 */
package norterex;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ProviderSelector {
	private static final Logger LOG = LogFactory.getLogger("norterex.provider");

	public static final Set SUPPORTED_SITES = Set.of(ProviderKind.github, ProviderKind.gitlab, ProviderKind.bitbucket, ProviderKind.azure, ProviderKind.stasha);

	/**
	 * With updateOthers false, only siteInfo's URLs are bound. Otherwise siteInfo only supplies
	 * the chosen site id: supplied infos with that id are bound and all others are unregistered,
	 * so siteInfo is bound only if the supplier returns infos with its id. Always returns true.
	 */
	public static boolean applySelection(@NotNull ProviderSiteInfo siteInfo, @NotNull Supplier providerInfoSupplier, @NotNull RepoContext repo, boolean updateOthers) {
		if (updateOthers) {
			final var infos = (List<ProviderSiteInfo>) providerInfoSupplier.get();
			final var guid = siteInfo.getSiteKey().getSite().getId();
			final var siteInfos = infos.stream().collect(Collectors.groupingBy(s -> s.getSiteKey().getSite().getId()));
			final var selectedInfos = new ArrayList<ProviderSiteInfo>();
			final var unselectedInfos = new ArrayList<ProviderSiteInfo>();
			for (final var id : siteInfos.keySet()) {
				final var infoList = siteInfos.get(id);
				for (final var info : infoList)
					if (id.equals(guid))
						selectedInfos.add(info);
					else
						unselectedInfos.add(info);
			}
			// Clearing runs before binding, so a URL shared by a cleared info and a chosen info
			// ends up on the chosen site.
			for (final var info : unselectedInfos)
				clearSite(repo, info);
			for (final var info : selectedInfos)
				bindSiteData(repo, info.getPaths(), info.getSiteKey());
			return true;
		}
		else {
			bindSiteData(repo, siteInfo.getPaths(), siteInfo.getSiteKey());
			return true;
		}
	}

	@NotNull
	public static ProviderSelection selectProvider(@Nullable ProjectSource src, @NotNull RepoContext repo, @Nullable RemoteIndex index, @Nullable Set desiredSites) {
		// With withBugtraq set to true every candidate is kept: hosts are never skipped and no top
		// kind is enforced.
		final var allSites = new ArrayList(collectSiteInfos(src, repo, index, desiredSites, true));
		final var matchingSites = pickMatchingSites(src, repo, index, desiredSites);
		if (matchingSites.isEmpty())
			return new ProviderSelection(List.of(), List.of(), allSites, SelectionState.NONE);
		else {

			// Several matches of one site id still count as one selection. For example, ids {A, A}
			// give ONE, while {A, B} give MANY, and the matches are then kept only as desired
			// sites.
			final var ids = matchingSites.stream().map(s -> s.getSiteKey().getSite().getId()).collect(Collectors.toSet());
			if (ids.size() > 1)
				return new ProviderSelection(List.of(), matchingSites, allSites, SelectionState.MANY);
			else
				return new ProviderSelection(matchingSites, matchingSites, allSites, SelectionState.ONE);
		}
	}

	// *** PRIVATE ***

	private static void bindSiteData(@NotNull RepoContext repo, List<SitePath> paths, SiteKey site) {
		// Registers each distinct ref URL among the paths to the site; refs without a URL are
		// skipped.
		final var byRef = paths.stream().collect(Collectors.groupingBy(p -> p.getRef()));
		for (final var gitRef : byRef.keySet()) {
			final var url = gitRef.getUrl();
			if (url != null)
				repo.getSiteLookup().register(url, (Site) site.getSite());
		}
	}

	@NotNull
	private static List<ProviderSiteInfo> pickMatchingSites(@Nullable ProjectSource src, @NotNull RepoContext repo, @Nullable RemoteIndex index, @Nullable Set desiredSites) {
		if (src == null)
			return List.of();

		final var all = collectSiteInfos(src, repo, index, desiredSites, false);
		final var res = new ArrayList<ProviderSiteInfo>();
		// Reversing walks HIGH, MID, LOW, LOWEST and stops at the first tier holding a FULL match,
		// so BUGTRAQ matches never start a selection.
		for (final var priority : List.of(MatchPriority.values()).reversed()) {
			res.addAll(all.stream().filter(it -> it.kind == MatchKind.FULL && it.priority.equals(priority)).toList());
			if (!res.isEmpty()) {
				break;
			}
		}

		// Example: FULL matches of site A at MID, and of A and B at LOW, give res = A's MID match
		// and fixedSites = {A}. A's BUGTRAQ and LOW matches then join, B's do not. When the first
		// tier is LOW, its matches are already in res and the contains check keeps them from
		// repeating.
		final var fixedSites = res.stream().map(c -> c.getSiteKey().getSite().getId()).collect(Collectors.toSet());

		// add implied matches
		res.addAll(all.stream().filter(it -> it.kind == MatchKind.BUGTRAQ && fixedSites.contains(it.siteKey.getSite().getId())).toList());

		// add low-priority matches of the same sites

		res.addAll(all.stream().filter(it -> it.kind == MatchKind.FULL && it.priority == MatchPriority.LOW && fixedSites.contains(it.siteKey.getSite().getId()) && !res.contains(it)).toList());

		CollectionUtil.sortRefs(res);
		return res;
	}

	@NotNull
	private static List<SiteMatch> collectSiteInfos(@Nullable ProjectSource src, @NotNull RepoContext repo, @Nullable RemoteIndex index, @Nullable Set desiredSites, boolean withBugtraq) {
		// A set, so SiteMatch values that are equal collapse into one even when they come from
		// different sources.
		final var res = new HashSet<SiteMatch>();

		if (src == null)
			return List.of();

		// add explicit matches

		List sites = new ArrayList<>(GithubProvider.listSites(src, repo));

		// Only this kind and the next one pass a sub-path factory and a root resolver, so only
		// they can produce BUGTRAQ matches.
		addSiteMatches(repo, desiredSites, ProviderKind.github, GithubSiteKind.INSTANCE, sites,
			GithubProvider.SETTINGS, GithubProvider.CONVERTER, res, GithubSubPathFactory::createIdFromSubPath,
			site -> GithubSubPathSite.resolveRootUrl((GithubSubPathSite) site),
			index);

		sites = new ArrayList<>(GitlabProvider.listSites(src, repo));

		addSiteMatches(repo, desiredSites, ProviderKind.gitlab, GitlabSiteKind.INSTANCE, sites,
			GitlabProvider.SETTINGS, GitlabProvider.CONVERTER, res, GitlabSubPathFactory::createIdFromSubPath,
			site -> GitlabRootUrlResolver.resolveRootUrl((GitlabRootUrlResolver) site),
			index);

		addSiteMatches(repo, desiredSites, ProviderKind.bitbucket, BitbucketSiteKind.INSTANCE, BitbucketProvider.listSites(src, repo),
			BitbucketProvider.SETTINGS, BitbucketProvider.CONVERTER, res, null, null,
			index);

		addSiteMatches(repo, desiredSites, ProviderKind.azure, AzureSiteKind.INSTANCE, AzureProvider.listSites(src, repo),
			AzureProvider.SETTINGS, AzureProvider.CONVERTER, res, null, null,
			index);

		addSiteMatches(repo, desiredSites, ProviderKind.stasha, StashSiteKind.INSTANCE, StashProvider.listSites(src, repo),
			StashProvider.SETTINGS, StashProvider.CONVERTER, res, null, null,
			index);

		// drop conflicting sites

		// respect site ordering
		ProviderKind topSite = null;
		final var selectedHosts = new HashSet<>();
		final var finalSites = new ArrayList<SiteMatch>();
		// Tiers run from highest priority down, and within a tier, hosts with fewer candidates
		// come first. Without withBugtraq, a host that kept exactly one match in an earlier tier
		// is settled and skipped later. A host that kept two or more stays open for lower tiers.
		final var byPriority = res.stream().collect(Collectors.groupingBy(s -> s.priority));
		final var priorities = byPriority.keySet().stream().sorted().toList().reversed();
		for (final var priority : priorities) {

			final var prioritySites = byPriority.get(priority);
			final var byHost = prioritySites.stream().collect(Collectors.groupingBy(s -> s.siteKey.getSiteId().getHost()));
			final var pairs = byHost.entrySet().stream().sorted(Comparator.comparing(p -> p.getValue().size())).toList();

			for (final var pair : pairs) {

				// skip hosts that were already handled
				if (!withBugtraq && selectedHosts.contains(pair.getKey()))
					continue;

				var keepSite = 0;
				final var group = pair.getValue();
				// Within a host group, an entry is dropped as an alias when a kept match already
				// has the same site id, provider kind and SiteId.
				for (final var entry : group) {

					// honor top site precedence
					if (topSite != null && !topSite.equals(entry.providerKind))
						continue;

					// skip aliases
					if (finalSites.stream().anyMatch(s ->
						s.getSiteKey().getSite().getId().equals(entry.siteKey.getSite().getId()) &&
							s.getSite().equals(entry.providerKind) &&
							s.getSiteId().equals(entry.siteId)))
						continue;

					keepSite++;
					finalSites.add(entry);
				}

				// pick unique best non-empty match
				if (keepSite == 1)
					selectedHosts.add(pair.getKey());
			}

			// remember top provider site
			final var topKinds = finalSites.stream().map(SiteMatch::getSite).collect(Collectors.toSet());
			// After a tier, if all matches kept so far share one provider kind, that kind becomes
			// the top site and later tiers drop other kinds. For example, if HIGH keeps only kind
			// X, MID matches of kind Y are skipped. If the first tier that keeps anything holds
			// two kinds, no top site is ever set, since kept kinds only grow.
			if (!withBugtraq && topSite == null && topKinds.size() == 1)
				topSite = topKinds.iterator().next();
		}

		return finalSites;
	}

	private static void clearSite(RepoContext repo, @NotNull ProviderSiteInfo info) {

		// Only the first path's URL is unregistered, so info needs at least one path; getFirst
		// throws on an empty list.
		final var url = info.getPaths().getFirst().getRef().getUrl();
		if (url != null)
			repo.getSiteLookup().register(url, null);
	}

	private static void addSiteMatches(@NotNull RepoContext repo, @Nullable Set desiredSites,
									   @NotNull ProviderKind siteKind, @NotNull SiteKind kind, @NotNull List sites,
									   @NotNull ProviderSettings settings, @NotNull Converter converter,
									   @NotNull Set matches, SubPathIdFactory idFactory, @Nullable RootUrlResolver rootResolver,
									   @Nullable RemoteIndex index) {
		for (final var site : (List<SiteSource>) sites)
			addSiteMatch(repo, desiredSites, siteKind, kind, site, settings, converter, matches, idFactory, rootResolver, index);
	}

	private static void addSiteMatch(@NotNull RepoContext repo, @Nullable Set desiredSites,
									 @NotNull ProviderKind siteKind, @NotNull SiteKind kind, @Nullable SiteSource siteRef,
									 @NotNull ProviderSettings settings, @NotNull Converter converter,
									 @NotNull Set res, @Nullable SubPathIdFactory idFactory, @Nullable RootUrlResolver rootResolver,
									 @Nullable RemoteIndex index) {
		// A null source is skipped. A null desiredSites accepts every provider kind; otherwise the
		// kind must be listed. Sub-path candidates become BUGTRAQ matches, the rest FULL.
		if (siteRef != null && (desiredSites == null || desiredSites.contains(siteKind))) {
			final var matches = findMatches(null, siteRef, repo.getSiteLookup(), idFactory, rootResolver, index);
			for (final var match : matches) {
				res.add(new SiteMatch(siteKind, kind,
					match.getKey().getSiteId(), match.getPaths(), siteRef, match.getKey(),
					match.getPriority(), settings, converter,
					match.fromSubPath ? MatchKind.BUGTRAQ : MatchKind.FULL));
			}
		}
	}

	@NotNull
	private static Set<SiteCandidate> findMatches(@Nullable SiteId siteId, @NotNull SiteSource siteRef, @NotNull SiteLookup lookup, @Nullable SubPathIdFactory idFactory, @Nullable RootUrlResolver rootResolver, @Nullable RemoteIndex index) {
		final var res = new HashSet<SiteCandidate>();
		// Tips are the source's paths that have a URL, limited to siteId when one is given. The
		// first tip is the one whose URL string sorts lowest. The loop runs only over tips, so the
		// Optional is present whenever get is reached.
		final var tips = siteRef.getPaths().stream().filter(s -> (siteId == null || s.getSiteId().equals(siteId)) && s.getRef().getUrl() != null).toList();
		final var firstSubSiteRef = tips.stream().min(Comparator.comparing(s -> Checks.requireValue(s.getRef().getUrl()).toString()));

		for (final var subSiteRef : tips) {
			final var refUrl = subSiteRef.getRef().getUrl();
			if (refUrl == null)
				continue;
			// A site already registered for the URL gives a HIGH candidate if every sub-site has
			// its kind. Sub-sites naming that registered site are skipped either way. The rest
			// become MID when preferred on the first tip, and LOW otherwise.
			final var registeredSite = lookup.find(refUrl);
			if (registeredSite != null && isCompatible(subSiteRef, registeredSite))
				res.add(new SiteCandidate(new SiteKey(subSiteRef.getSiteId(), registeredSite), List.of(subSiteRef), MatchPriority.HIGH, false));

			if (subSiteRef == firstSubSiteRef.get()) {
				// give first remote site higher precedence
				for (final var it : subSiteRef.getSubSites()) {
					if (registeredSite != null && registeredSite.getId().equals(it.site.getId()))
						continue;
					res.add(new SiteCandidate(new SiteKey(subSiteRef.getSiteId(), it.site), List.of(subSiteRef), it.preferred ? MatchPriority.MID : MatchPriority.LOW, false));
				}
			}
			else {
				for (final var it : subSiteRef.getSubSites()) {
					if (registeredSite != null && registeredSite.getId().equals(it.site.getId()))
						continue;
					res.add(new SiteCandidate(new SiteKey(subSiteRef.getSiteId(), it.site), List.of(subSiteRef), MatchPriority.LOW, false));
				}
			}
		}

		// Sub-path candidates need an index, a root resolver and an id factory. Each id found
		// under a sub-site's root gives a LOWEST candidate flagged as sub-path. It points at the
		// site registered for the tip URL resolved with the id's path, or else at the sub-site
		// itself.
		if (index != null && rootResolver != null && idFactory != null) {

			// support "SubPath" repo layouts
			for (final var subSiteRef : tips) {
				final var refUrl = subSiteRef.getRef().getUrl();
				if (refUrl == null)
					continue;
				for (final var it : subSiteRef.getSubSites()) {
					final var rootUrl = rootResolver.getRootUrl(it.site);
					if (rootUrl == null)
						continue;
					final var ids = resolveSubPathIds(rootUrl, index, idFactory);
					for (final var id : ids) {
						final var subPathSite = lookup.find(Url.resolve(refUrl, id.getPath()));
						if (subPathSite != null)
							res.add(new SiteCandidate(new SiteKey(id, subPathSite), List.of(subSiteRef), MatchPriority.LOWEST, true));
						else
							res.add(new SiteCandidate(new SiteKey(id, it.site), List.of(subSiteRef), MatchPriority.LOWEST, true));
					}
				}
			}
		}
		return res;
	}

	/**
	 * Scans every entry of every index group and keeps ids for URLs that lie under rootUrl.
	 * Entries outside it, and ids the factory rejects with null, are skipped; the list may repeat
	 * ids.
	 */
	private static List<SiteId> resolveSubPathIds(Url rootUrl, RemoteIndex index, SubPathIdFactory idFactory) {
		final var ids = new ArrayList<SiteId>();
		for (final var group : index.getGroups()) {
			for (final var remote : group.getEntries()) {
				final var parsedUrl = Url.parse(remote.getUrl());
				final var refUrl = Url.getSubPath(rootUrl, parsedUrl);
				if (refUrl == null)
					continue;
				final var siteId = idFactory.createIdFromSubPath(refUrl);
				if (siteId != null)
					ids.add(siteId);
			}
		}
		return ids;
	}

	/**
	 * Compatible when each sub-site of the path has the same kind as the site, compared
	 * null-safely; a path with no sub-sites is compatible. The first mismatch is logged at debug
	 * level.
	 */
	private static boolean isCompatible(@NotNull SitePath ref, @NotNull Site site) {
		final var kind = site.getKind();
		for (final var subSite : ref.getSubSites()) {
			final var subKind = subSite.site.getKind();
			if (!Objects.equals(subKind, kind)) {
				LOG.debug(site.getHost() + " (" + kind + ") is not compatible with " + subKind);
				return false;
			}
		}
		return true;
	}
}
