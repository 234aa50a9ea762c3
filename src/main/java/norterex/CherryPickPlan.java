package norterex;

/**
 * A cherry-pick that CherryPickPlanner accepted: its commits all come from one line of history.
 */
public final class CherryPickPlan{
   CherryPickPlan(){
   }
}
