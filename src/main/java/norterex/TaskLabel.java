/*
 * Immutable text that names a task, handed to the executor when an operation runs.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class TaskLabel{
   private final String text;

   public TaskLabel(@NotNull String text){
      this.text = text;
   }

   @NotNull
   public String getText(){
      return this.text;
   }
}
