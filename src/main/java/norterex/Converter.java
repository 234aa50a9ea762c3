package norterex;

/**
 * A provider's converter.
 */
public final class Converter {
}
