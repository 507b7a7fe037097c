/*
 * Declares a member-less generic interface over five parameter types and a result.
 */
package unnamed

public interface Function5<P1, P2, P3, P4, P5, R>
