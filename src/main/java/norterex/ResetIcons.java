/*
 * Supplies the reset icon, creating a new one on each call.
 */
package norterex;

public final class ResetIcons{
   public static Icon reset(){
      return new Icon( "reset" );
   }
}
