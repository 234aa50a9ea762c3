package norterex;

/**
 * Told of the operations a DropHandler starts; the caller implements it.
 */
public interface OperationListener{
}
