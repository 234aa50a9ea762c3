/*
 * Decides which refs and tree nodes take part in a drag. forRoot accepts every ref, forRootOnly
 * uses an empty RefFilter, and create pairs a RefFilter over a ref collection with a set of
 * included refs plus all their ancestors. acceptsRef and accepts ask the RefFilter first and then
 * fall back to those sets. acceptsNode checks only the root and the SubtreeChecker. With peelTags
 * set, the stored sets and every lookup use peeled refs, so both sides are compared in the same
 * form.
 */
package norterex;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DragFilter{
   @NotNull private final GitRef root;
   @Nullable private final RefFilter filter;
   /**
    * The refs passed to create, already peeled when peelTags is true; the two root factories leave
    * it empty.
    */
   @NotNull private final Set includedRefs;
   /**
    * Ancestors of the included refs, used by accepts; empty for both root factories.
    */
   @NotNull private final Set ancestorRefs;
   @NotNull private final SubtreeChecker subtreeChecker;
   private final boolean peelTags;

   public static @NotNull DragFilter forRoot(@NotNull GitRef root, @NotNull SubtreeChecker subtreeChecker){
      // A null filter makes acceptsRef and accepts return true for every ref, and it makes
      // isRootOnly false.
      return new DragFilter( root, null, Collections.emptySet(), new HashSet(), subtreeChecker, false );
   }

   public static @NotNull DragFilter forRootOnly(@NotNull GitRef root, @NotNull SubtreeChecker subtreeChecker){
      // includedRefs is empty here, so isRootOnly depends only on what the empty RefFilter reports
      // from isEmpty.
      return new DragFilter( root, new RefFilter( Collections.emptyList(), false ), Collections.emptySet(), new HashSet(), subtreeChecker, false );
   }

   public static @NotNull DragFilter create(@NotNull GitRef root, @NotNull RefCollection map, @NotNull Set includedRefs, @NotNull SubtreeChecker subtreeChecker, boolean peelTags){
      RefFilter filter = new RefFilter( map.getRefs(), peelTags );
      Set ancestorRefs = new HashSet();

      // Every ancestor of each included ref goes into ancestorRefs, so accepts keeps the path from
      // each included ref up through its parents.
      for (GitRef ref : (Iterable<GitRef>) includedRefs){
         // Ancestors come from the ref's path name, so they are found from the unpeeled ref even
         // when peelTags is set.
         Iterator ancestors = RefSearch.ancestors( RefName.of( ref.getPath() ) ).iterator();

         // stop as soon as an ancestor has already been collected
         while (ancestors.hasNext()){
            GitRef parentRef = (GitRef)ancestors.next();
            if (!ancestorRefs.add( parentRef )){
               break;
            }
         }
      }

      // Peeling runs only after ancestor collection, and two refs that peel to the same target
      // collapse into one set entry.
      return new DragFilter( root, filter, peelAll( includedRefs, peelTags ), peelAll( ancestorRefs, peelTags ), subtreeChecker, peelTags );
   }

   private DragFilter(@NotNull GitRef root, @Nullable RefFilter filter, @NotNull Set includedRefs, @NotNull Set ancestorRefs, @NotNull SubtreeChecker subtreeChecker, boolean peelTags){
      this.root = root;
      this.filter = filter;
      this.includedRefs = includedRefs;
      this.ancestorRefs = ancestorRefs;
      this.subtreeChecker = subtreeChecker;
      this.peelTags = peelTags;
   }

   public boolean isRootOnly(){
      return filter != null && filter.isEmpty() && this.includedRefs.isEmpty();
   }

   public boolean acceptsRef(@NotNull GitRef ref, boolean isSkipTag){
      // && binds tighter than ||, so included refs can only rescue a ref when isSkipTag is true; a
      // ref the filter rejects with isSkipTag false stays rejected even if it is in includedRefs.
      return filter == null || filter.accepts( ref, isSkipTag ) || isSkipTag && includedRefs.contains( peel( ref ) );
   }

   public boolean accepts(@NotNull GitRef ref){
      // Unlike acceptsRef, this falls back to the ancestor set and not to the included refs
      // themselves.
      return filter == null || filter.acceptsParent( ref ) || this.ancestorRefs.contains( peel( ref ) );
   }

   public boolean acceptsNode(@NotNull TreeNode node){
      // Both checks must hold, and the RefFilter plays no part here.
      return root.contains( node.getRef() ) && subtreeChecker.isSubRoot( node );
   }

   private GitRef peel(GitRef ref){
      return this.peelTags ? ref.getPeeled() : ref;
   }

   private static Set peelAll(@NotNull Set refs, boolean peelTags){
      // With peelTags false the same set instance is returned unchanged; otherwise a new set of
      // peeled refs is built.
      Set peeledRefs = peelTags ? new HashSet() : null;
      if (peeledRefs == null){
         return refs;
      }
      else{
         Iterator iterator = refs.iterator();

         while (iterator.hasNext()){
            GitRef ref = (GitRef)iterator.next();
            peeledRefs.add( ref.getPeeled() );
         }

         return peeledRefs;
      }
   }
}
