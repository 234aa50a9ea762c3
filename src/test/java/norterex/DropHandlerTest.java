/*
 * Tests DropHandler against a real git repository created fresh for each test in a temporary
 * folder, with an open SWT shell as its parent. Each test makes commits, asks the handler for the
 * actions that dropping refs or selected commits on a target would offer, and checks their labels.
 * It then runs one action and reads the result back with git. Commands records every task label it
 * is handed and runs the operation at once, so the repository has changed by the time an action's
 * execute() returns.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DropHandlerTest{
   /**
    * The component names are the interface's getter names, so the accessors the record generates
    * implement DropTarget; Context and Candidate below do the same.
    */
   record Target(RefKind getRef, boolean isRefTip, BranchName getBranch, CommitId getCommit) implements DropTarget{}

   record Context(DropMode getMode, RefKind getCurrentBranch, CommitId getHeadCommit) implements DropContext{}

   record Candidate(CommitId getCommit, BranchName getBranch, boolean isLocal) implements DropCandidate{}

   /**
    * One object serves as command context, operation source and executor, so whatever the handler
    * schedules comes back to execute() here.
    */
   static class Commands implements CommandContext, OperationExecutor, OperationSource{
      final List<String> tasks = new ArrayList<>();

      public OperationSource getOperationSource(){ return this; }

      public OperationExecutor getExecutor(){ return this; }

      public void execute(Operation operation, TaskLabel label){
         // The label is recorded before the operation runs, so it stays in tasks even when the
         // operation throws, as the conflicting merge below does.
         this.tasks.add( label.getText() );
         operation.run();
      }
   }

   /**
    * init creates the repository with main as its first branch, so this ref names the branch that
    * is checked out at the start of each test.
    */
   static final RefKind MAIN = new RefKind( "refs/heads/main" );
   /**
    * The line of every item and target unless a test names another one, such as "lib".
    */
   static final BranchName LINE = BranchName.MAIN;

   /**
    * JUnit gives each test a new empty folder, so no test sees another test's commits, branches or
    * config.
    */
   @TempDir Path dir;
   Repository repo;
   Shell shell;
   DropHandler handler;
   final Commands commands = new Commands();

   @BeforeEach
   void setUp() throws Exception{
      this.repo = TestRepositories.init( this.dir );
      // The handler shows tooltips and popup menus on this shell, so the shell must be open before
      // the menu test runs.
      this.shell = new Shell( Display.getDefault() );
      this.shell.open();
      this.handler = new DropHandler( this.shell, this.repo, null );
   }

   @AfterEach
   void tearDown(){
      // The shell lives on the shared default Display, so it is disposed after each test to keep
      // widgets from piling up.
      this.shell.dispose();
   }

   /**
    * Writes the text into the file and commits it with the subject "file: text" (commit("a", "1")
    * gives "a: 1", which the cherry-pick log check reads), then returns the new HEAD id.
    */
   CommitId commit(String file, String text) throws Exception{
      return new CommitId( TestRepositories.commit( this.repo, this.dir, file, text ) );
   }

   /**
    * Trimming drops git's trailing newline, so a single-line answer such as rev-parse compares
    * directly with a commit id.
    */
   String git(String... args){
      return this.repo.git( args ).trim();
   }

   /**
    * The context uses DEFAULT mode; a null branch stands for a detached HEAD, as in the check
    * after the commit checkout.
    */
   static Context on(RefKind branch, CommitId head){
      return new Context( DropMode.DEFAULT, branch, head );
   }

   /**
    * Null slots map to null labels, which keeps their positions; the assertions use Arrays.asList
    * because List.of rejects null.
    */
   static List<String> labels(List<?> actions){
      return actions.stream().map( a -> a == null ? null : ((DropAction)a).getLabel() ).toList();
   }

   @Test
   void draggedRefIsSetToTheCommitItIsDroppedOn() throws Exception{
      // Branch r stays on c1 while main moves on to c2, so dropping r onto c2 offers to move r
      // forward.
      CommitId c1 = commit( "a", "1" );
      git( "branch", "r" );
      CommitId c2 = commit( "a", "2" );
      List ops = this.handler.buildOperations( List.of( RefDropItem.of( c1, new RefKind( "refs/heads/r" ), LINE ) ), new Target( null, false, LINE, c2 ), on( MAIN, c2 ), this.commands );
      // The leading null slot comes before the only real action, so that action sits at index 1.
      assertEquals( Arrays.asList( null, "Set 'refs/heads/r' to " + CommitText.format( c2 ) ), labels( ops ) );
      ((DropAction)ops.get( 1 )).execute();
      // After execute() returns, r points to c2, and the single recorded task label shows how the
      // move ran.
      assertEquals( c2.getId(), git( "rev-parse", "r" ) );
      assertEquals( List.of( "Update Ref" ), this.commands.tasks );
   }

   @Test
   void branchDropChecksOutTheBranchOrTheCommit() throws Exception{
      CommitId c1 = commit( "a", "1" );
      RefKind b = new RefKind( "refs/heads/b" );
      git( "branch", "b" );
      // Dropping the line's branch item on the tip of b offers a checkout of b followed by a null
      // slot.
      List ops = this.handler.buildOperations( List.of( RefDropItem.ofBranch( LINE ) ), new Target( b, true, LINE, c1 ), on( MAIN, c1 ), this.commands );
      assertEquals( Arrays.asList( "Check Out 'refs/heads/b'", null ), labels( ops ) );
      ((DropAction)ops.getFirst()).execute();
      assertEquals( "refs/heads/b", git( "symbolic-ref", "HEAD" ) );

      // HEAD is now on b, so c2 is committed to b and c1 becomes an older commit that is not a
      // tip.
      CommitId c2 = commit( "a", "2" );
      // A target that is no ref tip offers a checkout of the commit itself rather than of a
      // branch.
      ops = this.handler.buildOperations( List.of( RefDropItem.ofBranch( LINE ) ), new Target( null, false, LINE, c1 ), on( b, c2 ), this.commands );
      assertEquals( "Check Out " + CommitText.format( c1 ), labels( ops ).getFirst() );
      ((DropAction)ops.getFirst()).execute();
      assertEquals( c1.getId(), git( "rev-parse", "HEAD" ) );
      // git symbolic-ref -q exits non-zero when HEAD is detached; the repository's git call
      // surfaces that exit as IllegalStateException, which proves the checkout detached HEAD.
      assertThrows( IllegalStateException.class, () -> git( "symbolic-ref", "-q", "HEAD" ) );

      // already detached there; a drop on another line gives nothing either
      assertTrue( this.handler.buildOperations( List.of( RefDropItem.ofBranch( LINE ) ), new Target( null, false, LINE, c1 ), on( null, c1 ), this.commands ).isEmpty() );
      assertTrue( this.handler.buildOperations( List.of( RefDropItem.ofBranch( new BranchName( "lib" ) ) ), new Target( b, true, LINE, c1 ), on( MAIN, c1 ), this.commands ).isEmpty() );
   }

   @Test
   void currentBranchResetsHeadOnlyInDefaultMode() throws Exception{
      CommitId c1 = commit( "a", "1" );
      CommitId c2 = commit( "a", "2" );
      // The dragged item is the checked-out branch main, which sits at c2.
      DropItem main = RefDropItem.of( c2, MAIN, LINE );
      Target target = new Target( null, false, LINE, c1 );
      // DETACHED mode gives no actions for the current branch, and neither does a drop on the
      // commit it already points to.
      assertTrue( this.handler.buildOperations( List.of( main ), target, new Context( DropMode.DETACHED, MAIN, c2 ), this.commands ).isEmpty() );
      assertTrue( this.handler.buildOperations( List.of( main ), new Target( null, false, LINE, c2 ), on( MAIN, c2 ), this.commands ).isEmpty() );
      List ops = this.handler.buildOperations( List.of( main ), target, on( MAIN, c2 ), this.commands );
      assertEquals( Arrays.asList( null, "Reset HEAD to " + CommitText.format( c1 ) ), labels( ops ) );
      ((DropAction)ops.get( 1 )).execute();
      assertEquals( c1.getId(), git( "rev-parse", "main" ) );
      // git reports " M a", trimmed here: main now points to c1, while the file still holds c2's
      // text as an unstaged change, so the reset moved the branch and the index but kept the
      // working tree.
      assertEquals( "M a", git( "status", "--porcelain" ) );
   }

   @Test
   void refOnCheckedOutBranchMergesRebasesOrMergesSubtree() throws Exception{
      // Branch r forks from c1 and adds file b, while main adds file c; since the two touch
      // different files, both merge and rebase succeed.
      CommitId c1 = commit( "a", "1" );
      git( "checkout", "-q", "-b", "r" );
      CommitId r = commit( "b", "r" );
      git( "checkout", "-q", "main" );
      CommitId c2 = commit( "c", "2" );
      DropItem item = RefDropItem.of( r, new RefKind( "refs/heads/r" ), LINE );
      Target tip = new Target( MAIN, true, LINE, c2 );
      List ops = this.handler.buildOperations( List.of( item ), tip, on( MAIN, c2 ), this.commands );
      // Dropping r on the tip of the checked-out main offers four slots: a null slot, moving r to
      // main, merging r into HEAD, and rebasing HEAD onto r.
      assertEquals( Arrays.asList( null, "Set 'refs/heads/r' to 'main'", "Merge 'refs/heads/r'", "Rebase HEAD to 'refs/heads/r'" ), labels( ops ) );
      ((DropAction)ops.get( 2 )).execute();
      // The merge commit's parents are c2 and then r, in that order.
      assertEquals( c2.getId() + " " + r.getId(), git( "log", "-1", "--format=%P" ) );
      // Undoes the merge so that the rebase starts from the same main at c2.
      git( "reset", "-q", "--hard", c2.getId() );
      ((DropAction)ops.get( 3 )).execute();
      // HEAD~1 equal to r shows that main's own commit was replayed on top of r, and the check
      // after it shows that HEAD stays attached to main.
      assertEquals( r.getId(), git( "rev-parse", "HEAD~1" ) );
      assertEquals( "refs/heads/main", git( "symbolic-ref", "HEAD" ) );

      // a conflicting merge reaches the caller with git's message
      git( "checkout", "-q", "-b", "x", c1.getId() );
      CommitId x = commit( "c", "x" );
      git( "checkout", "-q", "main" );
      List conflict = this.handler.buildOperations( List.of( RefDropItem.of( x, new RefKind( "refs/heads/x" ), LINE ) ), tip, on( MAIN, c2 ), this.commands );
      // The action is taken from index 2, the merge slot in the four-slot layout.
      Exception e = assertThrows( IllegalStateException.class, ((DropAction)conflict.get( 2 ))::execute );
      assertTrue( e.getMessage().contains( "CONFLICT" ), e.getMessage() );
      // Leaves the merge so that main is clean again for the subtree part.
      git( "merge", "--abort" );

      // a ref of a subtree's line gives a subtree merge
      git( "checkout", "-q", "--orphan", "lib" );
      // Removes main's files from the orphan branch's index and working tree, so that lib holds
      // only file x.
      git( "rm", "-rfq", "." );
      commit( "x", "1" );
      git( "checkout", "-q", "main" );
      // The ours strategy records lib as a second parent but keeps main's tree, and --no-commit
      // leaves room for read-tree to add lib's files.
      git( "merge", "-q", "-s", "ours", "--no-commit", "--allow-unrelated-histories", "lib" );
      // Reads lib's tree in under the lib/ prefix and updates the working tree, which makes lib a
      // subtree of main.
      git( "read-tree", "--prefix=lib/", "-u", "lib" );
      git( "commit", "-qm", "subtree" );
      CommitId head = new CommitId( git( "rev-parse", "HEAD" ) );
      git( "checkout", "-q", "lib" );
      CommitId l2 = commit( "x", "2" );
      git( "checkout", "-q", "main" );
      // The item carries the line "lib", which differs from the target's line; this is what turns
      // the last offered action into a subtree merge.
      ops = this.handler.buildOperations( List.of( RefDropItem.of( l2, new RefKind( "refs/heads/lib" ), new BranchName( "lib" ) ) ), new Target( MAIN, true, LINE, head ), on( MAIN, head ), this.commands );
      assertEquals( "Merge subtree 'refs/heads/lib'", labels( ops ).getLast() );
      ((DropAction)ops.getLast()).execute();
      // lib's second commit changed x to "2", and the subtree merge brings that change in under
      // lib/x.
      assertEquals( "2", Files.readString( this.dir.resolve( "lib/x" ) ) );
   }

   @Test
   void selectedCommitsAreCherryPickedInReverseSelectionOrder() throws Exception{
      // Branch t stays at "a: 1", while b and c are committed on main above it.
      commit( "a", "1" );
      git( "branch", "t" );
      CommitId b = commit( "b", "b" );
      CommitId c = commit( "c", "c" );
      RefKind t = new RefKind( "refs/heads/t" );
      // The target is the tip of t, which holds the commit that rev-parse reports for t.
      Target tip = new Target( t, true, LINE, new CommitId( git( "rev-parse", "t" ) ) );
      List selection = List.of( new Candidate( b, LINE, true ), new Candidate( c, LINE, true ) );
      List ops = new ArrayList( this.handler.buildSelectionOperations( selection, tip, on( MAIN, c ), this.commands ) );
      assertEquals( List.of( "Cherry-Pick commits to 'refs/heads/t'" ), labels( ops ) );
      ((DropAction)ops.getFirst()).execute();
      assertEquals( "refs/heads/t", git( "symbolic-ref", "HEAD" ) );
      // The log lists the newest commit first: c was picked onto t first and b last, which is the
      // reverse of the selection [b, c]; the pick also checked t out.
      assertEquals( "b: b\nc: c\na: 1", git( "log", "--format=%s" ) );

      // commits of two lines, or a target that is no ref tip, give no cherry-pick
      List mixed = List.of( new Candidate( c, LINE, true ), new Candidate( b, new BranchName( "lib" ), true ) );
      assertTrue( this.handler.buildSelectionOperations( mixed, tip, on( MAIN, c ), this.commands ).isEmpty() );
      // The same two commits on a target that is not a ref tip.
      assertTrue( this.handler.buildSelectionOperations( selection, new Target( t, false, LINE, c ), on( MAIN, c ), this.commands ).isEmpty() );
   }

   @Test
   void remoteRefsAreDraggableOnlyWhenAllowed() throws Exception{
      RefKind remote = new RefKind( "refs/remotes/origin/x" );
      // Tags can be dragged by default, but remote refs cannot, and a drop of a remote ref yields
      // no actions.
      assertTrue( this.handler.isDraggable( new RefKind( "refs/tags/v1" ) ) );
      assertFalse( this.handler.isDraggable( remote ) );
      CommitId c1 = commit( "a", "1" );
      assertTrue( this.handler.buildOperations( List.of( RefDropItem.of( c1, remote, LINE ) ), new Target( null, false, LINE, commit( "a", "2" ) ), on( MAIN, c1 ), this.commands ).isEmpty() );
      // The repository config setting alone makes remote refs draggable.
      git( "config", "norterex.dragAndDrop.allowRemoteRefsToBeDragged", "true" );
      assertTrue( this.handler.isDraggable( remote ) );
      // Unsetting the setting ensures that the next check sees only the system property.
      git( "config", "--unset", "norterex.dragAndDrop.allowRemoteRefsToBeDragged" );
      // A JVM system property stays set for every later test in the same JVM, hence the finally
      // block that clears it.
      System.setProperty( "log.allowAllRefsToBeDragged", "true" );
      try{
         assertTrue( this.handler.isDraggable( remote ) );
      }
      finally{
         System.clearProperty( "log.allowAllRefsToBeDragged" );
      }
   }

   /**
    * A scripted action that counts its execute() calls; its description quotes the label, so "A"
    * gives the "'A'" that appears in the tooltip.
    */
   static class Action implements DropAction{
      final String label;
      final boolean enabled;
      final boolean silent;
      int runs;

      Action(String label, boolean enabled, boolean silent){
         this.label = label;
         this.enabled = enabled;
         this.silent = silent;
      }

      public String getLabel(){ return this.label; }

      public String getDescription(){ return "'" + this.label + "'"; }

      public boolean isEnabled(){ return this.enabled; }

      public boolean isSilent(){ return this.silent; }

      public void execute(){ this.runs++; }
   }

   String tooltip() throws Exception{
      // The tooltip controller is held in a private field, so reflection reaches it; its toolTip
      // field is read directly.
      var field = DropHandler.class.getDeclaredField( "tooltips" );
      field.setAccessible( true );
      var toolTip = ((TooltipController)field.get( this.handler )).toolTip;
      // Null means that no tooltip is shown at the moment.
      return toolTip.getVisible() ? toolTip.getMessage() : null;
   }

   @Test
   void dropMenuShowsTooltipRunsTheOnlyActionOrPopsUpAMenu() throws Exception{
      // An empty list shows a tooltip and runs nothing.
      this.handler.showDropMenu( List.of() );
      assertEquals( "There is no action available for this drop operation.", tooltip() );
      // A single disabled action shows a tooltip built from its description.
      this.handler.showDropMenu( List.of( new Action( "A", false, false ) ) );
      assertEquals( "Drop operation 'A' is not possible.", tooltip() );
      Action now = new Action( "Now", true, false );
      // A single enabled action runs at once, without a menu.
      this.handler.showDropMenu( List.of( now ) );
      assertEquals( 1, now.runs );

      Action a = new Action( "A", true, true );
      Action b = new Action( "B", false, true );
      List<org.eclipse.swt.widgets.Menu> shown = new ArrayList<>();
      Listener listener = event -> shown.add( (org.eclipse.swt.widgets.Menu)event.widget );
      // The filter catches the popup menu when it is shown, because showDropMenu does not return
      // the menu.
      Display.getDefault().addFilter( SWT.Show, listener );
      try{
         this.handler.showDropMenu( Arrays.asList( a, null, b ) );
         // Dispatches pending events until none are left, so that the show event reaches the
         // filter.
         while (Display.getDefault().readAndDispatch()){
         }
      }
      finally{
         Display.getDefault().removeFilter( SWT.Show, listener );
      }
      org.eclipse.swt.widgets.MenuItem[] items = shown.getFirst().getItems();
      // The null slot and the end of the list each become an item with empty text, which gives A,
      // empty, B, empty, Cancel.
      assertEquals( "A||B||Cancel", String.join( "|", Arrays.stream( items ).map( org.eclipse.swt.widgets.MenuItem::getText ).toList() ) );
      // B is disabled, so its item is disabled too.
      assertFalse( items[2].getEnabled() );
      // Selecting Cancel, the fifth item, runs no action; selecting A afterwards runs it exactly
      // once.
      items[4].notifyListeners( SWT.Selection, new Event() );
      assertEquals( 0, a.runs );
      items[0].notifyListeners( SWT.Selection, new Event() );
      assertEquals( 1, a.runs );
   }
}
