package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The commit or ref something is dropped on.
 */
public interface DropTarget{
   @Nullable RefKind getRef();

   boolean isRefTip();

   @NotNull BranchName getBranch();

   @NotNull CommitId getCommit();
}
