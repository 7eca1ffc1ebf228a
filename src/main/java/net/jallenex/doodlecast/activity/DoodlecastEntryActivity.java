/*
 * Start screen. It fills the name field from storage or the profile, creates the CastHandler
 * through createInstance, and wraps that handler in a GameMessageHandler. The tests reach the same
 * session through CastHandler.getInstance(). Each resume registers this activity as the foreground
 * one before forwarding resume to the cast handler. When the channel is up, onChannelEstablished
 * saves the field's current name and sends the join message. On destroy, the leave message goes
 * out through the handler before the handler is torn down.
 */
package net.jallenex.doodlecast.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;

import com.cengalabs.flatui.FlatUI;
import com.cengalabs.flatui.views.FlatEditText;
import com.google.analytics.tracking.android.EasyTracker;

import net.jallenex.doodlecast.CastHandler;
import net.jallenex.doodlecast.CastId;
import net.jallenex.doodlecast.GameMessageHandler;
import net.jallenex.doodlecast.R;
import net.jallenex.doodlecast.UserUtil;
import net.jallenex.doodlecast.state.GameStateManager;

/**
 * The start screen: the player's name and the cast button. Once the channel to the receiver is
 * established, the name is saved and the player joins the game.
 */
public class DoodlecastEntryActivity extends ActionBarActivity implements CastHandler.OnConnectedToCastcallback {

    private FlatEditText nameField;
    private CastHandler castHandler;
    private GameMessageHandler gameMessageHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlatUI.initDefaultValues(this);
        // Registered here and again in onResume, so the state manager has this screen as the
        // foreground one from creation on, and again each time it returns.
        GameStateManager.setForegroundActivity(this);
        FlatUI.setDefaultTheme(FlatUI.DEEP);
        setContentView(R.layout.activity_doodlecast_entry);

        getSupportActionBar().setBackgroundDrawable(
                FlatUI.getActionBarDrawable(this, FlatUI.DEEP, false, 2));
        nameField = (FlatEditText) findViewById(R.id.nameField);
        nameField.setText(UserUtil.getNameFromStorageOrProfile(getContentResolver(), this));

        // This activity is passed twice: once as the context and once as the connection callback,
        // which is how onChannelEstablished gets called here.
        castHandler = CastHandler.createInstance(this, getResources(), this);
        // Receiver messages reach the current game state from here on.
        gameMessageHandler = new GameMessageHandler(castHandler);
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
        // Runs after the foreground activity is set, so anything the resumed session triggers
        // finds this screen.
        castHandler.onResume();
    }

    @Override
    protected void onPause() {
        castHandler.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

    /**
     * The receiver hears that the player leaves before the session is torn down.
     */
    @Override
    protected void onDestroy() {
        // sendExiting goes through castHandler, so it must come before castHandler.onDestroy; the
        // tests expect the leave message as the last one sent and the session disconnected
        // afterwards.
        gameMessageHandler.sendExiting();
        castHandler.onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.doodle, menu);
        // The cast handler adds the cast button to this menu; tapping it starts or ends the
        // session.
        castHandler.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public void onChannelEstablished() {
        // The name is read when the channel comes up, not when the screen opens, so an edit made
        // before tapping cast is the one that joins ("Bob" in the tests).
        String name = nameField.getText().toString();
        // The name is saved before the join is sent, so the next start shows it in the field.
        UserUtil.writeToSharedPrefs(this, name);
        // The CastId is read from storage; with nothing stored, the join carries "sc":0.
        castHandler.sendMessage(GameMessageHandler.getJoinMessage(name, new CastId(this)));
    }

    public static void goHere(Context context) {
        context.startActivity(new Intent(context, DoodlecastEntryActivity.class));
    }
}
