/*
 * Turns a sub-path ref into a site id, or returns null so the ref is skipped.
 */
package norterex;

interface SubPathIdFactory {
	SiteId createIdFromSubPath(GitRef ref);
}
