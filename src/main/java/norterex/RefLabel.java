/*
 * A ref label as drawn: its commit, graph row and kind.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface RefLabel {
   @NotNull
   Commit getCommit();

   @NotNull
   GraphRow getRow();

   int getKind();
}
