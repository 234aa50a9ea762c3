package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The settings a repository keeps in its own git config.
 */
public final class RepositorySettings{
   private final Repository repository;

   RepositorySettings(@NotNull Repository repository){
      this.repository = repository;
   }

   public boolean allowsRemoteDrag(){
      return Boolean.parseBoolean( this.repository.git( "config", "--type=bool", "--default=false", "--get", "norterex.dragAndDrop.allowRemoteRefsToBeDragged" ).trim() );
   }
}
