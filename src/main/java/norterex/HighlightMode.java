package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HighlightMode {
   /**
    * Whether the highlight setting's value turns highlighting on for the view.
    */
   public static boolean isEnabled(@Nullable Object value, @NotNull RowContext rowContext) {
      return Boolean.TRUE.equals(value);
   }
}
