/*
 * Writes extra result data when OverlapInfo.writeTo is called.
 */
package norterex;

interface ResultWriter {
   void writeTo(DataWriter output);
}
