/*
 * Operation that refreshes a fixed, name-sorted list of repositories on one server, handing each
 * one to refreshRepository with its own client environment. Refs reported through the listener
 * join the result set. The refresher gets every collected ref from a finally block, so it runs
 * even when a repository fails part-way.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

    public abstract class RepositoryRefreshTask implements Operation {
        private final Server server;
        private final List<Ref> repositories;

        private final Refresher refresher;
        private final OperationSource cache;

        protected RepositoryRefreshTask(@NotNull Server server, @NotNull Ref repository, @NotNull Refresher refresher, @NotNull OperationSource cache) {
            this(server, Collections.singleton(repository), refresher, cache);
        }

        protected RepositoryRefreshTask(@NotNull Server server, @NotNull Collection<Ref> repositories, @NotNull Refresher refresher, @NotNull OperationSource cache) {
            this.server = server;
            // Copied so that sorting leaves the caller's collection unchanged; the single-ref
            // constructor arrives here too.
            this.repositories = new ArrayList<>(repositories);
            this.refresher = refresher;
            this.cache = cache;

            this.repositories.sort((a, b) -> Comparisons.compare(a.getName(), b.getName()));
        }

        protected abstract void refreshRepository(
                @NotNull Server server,
                @NotNull Ref repository,
                @NotNull ClientEnvironment environment,
                @NotNull OperationContext operationContext,
                @NotNull OperationHandler operationHandler,
                @NotNull RefreshListener refreshListener,
                @NotNull RefFilter refFilter,
                @NotNull Options options,
                @NotNull OperationSource cache
        ) throws IOException, RefreshException;

        @Override
        public final @NotNull Set getServerKeys() {
            // Every repository in the task lives on one server, so a single endpoint key covers
            // it.
            return Collections.singleton(server.getEndpoint().getKey());
        }

        @Override
        public final @Nullable RefreshResult execute(@NotNull EnvironmentFactory environmentFactory, @NotNull OperationContext operationContext, @NotNull OperationHandler operationHandler, @NotNull RefFilter refFilter, @NotNull Options options) throws RefreshException {
            // Seeded with every repository so each is passed to refreshNow whether or not it was
            // reached; refs reported by the listener extend the set.
            final Set<Ref> result = new HashSet<>(this.repositories); // we refresh all repositories
            try {
                final RefIterator it = new RefIterator(this.repositories, refFilter);
                while (it.hasNext()) {
                    final Ref repository = it.next();
                    // A fresh environment per repository, closed by try-with-resources before the
                    // next one opens.
                    try (final ClientEnvironment environment = environmentFactory.createClientEnvironment(server.getEndpoint())) {
                        refreshRepository(this.server, repository, environment, operationContext, operationHandler, result::add, refFilter, options, this.cache);
                    } catch (ClientException ex) {
                        throw new EnvironmentException(ex);
                    } catch (IOException ex) {
                        throw new RefreshException(ex);
                    }
                }
            } finally {
                this.refresher.refreshNow(result);
            }
            // Nothing is returned; collected refs are handed to the refresher instead.
            return null;
        }
    }
