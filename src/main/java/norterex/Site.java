package norterex;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A configured hosting site. Sites are kept by id, so that a binding stored in a repository's
 * configuration finds its site again.
 */
public class Site implements SiteRef {
	private static final Map<UUID, Site> SITES = new ConcurrentHashMap<>();

	private final UUID id;
	private final String name;
	private final SiteKind kind;
	private final String host;

	public Site(@NotNull UUID id, @NotNull String name, @NotNull SiteKind kind, @NotNull String host) {
		this.id = id;
		this.name = name;
		this.kind = kind;
		this.host = host;
		SITES.put(id, this);
	}

	@Nullable
	static Site forId(@NotNull UUID id) {
		return SITES.get(id);
	}

	@Override
	public UUID getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	public SiteKind getKind() {
		return kind;
	}

	public String getHost() {
		return host;
	}
}
