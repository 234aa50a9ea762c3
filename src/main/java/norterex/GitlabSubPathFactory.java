package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A sub-path of the form group/.../project is a repository; its id is its URL's host and path.
 */
final class GitlabSubPathFactory {
	@Nullable
	static SiteId createIdFromSubPath(@NotNull GitRef ref) {
		final var url = Checks.requireValue(ref.getUrl());
		return ref.getName().split("/").length >= 2 ? new SiteId(url.getHost(), url.getPath()) : null;
	}
}
