/*
 * FIFO queue of graph entries backed by a linked list, named only for toString. When ordered, add
 * asserts that an entry is enqueued at most once over the queue's whole life and that none of its
 * link targets is still waiting. When it is also checked, add asserts that every dependency was
 * added earlier. Polling never removes entries from seen.
 */
package norterex;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class EntryQueue {
   private final String name;
   private final boolean ordered;
   private final boolean checked;
   private final List entries = new LinkedList();
   private final Set seen = new HashSet();

   public EntryQueue(String name, boolean ordered, boolean checked) {
      this.name = name;
      this.ordered = ordered;
      this.checked = checked;
   }

   @Override
   public String toString() {
      return this.name;
   }

   public void add(@NotNull GraphEntry entry) {
      if (this.ordered) {
         Assertions.check(!this.seen.contains(entry));
         if (this.checked) {
            Iterator dependencies = entry.dependencies.iterator();

            while(dependencies.hasNext()) {
               GraphEntry dependency = (GraphEntry)dependencies.next();
               Assertions.check(this.seen.contains(dependency));
            }
         }

         // seen only grows, so an entry already polled still satisfies later dependency checks and
         // can never be added again.
         this.seen.add(entry);
         Iterator links = entry.links.iterator();

         while(links.hasNext()) {
            EntryLink link = (EntryLink)links.next();
            // contains on the linked list is a linear scan for each link.
            Assertions.check(!this.entries.contains(link.target));
         }
      }

      this.entries.add(entry);
   }

   public boolean isEmpty() {
      return this.entries.isEmpty();
   }

   public int size() {
      return this.entries.size();
   }

   public GraphEntry peekFirst() {
      // getFirst and removeFirst throw NoSuchElementException on an empty queue, so callers test
      // isEmpty first.
      return (GraphEntry)this.entries.getFirst();
   }

   public GraphEntry poll() {
      return (GraphEntry)this.entries.removeFirst();
   }
}
