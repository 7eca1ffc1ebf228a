/*
 * Tests the ways a session ends, using GameTestCase helpers that join, feed receiver messages, tap
 * the cast button and read the log of sent messages. Each case checks the connection through
 * CastHandler.getInstance().isConnected(), and then checks either the current game state or the
 * activity started next.
 */
package net.jallenex.doodlecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.KeyEvent;

import net.jallenex.doodlecast.activity.DoodlecastEntryActivity;
import net.jallenex.doodlecast.activity.PostDrawingActivity;
import net.jallenex.doodlecast.activity.SelectWordActivity;
import net.jallenex.doodlecast.state.GameState;
import net.jallenex.doodlecast.state.GameStateManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DisconnectAndLeaveTest extends GameTestCase {

    @Test
    public void castButtonOnAGameScreenDisconnectsBackToTheEntryScreen() {
        join("Ann");
        receive("{\"c\":\"role\",\"role\":\"drawer\"}");
        receive("{\"c\":\"words\",\"words\":[\"cat\"]}");
        // The entry screen is paused before the next screen opens, as the real lifecycle would do.
        entryController.pause();
        SelectWordActivity selectWord = open(SelectWordActivity.class);
        // The cast button on a game screen ends the session and finishes that screen.
        tapCast(selectWord);
        assertFalse(CastHandler.getInstance().isConnected());
        assertTrue(selectWord.isFinishing());
        open(DoodlecastEntryActivity.class);

        // After the disconnect, a message sent through the handler must not reach the sent log.
        int count = sent().size();
        CastHandler.getInstance().sendMessage("{\"c\":\"skip\",\"skip\":\"\"}");
        idle();
        assertEquals(count, sent().size());
    }

    @Test
    public void backKeyInTheWaitingDialogDisconnects() {
        join("Ann");
        receive("{\"c\":\"role\",\"role\":\"guesser\"}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Back in the waiting dialog closes it, ends the session and returns the state to role
        // selection.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(CastHandler.getInstance().isConnected());
        assertEquals(GameState.RoleSelectionGameState.class, GameStateManager.getCurrentState().getClass());
    }

    @Test
    public void receiverAppStoppingTearsTheSessionDown() {
        join("Ann");
        // The receiver application stopping on the device side is enough to disconnect.
        device().stopApplication();
        assertFalse(CastHandler.getInstance().isConnected());
    }

    @Test
    public void closingTheAppTellsTheReceiverBeforeTheTeardown() {
        join("Ann");
        // Destroying the entry screen must send leave as the final message and then disconnect.
        entryController.pause().stop().destroy();
        assertEquals("{\"c\":\"leave\",\"leave\":\"\"}", lastSent());
        assertFalse(CastHandler.getInstance().isConnected());
    }

    @Test
    public void postDrawingScreenWithoutASessionGoesBackToTheEntryScreen() {
        // Created with no session, the screen finishes itself and starts the entry screen.
        PostDrawingActivity post = Robolectric.buildActivity(PostDrawingActivity.class).create().get();
        assertTrue(post.isFinishing());
        assertEquals(DoodlecastEntryActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
