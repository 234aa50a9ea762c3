package norterex;

import com.syntevo.q.core.prop.BooleanProperty;
import com.syntevo.q.core.prop.QPropDescB;

/**
 * Read at each update of the view, so a change takes effect without a restart.
 */
@QPropDescB( key = "log.graph.highlightAncestors", def = true, needsRestart = false, desc = "If `true`, the rows of the "
      + "selected commit's ancestors are shown in a bigger font." ) class AncestorHighlightProperty extends BooleanProperty{
}
