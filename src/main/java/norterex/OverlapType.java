/*
 * Outcome categories of an overlap check; OverlapInfo.EMPTY uses NODATA.
 */
package norterex;

public enum OverlapType {
   NODATA,
   PENDING,
   SKIPPED_LIMIT,
   NONE,
   SLIGHT,
   HEAVY,
   SUBSET,
   SUPERSET,
   EQUALSET,
   CONFLICT,
   SHARED,
   IDENTITY,
   FIXUP,
   ERROR;
}
