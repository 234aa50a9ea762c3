/*
 * Menu builder that forwards each separator and item replayed by build straight to the wrapped
 * menu, in buffered order.
 */
package norterex;

    class DelegatingMenuBuilder extends GroupingMenuBuilder {
        final Menu menu;

        DelegatingMenuBuilder(Menu menu) {
            this.menu = menu;
        }

        @Override
        public void addSeparator() {
            this.menu.addSeparator();
        }

        @Override
        public void addItem(MenuItem item) {
            this.menu.addItem(item);
        }
    }
