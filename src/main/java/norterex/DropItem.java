package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A dragged ref or branch.
 */
public interface DropItem{
   @Nullable CommitId getCommit();

   @NotNull RefKind getRef();

   @NotNull BranchName getBranch();
}
