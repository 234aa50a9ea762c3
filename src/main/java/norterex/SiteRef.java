package norterex;

import java.util.UUID;

/**
 * A site as a site key refers to it.
 */
public interface SiteRef {
	UUID getId();

	String getName();
}
