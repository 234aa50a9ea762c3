/*
 * Something that can supply an icon through its single getter.
 */
package norterex;

    public interface Provider {
        Icon getIcon();
    }
