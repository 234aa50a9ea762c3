package norterex;

/**
 * A provider's settings.
 */
public final class ProviderSettings {
}
