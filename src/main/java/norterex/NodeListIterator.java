/*
 * Walks a NodeList's nodes from the head it saw when created. next returns each DataPointNode
 * itself, not its data point, so callers read point from the node.
 */
package norterex;

import java.util.Iterator;
import java.util.NoSuchElementException;

class NodeListIterator implements Iterator {
   private DataPointNode next;
   final NodeList list;

   NodeListIterator(NodeList list) {
      this.list = list;
      this.next = list.head;
   }

   @Override
   public boolean hasNext() {
      return this.next != null;
   }

   public DataPointNode nextNode() {
      // Throws once the chain is used up.
      if (this.next == null) {
         throw new NoSuchElementException();
      } else {
         DataPointNode current = this.next;
         this.next = this.next.next;
         return current;
      }
   }

   @Override
   public Object next() {
      return nextNode();
   }
}
