package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The state of the repository at the drop. The current branch is null when HEAD is detached.
 */
public interface DropContext{
   @NotNull DropMode getMode();

   @Nullable RefKind getCurrentBranch();

   @Nullable CommitId getHeadCommit();
}
