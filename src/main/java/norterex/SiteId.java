package norterex;

/**
 * A repository on a host, by the path of its URL.
 */
public record SiteId(String host, String path) {
	public String getHost() {
		return host;
	}

	public String getPath() {
		return path;
	}
}
