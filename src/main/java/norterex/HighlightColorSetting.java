package norterex;

import com.syntevo.q.core.prop.PropertyDescriptor;
import org.jetbrains.annotations.Nullable;

/**
 * The fixed color of highlighted ancestor rows as RRGGBB hex, read once when the highlighter is
 * loaded, so a change needs a restart.
 */
class HighlightColorSetting extends PropertyDescriptor<String> {
   @Nullable
   public String read() {
      return getValue();
   }

   @Override
   protected String getKey() {
      return "log.graph.highlightAncestors.color";
   }

   @Override
   protected String getAlternates() {
      return "";
   }

   @Override
   protected String getDefault() {
      return null;
   }

   @Override
   protected String parse(String text) {
      return text;
   }
}
