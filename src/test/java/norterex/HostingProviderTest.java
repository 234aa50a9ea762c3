/*
 * Tests HostingProvider through a subclass whose configuration is a fixed list of three sites, and
 * whose candidates are the sites found by its last refreshState call. Repositories get remotes at
 * a GitHub URL and a GitLab URL. Choosing a site in the populated menu writes a git config binding
 * for the remote's URL, and the next refreshState reads that binding back as the selected
 * provider. The tests also check the order in which status texts override each other, and how
 * scope and enabled provider kinds filter the menu entries.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HostingProviderTest{
   /**
    * The https and scp-style forms are on the hosts of GITHUB and GITLAB; no remote points at the
    * Bitbucket site, so it never appears in the menus.
    */
   static final String GITHUB_URL = "https://github.com/acme/widget.git";
   static final String GITLAB_URL = "git@gitlab.example.org:acme/widget.git";

   /**
    * The sites are kept in list order, and preference is plain membership in the set.
    */
   record Config(List<Site> sites, Set<Site> preferred) implements Server{
      public List<Site> getSites(){ return this.sites; }
      public boolean isPreferred(Site site){ return this.preferred.contains( site ); }
   }

   /** The caller's side: a provider for the configured sites that follows the selected site. */
   static final class TestProvider extends HostingProvider{
      final Server server;
      /**
       * Counts onChanged calls.
       */
      int changes;

      TestProvider(Repository repository, Server server){ super( repository ); this.server = server; }
      protected Server getRepository(){ return this.server; }
      protected boolean isApplicable(Object selection, RefTarget target){ return true; }
      /**
       * Casts the selection to SiteRef, so only SiteRef selections may reach this method.
       */
      protected SelectionItem toCandidate(Object selection){
         return new SelectionItem(){
            public String getDisplayName(){ return ((SiteRef) selection).getName(); }
            public String getPluralName(){ return "pull requests"; }
         };
      }
      protected Provider findProviderFor(Object selection){ return () -> new Icon( ((SiteRef) selection).getName() ); }
      protected void reload(){ this.refreshState(); }
      @SuppressWarnings("unchecked")
      protected List<ProviderSiteInfo> loadCandidates(){ return this.state.getAllSites(); }
      protected ProviderSelection computeState(){ return this.state; }
      protected void onSelectionChanged(){ }
      protected Set<ProviderKind> getCandidateIds(){ return null; }
      protected RefreshPolicy getRefreshPolicy(){ return null; }
      protected void onChanged(){
         this.changes++;
         // Once the state has a selected site, its provider becomes the current selection.
         if (this.state.isSelected()){
            this.selection = this.state.getProvider();
         }
      }
   }

   /**
    * Ids are random on every run, so the tests compare bindings against getId().toString() and
    * never against fixed text.
    */
   static final Site GITHUB = new GithubSubPathSite( UUID.randomUUID(), "GitHub", "github.com", Url.parse( "https://github.com/" ) );
   static final Site GITLAB = new GitlabRootUrlResolver( UUID.randomUUID(), "Example GitLab", "gitlab.example.org", null );
   static final Config CONFIG = new Config( List.of( GITHUB, GITLAB, new Site( UUID.randomUUID(), "Bitbucket", BitbucketSiteKind.INSTANCE, "bitbucket.org" ) ), Set.of() );

   static Repository repository(Path folder, String... remotes) throws Exception{
      Repository repository = TestRepositories.init( folder );
      // The remotes come as name/URL pairs, so their count must be even.
      for (int i = 0; i < remotes.length; i += 2){
         repository.git( "remote", "add", remotes[i], remotes[i + 1] );
      }
      return repository;
   }

   static String binding(Repository repository, String url){
      // --default "" makes git print an empty line instead of failing when the key is unset, so ""
      // means that the URL has no binding.
      return repository.git( "config", "--default", "", "--get", "norterex-site." + url + ".id" ).trim();
   }

   /**
    * JUnit creates a new instance for each test, so each test gets its own shell.
    */
   private final Shell shell = new Shell( Display.getDefault() );

   @AfterEach
   void dispose(){
      this.shell.dispose();
   }

   private org.eclipse.swt.widgets.Menu populate(HostingProvider provider, Scope scope, Set<ProviderKind> enabled){
      org.eclipse.swt.widgets.Menu menu = new org.eclipse.swt.widgets.Menu( this.shell, SWT.POP_UP );
      provider.populateMenu( scope, enabled, GroupingMenuBuilder.forMenu( new Menu( menu ) ) );
      return menu;
   }

   private static List<String> texts(org.eclipse.swt.widgets.Menu menu){
      // Appends "*" to checked items; separators show up as empty text.
      return Arrays.stream( menu.getItems() ).map( item -> item.getText() + (item.getSelection() ? "*" : "") ).toList();
   }

   private static void click(org.eclipse.swt.widgets.Menu menu, int index){
      // Fires the Selection event directly, so the menu never needs to be shown.
      menu.getItem( index ).notifyListeners( SWT.Selection, new Event() );
   }

   @Test
   void choosingACandidateBindsItsRemoteAndSelectsItsSite(@TempDir Path dir) throws Exception{
      Repository repository = repository( dir, "origin", GITHUB_URL, "upstream", GITLAB_URL );
      TestProvider provider = new TestProvider( repository, CONFIG );
      provider.refreshState();
      assertEquals( SelectionState.MANY, provider.state.getSelectionState() );
      // Two matching remotes and no binding give the MANY state and the prompt text.
      assertEquals( "Select a hosting provider", provider.getStatusText() );

      org.eclipse.swt.widgets.Menu menu = this.populate( provider, null, EnumSet.allOf( ProviderKind.class ) );
      // A checked placeholder comes first, then a separator, then one entry per candidate, so
      // index 2 is GitHub.
      assertEquals( List.of( "Multiple Selected Providers*", "", "GitHub", "Example GitLab" ), texts( menu ) );
      click( menu, 2 );
      assertEquals( GITHUB.getId().toString(), binding( repository, GITHUB_URL ) );

      // The click only wrote the binding; refreshing picks it up as the selected site.
      provider.refreshState();
      assertTrue( provider.state.isSelectedSite( ProviderKind.github ) );
      assertEquals( "GitHub", provider.state.getProvider().getName() );
      assertEquals( 2, provider.changes );
      assertEquals( "Refresh information from GitHub.", provider.getStatusText() );
      assertEquals( "GitHub", provider.getIcon().toString() );
      // With a single site selected there is no placeholder, and the chosen site is checked.
      assertEquals( List.of( "", "GitHub*", "Example GitLab" ), texts( this.populate( provider, null, EnumSet.allOf( ProviderKind.class ) ) ) );
   }

   @Test
   void statusTextFollowsItsOrder(@TempDir Path dir) throws Exception{
      TestProvider provider = new TestProvider( repository( dir ), CONFIG );
      provider.setStatus( "failed", true, true, "info" );
      // Without a selection the status is empty, even though an error is set.
      assertEquals( "", provider.getStatusText() );
      provider.selection = GITHUB;
      provider.overrideStatus = "override";
      // The override text comes before the error.
      assertEquals( "override", provider.getStatusText() );
      provider.overrideStatus = null;
      assertEquals( "failed", provider.getStatusText() );
      assertTrue( provider.hasError() );
      provider.setStatus( null, true, true, "info" );
      // With no error, flags (true, true) report unread pull requests, while (true, false) report
      // unread comments; with both flags false the info text is shown.
      assertTrue( provider.getStatusText().startsWith( "Not all pull requests have been read." ) );
      provider.setStatus( null, true, false, "info" );
      assertTrue( provider.getStatusText().startsWith( "Not all comments have been read." ) );
      provider.setStatus( null, false, false, "info" );
      assertEquals( "info", provider.getStatusText() );
      // A MANY state brings back the prompt and the default icon, although selection is still set.
      provider.state = new ProviderSelection( List.of(), List.of(), List.of(), SelectionState.MANY );
      assertEquals( "Select a hosting provider", provider.getStatusText() );
      assertEquals( "provider-default", provider.getIcon().toString() );
   }

   @Test
   void selectionModeAndMenuFilters(@TempDir Path dir) throws Exception{
      Repository repository = repository( dir, "origin", GITHUB_URL, "upstream", GITLAB_URL );
      TestProvider provider = new TestProvider( repository, CONFIG );
      // NONE before any refresh, since no candidates are loaded yet.
      assertEquals( SelectionMode.NONE, provider.getSelectionMode() );
      provider.refreshState();
      assertEquals( SelectionMode.SOME, provider.getSelectionMode() );

      // a placeholder changes nothing; scope and enabled kinds filter the candidates
      click( this.populate( provider, null, EnumSet.allOf( ProviderKind.class ) ), 0 );
      assertEquals( "", binding( repository, GITHUB_URL ) + binding( repository, GITLAB_URL ) );
      // The "upstream" scope keeps only GitLab, and enabling only the github kind keeps only
      // GitHub.
      assertEquals( List.of( "Multiple Selected Providers*", "", "Example GitLab" ), texts( this.populate( provider, () -> "upstream", EnumSet.allOf( ProviderKind.class ) ) ) );
      assertEquals( List.of( "Multiple Selected Providers*", "", "GitHub" ), texts( this.populate( provider, null, EnumSet.of( ProviderKind.github ) ) ) );

      provider.selectCandidate( provider.loadCandidates().getFirst(), true );
      assertEquals( SelectionMode.NONE, provider.getSelectionMode() );
      // After a candidate is selected, the upstream scope shows the "No Applicable Providers"
      // placeholder.
      assertEquals( List.of( "No Applicable Providers*", "", "Example GitLab" ), texts( this.populate( provider, () -> "upstream", EnumSet.allOf( ProviderKind.class ) ) ) );
      // the selected site alone makes no menu
      assertEquals( List.of(), texts( this.populate( provider, () -> "origin", EnumSet.allOf( ProviderKind.class ) ) ) );
      // A NONE state that still lists sites counts as SOME.
      provider.state = new ProviderSelection( List.of(), List.of(), provider.loadCandidates(), SelectionState.NONE );
      assertEquals( SelectionMode.SOME, provider.getSelectionMode() );
   }
}
