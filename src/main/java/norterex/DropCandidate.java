/*
 * A dropped commit with its branch, which cherry-pick uses; the commit may be null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DropCandidate{
   @Nullable CommitId getCommit();

   @NotNull BranchName getBranch();

   boolean isLocal();
}
