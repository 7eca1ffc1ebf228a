package net.jallenex.doodlecast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.media.MediaRouter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.cast.CastDevice;

import java.lang.reflect.Field;
import java.util.List;

import net.jallenex.doodlecast.activity.DoodlecastEntryActivity;
import net.jallenex.doodlecast.state.GameState;
import net.jallenex.doodlecast.state.GameStateManager;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Plays the app from its start for the tests: the launcher screen, the cast button and the
 * stand-in receiver device.
 */
public abstract class GameTestCase {

    protected Application app;
    protected ActivityController<DoodlecastEntryActivity> entryController;
    protected DoodlecastEntryActivity entry;

    /** The handler and the state manager are process-wide; each test starts a fresh process. */
    @Before
    public void resetProcess() throws Exception {
        app = RuntimeEnvironment.getApplication();
        setStatic(CastHandler.class, "instance", null);
        setStatic(GameStateManager.class, "currentGameState", new GameState.RoleSelectionGameState());
        setStatic(GameStateManager.class, "mForegroundActivity", null);
        setStatic(GameStateManager.class, "mContext", null);
    }

    private static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Opens the launcher activity, with a name stored by an earlier run unless it is null. */
    protected DoodlecastEntryActivity startApp(String storedName) {
        if (storedName != null) {
            UserUtil.writeToSharedPrefs(app, storedName);
        }
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(DoodlecastEntryActivity.class.getName(), launch.getComponent().getClassName());
        entryController = Robolectric.buildActivity(DoodlecastEntryActivity.class, launch).setup();
        entry = entryController.get();
        idle();
        return entry;
    }

    /** Starts the app with the name stored and joins the game through the cast button. */
    protected void join(String name) {
        startApp(name);
        tapCast(entry);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void tapCast(Activity screen) {
        castButton(screen.getWindow().getDecorView()).performClick();
        idle();
    }

    private static Button castButton(View view) {
        if (view.getClass() == Button.class) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = castButton(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected CastDevice device() {
        return CastDevice.getFromBundle(MediaRouter.getInstance(app).getRoutes().get(1).getExtras());
    }

    /** The receiver sends a message on the game's channel. */
    protected void receive(String json) {
        device().sendToPhone(app.getString(R.string.namespace), json);
        idle();
    }

    protected List<String> sent() {
        return device().getSentMessages();
    }

    protected String lastSent() {
        return sent().get(sent().size() - 1);
    }

    /** Opens the screen that the app has just started, which must be of the given class. */
    protected <T extends Activity> T open(Class<T> screen) {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, next).setup().get();
        idle();
        return activity;
    }

    /** Every text that a view tree shows, one after another. */
    protected static String texts(View view) {
        StringBuilder all = new StringBuilder();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            all.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    protected static View withText(Activity screen, String text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<View>();
        screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }
}
