package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import io.flutter.embedding.engine.FlutterEngineCache;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import testsupport.Wait;

/**
 * Plays Android's activity manager for the app under Robolectric: it starts the activities the app
 * asks for (a singleTop activity on top, finishing ones aside, gets the intent through onNewIntent), and pauses,
 * destroys and resumes them as they are covered, finish and are uncovered.
 */
public final class Device {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

    /** Starts the app from its launcher activity, in a new process: no engine is cached yet. */
    public Activity launch() {
        FlutterEngineCache.getInstance().clear();
        return start(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
    }

    public Activity start(Intent intent) {
        open(intent);
        settle();
        return top();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Finishes every activity (the app closes). */
    public void close() {
        for (ActivityController<? extends Activity> controller : stack) {
            controller.get().finish();
        }
        settle();
    }

    /** Settles until the condition holds (10 s at most). */
    public void until(BooleanSupplier condition) {
        Wait.until(() -> {
            settle();
            return condition.getAsBoolean();
        });
    }

    /** Runs the main looper and carries out the starts and finishes asked for, until none is left. */
    public void settle() {
        for (boolean changed = true; changed; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            changed = next != null;
            if (changed) {
                open(next);
            }
            for (int i = stack.size() - 1; i >= 0 && !changed; i--) {
                if (stack.get(i).get().isFinishing()) {
                    boolean wasTop = i == stack.size() - 1;
                    ActivityController<? extends Activity> gone = stack.remove(i);
                    if (wasTop) {
                        gone.pause();
                    }
                    gone.destroy();
                    if (wasTop && !stack.isEmpty()) {
                        stack.get(stack.size() - 1).resume();
                    }
                    changed = true;
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) {
        try {
            int top = stack.size() - 1;
            while (top > 0 && stack.get(top).get().isFinishing()) {
                top--;
            }
            ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0);
            if (top >= 0 && info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP
                    && stack.get(top).get().getClass().getName().equals(info.name)) {
                stack.get(top).newIntent(intent);
                return;
            }
            if (top >= 0) {
                stack.get(stack.size() - 1).pause();
            }
            stack.add(Robolectric.buildActivity((Class<Activity>) Class.forName(info.name), intent).setup());
        } catch (Exception e) {
            throw new IllegalStateException("can't start " + intent, e);
        }
    }

    /** The top activity's name and the texts (and videos) it shows, and those of a popup window over it. */
    public String screen() {
        StringBuilder out = new StringBuilder(top() == null ? "(no activity)" : top().getClass().getSimpleName());
        if (top() != null) {
            texts(top().getWindow().getDecorView(), out);
        }
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            out.append("\n  popup:");
            texts(popup.getContentView(), out);
        }
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" [").append(((TextView) view).getText()).append(']');
        } else if (view instanceof SurfaceView) {
            out.append(" [video]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
