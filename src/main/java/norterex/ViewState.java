package norterex;

/**
 * The state of the view that a painter is updated with.
 */
public interface ViewState {
}
