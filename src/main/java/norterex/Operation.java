package norterex;

/**
 * Git work that a drop action built; run fails with git's message.
 */
public interface Operation{
   void run();
}
