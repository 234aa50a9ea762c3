package norterex;

import java.util.List;

/**
 * Groups of remote entries, each with a URL.
 */
public interface RemoteIndex {
	List<? extends Group> getGroups();

	interface Group {
		List<? extends Entry> getEntries();
	}

	interface Entry {
		String getUrl();
	}
}
