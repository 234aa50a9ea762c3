package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Runs an operation as a task with the given label.
 */
public interface OperationExecutor{
   void execute(@NotNull Operation operation, @NotNull TaskLabel label);
}
