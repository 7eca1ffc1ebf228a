/*
 * Runs the game flow as a state machine: the base GameState ignores every incoming game message,
 * and each subclass overrides the ones it handles. A subclass moves the game on by calling
 * GameStateManager.changeState and starting the next activity through the manager's stored
 * context, then finishing the foreground activity. A drawer role goes from role selection to word
 * selection, then to drawing. A guesser role waits behind a progress dialog until letters arrive.
 * When a drawer gets a new role, PostDrawerGameState holds the next round's words or letters until
 * the user presses continue.
 */
package net.jallenex.doodlecast.state;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.KeyEvent;

import java.util.List;

import net.jallenex.doodlecast.CastHandler;
import net.jallenex.doodlecast.CastId;
import net.jallenex.doodlecast.Debug;
import net.jallenex.doodlecast.DrawHandler;
import net.jallenex.doodlecast.GameMessageHandler;
import net.jallenex.doodlecast.GameMessageHandler.GameRole;
import net.jallenex.doodlecast.activity.DoodlecastEntryActivity;
import net.jallenex.doodlecast.activity.DrawActivity;
import net.jallenex.doodlecast.activity.GuessActivity;
import net.jallenex.doodlecast.activity.PostDrawingActivity;
import net.jallenex.doodlecast.activity.SelectWordActivity;

public class GameState {
	/**
	 * Each state has at most one listener, and setting a new one replaces the old.
	 */
	private ViewUpdateListener updateListener;

	/**
	 * changeState calls this once the new state is installed, and the default does nothing.
	 */
	public void onStateEnter() {
	}

	public void setUpdateListener(ViewUpdateListener listener) {
		this.updateListener = listener;
	}

	/**
	 * Does nothing if no screen has registered as listener.
	 */
	void updateListeningView() {
		if (updateListener != null)
			updateListener.updateView();
	}

	public void onGameRoleReceived(GameRole received, boolean lastGameWon) {
	}

	public void onWordsReceived(List<String> words) {
	}

	public void onPossibleLettersReceived(List<String> lettersForGuesser,
			int wordToDrawLength) {
	}

	public void onGameFinished() {
	}

	/**
	 * Every state handles this message the same way, passing the received value to a CastId built
	 * on the current context.
	 */
	public void onSciReceived(int prevSci) {
		new CastId(GameStateManager.getContext()).increaseId(prevSci);
	}

	/**
	 * Buffers the role and next-round data that arrive while the post-drawing screen is shown, so
	 * the user can leave it at their own pace.
	 */
	public static class PostDrawerGameState extends GameState {
		private GameRole gameRole;
		private boolean lastGameWon;
		private List<String> words;
		private List<String> letters;
		private int wordLength;
		private Bitmap drawing;

		PostDrawerGameState(GameRole gameRole, boolean lastGameWon, Bitmap drawing) {
			this.gameRole = gameRole;
			this.lastGameWon = lastGameWon;
			this.drawing = drawing;
		}

		@Override
		public void onGameRoleReceived(GameRole newRole, boolean lastWon) {
			this.gameRole = newRole;
			this.lastGameWon = lastWon;
			// Clearing first stops words or letters from an earlier role from making a ready check
			// true for the new role.
			clearPartialState();
			updateListeningView();
		}

		private void clearPartialState() {
			words = null;
			letters = null;
			wordLength = 0;
		}

		@Override
		public void onPossibleLettersReceived(List<String> lettersForGuesser,
				int wordToDrawLength) {
			// Clearing before setting keeps at most one of words and letters non-null.
			clearPartialState();
			letters = lettersForGuesser;
			wordLength = wordToDrawLength;
			updateListeningView();
		}

		@Override
		public void onWordsReceived(List<String> newWords) {
			clearPartialState();
			words = newWords;
			updateListeningView();
		}

		public GameRole getGameRole() {
			return gameRole;
		}

		public boolean isLastGameWon() {
			return lastGameWon;
		}

		/**
		 * For example, role DRAWER with no words gives waiting-for-words, and GUESSER with letters
		 * gives ready-to-guess. Any other role makes all four checks false, and playClick then
		 * does nothing.
		 */
		public boolean isWaitingForWords() {
			return gameRole == GameRole.DRAWER && words == null;
		}

		public boolean isReadyToDraw() {
			return gameRole == GameRole.DRAWER && words != null;
		}

		public boolean isWaitingForOtherPlayer() {
			return gameRole == GameRole.GUESSER && letters == null;
		}

		public boolean isReadyToGuess() {
			return gameRole == GameRole.GUESSER && letters != null;
		}

		public Bitmap getDrawing() {
			return drawing;
		}

		public void playClick() {
			if (isReadyToDraw()) {
				// The new state is installed before the buffered words are passed to it, so the
				// word screen it opens reads that state's list.
				GameState.SelectWordGameState selectWordState = new GameState.SelectWordGameState();
				GameStateManager.changeState(selectWordState);
				selectWordState.onWordsReceived(words);
			} else if (isReadyToGuess()) {
				GameStateManager.changeState(new GuesserGameState(letters,
						wordLength));
				// The guess screen is started before the foreground post-drawing screen is
				// finished.
				GuessActivity.goHere(GameStateManager.getContext());
				GameStateManager.getForegroundActivity().finish();
			} else if (isWaitingForWords()) {
				// No words yet, so the current screen stays until onWordsReceived on the new state
				// opens the word list.
				GameStateManager.changeState(new SelectWordGameState());
			} else if (isWaitingForOtherPlayer()) {
				// The waiting state shows its progress dialog as soon as it is constructed.
				GameStateManager
						.changeState(new WaitingForGuessingLettersState(
								lastGameWon));
			}
		}
	}
	
	/**
	 * Routes a role message: DRAWER goes to word selection, GUESSER to waiting for letters, and
	 * any other value leaves the state unchanged.
	 */
	public static class RoleSelectionGameState extends GameState {
		@Override
		public void onGameRoleReceived(GameRole received, boolean lastGameWon) {
			if (received == GameRole.DRAWER) {
				GameStateManager.changeState(new SelectWordGameState());
			} else if (received == GameRole.GUESSER) {
				GameStateManager.changeState(new WaitingForGuessingLettersState(lastGameWon));
			}
		}
	}

	public static class DrawerGameState extends GameState {
		private final String wordToDraw;
		private DrawHandler drawHandler;

		public DrawerGameState(String word) {
			this.wordToDraw = word;
		}

		public void setDrawHandler(DrawHandler drawHandler) {
			this.drawHandler = drawHandler;
		}

		public String getWordToDraw() {
			return wordToDraw;
		}

		@Override
		public void onGameRoleReceived(GameMessageHandler.GameRole received,
				boolean lastGameWon) {
			// drawHandler is set only if the draw screen called setDrawHandler; a null bitmap is
			// passed on, and the post-drawing screen checks for it.
			Bitmap drawing = drawHandler == null ? null : drawHandler
					.getDrawing();
			if (drawing == null) {
				Log.w(Debug.TAG, "onGameRoleReceived: drawing is null");
			}

			// The post-drawing screen is launched and the current screen is given a slide
			// transition and finished before the PostDrawerGameState carrying the new role and
			// bitmap is installed.
			PostDrawingActivity.goHere(GameStateManager.getContext());
			GameStateManager.getForegroundActivity().overridePendingTransition(
					android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
			GameStateManager.getForegroundActivity().finish();
			GameStateManager.changeState(new PostDrawerGameState(received,
					lastGameWon, drawing));
		}

	}

	/**
	 * Inherits role routing from RoleSelectionGameState and adds a blocking progress dialog while
	 * the guesser waits for letters.
	 */
	public static class WaitingForGuessingLettersState extends
			RoleSelectionGameState {
		private ProgressDialog dialog;

		public WaitingForGuessingLettersState(boolean lastGameWon) {
			// With lastGameWon true, the title is "Congratulations!" and the message is "Word
			// guessed correctly :)\nWaiting for player to select word...". With false, the title
			// is "Please Wait" and the message is only the waiting line.
			String dialogTitle = lastGameWon ? "Congratulations!" : "Please Wait";
			String dialogMessage = lastGameWon ? "Word guessed correctly :)\n" : "";
			dialogMessage += "Waiting for player to select word...";
			dialog = ProgressDialog.show(GameStateManager.getContext(),
					dialogTitle, dialogMessage, true);
			// Back disconnects the cast session, cancels the dialog and returns to role selection.
			// Returning true for every key means the dialog consumes all key presses.
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						CastHandler.getInstance().disconnect();
						dialog.cancel();
						GameStateManager
								.changeState(new RoleSelectionGameState());
					}

					return true;
				}
			});

		}

		@Override
		public void onStateEnter() {
			// The dialog is already shown by the constructor, so calling show again keeps it
			// visible.
			dialog.show();
		}

		@Override
		public void onPossibleLettersReceived(List<String> lettersForGuesser,
				int wordToDrawLength) {
			// The guesser state is installed and the dialog dismissed before the guess screen is
			// started.
			GameStateManager.changeState(new GuesserGameState(lettersForGuesser,
					wordToDrawLength));
			dialog.dismiss();
			System.out.println("beforeGoHere: " + GameStateManager.getForegroundActivity().getClass().getName());
			GuessActivity.goHere(GameStateManager.getContext());
			System.out.println("afterGoHere: " + GameStateManager.getForegroundActivity().getClass().getName());
			// The entry activity is left on the back stack; any other foreground screen is
			// finished.
			if (!(GameStateManager.getForegroundActivity() instanceof DoodlecastEntryActivity)) {
				System.out.println("finish: " + GameStateManager.getForegroundActivity().getClass().getName());
				GameStateManager.getForegroundActivity().finish();
			}
		}

	}

	public static class SelectWordGameState extends RoleSelectionGameState {
		private List<String> words;

		@Override
		public void onWordsReceived(List<String> words) {
			// The words are stored before SelectWordActivity is launched, because that screen
			// reads them through getWords when it is created.
			this.words = words;
			SelectWordActivity.goHere(GameStateManager.getContext());
			
			if (!(GameStateManager.getForegroundActivity() instanceof DoodlecastEntryActivity)) {
				GameStateManager.getForegroundActivity().finish();
			}
		}

		/**
		 * Called from the word screen's click handler, which also finishes that screen.
		 */
		public void onWordSelected(String wordChosen) {
			GameStateManager.changeState(new DrawerGameState(wordChosen));
			DrawActivity.goHere(GameStateManager.getContext());
			GameStateManager.getForegroundActivity().finish();
		}

		public List<String> getWords() {
			return words;
		}
	}

	/**
	 * Holds the letters offered to the guesser and the length of the hidden word, as received.
	 */
	public static class GuesserGameState extends RoleSelectionGameState {
		private final List<String> lettersToGuess;
		private final int wordLength;

		public GuesserGameState(List<String> lettersToGuess, int wordLength) {
			this.lettersToGuess = lettersToGuess;
			this.wordLength = wordLength;
		}

		public List<String> getLettersToGuess() {
			return lettersToGuess;
		}

		public int getWordLength() {
			return wordLength;
		}
	}

}
