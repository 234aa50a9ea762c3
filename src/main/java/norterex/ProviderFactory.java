/*
 * Creates a provider for a project and exposes the site kind and converter that go with it.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ProviderFactory {
	
	@NotNull
	Provider createProvider(@NotNull ProjectSource project, boolean apiProject, @Nullable Set sites,
			ProgressSink progress, ProviderOptions options, RepoContext context, OperationSource status);

	@NotNull
	SiteKind getSiteKind();

	@NotNull
	Converter getConverter();
}
