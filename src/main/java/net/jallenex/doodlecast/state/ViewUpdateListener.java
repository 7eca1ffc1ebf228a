/*
 * Callback that a game state uses to ask its registered screen to refresh.
 */
package net.jallenex.doodlecast.state;

public interface ViewUpdateListener {
	public void updateView();
}
