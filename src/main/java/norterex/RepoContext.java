package norterex;

/**
 * A repository together with its bindings of remote URLs to sites.
 */
public interface RepoContext extends RefTarget {
	SiteLookup getSiteLookup();
}
