package norterex;

import java.util.List;

/**
 * The configured hosting sites.
 */
public interface ProjectSource {
	List<Site> getSites();

	boolean isPreferred(Site site);
}
