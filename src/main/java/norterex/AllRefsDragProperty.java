/*
 * Declares a boolean setting, false by default and marked as not needing a restart, also reachable
 * under two alternate keys; DropHandler.ALLOW_ALL_REFS reads it to let every ref be dragged.
 */
package norterex;

import com.syntevo.q.core.prop.BooleanProperty;
import com.syntevo.q.core.prop.QPropDescB;

@QPropDescB( key = "log.graph.dragAndDrop.allowAllRefsToBeDragged", def = false, needsRestart = false, alternates = "log.allowAllRefsToBeDragged,log.dragAndDrop.allowAllRefsToBeDragged", desc = "If `true`, all refs may "
      + "be dragged, e.g. remote branches." ) class AllRefsDragProperty extends BooleanProperty{
}
