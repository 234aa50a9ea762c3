/*
 * Single shared Azure site kind, handed to SiteSource.list by AzureProvider.
 */
package norterex;

public final class AzureSiteKind extends SiteKind {
	public static final AzureSiteKind INSTANCE = new AzureSiteKind();
}
