/*
 * Gives the root URL that a site's sub-path repositories sit under, or null to skip.
 */
package norterex;

interface RootUrlResolver {
	Url getRootUrl(SiteRef site);
}
