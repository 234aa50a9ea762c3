/*
 * Callback receiving each Ref touched by a refresh; NO_OP ignores them.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

    public interface RefreshListener {

        void refresh(@NotNull Ref ref);

        RefreshListener NO_OP = (ref) -> {};
    }
