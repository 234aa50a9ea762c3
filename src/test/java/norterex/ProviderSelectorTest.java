/*
 * Tests how ProviderSelector.selectProvider ranks matches between remotes and sites and when it
 * settles on one provider. Each match carries a priority, and priorities() prints it as "priority
 * remote site" for comparison. The repository helpers, Config, the site constants and the URLs
 * come from HostingProviderTest. The cases cover preferred sites, URL bindings made by register or
 * applySelection, duplicate remote URLs, kind filters, a null configuration, and extra URLs from
 * an index.
 */
package norterex;

import static norterex.HostingProviderTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProviderSelectorTest{
   /**
    * Both sites share the github.com host, so every GitHub remote matches both; only preference or
    * a binding tells them apart.
    */
   private static final Site MAIN = new GithubSubPathSite( UUID.randomUUID(), "Main", "github.com", null );
   private static final Site WORK = new GithubSubPathSite( UUID.randomUUID(), "Work", "github.com", null );
   /**
    * Same host as GITHUB_URL but another owner, so it forms a second GitHub match.
    */
   private static final String FORK_URL = "https://github.com/me/widget.git";

   @SuppressWarnings("unchecked")
   private static List<ProviderSiteInfo> all(ProviderSelection selection){
      return selection.getAllSites();
   }

   private static List<String> priorities(List<ProviderSiteInfo> infos){
      // Reads each match's priority, the name of its first path's ref, and its site's name.
      return infos.stream().map( info -> ((SiteMatch) info).priority + " " + info.getPaths().getFirst().getRef() + " " + info.getSiteKey().getSite().getName() ).toList();
   }

   @Test
   void ranksPreferredFirstRemoteAboveOthersAndRegisteredAboveAll(@TempDir Path dir) throws Exception{
      Repository repository = repository( dir, "origin", GITHUB_URL, "fork", FORK_URL );
      // With WORK preferred, origin/Work is ranked MID and alone visible, giving ONE; fork/Work
      // and every Main match stay LOW.
      ProviderSelection selection = ProviderSelector.selectProvider( new Config( List.of( MAIN, WORK ), Set.of( WORK ) ), repository, null, null );
      assertEquals( SelectionState.ONE, selection.getSelectionState() );
      assertEquals( List.of( "MID origin Work" ), priorities( selection.getVisibleSiteInfos() ) );
      assertEquals( Set.of( "MID origin Work", "LOW origin Main", "LOW fork Main", "LOW fork Work" ), Set.copyOf( priorities( all( selection ) ) ) );

      // a host with several best matches keeps the lower matches of its sites
      selection = ProviderSelector.selectProvider( new Config( List.of( MAIN, WORK ), Set.of( MAIN, WORK ) ), repository, null, null );
      // Sorted because the order of the desired sites is not under test.
      assertEquals( List.of( "LOW fork Main", "LOW fork Work", "MID origin Main", "MID origin Work" ), priorities( selection.getDesiredSites() ).stream().sorted().toList() );

      Config config = new Config( List.of( MAIN, WORK ), Set.of() );
      selection = ProviderSelector.selectProvider( config, repository, null, null );
      // With no preference, all matches tie, so nothing is selected and no provider id exists.
      assertEquals( SelectionState.MANY, selection.getSelectionState() );
      assertNull( selection.getProviderId() );
      // a URL bound to a site of another kind is ignored
      repository.getSiteLookup().register( Url.parse( GITHUB_URL ), GITLAB );
      assertEquals( SelectionState.MANY, ProviderSelector.selectProvider( config, repository, null, null ).getSelectionState() );

      ProviderSiteInfo main = all( selection ).stream().filter( info -> info.getSiteKey().getSite() == MAIN && info.getPaths().getFirst().getRef().getName().equals( "fork" ) ).findFirst().orElseThrow();
      // Binds the fork's URL to Main; the empty supplier and false leave the other bindings alone.
      assertTrue( ProviderSelector.applySelection( main, () -> List.of(), repository, false ) );
      selection = ProviderSelector.selectProvider( config, repository, null, null );
      assertTrue( selection.isSelectedSite( ProviderKind.github ) );
      assertSame( MAIN, selection.getProvider() );
      // A bound URL ranks HIGH and is the only visible match.
      assertEquals( List.of( "HIGH fork Main" ), priorities( selection.getVisibleSiteInfos() ) );
      // The other site on the selected kind's host is reported as an alternative.
      assertEquals( Set.of( WORK ), selection.getOtherProviderHosts( ProviderKind.github ) );
      // A site key built for any GitHub id pairs it with the selected site.
      assertEquals( new SiteKey( new SiteId( "github.com", "x/y.git" ), MAIN ), selection.createSiteKey( new SiteId( "github.com", "x/y.git" ) ) );
   }

   @Test
   void applySelectionWithOthersRebindsTheChosenSiteOnly(@TempDir Path dir) throws Exception{
      Repository repository = repository( dir, "origin", GITHUB_URL, "upstream", GITLAB_URL );
      // Binding origin's URL to GITHUB makes it the provider.
      repository.getSiteLookup().register( Url.parse( GITHUB_URL ), GITHUB );
      ProviderSelection selection = ProviderSelector.selectProvider( CONFIG, repository, null, null );
      assertSame( GITHUB, selection.getProvider() );

      ProviderSiteInfo gitlab = all( selection ).stream().filter( info -> info.getSite() == ProviderKind.gitlab ).findFirst().orElseThrow();
      // With true, the bindings of the supplied infos are cleared, and only the chosen GitLab
      // match is bound again.
      ProviderSelector.applySelection( gitlab, () -> all( selection ), repository, true );
      assertEquals( "", binding( repository, GITHUB_URL ) );
      assertEquals( GITLAB.getId().toString(), binding( repository, GITLAB_URL ) );
      assertSame( GITLAB, ProviderSelector.selectProvider( CONFIG, repository, null, null ).getProvider() );
   }

   @Test
   void aliasesCountOnceAndNothingMatchingGivesNone(@TempDir Path dir) throws Exception{
      // origin and mirror share one URL and count as a single match; the example.org URL matches
      // no configured site.
      Repository repository = repository( dir, "origin", GITHUB_URL, "mirror", GITHUB_URL, "other", "https://example.org/acme/widget.git" );
      ProviderSelection selection = ProviderSelector.selectProvider( CONFIG, repository, null, null );
      assertEquals( SelectionState.ONE, selection.getSelectionState() );
      assertEquals( 1, all( selection ).size() );

      // Restricting to gitlab finds nothing here and yields EMPTY, as does a null configuration.
      assertEquals( ProviderSelection.EMPTY, ProviderSelector.selectProvider( CONFIG, repository, null, Set.of( ProviderKind.gitlab ) ) );
      assertEquals( ProviderSelection.EMPTY, ProviderSelector.selectProvider( null, repository, null, null ) );
   }

   @Test
   void subPathLayoutsAreImpliedLowestMatches(@TempDir Path dir) throws Exception{
      Repository repository = repository( dir, "origin", GITHUB_URL, "upstream", GITLAB_URL );
      // The index supplies extra URLs, grouped in nested lists.
      RefreshPolicy index = () -> List.of( () -> List.of(
         () -> "git@github.com:acme/lib.git", () -> "https://github.com/acme/x/y.git", () -> "https://gitlab.example.org/acme/z.git" ) );
      ProviderSelection selection = ProviderSelector.selectProvider( CONFIG, repository, index, null );
      // Of the three index URLs, only the GitHub lib repository yields an implied match, at LOWEST
      // priority.
      assertEquals( List.of( "LOWEST github.com acme/lib.git" ), all( selection ).stream().filter( info -> info.getMatchKind() == MatchKind.BUGTRAQ )
         .map( info -> ((SiteMatch) info).priority + " " + info.getSiteId().getHost() + " " + info.getSiteId().getPath() ).toList() );
      // An implied match does not decide the provider, so the state stays MANY.
      assertEquals( SelectionState.MANY, selection.getSelectionState() );
   }
}
