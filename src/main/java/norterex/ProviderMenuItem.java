/*
 * Menu entry for one provider candidate, or a placeholder label when several or no providers
 * apply. Choosing a real entry asks its HostingProvider to select that candidate, which drives
 * reload and selection-change handling there.
 */
package norterex;

    public class ProviderMenuItem extends MenuItem {

        private final HostingProvider provider;

        private final ProviderSiteInfo candidate;

        /**
         * Shown checked, as a label that the current choice spans several providers.
         */
        public static ProviderMenuItem forMultipleProviders(HostingProvider provider) {
            return new ProviderMenuItem(provider, "Multiple Selected Providers", true);
        }

        public static ProviderMenuItem forNoApplicableProviders(HostingProvider provider) {
            return new ProviderMenuItem(provider, "No Applicable Providers", true);
        }

        /**
         * Placeholder items keep candidate null; clicking one does nothing.
         */
        private ProviderMenuItem(HostingProvider provider, String sitename, boolean selected) {
            super(sitename);

            this.setEnabled(true);
            this.setVisible(true);
            this.setSelected(selected);

            this.provider = provider;
            this.candidate = null;
        }

        /**
         * The entry is labelled with the candidate's repository name; selected controls the check
         * mark.
         */
        public ProviderMenuItem(HostingProvider provider, boolean selected, boolean multiple, ProviderSiteInfo candidate) {
            super(candidate.getSiteKey().getRepository().getName());

            this.setEnabled(true);
            this.setVisible(true);

            this.setSelected(selected);
            // The conflict tooltip is added only when an entry is both selected and part of a
            // multiple selection.
            if (selected && multiple) {
                setToolTipText(candidate.getSiteKey().getRepository().getName() + " (conflict)");
            }

            this.provider = provider;
            this.candidate = candidate;
        }

        @Override
        protected void performAction() {
            // Always requests selection; ProviderSelector decides whether anything changed, so
            // clicking an already chosen entry can be a no-op.
            if (candidate != null) this.provider.selectCandidate(candidate, true);
        }
    }
