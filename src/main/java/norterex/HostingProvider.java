/*
 * Holds the hosting-provider choice for one repository and turns it into an icon, a status line
 * and a selection menu. refreshState asks ProviderSelector for the current selection and candidate
 * sites, stores them, and calls onChanged only when the selection differs. selectCandidate writes
 * a choice back through ProviderSelector and then reloads. setStatus, getIcon and getStatusText
 * synchronize on the instance. populateMenu recomputes state and candidates through the abstract
 * hooks instead of reading the stored fields.
 */
package norterex;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import com.syntevo.norterex.Resources;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

    public abstract class HostingProvider {

        protected final Repository repository;
        protected final Lock lock;

        @Nullable
        protected Object selection;

        protected @NotNull ProviderSelection state;

        /**
         * All sites from the last refreshState; starts empty, so hasCandidates is false until a
         * refresh has run.
         */
        private @NotNull List<ProviderSiteInfo> candidates;

        private @Nullable String errorText;
        private @Nullable String infoText;

        private boolean notAllPagesRead;
        private boolean notAllCommentsRead;

        @Nullable
        protected abstract Server getRepository();

        protected abstract boolean isApplicable(Object selection, RefTarget target);

        @NotNull
        protected abstract SelectionItem toCandidate(Object selection);

        @Nullable
        protected abstract Provider findProviderFor(Object selection);

        protected abstract void reload();

        @NotNull
        protected abstract List<ProviderSiteInfo> loadCandidates();

        @NotNull
        protected abstract ProviderSelection computeState();

        protected abstract void onSelectionChanged();

        @Nullable
        protected abstract Set<ProviderKind> getCandidateIds();

        @Nullable
        protected abstract RefreshPolicy getRefreshPolicy();

        /**
         * When set, it wins over error and info texts in getStatusText, but not over the
         * several-providers prompt or a null selection.
         */
        @Nullable
        protected String overrideStatus;

        protected HostingProvider(@NotNull Repository repository) {
            this.lock = new Lock();
            this.repository = repository;
            // EMPTY gives refreshState's equality check a baseline, so the first differing state
            // triggers onChanged.
            this.state = ProviderSelection.EMPTY;
            this.candidates = List.of();
        }

        /**
         * Hook run after setStatus and after refreshState stores a new state; does nothing by
         * default.
         */
        protected void onChanged() {

        }

        final synchronized Icon getIcon() {
            // With several providers selected no single provider icon applies, so the default icon
            // is used, as it also is with no selection or no provider found.
            if (state.getSelectionState() == SelectionState.MANY) {
                return Resources.getInstance().getDefaultIcon();
            }
            Provider provider = this.selection != null ? findProviderFor(this.selection) : null;
            if (provider == null) {
                return Resources.getInstance().getDefaultIcon();
            }
            return provider.getIcon();
        }

        final synchronized @NotNull String getStatusText() {
            // Priority order: selection prompt, empty text for no selection, override, error,
            // unread pages, unread comments, info, then a generic refresh hint.
            if (state.getSelectionState() == SelectionState.MANY) {
                return "Select a hosting provider";
            }

            if (this.selection == null) return "";

            if (this.overrideStatus != null) {
                return overrideStatus;
            }
            
            if (this.errorText != null) {
                return errorText;
            }

            if (this.notAllPagesRead) {
                return "Not all " + this.toCandidate(this.selection).getPluralName() + " have been read. Consider to increase the page limit in the Preferences, section Low-Level Properties.";
            }

            if (this.notAllCommentsRead) {
                return "Not all comments have been read. Consider to increase the page limit in the Preferences, section Low-Level Properties.";
            }

            if (this.infoText != null) {
                return infoText;
            }

            return "Refresh information from " + this.toCandidate(this.selection).getDisplayName() + ".";
        }

        public final void setStatus(@Nullable String error, boolean notAllComments, boolean notAllPages, @Nullable String info) {
            synchronized (this) {
                this.errorText = error;
                this.notAllPagesRead = notAllPages;
                this.notAllCommentsRead = notAllComments;
                this.infoText = info;
            }

            // Called after the synchronized block ends, so onChanged runs without holding this
            // instance's monitor.
            this.onChanged();
        }

        public final boolean hasError() {
            return this.errorText != null;
        }

        /**
         * ONE maps to NONE and MANY to SOME; any other state gives SOME only when it lists at
         * least one site.
         */
        public SelectionMode getSelectionMode() {
            if (this.state.getSelectionState() == SelectionState.ONE) {
                return SelectionMode.NONE;
            } else if (this.state.getSelectionState() == SelectionState.MANY) {
                return SelectionMode.SOME;
            } else if (this.state.getAllSites().isEmpty()) {
                return SelectionMode.NONE;
            } else {
                return SelectionMode.SOME;
            }
        }

        public final void populateMenu(@Nullable Scope scope, @NotNull Set<ProviderKind> enabledSites, GroupingMenuBuilder builder) {
            // Without a server there is nothing to offer, so the builder is left untouched and
            // build is never called.
            if (this.getRepository() == null) {
                return;
            }

            ProviderSelection selection = this.computeState();
            // Keeps only candidates whose site kind is enabled, copied into a mutable list so the
            // scope filter below can remove entries.
            List<ProviderSiteInfo> sites = new ArrayList<>(this.loadCandidates().stream().filter(candidate -> enabledSites.contains(candidate.getSite())).toList());
            // With a scope, a site stays only if at least one of its paths has an owner whose id
            // equals the scope id.
            if (scope != null) {
                sites.removeIf(site ->
                        site.getPaths().stream().noneMatch(ref -> ref.getOwner().getId().equals(scope.getId()))
                );
            }
            Map<ProviderKind, List<ProviderSiteInfo>> candidatesPerSite = sites.stream().collect(Collectors.groupingBy(ProviderSiteInfo::getSite));

            boolean many = selection.getSelectionState() == SelectionState.MANY;
            // Ids of the repositories behind the desired sites, used to mark which entries are
            // currently chosen.
            Set<UUID> selectedRepositories = selection.getDesiredSites().stream().map(it -> it.getSiteKey().getRepository().getId()).collect(Collectors.toSet());

            // A leading placeholder is added for MANY, or when no remaining site belongs to a
            // selected repository; its grouped flag forces build to show the menu.
            if (many) {
                builder.addGrouped(ProviderMenuItem.forMultipleProviders(this), true);
            } else if (sites.stream().noneMatch(it -> selectedRepositories.contains(it.getSiteKey().getRepository().getId()))) {
                builder.addGrouped(ProviderMenuItem.forNoApplicableProviders(this), true);
            }

            // Becomes a separator between the placeholder and the site list, emitted even when no
            // placeholder was added.
            builder.addGroupBreak();

            // Site kinds are listed in natural order, and candidates within each kind by
            // repository name.
            for (ProviderKind site : candidatesPerSite.keySet().stream().sorted(Comparator.comparing(s -> s)).toList()) {
                Set<UUID> addedRepositories = new HashSet<>();
                for (ProviderSiteInfo candidate : candidatesPerSite.get(site).stream().sorted(Comparator.comparing(s -> s.getSiteKey().getRepository().getName())).toList()) {
                    UUID id = candidate.getSiteKey().getRepository().getId();

                    boolean singleSelected = !many && selectedRepositories.contains(id);
                    // Skips later candidates of the same kind that point at a repository already
                    // listed, so each repository appears once per kind; the first in sorted order
                    // wins.
                    if (addedRepositories.add(id)) {
                        // Unselected items are flagged grouped. Example: one site whose repository
                        // is already selected gets no placeholder and grouped false, so build sees
                        // one real item and shows nothing.
                        builder.addGrouped(new ProviderMenuItem(this, singleSelected, many, candidate), !singleSelected);
                    }
                }
            }

            builder.build();
        }

        public void selectCandidate(@NotNull ProviderSiteInfo candidate, boolean select) {
            // Must run on the event thread; reload and onSelectionChanged follow only when
            // applySelection reports a change.
            EventThread.checkAccess();
            if (ProviderSelector.applySelection(candidate, this::loadCandidates, this.repository, select)) {
                this.reload();
                this.onSelectionChanged();
            }
        }

        public void refreshState() {
            ProviderSelection state = ProviderSelector.selectProvider(getRepository(), this.repository, getRefreshPolicy(), getCandidateIds());

            // Stored before the equality check, so hasCandidates reflects every refresh even when
            // the state is unchanged.
            this.candidates = state.getAllSites();

            // Equal states return early, so repeated identical refreshes do not call onChanged.
            if (this.state.equals(state)) return;

            this.state = state;

            this.onChanged();
        }

        public boolean hasCandidates() {
            return !this.candidates.isEmpty();
        }
    }
