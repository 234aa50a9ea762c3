package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CherryPickPlanner{
   /**
    * Commits from several lines of history (the main one and a subtree's, say) are not picked
    * together: the plan is null then.
    */
   @Nullable
   public static CherryPickPlan plan(@NotNull Set<GitRef> refs, @NotNull OperationSource source){
      return refs.size() == 1 ? new CherryPickPlan() : null;
   }
}
