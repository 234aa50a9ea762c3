package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Fills a menu when it is about to be shown.
 */
public interface MenuBuilder{
   void build(@NotNull Menu menu);
}
