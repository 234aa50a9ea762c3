/*
 * Ordered chain of data points for one group, tagged with the group's token, plus a key map that
 * rejects duplicate keys. add appends at the tail. merge splices another list's whole chain onto
 * this one and leaves the other empty, which is how UnionFind combines groups. Iteration walks
 * from head along next links.
 */
package norterex;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class NodeList implements Iterable {
   final GroupToken token;
   private final Map keyMap = new HashMap();
   @Nullable
   DataPointNode head;
   @Nullable
   private DataPointNode tail;

   public NodeList(GroupToken token) {
      this.token = token;
   }

   @Override
   @NotNull
   public Iterator iterator() {
      return new NodeListIterator(this);
   }

   public void add(DataPointKey key, DataPoint point) {
      // A duplicate key throws before anything is linked, so the list stays unchanged.
      if (this.keyMap.containsKey(key)) {
         throw new IllegalArgumentException("Duplicate datapoint key: " + key);
      } else {
         DataPointNode node = new DataPointNode(point);
         if (this.tail == null) {
            this.tail = node;
            this.head = node;
         } else {
            this.tail.next = node;
            this.tail = node;
         }

         this.keyMap.put(key, node);
      }
   }

   public boolean containsKey(DataPointKey key) {
      return this.keyMap.containsKey(key);
   }

   public void merge(NodeList other) {
      if (other != this) {
         // Every key is checked before any link changes, so a collision leaves both lists intact.
         Iterator keys = other.keyMap.keySet().iterator();

         while(keys.hasNext()) {
            DataPointKey key = (DataPointKey)keys.next();
            if (this.keyMap.containsKey(key)) {
               throw new IllegalStateException("Datapoint key collision during merge: " + key);
            }
         }

         // An empty other list changes nothing; otherwise the splice takes constant time apart
         // from copying the key map.
         if (other.head != null) {
            if (this.tail == null) {
               this.head = other.head;
               this.tail = other.tail;
            } else {
               this.tail.next = other.head;
               this.tail = other.tail;
            }

            this.keyMap.putAll(other.keyMap);
            // The other list ends up empty, so its former nodes are reachable only through this
            // one.
            other.head = null;
            other.tail = null;
            other.keyMap.clear();
         }
      }
   }
}
