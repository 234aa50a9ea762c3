/*
 * Removes every null element from the given list in place, using removeIf.
 */
package norterex;

import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public final class RefSearch{
   public static void removeNulls(@NotNull List list){
      list.removeIf( Objects::isNull );
   }
}
