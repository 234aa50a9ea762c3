package norterex;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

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

   // scheme://user@host:port/path or scp-like user@host:path; a local path has no host
   private static final Pattern PARTS = Pattern.compile( "(?:[a-z][a-z0-9+.-]*://(?:[^@/]*@)?([^:/]*)(?::[0-9]*)?/?|(?:[^@/:]*@)?([^/:]+):)?(.*)" );

   private Matcher parts(){
      Matcher matcher = PARTS.matcher( this.text );
      matcher.matches();
      return matcher;
   }

   @NotNull
   public String getHost(){
      Matcher parts = this.parts();
      return parts.group( 1 ) != null ? parts.group( 1 ) : Objects.toString( parts.group( 2 ), "" );
   }

   @NotNull
   public String getPath(){
      return this.parts().group( 3 );
   }

   /**
    * The url with its path replaced by the given one.
    */
   @NotNull
   public static Url resolve(@NotNull Url url, @NotNull String path){
      return parse( url.text.substring( 0, url.parts().start( 3 ) ) + path );
   }

   /**
    * The part of the url's path below the root's path, as a ref of that name with the url; null
    * when the url does not lie under the root.
    */
   @Nullable
   public static GitRef getSubPath(@NotNull Url root, @NotNull Url url){
      if (!root.getHost().equals( url.getHost() ) || !url.getPath().startsWith( root.getPath() )){
         return null;
      }
      return new GitRef( url.getPath().substring( root.getPath().length() ), url );
   }
}
