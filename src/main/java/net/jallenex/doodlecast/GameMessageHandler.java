/*
 * Translates between game actions and the JSON text exchanged with the receiver through
 * CastHandler. Each outgoing message names its command in the "c" field, carries its payload in
 * the other fields, and goes to CastHandler.sendMessage, which drops it when no channel exists.
 * For incoming messages, the constructor registers this object as CastHandler's
 * ServerMessageCallback. onMessageReceived then parses each string and passes words, role and
 * letters commands to the current state held by GameStateManager. Because registration replaces
 * any earlier callback, only the most recently constructed handler receives messages.
 */
package net.jallenex.doodlecast;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import net.jallenex.doodlecast.state.GameStateManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameMessageHandler implements CastHandler.ServerMessageCallback {

    /**
     * Every message sent or received names its command under this key.
     */
    private static final String KEY_COMMAND = "c";
    private static final String KEY_COLOR = "color";
    private static final String KEY_STROKE_SIZE = "size";
    private static final String KEY_CLEAR_CANVAS = "clear";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_SC = "sc";
    private static final String KEY_JOIN = "join";
    private static final String KEY_X = "x";
    private static final String KEY_Y = "y";
    private final CastHandler castHandler;
    private static final String KEY_GUESSER_ROLE = "guesser";
    private static final String KEY_DRAWER_ROLE = "drawer";
    private static final String KEY_ROLE = "role";
    private static final String KEY_LEAVE = "leave";
    private static final String KEY_GUESS = "guess";
    private static final String KEY_WORD = "word";
    private static final String KEY_WORDS = "words";
    private static final String KEY_WORD_LENGTH = "wordLength";
    private static final String KEY_LETTERS = "letters";
    private static final String KEY_SKIP = "skip";

    /**
     * Replaces whatever callback was registered on castHandler before, so incoming messages reach
     * only this handler from now on.
     */
    public GameMessageHandler(CastHandler castHandler) throws IllegalArgumentException {
        this.castHandler = castHandler;
        castHandler.setServerMessageCallback(this);
    }

    /**
     * Builds the join text but does not send it. For example, name "ann" with a stored counter of
     * 3 gives c=join, username=ann, sc=3, with the counter as a number.
     */
    public static String getJoinMessage(String userName, CastId castId)
    {
        JSONObject message = new JSONObject();
        try {
            message.put(KEY_COMMAND, KEY_JOIN);
            message.put(KEY_USERNAME, userName);
            message.put(KEY_SC, castId.getId());
            return message.toString();

        } catch (JSONException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Press and move differ only in the command value passed to sendCommand.
     */
    public void sendPress(float x, float y) {
        sendCommand("p", x, y);
    }

    public void sendMove(float x, float y) {
        sendCommand("m", x, y);
    }

    public void sendColor(String color)
    {
        JSONObject message = new JSONObject();
        try {
            message.put(KEY_COMMAND, KEY_COLOR);
            message.put(KEY_COLOR, color);
            castHandler.sendMessage(message);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Unlike the other senders, this one prints JSON errors but does not rethrow them.
     */
    public void sendStrokeSize(int strokeSize) {
        JSONObject message = new JSONObject();
        try {
            message.put(KEY_COMMAND, KEY_STROKE_SIZE);
            message.put(KEY_STROKE_SIZE, strokeSize);
            castHandler.sendMessage(message);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * The value is empty, giving c=clear and clear="".
     */
    public void sendClearCanvas() {
        sendString(KEY_CLEAR_CANVAS, "");
    }

    public void sendGuess(String guess) {
        sendString(KEY_GUESS, guess);
    }

    public void sendWordChoice(String selectedWord) {
        sendString(KEY_WORD, selectedWord);
    }

    public void sendExiting() {
        sendString(KEY_LEAVE, "");
    }

    public void sendSkip() {
        sendString(KEY_SKIP, "");
    }

    /**
     * The int casts cut off the fraction toward zero. For example, x=12.7 is sent as 12 and y=-0.5
     * as 0.
     */
    private void sendCommand(String command, float x, float y) {
        JSONObject message = new JSONObject();
        try {
            message.put(KEY_COMMAND, command);
            message.put(KEY_X, (int) x);
            message.put(KEY_Y, (int) y);

            Log.i(Debug.TAG, "SendingCommand: " + message);

            castHandler.sendMessage(message);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * The value is stored under a key equal to the command name. For example, sendGuess("cat")
     * gives c=guess and guess=cat.
     */
    private void sendString(String commandName, String commandValue)
    {
        JSONObject message = new JSONObject();
        try {
            message.put(KEY_COMMAND, commandName);
            message.put(commandName, commandValue);

            castHandler.sendMessage(message);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onMessageReceived(String message) {

        try {
            Log.i(Debug.TAG, "Received json: " + message);
            // A message that is not JSON or lacks "c" throws JSONException, which is caught below.
            // The command compare ignores case, so "ROLE" matches role, and commands matching no
            // branch are ignored.
            JSONObject json = new JSONObject(message);
            if (KEY_WORDS.equalsIgnoreCase(json.getString(KEY_COMMAND))) {
                handleWordsReceived(json);
            } else if (KEY_ROLE.equalsIgnoreCase(json.getString(KEY_COMMAND))) {
                handleRoleReceived(json);
            } else if (KEY_LETTERS.equalsIgnoreCase(json.getString(KEY_COMMAND))) {
                handleLettersReceived(json);
            }
        } catch (JSONException e) {
            // Bad messages are only printed and then dropped, so the game state is not told of
            // them.
            e.printStackTrace();
        }
    }

    private void handleLettersReceived(JSONObject json) throws JSONException {
        // Expects a "letters" array of strings and an int "wordLength". For example, letters
        // ["a","b"] with wordLength 4 passes the list [a, b] and the length 4. A missing field
        // throws to onMessageReceived.
        JSONArray lettersArray = json.getJSONArray(KEY_LETTERS);
        List<String> letters = new ArrayList<String>();
        for (int i=0; i < lettersArray.length(); i++) {
            letters.add(lettersArray.getString(i));
        }

        int wordLength = json.getInt(KEY_WORD_LENGTH);

        GameStateManager.getCurrentState().onPossibleLettersReceived(letters, wordLength);
    }

    private void handleRoleReceived(JSONObject json) throws JSONException {

        String roleString = json.getString(KEY_ROLE);
        // An absent "result" counts as not a win, and only "win" in any letter case counts as a
        // win.
        boolean gameResultWin = false;
        if (json.has("result")) {
            gameResultWin = "win".equalsIgnoreCase(json.getString("result"));
        }
        if (json.has("sci")) {
            try {
                // "sci" is read as a string and then parsed, so a JSON number such as 7 and the
                // string "7" both give 7. A non-numeric value is printed and skipped, and the role
                // is still handled.
                int sci = Integer.parseInt(json.getString("sci"));
                GameStateManager.getCurrentState().onSciReceived(sci);
            } catch(NumberFormatException e) {

                e.printStackTrace();
            }
        }

        if (KEY_DRAWER_ROLE.equalsIgnoreCase(roleString)) {
            GameStateManager.getCurrentState().onGameRoleReceived(GameRole.DRAWER, gameResultWin);
        } else if (KEY_GUESSER_ROLE.equalsIgnoreCase(roleString)) {
            GameStateManager.getCurrentState().onGameRoleReceived(GameRole.GUESSER, gameResultWin);
        } else {
            // An unknown role string reaches no state callback.
            Log.w(Debug.TAG, "Unexpected role: " + json);
        }
    }

    /**
     * Copies the "words" array in order into a list before handing it to the current state.
     */
    private void handleWordsReceived(JSONObject json) throws JSONException {
        JSONArray wordsArray = json.getJSONArray(KEY_WORDS);
        List<String> words = new ArrayList<String>();
        for (int i=0; i < wordsArray.length(); i++) {
            words.add(wordsArray.getString(i));
        }
        GameStateManager.getCurrentState().onWordsReceived(words);
    }

    /**
     * Maps the role strings "drawer" and "guesser" received in role messages.
     */
    public enum GameRole {
        DRAWER,
        GUESSER
    }
}
