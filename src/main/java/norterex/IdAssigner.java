/*
 * Links each new data point to the id of the chain it continues, then records the resulting id
 * under the point's chain key.
 */
package norterex;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

final class IdAssigner {
   private final UnionFind datapoints;
   private final Map idByKey = new HashMap();

   IdAssigner(UnionFind datapoints) {
      this.datapoints = datapoints;
   }

   final int assign(DataPoint newDatapoint, @Nullable Integer parentId) {
      // Removing the entry means a later point with the same previous key gets null and is placed
      // by parentId alone.
      Integer oldId = (Integer)this.idByKey.remove(newDatapoint.previousKey);
      int newId = this.datapoints.addDatapoint(oldId, parentId, newDatapoint.key, newDatapoint);
      this.idByKey.put(newDatapoint.chainKey, newId);
      return newId;
   }
}
