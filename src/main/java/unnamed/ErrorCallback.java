/*
 * Callback, with no details, invoked when a server request fails.
 */
package unnamed;

/**
 * Told when a server request fails.
 */
public interface ErrorCallback {
    void onFailure();
}
