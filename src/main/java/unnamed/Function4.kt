/*
 * Declares a member-less generic interface over four parameter types and a result.
 */
package unnamed

public interface Function4<P1, P2, P3, P4, R>
