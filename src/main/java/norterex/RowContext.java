package norterex;

/**
 * The view whose rows a painter paints.
 */
public interface RowContext {
}
