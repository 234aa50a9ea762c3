/*
 * Runs git as a child process in the repository folder and returns its standard output as UTF-8
 * text. A nonzero exit, an I/O failure or an interrupt becomes an IllegalStateException that names
 * the whole command. Settings and site lookups are built fresh on each call and send their queries
 * back through git().
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.NotNull;

/**
 * A git repository in a folder. Every git command of the project runs through git(), which fails
 * with git's message.
 */
public class Repository implements RepoContext{
   private final File folder;

   public Repository(@NotNull File folder){
      this.folder = folder;
   }

   @Override
   @NotNull
   public String git(@NotNull String... args){
      List<String> command = new ArrayList<>();
      command.add( "git" );
      command.addAll( Arrays.asList( args ) );
      try{
         Process process = new ProcessBuilder( command ).directory( this.folder ).start();
         // Closing stdin first means a git command that reads input gets end of file instead of
         // waiting.
         process.getOutputStream().close();
         // Stderr is drained on another thread while stdout is read here, so neither pipe can fill
         // up and stall git.
         CompletableFuture<String> error = CompletableFuture.supplyAsync( () -> read( process.getErrorStream() ) );
         String output = read( process.getInputStream() );
         if (process.waitFor() != 0){
            // On failure, stderr comes first and stdout follows, trimmed together.
            throw new IllegalStateException( String.join( " ", command ) + " failed: " + (error.join() + output).trim() );
         }
         return output;
      }
      catch (IOException e){
         throw new IllegalStateException( String.join( " ", command ) + " failed: " + e.getMessage(), e );
      }
      catch (InterruptedException e){
         Thread.currentThread().interrupt();
         throw new IllegalStateException( String.join( " ", command ) + " was interrupted", e );
      }
   }

   private static String read(InputStream stream){
      try (stream){
         return new String( stream.readAllBytes(), StandardCharsets.UTF_8 );
      }
      catch (IOException e){
         return e.getMessage();
      }
   }

   @NotNull
   public RepositorySettings getSettings(){
      return new RepositorySettings( this );
   }

   @Override
   @NotNull
   public SiteLookup getSiteLookup(){
      return new SiteLookup( this );
   }
}
