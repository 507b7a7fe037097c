package unnamed;

/**
 * Shared constants of the player screens and the data layer.
 */
public interface PlayerFragmentCallback {
}
