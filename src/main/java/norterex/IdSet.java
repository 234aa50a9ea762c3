/*
 * Set of union-find ids stored as the group roots they had at insertion. A later union can make a
 * stored id stale, so membership tests, intersection and counting resolve ids through find again,
 * and normalize rewrites the whole set to current roots. Every operation takes the UnionFind as an
 * argument, and it has to be the instance that issued the ids.
 */
package norterex;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.stream.Collectors;

final class IdSet {
   private final Set ids = new HashSet();

   IdSet() {
   }

   private IdSet(Set ids) {
      this.ids.addAll(ids);
   }

   @Override
   public String toString() {
      return this.ids.toString();
   }

   public void add(UnionFind unionFind, int id) {
      this.ids.add(unionFind.find(id));
   }

   public void addAll(UnionFind unionFind, IdSet other) {
      Iterator iterator = other.ids.iterator();

      while(iterator.hasNext()) {
         int id = (Integer)iterator.next();
         this.ids.add(unionFind.find(id));
      }

   }

   public IdSet intersect(UnionFind unionFind, IdSet other) {
      IdSet intersection = new IdSet();
      Iterator iterator = this.ids.iterator();

      while(iterator.hasNext()) {
         int id = (Integer)iterator.next();
         if (other.contains(unionFind, id)) {
            intersection.ids.add(unionFind.find(id));
         }
      }

      return intersection;
   }

   /**
    * Example: this holds {1, 4}, other holds {2}, and a union made 2 the root of 4; find(4) is 2,
    * so only 1 counts and the result is 1.
    */
   public int countMissing(UnionFind unionFind, IdSet other) {
      int missingCount = 0;
      Iterator iterator = this.ids.iterator();

      while(iterator.hasNext()) {
         int id = (Integer)iterator.next();
         if (!other.contains(unionFind, id)) {
            ++missingCount;
         }
      }

      return missingCount;
   }

   /**
    * Counts stored entries, which can exceed the number of distinct groups until normalize runs.
    */
   public int size() {
      return this.ids.size();
   }

   public boolean isEmpty() {
      return this.ids.isEmpty();
   }

   public Set toObjectSet(UnionFind unionFind) {
      // Normalizing first collapses stale ids onto one root each, so each group is snapshotted
      // only once.
      this.normalize(unionFind);
      return (Set)((Set<Integer>)this.ids).stream().map(unionFind::snapshot).collect(Collectors.toSet());
   }

   public void normalize(UnionFind unionFind) {
      Set<Integer> normalized = new HashSet();
      Iterator iterator = this.ids.iterator();

      while(iterator.hasNext()) {
         int id = (Integer)iterator.next();
         normalized.add(unionFind.find(id));
      }

      this.ids.clear();
      this.ids.addAll(normalized);
   }

   private boolean contains(UnionFind unionFind, int id) {
      return this.ids.contains(unionFind.find(id));
   }

   /**
    * Copies the ids as stored, without resolving them.
    */
   final IdSet copy() {
      return new IdSet(this.ids);
   }
}
