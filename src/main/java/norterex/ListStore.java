/*
 * Holds one list per branch key in a plain map. retainKeys removes through the key-set view,
 * dropping every entry whose key is absent from the given set.
 */
package norterex;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class ListStore {
   final Map byKey = new HashMap();

   public void retainKeys(Set keys) {
      this.byKey.keySet().retainAll(keys);
   }

   private List listFor(BranchKey key) {
      return (List)this.byKey.getOrDefault(key, List.of());
   }

   final void put(BranchKey key, List value) {
      this.byKey.put(key, value);
   }

   final void clear() {
      this.byKey.clear();
   }
}
