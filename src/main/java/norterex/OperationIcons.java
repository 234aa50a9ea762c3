/*
 * Supplies the cherry-pick icon, creating a new one on each call.
 */
package norterex;

public final class OperationIcons{
   public static Icon cherryPick(){
      return new Icon( "cherry-pick" );
   }
}
