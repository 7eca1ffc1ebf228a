package net.jallenex.doodlecast.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.cengalabs.flatui.FlatUI;
import com.cengalabs.flatui.views.FlatButton;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.List;

import net.jallenex.doodlecast.CastHandler;
import net.jallenex.doodlecast.GameMessageHandler;
import net.jallenex.doodlecast.R;
import net.jallenex.doodlecast.state.GameState;
import net.jallenex.doodlecast.state.GameStateManager;

/**
 * This class represents the "Choose a word to draw" interface that allows the
 * drawer to select the word they want to draw.
 */
public class SelectWordActivity extends ActionBarActivity {
    /**
     * Holds the buttons for the current word list and is rebuilt by displayWords.
     */
    private final List<Button> buttons = new ArrayList<Button>();

    private LinearLayout mainLayout;
    private GameMessageHandler gameMessageHandler;
    private GameState.SelectWordGameState gameState;

    // When user selects a word, send it across and launch the DrawActivity
    private View.OnClickListener mButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Each button's tag holds its word, set in displayWords.
            String word = (String) view.getTag();
            // The choice is sent to the receiver before the local state switches to drawing.
            gameMessageHandler.sendWordChoice(word);
            gameState.onWordSelected(word);
            finish(); // Pop this SelectWordActivity from the activity stack
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlatUI.initDefaultValues(this);
        GameStateManager.setForegroundActivity(this);
        setContentView(R.layout.activity_select_word);

        gameMessageHandler = new GameMessageHandler(CastHandler.getInstance());
        FlatUI.setDefaultTheme(FlatUI.DEEP);
        getSupportActionBar().setBackgroundDrawable(
                FlatUI.getActionBarDrawable(this, FlatUI.DEEP, false, 2));
        mainLayout = (LinearLayout) findViewById(R.id.main_layout);

        // The current state must be a SelectWordGameState whose words are already stored. A null
        // list would fail in displayWords.
        gameState = GameStateManager.getCurrentState();
        displayWords(gameState.getWords());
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
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.doodle, menu);
        CastHandler.getInstance().onCreateOptionsMenu(menu);

        return true;
    }

    /**
     * Create a button representing each word that the user can choose from
     */
    private void displayWords(List<String> wordList) {
        // Clearing first keeps repeated calls from stacking duplicate buttons.
        buttons.clear();
        mainLayout.removeAllViews();

        for (String word : wordList) {
            FlatButton button = new FlatButton(this);
            button.setText(word);
            // Fixed width of 900 pixels, with the height fitted to the text.
            button.setLayoutParams(new ViewGroup.LayoutParams(900, ViewGroup.LayoutParams.WRAP_CONTENT));
            button.setOnClickListener(mButtonOnClickListener);
            button.setTag(word);
            mainLayout.addView(button);
            buttons.add(button);
        }

    }


    /**
     * Navigate to a SelectWordActivity
     * @param context The context to start this new activity
     */
    public static void goHere(Context context) {
        context.startActivity(new Intent(context, SelectWordActivity.class));
    }


}
