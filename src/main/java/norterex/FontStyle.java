/*
 * Font styles a RowPainter gives a graph row, from normal through big bold.
 */
package norterex;

public enum FontStyle {
   normal, bold, big, bigBold
}
