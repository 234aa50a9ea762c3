/*
 * How a drop is made; DropContext reports one of these two values.
 */
package norterex;

public enum DropMode{
   DEFAULT, DETACHED
}
