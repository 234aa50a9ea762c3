/*
 * Paints graph rows. It is updated with view state, which may be null, decorates ref labels, and
 * chooses each row's foreground color and font style.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RowPainter {
   void onUpdate(@Nullable ViewState state);

   void decorate(RefLabel ref, List<GraphRow> rows, boolean emphasized, boolean isHead, RefDecoration decoration);

   @NotNull
   Color getForeground(@NotNull GraphRow row, boolean selected, boolean hasHighlight);

   @NotNull
   FontStyle getFontStyle(@NotNull GraphRow row);
}
