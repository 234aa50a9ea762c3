/*
 * Drops one local branch onto another from the command line. It reads the repository state through
 * git and builds the target, context and command callbacks that a DropHandler needs. It then opens
 * a window whose button asks the handler for the drop operations and shows them as a menu. The
 * menu first opens by itself once the window is up. The chosen operation runs in the executor,
 * which prints the result and the new HEAD and then closes the window.
 */
package norterex.example;

import java.io.File;
import java.util.List;

import norterex.BranchName;
import norterex.CommandContext;
import norterex.CommitId;
import norterex.DropContext;
import norterex.DropHandler;
import norterex.DropMode;
import norterex.DropTarget;
import norterex.Operation;
import norterex.OperationExecutor;
import norterex.OperationSource;
import norterex.RefDropItem;
import norterex.RefKind;
import norterex.Repository;
import norterex.TaskLabel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Drops one local branch onto another branch's tip: the host's part of the drop, and no more.
 * Usage: DropExample REPOSITORY-FOLDER DRAGGED-BRANCH TARGET-BRANCH
 */
public class DropExample{
   /**
    * Needs three arguments; with fewer, args[2] throws ArrayIndexOutOfBoundsException before any
    * window opens.
    */
   public static void main(String[] args){
      Repository repository = new Repository( new File( args[0] ) );
      RefKind dragged = new RefKind( "refs/heads/" + args[1] );
      RefKind target = new RefKind( "refs/heads/" + args[2] );
      // Each rev-parse output is trimmed so that git's trailing newline is not part of the hash.
      CommitId draggedCommit = new CommitId( repository.git( "rev-parse", args[1] ).trim() );
      CommitId targetCommit = new CommitId( repository.git( "rev-parse", args[2] ).trim() );
      CommitId headCommit = new CommitId( repository.git( "rev-parse", "HEAD" ).trim() );
      String head = repository.git( "rev-parse", "--symbolic-full-name", "HEAD" ).trim();
      // On a detached HEAD, --symbolic-full-name prints just HEAD, which has no refs/ prefix, so
      // the current branch is null, as DropContext allows; on a branch it is, say,
      // refs/heads/main.
      RefKind currentBranch = head.startsWith( "refs/" ) ? new RefKind( head ) : null;

      Display display = new Display();
      Shell shell = new Shell( display );
      shell.setText( "Drop '" + args[1] + "' onto '" + args[2] + "'" );
      shell.setLayout( new FillLayout() );

      // The target is the tip of the target branch, on the main line of history.
      DropTarget dropTarget = new DropTarget(){
         public RefKind getRef(){ return target; }
         public boolean isRefTip(){ return true; }
         public BranchName getBranch(){ return BranchName.MAIN; }
         public CommitId getCommit(){ return targetCommit; }
      };
      DropContext dropContext = new DropContext(){
         public DropMode getMode(){ return DropMode.DEFAULT; }
         public RefKind getCurrentBranch(){ return currentBranch; }
         public CommitId getHeadCommit(){ return headCommit; }
      };
      OperationSource source = new OperationSource(){};
      // Only IllegalStateException is caught and printed with the task's label; any other
      // exception skips the printing and closing below.
      OperationExecutor executor = (Operation operation, TaskLabel label) -> {
         try{
            operation.run();
         }
         catch (IllegalStateException e){
            System.out.println( label.getText() + ": " + e.getMessage() );
         }
         System.out.println( "HEAD: " + repository.git( "log", "-1", "--format=%h %s", "HEAD" ).trim() );
         // Closing disposes the shell, which ends the event loop below, so one operation ends the
         // example.
         shell.close();
      };
      CommandContext commands = new CommandContext(){
         public OperationSource getOperationSource(){ return source; }
         public OperationExecutor getExecutor(){ return executor; }
      };

      DropHandler handler = new DropHandler( shell, repository, null );
      List<?> items = List.of( RefDropItem.of( draggedCommit, dragged, BranchName.MAIN ) );
      Button button = new Button( shell, SWT.PUSH );
      button.setText( "Drop '" + args[1] + "' onto '" + args[2] + "'" );
      // The operations are built again from the same item, target, context and commands at each
      // press.
      button.addListener( SWT.Selection, event -> handler.showDropMenu( handler.buildOperations( items, dropTarget, dropContext, commands ) ) );
      shell.setSize( 400, 120 );
      shell.open();
      // Posted with asyncExec so that the menu opens from the event loop once the shell is shown,
      // as if the button had been pressed.
      display.asyncExec( () -> button.notifyListeners( SWT.Selection, new org.eclipse.swt.widgets.Event() ) );
      while (!shell.isDisposed()){
         if (!display.readAndDispatch()){
            display.sleep();
         }
      }
      display.dispose();
   }
}
