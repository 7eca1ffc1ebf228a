/*
 * Tests the entry screen and joining: the stored name fills the field, and the join carries the
 * field's name and the stored "sc" value. An "sci" value from the receiver raises "sc" for the
 * next join and is stored with both key and value encrypted. Receiver messages that are malformed
 * or carry unknown values leave the state unchanged.
 */
package net.jallenex.doodlecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;

import java.util.Map;

import net.jallenex.doodlecast.state.GameState;
import net.jallenex.doodlecast.state.GameStateManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EntryAndJoinTest extends GameTestCase {

    @Test
    public void startShowsTheStoredName() {
        startApp("Ann");
        assertEquals("Ann", ((EditText) entry.findViewById(R.id.nameField)).getText().toString());
    }

    @Test
    public void castButtonJoinsWithTheFieldsNameSavedFirst() {
        startApp("Ann");
        ((EditText) entry.findViewById(R.id.nameField)).setText("Bob");
        // The cast tap connects, and the channel callback sends the join; with no stored id, "sc"
        // is 0.
        tapCast(entry);
        assertTrue(CastHandler.getInstance().isConnected());
        assertEquals("[{\"c\":\"join\",\"username\":\"Bob\",\"sc\":0}]", sent().toString());
        assertEquals("Bob", UserUtil.getNameFromStorageOrProfile(app.getContentResolver(), app));
    }

    @Test
    public void sciRaisesTheNextJoinsScoreIdAndIsStoredEncrypted() {
        join("Ann");
        receive("{\"c\":\"role\",\"role\":\"drawer\",\"sci\":\"3\"}");
        // The first tap disconnects and the second reconnects, so a fresh join goes out carrying
        // the "sci" value received earlier.
        tapCast(entry);
        tapCast(entry);
        assertEquals("{\"c\":\"join\",\"username\":\"Ann\",\"sc\":3}", lastSent());

        Map<String, ?> stored = app.getSharedPreferences("data", Context.MODE_PRIVATE).getAll();
        // With keys encrypted, neither the plain key nor the plain value appears in the stored
        // map.
        assertFalse(stored.toString(), stored.containsKey("CAST_ID") || stored.containsValue("3"));
        // Keys get a fixed IV, so the same name and secure key find the entry again and decrypt it
        // to "3".
        assertEquals("3", new SecurePreferences(app, "data", "SECURE_PREFERENCES_KEY_PLACEHOLDER", true)
                .getString("CAST_ID"));
    }

    @Test
    public void receiverMessagesThatBreakTheRulesChangeNothing() {
        join("Ann");
        // Non-JSON text and an unknown role are ignored, so the state stays at role selection.
        receive("not json");
        receive("{\"c\":\"role\",\"role\":\"judge\"}");
        assertEquals(GameState.RoleSelectionGameState.class, GameStateManager.getCurrentState().getClass());

        receive("{\"c\":\"role\",\"role\":\"guesser\"}");
        // A letters message without wordLength is ignored, so the state stays at waiting for
        // letters.
        receive("{\"c\":\"letters\",\"letters\":[\"a\"]}");
        assertEquals(GameState.WaitingForGuessingLettersState.class, GameStateManager.getCurrentState().getClass());

        // An "sci" that is not a number still lets the role apply, but the stored id stays 0.
        receive("{\"c\":\"role\",\"role\":\"drawer\",\"sci\":\"many\"}");
        assertEquals(GameState.SelectWordGameState.class, GameStateManager.getCurrentState().getClass());
        assertEquals(0, new CastId(app).getId());
    }
}
