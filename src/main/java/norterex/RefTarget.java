package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Where an operation runs its git commands: the repository it works on.
 */
public interface RefTarget{
   @NotNull
   String git(@NotNull String... args);
}
