/*
 * Drawer's screen, built from the current DrawerGameState. It shows the word, creates a
 * DrawHandler on the drawing area and hands that handler to the state. For colour, stroke size and
 * clear, each click first sends the change to the receiver through one GameMessageHandler and then
 * applies it to the local bitmap. That way, the strokes drawn here and the receiver's strokes use
 * the same settings. Resume and pause are forwarded to the shared CastHandler.
 */
package net.jallenex.doodlecast.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import com.cengalabs.flatui.FlatUI;
import com.cengalabs.flatui.views.FlatTextView;
import com.google.analytics.tracking.android.EasyTracker;

import net.jallenex.doodlecast.CastHandler;
import net.jallenex.doodlecast.DrawHandler;
import net.jallenex.doodlecast.GameMessageHandler;
import net.jallenex.doodlecast.R;
import net.jallenex.doodlecast.state.GameState;
import net.jallenex.doodlecast.state.GameStateManager;

/**
 * The drawer's screen: the chosen word, the drawing area and the colour, stroke size and clear
 * controls, each of which the receiver hears about.
 */
public class DrawActivity extends ActionBarActivity {

    private GameMessageHandler gameMessageHandler;
    private DrawHandler drawHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlatUI.initDefaultValues(this);
        GameStateManager.setForegroundActivity(this);
        setContentView(R.layout.activity_draw);

        // The same handler is given to the DrawHandler, so touches and control clicks go out over
        // one channel.
        gameMessageHandler = new GameMessageHandler(CastHandler.getInstance());
        FlatUI.setDefaultTheme(FlatUI.DEEP);
        getSupportActionBar().setBackgroundDrawable(
                FlatUI.getActionBarDrawable(this, FlatUI.DEEP, false, 2));

        // The current state is the DrawerGameState that the word choice installed.
        GameState.DrawerGameState gameState = GameStateManager.getCurrentState();
        ((FlatTextView) findViewById(R.id.wordToDraw)).setText(gameState.getWordToDraw());
        // DrawHandler registers itself as the area's touch listener; its bitmap is only created at
        // the first touch or clear, once the area has a size.
        drawHandler = new DrawHandler(gameMessageHandler, (ImageView) findViewById(R.id.drawingArea));
        // The state keeps the handler; in the tests, the post-drawing thumbnail shows the pixels
        // drawn here.
        gameState.setDrawHandler(drawHandler);
    }

    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered again on each return, so state changes from the receiver find this screen in
        // front.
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
     * Each colour button's tag holds its colour, as the receiver reads it (for example "#e74c3c").
     */
    public void onColorClick(View view) {
        String color = (String) view.getTag();
        gameMessageHandler.sendColor(color);
        // Color.parseColor throws IllegalArgumentException for a tag it cannot read; the message
        // is sent before that happens.
        drawHandler.setColor(Color.parseColor(color));
    }

    /**
     * Each stroke size button's tag holds its size.
     */
    public void onStrokeSizeClick(View view) {
        // Example: tag "20" sends {"c":"size","size":20} and sets a paint width of 20. A tag that
        // is not a number throws NumberFormatException here, before anything is sent.
        int strokeSize = Integer.parseInt((String) view.getTag());
        gameMessageHandler.sendStrokeSize(strokeSize);
        drawHandler.setStrokeSize(strokeSize);
    }

    public void onClearClick(View view) {
        gameMessageHandler.sendClearCanvas();
        // If nothing has been drawn yet, clear creates the white bitmap first; either way, the
        // area ends up all white.
        drawHandler.clear();
    }

    public static void goHere(Context context) {
        context.startActivity(new Intent(context, DrawActivity.class));
    }
}
