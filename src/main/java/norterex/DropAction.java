/*
 * One selectable drop result: label, description, enabled and silent flags, and execute.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface DropAction{
   @NotNull
   String getLabel();

   @NotNull
   String getDescription();

   boolean isEnabled();

   boolean isSilent();

   void execute();
}
