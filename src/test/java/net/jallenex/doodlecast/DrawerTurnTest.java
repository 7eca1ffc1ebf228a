/*
 * Tests the drawer's turn with native graphics, so canvas drawing produces real pixels that can be
 * read back. chooseSun runs from join through the role and words messages to the draw screen.
 * stroke dispatches one press and one move, then reads a pixel on the line. endRound draws, ends
 * the round with a role message and waits for the continue button. The cases check the messages
 * sent, pixels in the bitmap, the thumbnail and the shared PNG, and which screen continue opens,
 * whether the next data comes before or after the tap.
 */
package net.jallenex.doodlecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.time.Duration;
import java.util.Arrays;

import net.jallenex.doodlecast.activity.DrawActivity;
import net.jallenex.doodlecast.activity.GuessActivity;
import net.jallenex.doodlecast.activity.PostDrawingActivity;
import net.jallenex.doodlecast.activity.SelectWordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Without native graphics mode, Canvas calls would leave the bitmap unchanged and the getPixel
 * checks could not see strokes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawerTurnTest extends GameTestCase {

    /**
     * The same three words serve for the first turn and the next round.
     */
    private static final String WORDS = "{\"c\":\"words\",\"words\":[\"cat\",\"sun\",\"tree\"]}";

    private DrawActivity chooseSun() {
        join("Ann");
        receive("{\"c\":\"role\",\"role\":\"drawer\"}");
        receive(WORDS);
        SelectWordActivity selectWord = open(SelectWordActivity.class);
        // Each shown text is followed by a bar, in layout order.
        assertEquals("cat|sun|tree|", texts(selectWord.findViewById(R.id.main_layout)));
        withText(selectWord, "sun").performClick();
        assertEquals("{\"c\":\"word\",\"word\":\"sun\"}", lastSent());
        assertTrue(selectWord.isFinishing());
        return open(DrawActivity.class);
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time, event time and meta state are all zero; only the action and the position
        // matter to DrawHandler.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Draws a stroke from (10.7, 20.2) to (30, 40) and returns the bitmap's pixel halfway along it. */
    private int stroke(DrawActivity draw) {
        View area = draw.findViewById(R.id.drawingArea);
        // The message carries these coordinates as 10 and 20, while the bitmap gets the exact
        // floats.
        touch(area, MotionEvent.ACTION_DOWN, 10.7f, 20.2f);
        touch(area, MotionEvent.ACTION_MOVE, 30, 40);
        // (20, 30) lies near the line's midpoint, about (20.35, 30.1), so the pixel is inside even
        // the default 4-pixel stroke.
        return drawing(draw).getPixel(20, 30);
    }

    private static Bitmap drawing(DrawActivity draw) {
        return ((BitmapDrawable) ((ImageView) draw.findViewById(R.id.drawingArea)).getDrawable()).getBitmap();
    }

    @Test
    public void chooseAWordAndDraw() {
        DrawActivity draw = chooseSun();
        assertTrue(texts(draw.getWindow().getDecorView()).contains("sun|"));

        // The default paint is black.
        assertEquals(Color.BLACK, stroke(draw));
        // A press comes first, then a move.
        assertEquals(Arrays.asList("{\"c\":\"p\",\"x\":10,\"y\":20}", "{\"c\":\"m\",\"x\":30,\"y\":40}"),
                sent().subList(sent().size() - 2, sent().size()));

        // Controls are found by tag from the root view, the same tags that onColorClick and
        // onStrokeSizeClick read.
        draw.findViewById(R.id.drawingArea).getRootView().findViewWithTag("#e74c3c").performClick();
        assertEquals("{\"c\":\"color\",\"color\":\"#e74c3c\"}", lastSent());
        draw.findViewById(R.id.drawingArea).getRootView().findViewWithTag("20").performClick();
        assertEquals("{\"c\":\"size\",\"size\":20}", lastSent());
        assertEquals(Color.parseColor("#e74c3c"), stroke(draw));
        // (26, 30) is about 4.1 pixels from the centre of the line. That is outside the half width
        // of 2 at the default size of 4, but inside the half width of 10 at size 20, so this pixel
        // shows the new size took effect.
        assertEquals(Color.parseColor("#e74c3c"), drawing(draw).getPixel(26, 30));

        withText(draw, "Clear").performClick();
        assertEquals("{\"c\":\"clear\",\"clear\":\"\"}", lastSent());
        // Clear paints the whole bitmap white, including the stroke's pixels.
        assertEquals(Color.WHITE, drawing(draw).getPixel(20, 30));
    }

    private PostDrawingActivity endRound(String roleMessage) {
        DrawActivity draw = chooseSun();
        stroke(draw);
        receive(roleMessage);
        // The role message for the next round finishes the draw screen.
        assertTrue(draw.isFinishing());
        PostDrawingActivity post = open(PostDrawingActivity.class);
        View continueButton = post.findViewById(R.id.continueButton);
        assertEquals(View.INVISIBLE, continueButton.getVisibility());
        // Continue stays hidden until 700 ms of main-looper time pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertEquals(View.VISIBLE, continueButton.getVisibility());
        return post;
    }

    @Test
    public void roundEndShowsTheDrawingAndContinueGoesToTheWordsThatArrived() {
        PostDrawingActivity post = endRound("{\"c\":\"role\",\"role\":\"drawer\"}");
        assertTrue(texts(post.getWindow().getDecorView()).contains("Drawing Complete!|"));
        Bitmap thumbnail = ((BitmapDrawable) ((ImageView) post.findViewById(R.id.imgDrawingThumbnail))
                .getDrawable()).getBitmap();
        // The thumbnail holds the same drawing: the black pixel from the stroke is still there.
        assertEquals(Color.BLACK, thumbnail.getPixel(20, 30));

        // The words arrive before the tap, so continue goes straight to word selection.
        receive(WORDS);
        post.findViewById(R.id.continueButton).performClick();
        assertTrue(post.isFinishing());
        open(SelectWordActivity.class);
    }

    @Test
    public void continueGoesToTheGuessScreenWhenLettersArrived() {
        // A "result" of "win" selects the congratulations text.
        PostDrawingActivity post = endRound("{\"c\":\"role\",\"role\":\"guesser\",\"result\":\"win\"}");
        assertTrue(texts(post.getWindow().getDecorView()).contains("Congratulations! Word guessed correctly :)|"));
        receive("{\"c\":\"letters\",\"letters\":[\"a\",\"b\"],\"wordLength\":2}");
        post.findViewById(R.id.continueButton).performClick();
        assertTrue(post.isFinishing());
        open(GuessActivity.class);
    }

    @Test
    public void continueBeforeTheDataWaitsForIt() {
        PostDrawingActivity post = endRound("{\"c\":\"role\",\"role\":\"drawer\"}");
        post.findViewById(R.id.continueButton).performClick();
        // A tap before the data waits; the later words message is what finishes the screen.
        receive(WORDS);
        assertTrue(post.isFinishing());
        open(SelectWordActivity.class);
    }

    @Test
    public void continueAsGuesserBeforeTheLettersShowsTheWaitingDialog() {
        PostDrawingActivity post = endRound("{\"c\":\"role\",\"role\":\"guesser\"}");
        post.findViewById(R.id.continueButton).performClick();
        // A guesser who taps before the letters arrive gets the waiting dialog, which the letters
        // message closes.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        receive("{\"c\":\"letters\",\"letters\":[\"a\",\"b\"],\"wordLength\":2}");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(post.isFinishing());
        open(GuessActivity.class);
    }

    @Test
    public void shareWritesThePngAndOpensTheChooser() throws Exception {
        PostDrawingActivity post = endRound("{\"c\":\"role\",\"role\":\"drawer\"}");
        withText(post, "Share").performClick();
        Intent chooser = shadowOf(post).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("#Doodlecast"));
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The PNG is written into the app's files directory.
        assertEquals(post.getFilesDir().getPath(), new java.io.File(image.getPath()).getParent());
        byte[] file = java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(image.getPath()));
        Bitmap png = BitmapFactory.decodeByteArray(file, 0, file.length);
        assertNotEquals(null, png);
        // The black pixel survives PNG encoding and decoding.
        assertEquals(Color.BLACK, png.getPixel(20, 30));
    }
}
