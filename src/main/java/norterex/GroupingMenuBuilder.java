/*
 * Buffers menu items and group breaks, then replays them through the abstract addSeparator and
 * addItem hooks when build runs. addGrouped and addGroupBreak must be called before build. build
 * emits nothing unless some item was flagged grouped or at least two real items were buffered.
 * Entries are never cleared, so a second build replays the same list.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

    public abstract class GroupingMenuBuilder {

        public abstract void addSeparator();

        public abstract void addItem(MenuItem item);

        public static GroupingMenuBuilder forMenu(Menu menu) {
            return new DelegatingMenuBuilder(menu);
        }

        private boolean grouped;

        private final List<MenuEntry> entries = new ArrayList<>();

        protected GroupingMenuBuilder() { }

        public void build() {

            // Example: one item added with grouped false plus one group break counts 1 real item,
            // so nothing is emitted, not even the separator.
            if (!this.grouped && (this.entries.stream().filter(i -> i.item != null).count() <= 1)) return;

            for (MenuEntry entry : this.entries) {
                if (entry.separator) {
                    this.addSeparator();
                }
                if (entry.item != null) {
                    this.addItem(entry.item);
                }
            }
        }

        final void addGrouped(MenuItem item, boolean grouped) {
            // Sticky OR: once any item is flagged grouped, later false flags cannot reset it.
            this.grouped |= grouped;
            this.entries.add(new MenuEntry(false, item));
        }

        final void addGroupBreak() {
            this.entries.add(new MenuEntry(true, null));
        }
    }
