/*
 * Tests the ancestor highlighter on a small hand-built commit graph. Selecting a commit through a
 * fake host repaints the view and recolors the selection and its ancestors, and ref labels on
 * highlighted rows get priority -9995, emphasis and a color. Each scenario is a static method
 * invoked by reflection inside a fresh class loader. The color and enable properties are cleared
 * after every run, so one case's settings never reach the next.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.junit.jupiter.api.Test;

class AncestorHighlighterTest {
   /**
    * System property giving the fixed highlight color; it is set before a scenario's classes are
    * loaded.
    */
   private static final String COLOR = "log.graph.highlightAncestors.color";
   /**
    * System property that turns highlighting off when it is set to false and the highlighter is
    * updated again.
    */
   private static final String ENABLED = "log.graph.highlightAncestors";
   private static final Color BLACK = new Color(0, 0, 0);
   private static final Color BLUE = new Color(0, 0, 255);

   /**
    * The record's component names match the GraphRow getters, so the accessors implement them
    * directly; name is used only in the painted text.
    */
   record Row(String name, Commit getCommit, List<RefLabel> getRefs) implements GraphRow {}

   record Label(Commit getCommit, GraphRow getRow, int getKind) implements RefLabel {}

   // The view's own painter: bold rows with refs, black text, kind 1 labels blue.
   static class Parent implements RowPainter {
      public void onUpdate(ViewState state) {}
      public Color getForeground(GraphRow row, boolean selected, boolean hasHighlight) { return BLACK; }
      public FontStyle getFontStyle(GraphRow row) { return row.getRefs().isEmpty() ? FontStyle.normal : FontStyle.bold; }

      public void decorate(RefLabel ref, List<GraphRow> rows, boolean emphasized, boolean isHead, RefDecoration decoration) {
         if (ref.getKind() == 1) {
            decoration.setColor(BLUE);
         }
      }
   }

   /**
    * Records whatever a painter sets on it. Priority starts at 5, so a 5 that is still there shows
    * the priority was left alone.
    */
   static class Deco implements RefDecoration {
      int priority = 5;
      boolean emphasized;
      Color color;

      public int getPriority() { return priority; }
      public void setPriority(int priority) { this.priority = priority; }
      public void setEmphasized(boolean emphasized) { this.emphasized = emphasized; }
      public void setColor(Color color) { this.color = color; }
   }

   /**
    * Fake host whose select stores the commit and fires the registered listener. select must come
    * after install has registered that listener. repaints counts repaint calls.
    */
   static class Host implements GraphHost {
      final RowPainter painter;
      SelectionListener listener;
      Commit selected;
      int repaints;

      Host(RowPainter painter) { this.painter = painter; }
      void select(Commit commit) { selected = commit; listener.selectionChanged(); }
      public void addSelectionListener(SelectionListener listener) { this.listener = listener; }
      public RowPainter getPainter() { return painter; }
      public Commit getSelectedCommit() { return selected; }
      public void repaint() { repaints++; }
   }

   // D - M(C, Y) - C - B - A with the side line Y - X - A; D and M carry a kind 1 ref.
   static List<Row> graph() {
      // Each lambda returns its commit's parents, and a has none; m lists c before y, so c is m's
      // first parent.
      Commit a = List::of, b = () -> List.of(a), c = () -> List.of(b), x = () -> List.of(a), y = () -> List.of(x);
      Commit m = () -> List.of(c, y), d = () -> List.of(m);
      List<Row> rows = new ArrayList<>();
      // Each name is the next letter of DMYXCBA at index rows.size() before the add, so the rows
      // read D, M, Y, X, C, B, A.
      List.of(d, m, y, x, c, b, a).forEach(commit -> rows.add(new Row("DMYXCBA".substring(rows.size(), rows.size() + 1), commit, new ArrayList<>())));
      // D and M, rows 0 and 1, each get one kind 1 label on their own commit.
      rows.subList(0, 2).forEach(row -> row.getRefs().add(new Label(row.getCommit(), row, 1)));
      return rows;
   }

   /**
    * Renders each row, unselected and without highlight, as its name, font style and foreground in
    * six hex digits, joined by bars; for example, M bigBold FF8000.
    */
   static String paint(RowPainter painter, List<Row> rows) {
      return rows.stream().map(row -> {
         RGB rgb = painter.getForeground(row, false, false).getRGB();
         return String.format("%s %s %02X%02X%02X", row.name(), painter.getFontStyle(row), rgb.red, rgb.green, rgb.blue);
      }).collect(Collectors.joining(" | "));
   }

   static AncestorHighlighter highlighter() {
      AncestorHighlighter highlighter = new AncestorHighlighter(new Parent(), new RowContext() {});
      // The highlighter gets a non-null state before use; later, an update with null clears the
      // highlight.
      highlighter.onUpdate(new ViewState() {});
      return highlighter;
   }

   static Host install(RowPainter painter) {
      Host host = new Host(painter);
      AncestorHighlighter.install(host);
      return host;
   }

   static Deco decorate(RowPainter painter, RefLabel ref, GraphRow row) {
      Deco deco = new Deco();
      painter.decorate(ref, List.of(row), false, false, deco);
      return deco;
   }

   static void mergeSelection() {
      List<Row> rows = graph();
      AncestorHighlighter highlighter = highlighter();
      // The highlighter sits two BaseRowPainters deep, so install has to reach it through the
      // delegates.
      Host host = install(new BaseRowPainter(new BaseRowPainter(highlighter)));
      String plain = "D bold 000000 | M bold 000000 | Y normal 000000 | X normal 000000 | C normal 000000 | B normal 000000 | A normal 000000";
      assertEquals(plain, paint(host.painter, rows));
      host.select(rows.get(1).getCommit());
      // Selecting the same commit a second time leaves the count at one repaint.
      host.select(rows.get(1).getCommit());
      assertEquals(1, host.repaints);
      // With M selected, M, its first-parent chain C, B, A and its second parent Y turn orange and
      // big. X, reached only through Y, and the descendant D stay plain. M has refs, so it becomes
      // bigBold.
      assertEquals("D bold 000000 | M bigBold FF8000 | Y big FF8000 | X normal 000000 | C big FF8000 | B big FF8000 | A big FF8000",
            paint(host.painter, rows));
      // Clearing the selection causes one more repaint and restores the plain output.
      host.select(null);
      assertEquals(2, host.repaints);
      assertEquals(plain, paint(host.painter, rows));
      host.select(rows.get(1).getCommit());
      // An update with null state drops the highlight even though M is still selected.
      highlighter.onUpdate(null);
      assertEquals(plain, paint(host.painter, rows));
   }

   // install finds the highlighter only along a chain of BaseRowPainters.
   static void chain() {
      // Neither a plain painter nor a BaseRowPainter wrapping one holds a highlighter, so
      // selecting must not cause a repaint.
      for (RowPainter painter : List.of(new Parent(), new BaseRowPainter(new Parent()))) {
         Host host = install(painter);
         host.select(graph().get(1).getCommit());
         assertEquals(0, host.repaints);
      }
   }

   static void fixedColor() {
      List<Row> rows = graph();
      AncestorHighlighter highlighter = highlighter();
      install(highlighter).select(rows.get(1).getCommit());
      Deco onM = decorate(highlighter, rows.get(1).getRefs().getFirst(), rows.get(1));
      // M's own label gets priority -9995, emphasis and the fixed color at full alpha; D's row is
      // not highlighted, so its label keeps priority 5 and Parent's blue.
      assertEquals(List.of(-9995, true, new RGB(255, 128, 0)), List.of(onM.priority, onM.emphasized, onM.color.getRGB()));
      assertEquals(255, onM.color.getAlpha());
      Deco onD = decorate(highlighter, rows.get(0).getRefs().getFirst(), rows.get(0));
      assertEquals(List.of(5, false, BLUE), List.of(onD.priority, onD.emphasized, onD.color));
      // Disabling keeps the priority and color but removes the emphasis.
      System.setProperty(ENABLED, "false");
      highlighter.onUpdate(new ViewState() {});
      onM = decorate(highlighter, rows.get(1).getRefs().getFirst(), rows.get(1));
      assertEquals(List.of(-9995, false, new RGB(255, 128, 0)), List.of(onM.priority, onM.emphasized, onM.color.getRGB()));
   }

   static void noFixedColor() {
      List<Row> rows = graph();
      Row m = rows.get(1), y = rows.get(2);
      // An extra kind 1 label on Y makes the highlighted Y render bigBold in black, since there is
      // no fixed color.
      y.getRefs().add(new Label(y.getCommit(), y, 1));
      AncestorHighlighter highlighter = highlighter();
      install(highlighter).select(m.getCommit());
      assertEquals("Y bigBold 000000", paint(highlighter, rows.subList(2, 3)));
      // A kind 2 label on the selected M gets priority -9995 but no color, because Parent colors
      // only kind 1.
      Deco own = decorate(highlighter, new Label(m.getCommit(), m, 2), m);
      assertEquals(-9995, own.priority);
      assertNull(own.color);
      // Drawn on another highlighted row: the color of its labels of the same kind, else its foreground.
      assertEquals(BLUE, decorate(highlighter, new Label(m.getCommit(), m, 1), y).color);
      assertEquals(BLACK, decorate(highlighter, new Label(m.getCommit(), m, 2), y).color);
      // Once disabled, Y drops big but stays bold for its refs, and the label priority goes back
      // to 5.
      System.setProperty(ENABLED, "false");
      highlighter.onUpdate(new ViewState() {});
      assertEquals("Y bold 000000", paint(highlighter, rows.subList(2, 3)));
      assertEquals(5, decorate(highlighter, new Label(m.getCommit(), m, 2), m).priority);
   }

   @Test
   void selectingAMergeHighlightsFirstParentChainAndParents() throws Throwable {
      // FF8000 is the hex color the highlighted rows are expected to show.
      isolated("FF8000", "mergeSelection");
   }

   @Test
   void installSearchesTheDelegateChain() throws Throwable {
      isolated(null, "chain");
   }

   @Test
   void aFixedColorColorsRowsAndLabels() throws Throwable {
      isolated("FF8000", "fixedColor");
   }

   @Test
   void noColorOrTextNotHexKeepsTheParentsColor() throws Throwable {
      // Both an unset property and a value that is not hex text must leave the parent's colors in
      // place.
      isolated(null, "noFixedColor");
      isolated("orange", "noFixedColor");
   }

   // The fixed color is read when AncestorHighlighter is loaded, so each case runs in a class
   // loader of its own that loads the project's and this test's classes afresh.
   private static void isolated(String color, String scenario) throws Throwable {
      if (color != null) {
         // Set before the fresh loader loads any project class, so the highlighter sees the value.
         System.setProperty(COLOR, color);
      }
      // Class path roots of the main classes and of the test classes.
      URL[] roots = {Commit.class.getProtectionDomain().getCodeSource().getLocation(),
            AncestorHighlighterTest.class.getProtectionDomain().getCodeSource().getLocation()};
      try (var loader = new URLClassLoader(roots, AncestorHighlighterTest.class.getClassLoader()) {
         @Override
         protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            Class<?> loaded = findLoadedClass(name);
            // norterex classes are defined in this loader instead of being delegated, so each run
            // gets fresh copies with their own static state. Reusing a class that is already
            // defined here avoids defining it twice. JUnit, SWT and every other class come from
            // the parent loader.
            return !name.startsWith("norterex.") ? super.loadClass(name, resolve) : loaded != null ? loaded : findClass(name);
         }
      }) {
         // The test class is loaded through the new loader, so the scenario links against the
         // fresh project classes.
         var method = loader.loadClass(AncestorHighlighterTest.class.getName()).getDeclaredMethod(scenario);
         method.setAccessible(true);
         // The scenarios are static, so the receiver is null.
         method.invoke(null);
      } catch (InvocationTargetException e) {
         // Unwrapping the cause lets a scenario's assertion failure be reported as itself.
         throw e.getCause();
      } finally {
         System.clearProperty(COLOR);
         System.clearProperty(ENABLED);
      }
   }
}
