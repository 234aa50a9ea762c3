/*
 * Disjoint-set structure over integer ids in which each root also owns the NodeList of data points
 * for its group. parents, ranks and values are parallel lists indexed by id; ranks hold set sizes,
 * and values hold a NodeList only at roots. addDatapoint picks or merges the group for a new data
 * point and appends the point, and snapshot copies a group's points. Every public method is
 * synchronized on the instance.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

final class UnionFind {
   private final List values = new ArrayList();
   private final List parents = new ArrayList();
   private final List ranks = new ArrayList();

   public synchronized void clear() {
      this.parents.clear();
      this.ranks.clear();
      this.values.clear();
   }

   public synchronized int newId() {
      int id = this.parents.size();
      this.parents.add(id);
      this.ranks.add(1);

      // Pads values so that index id exists before the set call; after clear, ids start again at
      // 0.
      while(this.values.size() <= id) {
         this.values.add(null);
      }

      // Each new singleton gets its own random UUID token naming its group.
      this.values.set(id, new NodeList(new GroupToken(UUID.randomUUID().toString())));
      return id;
   }

   public synchronized int find(int id) {
      int parent = (Integer)this.parents.get(id);
      // Path compression: each id on the way is pointed straight at the root.
      if (parent != id) {
         parent = this.find(parent);
         this.parents.set(id, parent);
      }

      return parent;
   }

   // Union by size; the data points of the smaller set are appended to the larger one
   public synchronized int union(int id0, int id1) {
      int root0 = this.find(id0);
      int root1 = this.find(id1);
      if (root0 == root1) {
         return root0;
      } else {
         // Example: id0's root has size 1 and id1's root size 3, so they swap and id1's root
         // becomes the parent with size 4; on equal sizes id0's root stays the root.
         if ((Integer)this.ranks.get(root0) < (Integer)this.ranks.get(root1)) {
            int temp = root0;
            root0 = root1;
            root1 = temp;
         }

         this.parents.set(root1, root0);
         this.ranks.set(root0, (Integer)this.ranks.get(root0) + (Integer)this.ranks.get(root1));
         ((NodeList)Assertions.notNull((NodeList)this.values.get(root0))).merge((NodeList)Assertions.notNull((NodeList)this.values.get(root1)));
         // Only roots keep a NodeList, so the absorbed root's slot is nulled after its nodes move.
         this.values.set(root1, null);
         return root0;
      }
   }

   public synchronized int addDatapoint(@Nullable Integer previousId, @Nullable Integer currentId, DataPointKey currentKey, DataPoint currentDp) {
      int newId;
      // No previous chain and no parent starts a new group; exactly one of them joins that group;
      // both merge the two groups.
      if (previousId == null && currentId == null) {
         newId = this.newId();
      } else if (previousId == null) {
         newId = this.find((Integer)Assertions.notNull(currentId));
      } else if (currentId == null) {
         newId = this.find(previousId);
      } else {
         newId = this.union(previousId, currentId);
      }

      // A key already in the group is not added again, so repeating the same point leaves the
      // group unchanged.
      if (!this.nodeOf(newId).containsKey(currentKey)) {
         this.nodeOf(newId).add(currentKey, currentDp);
      }

      // Resolved again so the caller always gets a root id.
      return this.find(newId);
   }

   public synchronized DataPointGroup snapshot(int id) {
      List<DataPoint> result = new ArrayList();
      Iterator iterator = this.nodeOf(id).iterator();

      while(iterator.hasNext()) {
         DataPointNode dp = (DataPointNode)iterator.next();
         result.add(dp.point);
      }

      // Points are copied into a new list in chain order, together with the group's token.
      return new DataPointGroup(result, this.tokenOf(id));
   }

   private NodeList nodeOf(int id) {
      // Goes through find, so any member id reaches the root's list.
      return (NodeList)Assertions.notNull((NodeList)this.values.get(this.find(id)));
   }

   private GroupToken tokenOf(int id) {
      return this.nodeOf(id).token;
   }
}
