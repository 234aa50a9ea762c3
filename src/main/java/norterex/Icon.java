package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A blank placeholder icon: it names its image and holds no picture.
 */
public final class Icon{
   private final String name;

   public Icon(@NotNull String name){
      this.name = name;
   }

   @Override
   public String toString(){
      return this.name;
   }
}
