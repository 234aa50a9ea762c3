package norterex;

/**
 * The kind of a site; each provider has one instance.
 */
public abstract class SiteKind {
}
