/*
 * The log graph view as painters see it: selection listeners, its row painter, the selected commit
 * or null, and a repaint request.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GraphHost {
   void addSelectionListener(@NotNull SelectionListener listener);

   @NotNull
   RowPainter getPainter();

   @Nullable
   Commit getSelectedCommit();

   void repaint();
}
