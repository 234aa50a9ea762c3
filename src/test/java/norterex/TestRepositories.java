/*
 * Creates a git repository with main as its first branch, and adds commits of one file each.
 * Identity and commit signing are set in the repository's own config, so that commits do not
 * depend on the machine's global git settings.
 */
package norterex;

import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Temporary git repositories for the tests, with a user set in the repository only.
 */
final class TestRepositories{
   static Repository init(Path folder) throws Exception{
      Files.createDirectories( folder );
      Repository repository = new Repository( folder.toFile() );
      repository.git( "init", "-q", "-b", "main" );
      repository.git( "config", "user.name", "Test" );
      repository.git( "config", "user.email", "test@example.org" );
      // Turning signing off means that a global signing setting cannot make a commit prompt or
      // fail.
      repository.git( "config", "commit.gpgsign", "false" );
      return repository;
   }

   static String commit(Repository repository, Path folder, String file, String text) throws Exception{
      Files.writeString( folder.resolve( file ), text );
      repository.git( "add", file );
      // The subject "file: text" is what the tests read back from git log.
      repository.git( "commit", "-q", "-m", file + ": " + text );
      return repository.git( "rev-parse", "HEAD" ).trim();
   }
}
