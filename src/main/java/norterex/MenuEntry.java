package norterex;

    /**
     * A group break (separator) or an item of a menu builder.
     */
    final class MenuEntry {
        final boolean separator;
        final MenuItem item;

        MenuEntry(boolean separator, MenuItem item) {
            this.separator = separator;
            this.item = item;
        }
    }
