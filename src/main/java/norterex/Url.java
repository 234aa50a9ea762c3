package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * A remote URL as git's configuration gives it.
 */
public final class Url{
   private final String text;

   private Url(@NotNull String text){
      this.text = text;
   }

   @NotNull
   public static Url parse(@NotNull String text){
      return new Url( text.trim() );
   }

   @Override
   public boolean equals(Object o){
      return o instanceof Url that && this.text.equals( that.text );
   }

   @Override
   public int hashCode(){
      return Objects.hash( this.text );
   }

   @Override
   public String toString(){
      return this.text;
   }
}
