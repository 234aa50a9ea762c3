/*
 * Caches overlap entries per branch key with eviction by generation: put stamps each entry with
 * the current generation, and evictOld ages entries out.
 */
package norterex;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.jetbrains.annotations.NotNull;

final class OverlapStore {
   final Map entries = new HashMap();
   private final AtomicLong generation = new AtomicLong();

   @Override
   public String toString() {
      return "OverlapStore[store=" + this.entries + ", generation=" + this.generation + "]";
   }

   final void put(BranchKey pair, OverlapEntry overlaps) {
      // A later put for the same key replaces the entry and refreshes its stamp.
      this.entries.put(pair, overlaps.withGeneration(this.generation.get()));
   }

   @NotNull
   final List get(BranchKey pair) {
      OverlapEntry entry = (OverlapEntry)this.entries.get(pair);
      if (entry == null) {
         // A missing key yields an empty list rather than null.
         return List.of();
      } else {
         return entry.overlaps;
      }
   }

   final long evictOld() {
      long currentGeneration = this.generation.incrementAndGet();
      // Example: with a limit of 3 and the generation moving to 10 the minimum is 7, so entries
      // stamped 6 are removed and those stamped 7 remain.
      long minGeneration = currentGeneration - (long)OverlapOptions.GENERATION_LIMIT.getValue();
      this.entries.values().removeIf((e) -> {
         return ((OverlapEntry)e).generation < minGeneration;
      });
      return currentGeneration;
   }
}
