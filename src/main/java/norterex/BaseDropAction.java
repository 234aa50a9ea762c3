/*
 * Base class for drop actions that each run one Operation against a fixed RefTarget. It holds the
 * label, description and target, and reports itself enabled and silent by default. On execute it
 * has the subclass build the Operation from the target and the CommandContext's operation source.
 * It then submits that Operation to the context's executor under a task label made from the
 * description.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public abstract class BaseDropAction implements DropAction{
   private final String label;
   private final String description;
   private final RefTarget target;
   private final CommandContext commandRunner;

   /**
    * Description comes before label in this parameter list, which is the reverse of the getter
    * order, so subclass calls must pass them in this order.
    */
   protected BaseDropAction(@NotNull String description, @NotNull String label, @NotNull RefTarget target, @NotNull CommandContext commandRunner){
      this.description = description;
      this.label = label;
      this.target = target;
      this.commandRunner = commandRunner;
   }

   @Override
   public final @NotNull String getLabel(){
      return this.label;
   }

   @Override
   public @NotNull String getDescription(){
      return this.description;
   }

   @Override
   public boolean isEnabled(){
      return true;
   }

   @Override
   public boolean isSilent(){
      // Because the default is silent, showDropMenu still opens the menu for a lone action of this
      // kind; only an override returning false makes it run directly.
      return true;
   }

   @Override
   public final void execute(){
      // execute is final, so subclasses only supply createOperation; the operation source is
      // fetched again on every execute rather than at construction.
      Operation operation = this.createOperation( this.target, this.commandRunner.getOperationSource() );
      this.commandRunner.getExecutor().execute( operation, new TaskLabel( this.description ) );
   }

   protected abstract @NotNull Operation createOperation(@NotNull RefTarget target, @NotNull OperationSource source);
}
