/*
 * Keeps lists of group entries keyed by union-find root id, and on each lookup folds in the lists
 * of ids that have since merged into that root.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class GroupMap {
   private final UnionFind dataPoints;
   private final Map groups = new HashMap();

   GroupMap(UnionFind dataPoints) {
      this.dataPoints = dataPoints;
   }

   final UnionFind getDataPoints() {
      return this.dataPoints;
   }

   final List groupFor(int id) {
      int rootId = this.dataPoints.find(id);
      List<GroupEntry> list = (List)this.groups.computeIfAbsent(rootId, (k) -> {
         return new ArrayList();
      });
      // Pull in the entries of ids that have since been merged into this root
      Iterator mergedKeys = this.groups.keySet().stream().filter((k) -> {
         return (Integer)k != rootId && this.dataPoints.find((Integer)k) == rootId;
      }).toList().iterator();

      // Example: lists stored under 3 and 5, after a union made 3 the root, make groupFor(5)
      // resolve to 3, move 5's entries onto 3's list and drop key 5; every key is scanned on each
      // call.
      while(mergedKeys.hasNext()) {
         Object key = mergedKeys.next();
         List<GroupEntry> removedList = (List)this.groups.remove(key);
         list.addAll((Collection)Assertions.notNull(removedList));
      }

      // Never returns an empty list: a group without entries gets a single GroupEntry for its
      // root.
      if (list.isEmpty()) {
         list.add(new GroupEntry(rootId));
      }

      return list;
   }
}
