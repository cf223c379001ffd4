package com.drarovo.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.drarovo.R;
import com.drarovo.activities.HomeActivity;
import com.drarovo.activities.LoginRegisterActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Starts the replacement back end once per Robolectric sandbox and points the app at it
 * (the "drarovo.base_url" setting read by com.drarovo.sdk.constants.Constants), and drives the
 * app's screens as a user does.
 */
public abstract class ServerTestBase {
    protected static BackendServer server;
    private static final List<ActivityController<?>> screens = new ArrayList<>();

    @BeforeClass
    public static void startServer() {
        if (server == null) {
            server = BackendServer.start(0);
            System.setProperty("drarovo.base_url", server.baseUrl());
        }
    }

    /** Runs the main looper until the condition holds; the network calls answer on other threads. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Starts the launcher activity and logs in as a user does. Returns the home screen, or the
     * login screen when the login failed (its error dialog is then the latest dialog).
     */
    protected static Activity login(String email, String password) {
        Activity login = opened(Robolectric.buildActivity(LoginRegisterActivity.class).setup());
        // This host runs as root, so the app warns first; a user answers "Yes" to go on.
        Dialog rootWarning = ShadowDialog.getLatestDialog();
        View yes = rootWarning == null ? null : find(rootWarning.getWindow().getDecorView(), "Yes");
        if (yes != null) {
            yes.performClick();
        }
        ((EditText) login.findViewById(R.id.LoginEmailAdressET)).setText(email);
        ((EditText) login.findViewById(R.id.LoginPasswordET)).setText(password);
        login.findViewById(R.id.LoginBtn).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null || errorShown(rootWarning));
        Intent next = shadowOf(login).getNextStartedActivity();
        if (next == null) {
            return login;
        }
        Activity home = opened(Robolectric.buildActivity(HomeActivity.class, next).setup());
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    private static Activity opened(ActivityController<?> screen) {
        screens.add(screen);
        return screen.get();
    }

    /** The controller of a screen that login opened: pausing and stopping it is the user leaving the app. */
    protected static ActivityController<?> controller(Activity activity) {
        return screens.stream().filter(screen -> screen.get() == activity).findFirst().get();
    }

    /** The user closes the app: a test's screens must not answer the app events of the next test. */
    @After
    public void closeScreens() {
        settle();
        screens.forEach(screen -> screen.pause().stop().destroy());
        screens.clear();
        // Each test has a data folder of its own, and FileProvider keeps the folders it found first.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /** Waits until the answers on their way have reached the screens that asked (OkHttp names a thread after the call it runs). */
    protected static void settle() {
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("OkHttp http"))
                && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** A dialog other than the root warning that has a button: the splash screen has none. */
    private static boolean errorShown(Dialog rootWarning) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != rootWarning && dialog.isShowing() && find(dialog.getWindow().getDecorView(), Button.class) != null;
    }

    /** The next screen started for the given activity class, skipping others started first; null if none. */
    protected static Intent nextStarted(Activity from, Class<?> screen) {
        for (Intent next = shadowOf(from).getNextStartedActivity(); next != null; next = shadowOf(from).getNextStartedActivity()) {
            if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    /** The window shown last (a popup or dialog over the screen). */
    protected static View topWindow() {
        Object global = ReflectionHelpers.callStaticMethod(ReflectionHelpers.loadClass(ServerTestBase.class.getClassLoader(), "android.view.WindowManagerGlobal"), "getInstance");
        List<View> views = ReflectionHelpers.getField(global, "mViews");
        return views.get(views.size() - 1);
    }

    /** Waits until the screen shows text; a timeout names what the screen showed instead. */
    protected static void waitForText(View root, String text) {
        try {
            waitFor(() -> texts(root).contains(text));
        } catch (AssertionError e) {
            throw new AssertionError(text + " not in:\n" + texts(root));
        }
    }

    /** The side menu's groups and entries, one per line, entries indented. */
    protected static String menu(View root) {
        ExpandableListView list = find(root, ExpandableListView.class);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        StringBuilder out = new StringBuilder();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            out.append(line(adapter.getGroupView(g, true, null, list))).append('\n');
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                out.append("  ").append(line(adapter.getChildView(g, c, c == adapter.getChildrenCount(g) - 1, null, list))).append('\n');
            }
        }
        return out.toString();
    }

    /** One row: its texts joined by " | ". */
    private static String line(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = line(((ViewGroup) view).getChildAt(i)).trim();
                if (!text.isEmpty()) {
                    out.append(out.length() > 0 ? " | " : "").append(text);
                }
            }
        }
        return out.toString();
    }

    /** The texts of the shown views under view, one per line. */
    protected static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(view.getClass().getSimpleName()).append(": ").append(((TextView) view).getText()).append('\n');
        }
        if (view.isShown() && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    protected static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static <V extends View> V find(View view, Class<V> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
