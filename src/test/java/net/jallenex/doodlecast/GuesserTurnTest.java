package net.jallenex.doodlecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import net.jallenex.doodlecast.activity.GuessActivity;
import net.jallenex.doodlecast.activity.SelectWordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GuesserTurnTest extends GameTestCase {

    /**
     * Five offered letters for a three-letter word; the tests spell cat by tapping c, a and t from
     * them.
     */
    private static final String LETTERS = "{\"c\":\"letters\",\"letters\":[\"t\",\"a\",\"c\",\"x\",\"o\"],\"wordLength\":3}";

    /**
     * Fails unless the latest dialog is still showing, then returns its visible texts joined with
     * '|' as texts builds them.
     */
    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return texts(dialog.getWindow().getDecorView());
    }

    private GuessActivity guessScreen() {
        join("Ann");
        receive("{\"c\":\"role\",\"role\":\"guesser\"}");
        receive(LETTERS);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        return open(GuessActivity.class);
    }

    @Test
    public void waitingDialogSaysWhetherTheLastWordWasGuessed() {
        join("Ann");
        receive("{\"c\":\"role\",\"role\":\"guesser\"}");
        assertTrue(dialogText().contains("Please Wait|Waiting for player to select word...|"));
        receive("{\"c\":\"role\",\"role\":\"guesser\",\"result\":\"win\"}");
        assertTrue(dialogText().contains("Congratulations!|Word guessed correctly :)\nWaiting for player to select word...|"));
    }

    @Test
    public void guessFromTheOfferedLettersThenTryAgainOrGiveUp() {
        GuessActivity guess = guessScreen();
        View root = guess.getWindow().getDecorView();
        // Three empty slots, followed by the five offered letters in the order the receiver gave
        // them.
        assertEquals("_|_|_|t|a|c|x|o|", texts(guess.findViewById(R.id.slots)) + texts(guess.findViewById(R.id.letters)));

        root.findViewWithTag("c").performClick();
        root.findViewWithTag("a").performClick();
        // Each tapped letter fills the leftmost empty slot and leaves the offered row, so c then a
        // gives c|a|_ with t, x and o left.
        assertEquals("c|a|_|t|x|o|", texts(guess.findViewById(R.id.slots)) + texts(guess.findViewById(R.id.letters)));
        root.findViewWithTag("t").performClick();
        assertEquals("{\"c\":\"guess\",\"guess\":\"cat\"}", lastSent());
        // Filling the last slot sends the word at once, and the board goes back to empty slots
        // with every letter offered again.
        assertEquals("_|_|_|t|a|c|x|o|", texts(guess.findViewById(R.id.slots)) + texts(guess.findViewById(R.id.letters)));

        withText(guess, "Skip").performClick();
        assertEquals("{\"c\":\"skip\",\"skip\":\"\"}", lastSent());
    }

    @Test
    public void nextRoundAsDrawerOpensTheWordChoiceInPlaceOfTheGuessScreen() {
        GuessActivity guess = guessScreen();
        receive("{\"c\":\"role\",\"role\":\"drawer\"}");
        receive("{\"c\":\"words\",\"words\":[\"cat\"]}");
        // The old guess screen is already finishing once the words arrive, so the word choice
        // replaces it rather than stacking on it.
        assertTrue(guess.isFinishing());
        open(SelectWordActivity.class);
    }

    @Test
    public void nextRoundAsGuesserWaitsThenOpensANewGuessScreen() {
        GuessActivity guess = guessScreen();
        receive("{\"c\":\"role\",\"role\":\"guesser\"}");
        assertTrue(dialogText().contains("Please Wait|"));
        receive(LETTERS);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(guess.isFinishing());
        open(GuessActivity.class);
    }
}
