package norterex;

import java.util.Comparator;
import java.util.List;

final class CollectionUtil {
	/**
	 * Sorts by the first path's ref name, then by site name.
	 */
	static void sortRefs(List<ProviderSiteInfo> infos) {
		infos.sort(Comparator.comparing((ProviderSiteInfo info) -> info.getPaths().getFirst().getRef().getName())
			.thenComparing(info -> info.getSiteKey().getSite().getName()));
	}
}
