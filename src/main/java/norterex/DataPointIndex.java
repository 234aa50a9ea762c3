/*
 * Maps data point keys to union-find ids and reports the current group root for a cached key, so
 * an id merged after caching still resolves to its group's representative. Every method that
 * touches the cache is synchronized.
 */
package norterex;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

final class DataPointIndex {
   private final UnionFind ids;
   private final Map cache = new HashMap();

   DataPointIndex(UnionFind ids) {
      this.ids = ids;
   }

   final synchronized void clear() {
      this.cache.clear();
   }

   private synchronized void store(DataPoint dp, int id) {
      this.cache.put(dp.getKey(), this.ids.find(id));
   }

   @Nullable
   final synchronized Integer find(DataPointKey key) {
      Integer id = (Integer)this.cache.get(key);
      // Example: a key cached as 7, after a union made 3 the root of 7, is returned as 3.
      return id == null ? null : this.ids.find(id);
   }

   @Nullable
   private synchronized Integer findByName(@Nullable BranchKey ref, String name) {
      return ref == null ? null : this.find(DataPointKeys.of(ref, name));
   }

   final int getId(BranchKey ref, String name) {
      Integer id = this.find(DataPointKeys.of(ref, name));
      // Goes through Assertions.notNull before unboxing, so callers expect the key to be indexed
      // already.
      return (Integer)Assertions.notNull(id);
   }
}
