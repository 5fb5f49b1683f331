/**
 * Holder for an active flag, a locked flag and an integer level.
 */
final class StateFlags {
	boolean active;

	boolean locked;

	int level;
}
