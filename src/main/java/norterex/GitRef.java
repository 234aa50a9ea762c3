/*
 * A git ref, equal to another only when both its name and remote URL match; the URL may be null.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A git ref by its full name; a remote's ref also knows the remote's URL.
 */
public final class GitRef{
   private final String name;
   @Nullable
   private final Url url;

   public GitRef(@NotNull String name, @Nullable Url url){
      this.name = name;
      this.url = url;
   }

   @NotNull
   public String getName(){
      return this.name;
   }

   @Nullable
   public Url getUrl(){
      return this.url;
   }

   @Override
   public boolean equals(Object o){
      // For example, origin's refs/heads/main with a URL and the same name without one differ, and
      // so count as two entries in a Set.
      return o instanceof GitRef that && this.name.equals( that.name ) && Objects.equals( this.url, that.url );
   }

   @Override
   public int hashCode(){
      return Objects.hash( this.name, this.url );
   }

   @Override
   public String toString(){
      // Only the name is printed, so two refs that differ only in URL look the same in text.
      return this.name;
   }
}
