/*
 * Singly linked node holding one data point; NodeList sets next when it appends or splices.
 */
package norterex;

final class DataPointNode {
   public final DataPoint point;
   DataPointNode next;

   public DataPointNode(DataPoint point) {
      this.point = point;
   }
}
