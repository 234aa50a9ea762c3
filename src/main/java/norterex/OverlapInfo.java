/*
 * Result of an overlap check: primary and secondary item lists, an OverlapType, a partial flag and
 * an optional writer for extra output. The keys of the secondary items are collected at
 * construction, so getItems can hide primary items that also appear as secondary. The shorter
 * constructors supply empty sets and no writer.
 */
package norterex;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OverlapInfo {
   public static final OverlapInfo EMPTY;
   private final List items;
   private final List secondaryItems;
   private final OverlapType type;
   private final boolean partial;
   @Nullable
   private final ResultWriter writer;
   @NotNull
   private final Set keys;

   public OverlapInfo(Set items, Set secondaryItems, OverlapType type, boolean partial, @Nullable ResultWriter writer) {
      // List.copyOf takes the set's iteration order and rejects null elements.
      this.items = List.copyOf(items);
      this.secondaryItems = List.copyOf(secondaryItems);
      this.keys = (Set)secondaryItems.stream().map((item) -> {
         return ((OverlapItem)item).getKey();
      }).collect(Collectors.toSet());
      this.type = type;
      this.partial = partial;
      this.writer = writer;
   }

   public OverlapInfo(Set items, OverlapType type, boolean partial) {
      this(items, Set.of(), type, partial, null);
   }

   public OverlapInfo(OverlapType type, boolean partial) {
      this(Set.of(), Set.of(), type, partial, null);
   }

   public OverlapInfo(OverlapType type, boolean partial, ResultWriter writer) {
      this(Set.of(), Set.of(), type, partial, writer);
   }

   public List getItems() {
      // Example: primary items with keys a and b and a secondary item with key b yield only a; the
      // filtered list is rebuilt on every call.
      return this.items.stream().filter((item) -> {
         return !this.keys.contains(((OverlapItem)item).getKey());
      }).toList();
   }

   public OverlapType getType() {
      return this.type;
   }

   public List getSecondaryItems() {
      return this.secondaryItems;
   }

   public void writeTo(DataWriter dataOutput) {
      if (this.writer != null) {
         // Nothing is written without a writer; with one, a leading 1 comes before the writer's
         // data.
         dataOutput.writeInt(1);
         this.writer.writeTo(dataOutput);
      }

   }

   static {
      // Shared instance of type NODATA with no items and no writer.
      EMPTY = new OverlapInfo(Set.of(), Set.of(), OverlapType.NODATA, false, null);
   }
}
