/*
 * Guesser's screen, built from the current GuesserGameState: one slot per letter of the word
 * length and one button per offered letter. A tap hides its button and writes the letter into the
 * slot at index filledSlots. When filledSlots reaches the number of slots, the slot texts are
 * joined in order and sent as the guess. resetGuess then sets filledSlots to zero, blanks the
 * slots and shows every button again. filledSlots is the progress that the click listener and
 * resetGuess share. Skip sends its message without changing the screen here.
 */
package net.jallenex.doodlecast.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;

import com.cengalabs.flatui.FlatUI;
import com.cengalabs.flatui.views.FlatButton;
import com.cengalabs.flatui.views.FlatTextView;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.List;

import net.jallenex.doodlecast.CastHandler;
import net.jallenex.doodlecast.GameMessageHandler;
import net.jallenex.doodlecast.R;
import net.jallenex.doodlecast.state.GameState;
import net.jallenex.doodlecast.state.GameStateManager;

/**
 * The guesser's screen: one slot for each letter of the word and one button for each offered
 * letter. A tapped letter fills the next empty slot and is used up; a full word is sent as the
 * guess and the screen is ready for another try.
 */
public class GuessActivity extends ActionBarActivity {

    /**
     * Shown in unfilled slots only; it never reaches a guess, because a guess is built only once
     * every slot holds a letter.
     */
    private static final String EMPTY_SLOT = "_";

    /**
     * Slots are kept in layout order, left to right, so the index filledSlots is the next empty
     * slot.
     */
    private final List<FlatTextView> slots = new ArrayList<FlatTextView>();
    private final List<FlatButton> letterButtons = new ArrayList<FlatButton>();
    /**
     * Between taps it stays in the range 0 to slots.size() - 1, because it is reset as soon as it
     * reaches slots.size(). With a word length of 0 there are no slots, and the first tap's
     * slots.get(0) throws IndexOutOfBoundsException.
     */
    private int filledSlots;
    private GameMessageHandler gameMessageHandler;

    private View.OnClickListener mLetterOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // INVISIBLE keeps the button's grid cell, so the other letters don't move; each button
            // can be used once per try.
            view.setVisibility(View.INVISIBLE);
            // The letter comes from the tag. Example: with 3 slots, tapping c, a, t takes
            // filledSlots to 1, 2 and then 3, which equals slots.size(), so "cat" is sent.
            slots.get(filledSlots++).setText((String) view.getTag());
            if (filledSlots == slots.size()) {
                StringBuilder guess = new StringBuilder();
                for (FlatTextView slot : slots) {
                    guess.append(slot.getText());
                }
                gameMessageHandler.sendGuess(guess.toString());
                // The screen resets right after sending, so it is ready for another try; the
                // receiver's answer arrives separately.
                resetGuess();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlatUI.initDefaultValues(this);
        GameStateManager.setForegroundActivity(this);
        setContentView(R.layout.activity_guess);

        gameMessageHandler = new GameMessageHandler(CastHandler.getInstance());
        FlatUI.setDefaultTheme(FlatUI.DEEP);
        getSupportActionBar().setBackgroundDrawable(
                FlatUI.getActionBarDrawable(this, FlatUI.DEEP, false, 2));

        // The current state is the GuesserGameState that the letters message installed.
        GameState.GuesserGameState gameState = GameStateManager.getCurrentState();
        LinearLayout slotsLayout = (LinearLayout) findViewById(R.id.slots);
        // Text size 32 and side padding of 8 keep the slots apart as single wide characters.
        for (int i = 0; i < gameState.getWordLength(); i++) {
            FlatTextView slot = new FlatTextView(this);
            slot.setTextSize(32);
            slot.setPadding(8, 0, 8, 0);
            slotsLayout.addView(slot);
            slots.add(slot);
        }
        GridLayout lettersLayout = (GridLayout) findViewById(R.id.letters);
        // Each offered entry gets its own button, so a letter offered twice can be used twice.
        for (String letter : gameState.getLettersToGuess()) {
            FlatButton button = new FlatButton(this);
            button.setText(letter);
            button.setTag(letter);
            button.setOnClickListener(mLetterOnClickListener);
            lettersLayout.addView(button);
            letterButtons.add(button);
        }
        // The new slots have no text until this call puts "_" in each of them.
        resetGuess();
    }

    private void resetGuess() {
        filledSlots = 0;
        for (FlatTextView slot : slots) {
            slot.setText(EMPTY_SLOT);
        }
        for (FlatButton button : letterButtons) {
            button.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        GameStateManager.setForegroundActivity(this);
        CastHandler.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        CastHandler.getInstance().onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.doodle, menu);
        CastHandler.getInstance().onCreateOptionsMenu(menu);
        return true;
    }

    /**
     * Gives up on this word.
     */
    public void onSkipClick(View view) {
        // Only the message is sent; any move to another screen follows the receiver's reply.
        gameMessageHandler.sendSkip();
    }

    public static void goHere(Context context) {
        context.startActivity(new Intent(context, GuessActivity.class));
    }
}
