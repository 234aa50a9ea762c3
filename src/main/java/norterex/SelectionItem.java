/*
 * Something shown in a selection, with singular and plural display names.
 */
package norterex;

    public interface SelectionItem {
        String getDisplayName();

        String getPluralName();
    }
