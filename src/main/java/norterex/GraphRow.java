/*
 * One row of the log graph: its commit and the ref labels shown on it.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface GraphRow {
   @NotNull
   Commit getCommit();

   @NotNull
   List<RefLabel> getRefs();
}
