/*
 * Callback applied per ref and node during a tree walk, returning a VisitResult that steers the
 * walk.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface TreeVisitor{
   VisitResult process(@NotNull GitRef ref, @Nullable TreeNode n, @Nullable TreeNode resultList, @NotNull List list, @NotNull Iterable columnHeaderStates, VisitOrder visitOrder);
}
