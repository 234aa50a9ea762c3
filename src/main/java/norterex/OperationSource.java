package norterex;

/**
 * Where an operation was started from; the caller's, handed through to the operations.
 */
public interface OperationSource{
}
