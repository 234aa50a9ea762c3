/*
 * Turns refs, branches or commits dropped onto a target into DropActions and presents them.
 * buildOperations and buildSelectionOperations compare each item with the target and the
 * DropContext: the current branch, the head commit and the drop mode. From that they create reset,
 * update-ref, merge, rebase, check-out or cherry-pick actions through the create helpers.
 * showDropMenu then reports that nothing applies, runs a single non-silent action directly, or
 * opens a popup in which null entries become separators.
 */
package norterex;

import com.syntevo.q.core.prop.BooleanProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DropHandler{
   /**
    * One controller is reused across drops; showDropMenu hides it first so an earlier message does
    * not linger.
    */
   private final TooltipController tooltips = new TooltipController();
   private final Control control;
   final Repository context;
   final OperationListener listener;
   public static final BooleanProperty ALLOW_ALL_REFS = new AllRefsDragProperty();

   public static boolean isDropAllowed(@NotNull DropContext dropContext, boolean allowDetach){
      DropMode mode = dropContext.getMode();
      // DEFAULT is always allowed, whatever the flag; DETACHED is allowed only when allowDetach is
      // true, so DETACHED with false gives false, and any other mode gives false.
      return mode == DropMode.DEFAULT || allowDetach && mode == DropMode.DETACHED;
   }

   public DropHandler(Control control, Repository context, @Nullable OperationListener listener){
      this.control = control;
      this.context = context;
      this.listener = listener;
   }

   public boolean isDraggable(@NotNull RefKind ref){
      // Local refs, local branches and tags are always draggable; remote refs only when the
      // repository settings allow it; a true ALLOW_ALL_REFS makes every ref draggable.
      return ref.isLocal() || ref.isLocalBranch() || ref.isTag() || RefKind.isRemote( ref ) && this.context.getSettings().allowsRemoteDrag() || ALLOW_ALL_REFS.getValue();
   }

   @NotNull
   public List buildOperations(@NotNull List items, @NotNull DropTarget target, @NotNull DropContext dropContext, @NotNull CommandContext commands){
      List operations = new ArrayList();
      List dropItems = new ArrayList();
      // Entries that are not DropItems are ignored without any message.
      items.forEach( item -> {
         if (item instanceof DropItem){
            dropItems.add( item );
         }
      } );
      Iterator filteredItem= dropItems.iterator();

      while (filteredItem.hasNext()){
         DropItem item = (DropItem)filteredItem.next();
         RefKind ref = item.getRef();
         // First pass: branch-only items, whose ref is NONE, yield only branch operations.
         if (RefKind.NONE.equals( ref )){
            operations.addAll( this.buildBranchOperations( item.getBranch(), target, dropContext, commands ) );
         }
      }

      // null marks a separator between the two groups of operations
      operations.add( null );
      filteredItem = dropItems.iterator();

      while (filteredItem.hasNext()){
         DropItem item = (DropItem)filteredItem.next();
         RefKind ref = item.getRef();
         // Refs that fail isDraggable contribute nothing, even if the branch would allow actions.
         if (!RefKind.NONE.equals( ref ) && this.isDraggable( ref )){
            operations.addAll( this.buildRefOperations( item, target, dropContext, commands ) );
         }
      }

      // only return the operations if there is at least one besides the separator
      List filter = new ArrayList( operations );
      RefSearch.removeNulls( filter );
      // The returned list keeps the separator, so a drop that yields only ref operations starts
      // with null; a list holding nothing but the separator becomes empty.
      return filter.size() > 0 ? operations : Collections.emptyList();
   }

   @NotNull
   public Collection buildSelectionOperations(@NotNull List items, @NotNull DropTarget target, @NotNull DropContext dropContext, @NotNull CommandContext commands){
      List filteredItems = new ArrayList();
      Iterator itemIterator = items.iterator();

      while (itemIterator.hasNext()){
         Object item = itemIterator.next();
         if (item instanceof DropCandidate){
            filteredItems.add( item );
         }
      }

      List operations = new ArrayList();
      RefKind ref = target.getRef();
      // Cherry-pick is offered only onto a target that has a ref and is that ref's tip; otherwise
      // the result is empty even with candidates.
      if (ref != null && target.isRefTip()){
         BaseDropAction dropAction = this.createCherryPickOperation( filteredItems, ref, dropContext, commands );
         if (dropAction != null){
            operations.add( dropAction );
         }
      }

      return operations;
   }

   public void showDropMenu(List dropActions){
      this.tooltips.hide();
      // A disposed control shows nothing at all, not even the empty-result tooltip.
      if (!this.control.isDisposed()){
         if (dropActions.isEmpty()){
            this.tooltips.show( "There is no action available for this drop operation.", Cursors.CURSOR, false, this.control, TooltipPlacement.DEFAULT );
         }
         else{
            // A non-empty list from buildOperations always contains the null separator, so this
            // single-entry path applies only to lists such as those from buildSelectionOperations.
            if (dropActions.size() == 1){
               DropAction dropAction = (DropAction)dropActions.getFirst();
               if (!dropAction.isEnabled()){
                  this.tooltips.show( "Drop operation " + dropAction.getDescription() + " is not possible.", Cursors.CURSOR, false, this.control, TooltipPlacement.DEFAULT );
                  return;
               }

               // A silent action, the BaseDropAction default, falls through to the menu; only a
               // non-silent one runs without a menu.
               if (!dropAction.isSilent()){
                  dropAction.execute();
                  return;
               }
            }

            Shell shell = this.control.getShell();
            // The lambda fills the menu from dropActions when MenuPopup builds it, so later
            // changes to that list would show up in it.
            MenuBuilder menu = dropMenu -> {
               Iterator iterator = dropActions.iterator();

               while (iterator.hasNext()){
                  DropAction action = (DropAction)iterator.next();
                  if (action == null){
                     dropMenu.addSeparator();
                  }
                  else{
                     DropItemMenu dropItemMenu = new DropItemMenu( this, action );
                     dropItemMenu.setLabel( action.getLabel() );
                     // Disabled actions are still listed, but they cannot be chosen.
                     dropItemMenu.setEnabled( action.isEnabled() );
                     dropMenu.add( dropItemMenu );
                  }
               }

               // Every menu ends with a separator and a Cancel entry, after whatever separators
               // the list itself produced.
               dropMenu.addSeparator();
               dropMenu.add( new CancelMenuItem( this, "Cancel" ) );
            };
            MenuPopup.show( menu, shell );
         }
      }
   }

   private List buildBranchOperations(@NotNull BranchName branch, @NotNull DropTarget target, @NotNull DropContext dropContext, @NotNull CommandContext commands){
      if (!BranchName.isAvailable( branch, true )){
         return Collections.emptyList();
      }
      else if (isDropAllowed( dropContext, false ) && Objects.equals( branch, target.getBranch() )){
         // A local-branch target that is not checked out is offered as a branch checkout, and
         // nothing else.
         if (target.getRef() != null && target.getRef().isLocalBranch() && !isCheckedOut( target, dropContext )){
            return Collections.singletonList( new CheckOutAction( this, Icons.checkout(), "Check Out '" + target.getRef().getName() + "'", dropContext, commands, target, commands ) );
         }

         CommitId commit = target.getCommit();
         // When HEAD is detached (no current branch) and already on the target commit, there is
         // nothing to check out.
         if (dropContext.getCurrentBranch() == null && Objects.equals( dropContext.getHeadCommit(), commit )){
            return Collections.emptyList();
         }

         return Collections.singletonList( new CheckOutCommitAction( this, Icons.checkout(), "Check Out " + CommitText.format( commit ), dropContext, commands, commit, commands ) );
      }
      else{
         return Collections.emptyList();
      }
   }

   private List buildRefOperations(@NotNull DropItem item, @NotNull DropTarget target, @NotNull DropContext dropContext, @NotNull CommandContext commandContext){
      BranchName branch = item.getBranch();
      if (!BranchName.isAvailable( branch, true )){
         return Collections.emptyList();
      }
      else{
         boolean sameBranch = Objects.equals( branch, target.getBranch() );
         RefKind ref = item.getRef();
         RefKind targetRef = target.getRef();
         CommitId targetCommit = target.getCommit();
         List operations = new ArrayList();
         // Dragging the checked-out branch moves HEAD by a reset, and only when the target commit
         // differs and the mode is DEFAULT.
         if (Objects.equals( ref, dropContext.getCurrentBranch() )){
            if (!Objects.equals( targetCommit, dropContext.getHeadCommit() ) && isDropAllowed( dropContext, false )){
               operations.add( this.createResetHeadOperation( targetCommit, describeTarget( target ), dropContext, commandContext ) );
            }
         }
         else if (item.getCommit() != null && isDropAllowed( dropContext, true ) && !Objects.equals( item.getCommit(), targetCommit )){
            operations.add( this.createUpdateRefOperation( item, targetCommit, describeTarget( target ), dropContext, commandContext ) );
         }

         // Without a target ref, merge and rebase are never offered, so the result holds at most
         // the reset or update-ref.
         if (targetRef == null){
            return operations;
         }
         else{
            if (isCheckedOut( target, dropContext ) && isDropAllowed( dropContext, false )){
               // On a checked-out target on the same branch, both merge and rebase are offered;
               // this rebase uses the dragged item's ref, while the one below uses the target ref.
               if (sameBranch){
                  operations.add( this.createMergeOperation( item, dropContext, commandContext ) );
                  operations.add( this.createRebaseOperation( item.getRef(), dropContext, commandContext ) );
               }
               else if (!branch.isMain()){
                  operations.add( this.createMergeSubtreeOperation( item, dropContext, commandContext ) );
               }
            }
            else if (sameBranch && (ref.isLocal() || Objects.equals( ref, dropContext.getCurrentBranch() ))){
               operations.add( this.createRebaseOperation( targetRef, dropContext, commandContext ) );
            }

            return operations;
         }
      }
   }

   private BaseDropAction createResetHeadOperation(@NotNull CommitId commitId, @NotNull String describedTarget, @NotNull DropContext dropContext, @NotNull CommandContext commands){
      return new ResetHeadAction( this, ResetIcons.reset(), "Reset HEAD to " + describedTarget, dropContext, commands, commitId, commands );
   }

   private BaseDropAction createUpdateRefOperation(@NotNull DropItem item, @NotNull CommitId commitId, @NotNull String describedTarget, @NotNull DropContext dropContext, @NotNull CommandContext commands){
      return new UpdateRefAction( this, "Update Ref", "Set '" + item.getRef().getName() + "' to " + describedTarget, dropContext, commands, item, commitId );
   }

   private BaseDropAction createMergeOperation(@NotNull DropItem item, @NotNull DropContext dropContext, @NotNull CommandContext commands){
      return new MergeAction( this, "Merge", "Merge '" + item.getRef().getName() + "'", dropContext, commands, item, commands );
   }

   private BaseDropAction createMergeSubtreeOperation(@NotNull DropItem item, @NotNull DropContext dropContext, @NotNull CommandContext commands){
      return new MergeSubtreeAction( this, "Merge Subtree", "Merge subtree '" + item.getRef().getName() + "'", dropContext, commands, item );
   }

   private BaseDropAction createRebaseOperation(@NotNull RefKind ref, @NotNull DropContext dropContext, @NotNull CommandContext commands){
      return new RebaseAction( this, "Rebase", "Rebase HEAD to '" + ref.getName() + "'", dropContext, commands, ref, commands );
   }

   @Nullable
   private BaseDropAction createCherryPickOperation(@NotNull List items, @NotNull RefKind ref, @NotNull DropContext dropContext, @NotNull CommandContext commands){
      // Returns null, meaning no action, when there are no candidates, when any candidate's branch
      // has no ref, or when the planner finds no plan.
      if (items.isEmpty()){
         return null;
      }
      else{
         List commits = new ArrayList();
         Set refs = new HashSet();
         Iterator iterator = items.iterator();

         while (iterator.hasNext()){
            DropCandidate candidate = (DropCandidate)iterator.next();
            GitRef gitRef = candidate.getBranch().toRef( true );
            // A single candidate without a resolvable ref aborts the whole cherry-pick.
            if (gitRef == null){
               return null;
            }

            commits.add( candidate.getCommit() );
            // refs is a set, so repeated branches collapse, while commits keeps every entry in
            // drop order.
            refs.add( gitRef );
         }

         CherryPickPlan plan = CherryPickPlanner.plan( refs, commands.getOperationSource() );
         if (plan == null){
            return null;
         }
         else{
            // The reverse happens in place before naming, so the action receives the commits in
            // reverse drop order.
            Collections.reverse( commits );
            // One commit gives a label such as Cherry-Pick plus the formatted commit plus the
            // quoted ref name; two or more give Cherry-Pick commits to the quoted ref name.
            String name = commits.size() == 1 ? CommitText.format( (CommitId)commits.getFirst() ) : "commits";
            return new CherryPickAction( this, OperationIcons.cherryPick(), "Cherry-Pick " + name + " to '" + ref.getName() + "'", dropContext, commands, commits, plan, ref, commands );
         }
      }
   }

   private static boolean isCheckedOut(@NotNull DropTarget target, @NotNull DropContext dropContext){
      // Two nulls count as checked out, so callers check the target ref for null before relying on
      // this.
      return Objects.equals( dropContext.getCurrentBranch(), target.getRef() );
   }

   private static String describeTarget(@NotNull DropTarget target){
      // A target with a ref is shown as its quoted short name; otherwise the formatted commit is
      // shown.
      return target.getRef() != null ? "'" + target.getRef().getShortName() + "'" : CommitText.format( target.getCommit() );
   }
}
