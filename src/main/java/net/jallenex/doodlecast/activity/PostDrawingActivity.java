/*
 * Shows the drawer's finished doodle after a round, lets the user share it as a PNG, and passes
 * the continue press to the current post-drawing game state. During creation the activity
 * registers itself as the foreground activity and as the state's view-update listener, so role,
 * word and letter messages that reach the state refresh the headline. If no cast handler exists it
 * sends the user to the entry activity and finishes instead. The continue button starts hidden and
 * appears 700 ms after creation.
 */
package net.jallenex.doodlecast.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.cengalabs.flatui.FlatUI;
import com.cengalabs.flatui.views.FlatButton;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import net.jallenex.doodlecast.CastHandler;
import net.jallenex.doodlecast.Debug;
import net.jallenex.doodlecast.R;
import net.jallenex.doodlecast.state.GameState;
import net.jallenex.doodlecast.state.GameStateManager;
import net.jallenex.doodlecast.state.ViewUpdateListener;

public class PostDrawingActivity extends ActionBarActivity implements
		ViewUpdateListener {

	private ImageView thumbnail;
	private FlatButton topLabel;
	private FlatButton continueButton;
	private GameState.PostDrawerGameState gameState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FlatUI.initDefaultValues(this);
		GameStateManager.setForegroundActivity(this);
		setContentView(R.layout.activity_post_drawing);

		ActionBar bar = getSupportActionBar();
		bar.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		// With no cast handler instance, setup stops here, so the views and the game state field
		// stay unassigned.
		if (CastHandler.getInstance() == null) {
			DoodlecastEntryActivity.goHere(this);
			finish();
			return;
		}

		FlatUI.setDefaultTheme(FlatUI.DEEP);
		getSupportActionBar().setBackgroundDrawable(
				FlatUI.getActionBarDrawable(this, FlatUI.DEEP, false, 2));
		topLabel = (FlatButton) findViewById(R.id.topLabel);
		thumbnail = (ImageView) findViewById(R.id.imgDrawingThumbnail);
		continueButton = (FlatButton) findViewById(R.id.continueButton);
		continueButton.setVisibility(View.INVISIBLE);

		// The generic getter casts to the field's type, so this relies on the current state being
		// a PostDrawerGameState, which the drawer state installs in the same call that launches
		// this activity.
		gameState = GameStateManager.getCurrentState();
		// Registering here means each updateListeningView call on the state runs updateView below.
		gameState.setUpdateListener(this);
		if (gameState.getDrawing() != null)
			thumbnail.setImageBitmap(gameState.getDrawing());
		updateView();
		// The handler is created on the main thread, so the runnable runs there after the 700 ms
		// delay.
		Handler handler = new Handler();
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				continueButton.setVisibility(View.VISIBLE);

			}
		};
		handler.postDelayed(runnable, 700);

	}

	private void setContinueButtonText() {
		continueButton.setText("Continue");
	}

	private void setTopLabel() {
		String topLabelText = "Drawing Complete!";
		// The headline depends only on the state's lastGameWon flag, which is replaced whenever a
		// new role message arrives.
		if (gameState.isLastGameWon())
			topLabelText = "Congratulations! Word guessed correctly :)";
		topLabel.setText(topLabelText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Later screens overwrite the shared foreground activity, and state transitions call
		// finish on it, so it is set again each time this screen returns.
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

	@SuppressLint("WorldReadableFiles")
	public void onShareClick(View view) {

		EasyTracker.getInstance(this)
				.send(MapBuilder.createEvent("ui_action", // Event category
															// (required)
						"button_press", // Event action (required)
						"share_button", // Event label
						null).build());

		// A random name means each share writes a new file rather than overwriting an earlier one.
		String filename = UUID.randomUUID().toString() + ".png";

		try {
			// The file goes in the app's files directory, opened with a mode that lets other apps
			// read it through the file URI built below.
			FileOutputStream out = openFileOutput(filename,
					Context.MODE_WORLD_READABLE);
			// With no bitmap, the empty file is closed and the method returns before any share
			// intent is started.
			if (gameState.getDrawing() == null) {
				Log.w(Debug.TAG, "Null image in onShareClick");
				out.close();
				return;
			}
			Bitmap bi = gameState.getDrawing();
			// PNG is lossless, so the quality value of 90 has no effect on the output.
			bi.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.close();
		} catch (FileNotFoundException e) {
			Log.e(Debug.TAG, "File not found: " + e.getMessage());
		} catch (IOException e) {
			Log.e(Debug.TAG, "Error accessing file: " + e.getMessage());
		}

		Log.d(Debug.TAG, filename);

		// The URI points to the same file that openFileOutput wrote, under getFilesDir.
		Uri imageUri = Uri
				.fromFile(new File(getFilesDir() + "/" + filename));

		Log.d(Debug.TAG, imageUri.toString());

		Intent sharingIntent = new Intent();
		sharingIntent.setAction(Intent.ACTION_SEND);
		sharingIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
		sharingIntent
				.putExtra(
						Intent.EXTRA_TEXT,
						"Can you guess what I drew on my Chromecast?\n#Doodlecast http://share.example/doodle");
		sharingIntent.setType("image/png");
		// Wrapping the intent in a chooser makes the system list the apps that can receive the
		// image.
		startActivity(Intent.createChooser(sharingIntent, "Share image"));
	}

	public void onPlayClick(View view) {
		// The state decides which screen comes next, based on the buffered role and messages.
		gameState.playClick();
	}

	public static void goHere(Context context) {
		context.startActivity(new Intent(context, PostDrawingActivity.class));
	}

	@Override
	public void updateView() {
		setTopLabel();
		setContinueButtonText();
	}
}
