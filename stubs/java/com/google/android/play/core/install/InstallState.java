// Stand-in for Play Core 1.x's InstallState (com.google.android.play.core.install): the stand-in
// app store never installs anything, so no state is ever reported.
package com.google.android.play.core.install;

/**
 * Lacks the library's installErrorCode and packageName.
 */
public abstract class InstallState {
    public abstract int installStatus();
}
