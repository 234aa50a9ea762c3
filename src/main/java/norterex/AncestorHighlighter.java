/*
 * Highlights the selected commit's ancestry in a commit graph by wrapping another row painter.
 * install registers a selection listener that finds this painter in the delegate chain, rebuilds
 * the ancestor set when the selection changes and repaints only in that case. onUpdate refreshes
 * the enable flag from the highlight property and clears the selection when the view state is
 * null. The ancestorSet field, which updateAncestors replaces as a whole, then drives bigger
 * fonts, an optional fixed foreground color and stronger ref label decorations.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AncestorHighlighter extends BaseRowPainter {
   private static final com.syntevo.q.core.prop.PropertyDescriptor highlightProperty = new AncestorHighlightProperty();
   /**
    * Read once at class load; null or non-hex text leaves highlightColor null, which turns every
    * fixed-color path off.
    */
   private static final String highlightColorHex = new HighlightColorSetting().read();
   private static final Color highlightColor;
   @NotNull
   private final RowContext rowContext;
   @Nullable
   private Commit selectedCommit;
   @NotNull
   private Set ancestorSet = new HashSet<>();
   private boolean highlightEnabled;

   static {
      // Optional fixed highlight color, given as RRGGBB hex
      Color c;
      if (highlightColorHex != null) {
         try {
            // Example: "FF8000" parses to 0xFF8000, giving red 255, green 128 and blue 0; any bits
            // above the low 24 are masked away.
            int rgb = Integer.parseInt(highlightColorHex, 16);
            c = new Color(rgb >> 16 & 255, rgb >> 8 & 255, rgb & 255);
         } catch (NumberFormatException e) {
            c = null;
         }
      } else {
         c = null;
      }

      highlightColor = c;
   }

   public static void install(@NotNull GraphHost host) {
      host.addSelectionListener(() -> {
         AncestorHighlighter highlighter = findHighlighter(host.getPainter());
         if (highlighter != null) {
            // Repaints only when updateAncestors reports a different selection; selecting the same
            // commit again does nothing.
            if (highlighter.updateAncestors(host.getSelectedCommit())) {
               host.repaint();
            }
         }
      });
   }

   public AncestorHighlighter(@NotNull RowPainter parent, @NotNull RowContext rowContext) {
      super(parent);
      this.rowContext = rowContext;
   }

   @Override
   public void onUpdate(@Nullable ViewState state) {
      super.onUpdate(state);
      // Recomputed on every update, so a change to the property takes effect without installing
      // again.
      this.highlightEnabled = HighlightMode.isEnabled(highlightProperty.getValue(), this.rowContext);
      // Dropping the selection as well means the next selection event always counts as a change
      // and rebuilds the set.
      if (state == null) {
         this.selectedCommit = null;
         this.ancestorSet = new HashSet();
      }

   }

   @Override
   public void decorate(RefLabel ref, List rows, boolean emphasized, boolean isHead, RefDecoration decoration) {
      super.decorate(ref, rows, emphasized, isHead, decoration);
      // Nothing is changed when neither the emphasis mode nor a fixed color is active.
      if (this.highlightEnabled || highlightColor != null) {
         Pair match = this.computeHighlight(ref, rows, emphasized, isHead);
         if ((Boolean)match.first) {
            decoration.setPriority(decoration.getPriority() - 10000);
            decoration.setEmphasized(this.highlightEnabled);
            // A configured fixed color overrides the color found on the ancestor row; with
            // neither, the color set by the parent stays.
            if (highlightColor != null) {
               decoration.setColor(highlightColor);
            } else if (match.second != null) {
               decoration.setColor((Color)match.second);
            }

         }
      }
   }

   @Override
   @NotNull
   public Color getForeground(@NotNull GraphRow row, boolean selected, boolean hasHighlight) {
      // Ancestor rows take the fixed color when one is configured; otherwise the parent decides.
      if (highlightColor != null && this.ancestorSet.contains(row.getCommit())) {
         return highlightColor;
      } else {
         return super.getForeground(row, selected, hasHighlight);
      }
   }

   @Override
   @NotNull
   public FontStyle getFontStyle(@NotNull GraphRow row) {
      FontStyle style = super.getFontStyle(row);
      // Only normal and bold are enlarged; any other style from the parent is returned unchanged.
      if (this.highlightEnabled && this.ancestorSet.contains(row.getCommit())) {
         if (style == FontStyle.normal) {
            return FontStyle.big;
         } else if (style == FontStyle.bold) {
            return FontStyle.bigBold;
         } else {
            return style;
         }
      } else {
         return style;
      }
   }

   // Collects the first-parent chain of the selected commit plus its direct parents.
   private boolean updateAncestors(@Nullable Commit selected) {
      // Compared by reference, so passing the same Commit object again returns false and no
      // repaint follows.
      if (selected == this.selectedCommit) {
         return false;
      } else {
         this.selectedCommit = selected;
         this.ancestorSet = new HashSet();
         // The set is already empty here, so deselecting still returns true and triggers a repaint
         // that removes the highlight.
         if (selected == null) {
            return true;
         } else {
            List<Commit> pending = new ArrayList();
            pending.add(selected);

            while(!pending.isEmpty()) {
               Commit current = pending.removeFirst();
               // A false result from add means the commit was already visited, which stops the
               // walk from going over it again.
               if (this.ancestorSet.add(current)) {
                  List<Commit> parents = current.getParents();
                  if (parents.size() >= 1) {
                     pending.add(parents.getFirst());
                  }
               }
            }

            // Example: selected C with parents [B, M], B with parent A and A with none gives {C,
            // B, A} from the walk, then M is added; M's own ancestors are not.
            this.ancestorSet.addAll(selected.getParents());
            return true;
         }
      }
   }

   @NotNull
   private Pair computeHighlight(@NotNull RefLabel ref, @NotNull List rows, boolean emphasized, boolean isHead) {
      // When the ref's commit is outside the set, the loop below never stops on a row and the
      // method reports no highlight.
      boolean refBelongsToHighlightedCommit = this.ancestorSet.contains(ref.getCommit());
      Iterator rowIterator = rows.iterator();

      GraphRow row;
      // Stops at the first row whose commit is in the ancestor set.
      do {
         if (!rowIterator.hasNext()) {
            return new Pair(false, null);
         }

         row = (GraphRow)rowIterator.next();
      } while(!this.ancestorSet.contains(row.getCommit()) || !refBelongsToHighlightedCommit);

      // A ref on that very row gets no color of its own; the null second element makes decorate
      // keep the parent's color.
      if (ref.getRow() == row) {
         return new Pair(true, null);
      } else {
         // Defaults to the row's foreground, which is highlightColor when one is configured.
         Color color = this.getForeground(row, false, true);
         Iterator refIterator = row.getRefs().iterator();

         while(refIterator.hasNext()) {
            RefLabel candidate = (RefLabel)refIterator.next();
            // Asks the parent to decorate each ref of the same kind on this row into a collector;
            // the last one that yields a color wins.
            if (candidate.getRow() == row && candidate.getKind() == ref.getKind()) {
               ColorCollector collector = new ColorCollector();
               super.decorate(candidate, Collections.singletonList(row), emphasized, isHead, collector);
               if (collector.color != null) {
                  color = collector.color;
               }
            }
         }

         return new Pair(true, color);
      }
   }

   @Nullable
   private static AncestorHighlighter findHighlighter(RowPainter painter) {
      do {
         if (painter instanceof AncestorHighlighter) {
            return (AncestorHighlighter)painter;
         }

         if (!(painter instanceof BaseRowPainter)) {
            return null;
         }

         painter = ((BaseRowPainter)painter).getDelegate();
      } while(true);
   }
}
