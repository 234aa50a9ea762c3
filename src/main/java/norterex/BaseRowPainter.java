/*
 * Forwards every RowPainter call, with its arguments unchanged, to the painter given at
 * construction. A subclass overrides only the calls it changes and can reach the wrapped painter
 * through getDelegate for the rest.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Row painter that hands each call to its parent painter; subclasses change what they need.
 */
public class BaseRowPainter implements RowPainter {
   @NotNull
   private final RowPainter delegate;

   public BaseRowPainter(@NotNull RowPainter delegate) {
      this.delegate = delegate;
   }

   @NotNull
   public RowPainter getDelegate() {
      return this.delegate;
   }

   /**
    * A null state is passed on as is; the delegate decides what it means.
    */
   @Override
   public void onUpdate(@Nullable ViewState state) {
      this.delegate.onUpdate(state);
   }

   @Override
   public void decorate(RefLabel ref, List<GraphRow> rows, boolean emphasized, boolean isHead, RefDecoration decoration) {
      this.delegate.decorate(ref, rows, emphasized, isHead, decoration);
   }

   @Override
   @NotNull
   public Color getForeground(@NotNull GraphRow row, boolean selected, boolean hasHighlight) {
      return this.delegate.getForeground(row, selected, hasHighlight);
   }

   @Override
   @NotNull
   public FontStyle getFontStyle(@NotNull GraphRow row) {
      return this.delegate.getFontStyle(row);
   }
}
