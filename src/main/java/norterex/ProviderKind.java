package norterex;

/**
 * The hosting provider kinds that sites are of.
 */
public enum ProviderKind {
	github, gitlab, bitbucket, azure, stasha
}
