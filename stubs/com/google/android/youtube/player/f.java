/*
 * Stand-in for the YouTube Android Player API (not served by any reachable registry), under the
 * obfuscated name the app uses: the listener told when the player fragment has initialized.
 */
package com.google.android.youtube.player;

public interface f {
	void a(e player, boolean wasRestored);
}
