/*
 * Declares a member-less generic interface over three parameter types and a result.
 */
package unnamed

public interface Function3<P1, P2, P3, R>
