/*
 * Receives the PagedResult of A when a request succeeds.
 */
package unnamed;

/**
 * Handed the server's reply to a request.
 */
public interface SuccessCallback<A> {
    void onSuccess(PagedResult<A> result);
}
