package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Runs the operations of the drop actions; the caller's.
 */
public interface CommandContext{
   @NotNull OperationSource getOperationSource();

   @NotNull OperationExecutor getExecutor();
}
