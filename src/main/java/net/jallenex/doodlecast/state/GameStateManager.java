/*
 * Keeps the single, process-wide current game state and the most recently registered foreground
 * activity, which also serves as the context for starting activities. The game begins in role
 * selection, and every transition goes through changeState.
 */
package net.jallenex.doodlecast.state;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import net.jallenex.doodlecast.Debug;

public class GameStateManager {
	private static GameState currentGameState = new GameState.RoleSelectionGameState();
	private static Activity mForegroundActivity;
	private static Context mContext;

	/**
	 * Screens call this in onCreate and onResume, and the same object is stored as the context.
	 */
	public static void setForegroundActivity(Activity activity) {
		mForegroundActivity = activity;
		mContext = activity;
	}

	@SuppressWarnings("unchecked")
	public static <T extends GameState> T getCurrentState() {
		return (T) currentGameState;
	}

	public static void changeState(GameState newState) {
		Log.i(Debug.TAG, "Changing state from "
				+ currentGameState.getClass().getName() + " to "
				+ newState.getClass().getName());
		// The field is assigned before onStateEnter runs, so code reached from that hook already
		// sees the new state.
		currentGameState = newState;
		currentGameState.onStateEnter();
	}

	public static Context getContext() {
		return mContext;
	}

	public static Activity getForegroundActivity() {
		return mForegroundActivity;
	}

}
