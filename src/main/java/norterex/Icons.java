/*
 * Icon factory; checkout returns a new Icon named checkout at each call.
 */
package norterex;

public final class Icons{
   public static Icon checkout(){
      return new Icon( "checkout" );
   }
}
