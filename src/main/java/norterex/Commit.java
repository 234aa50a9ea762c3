package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface Commit {
   /**
    * The parents, the first parent first.
    */
   @NotNull
   List<Commit> getParents();
}
