package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A ref by its full name, e.g. refs/heads/main. NONE stands for no ref.
 */
public final class RefKind{
   public static final RefKind NONE = new RefKind( "" );

   private final String name;

   public RefKind(@NotNull String name){
      this.name = name;
   }

   public static boolean isRemote(@NotNull RefKind ref){
      return ref.name.startsWith( "refs/remotes/" );
   }

   @NotNull
   public String getName(){
      return this.name;
   }

   /**
    * The name without its refs/heads/, refs/tags/ or refs/remotes/ prefix.
    */
   @NotNull
   public String getShortName(){
      return this.name.replaceFirst( "^refs/(heads|tags|remotes)/", "" );
   }

   /**
    * Any ref of this repository, that is any but a remote one.
    */
   public boolean isLocal(){
      return !isRemote( this );
   }

   public boolean isLocalBranch(){
      return this.name.startsWith( "refs/heads/" );
   }

   public boolean isTag(){
      return this.name.startsWith( "refs/tags/" );
   }

   @Override
   public boolean equals(Object o){
      return o instanceof RefKind that && this.name.equals( that.name );
   }

   @Override
   public int hashCode(){
      return this.name.hashCode();
   }
}
