package com.lorvotra.lovechat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import app.prefs.SharedPrefs;
import config.AppConfig;
import me.yokeyword.fragmentation.SupportActivity;
import me.yokeyword.fragmentation.SupportFragment;

/**
 * The host's part for the start and the tests: launches the app from its launcher intent, starts
 * and ends its activities as Android does, and clicks, types and goes back like a person.
 */
public class Host {

    public final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    public final Application app = RuntimeEnvironment.getApplication();
    /** Set when the app called System.exit. */
    public boolean exited;
    /** The last intent that no activity here answers (a camera, a gallery, a settings screen), and its starter. */
    public Intent outside;
    private Activity outsideFrom;
    /** The unanswered permission request, and its starter. */
    private Intent permissionsAsked;
    private Activity permissionsFrom;
    /** The stand-in's own answers that {@link #serve} replaced, put back when the next Host is made. */
    private static final Map<String, Object> replaced = new HashMap<>();

    public Host() {
        if (!replaced.isEmpty()) {
            routes().putAll(replaced);
            replaced.clear();
        }
    }

    /**
     * Has the in-process API stand-in answer the call at path (as its routes name it, without "api/")
     * with what answer returns, until the next Host is made: a String is sent as a JSON string, which
     * no bean parses, a Map as a JSON object, and a thrown exception as HTTP status 500.
     */
    public static void serve(String path, Function<Object, Object> answer) {
        Map<String, Object> routes = routes();
        replaced.putIfAbsent(path, routes.get(path));
        routes.put(path, answer);
    }

    /** The stand-in's own answer at path, for a {@link #serve} answer to hand on to. */
    @SuppressWarnings("unchecked")
    public static Function<Object, Object> original(String path) {
        return (Function<Object, Object>) replaced.getOrDefault(path, routes().get(path));
    }

    /** A parameter of the call that a {@link #serve} answer gets. */
    public static String param(Object call, String name) {
        return ReflectionHelpers.<Map<String, String>>getField(call, "p").get(name);
    }

    /** A pull to refresh as the layout starts it: the spinner shows and its listener is told; no reply is let in yet. */
    public static SwipeRefreshLayout pull(SwipeRefreshLayout layout) {
        layout.setRefreshing(true);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(layout, "mListener").onRefresh();
        return layout;
    }

    /** Pulls to refresh once with an unparsable reply to the call at path and once with a failed call; true if each stopped the spinner. */
    public boolean refreshStopsOnFailures(String path, SwipeRefreshLayout layout) {
        for (Function<Object, Object> answer : Arrays.<Function<Object, Object>>asList(r -> "x", r -> { throw new RuntimeException("down"); })) {
            serve(path, answer);
            pull(layout);
            settle(500);
            if (layout.isRefreshing()) {
                return false;
            }
        }
        return true;
    }

    private static Map<String, Object> routes() {
        return ReflectionHelpers.getField(System.getProperties().get("lovechat.server"), "api");
    }

    public Host launch() {
        Device.decodeAudio();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** Starts an intent, as another app or the launcher would. */
    public Host start(Intent intent) {
        app.startActivity(intent);
        settle(100);
        return this;
    }

    /** Runs the main looper for ms of app time, letting server replies in, and starts or ends activities. */
    public Host settle(int ms) {
        for (int t = 0; t <= ms; t += 50) {
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            guard(() -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)));
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                open(next);
            }
            while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
                stack.pop().pause().stop().destroy();
                if (!stack.isEmpty()) {
                    stack.peek().restart().resume();
                }
            }
        }
        return this;
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if (!stack.isEmpty()) {
                stack.peek().pause().stop();
            }
            guard(() -> stack.push(Robolectric.buildActivity(type, intent).setup()));
        } catch (ClassNotFoundException | NullPointerException e) {
            System.out.println("(no activity here for " + intent + ")");
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                permissionsAsked = intent;
                permissionsFrom = top();
            } else {
                outside = intent;
                outsideFrom = top();
            }
        }
    }

    /** Runs r, turning the app's System.exit into {@link #exited}. */
    private void guard(Runnable r) {
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit");
            }
        });
        try {
            r.run();
        } catch (SecurityException e) {
            exited = true;
        } finally {
            System.setSecurityManager(before);
        }
    }

    /** Skips the privacy dialog, the guide and its video on the next launch, and stores the token if any. */
    public Host pastIntro(String token) {
        for (String key : new String[] {AppConfig.showPrivacy, AppConfig.KEY_GUIDE_VISIBLE, AppConfig.KEY_GUIDE_VIDEO}) {
            SharedPrefs.put(app, key, false);
        }
        if (token != null) {
            SharedPrefs.put(app, AppConfig.TOKEN, token);
        }
        return this;
    }

    /** The stand-in's answer to an API call. */
    public static String api(String call) {
        try (InputStream in = new URL(AppConfig.BASE_URL + "api/" + call).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The token of the stand-in's WeChat user of openId, a new user for a new openId. */
    public static String token(String openId) {
        return JsonParser.parseString(api("user/weixin/login?openId=" + openId))
                .getAsJsonObject().getAsJsonObject("data").get("token").getAsString();
    }

    /** A new user's token. */
    public static String newToken() {
        return token("u" + System.nanoTime());
    }

    /** Starts the fragment over the top activity's screens and lets it load. */
    public <T extends SupportFragment> T startFragment(T fragment) {
        ((SupportActivity) top()).start(fragment);
        settle(1500);
        return fragment;
    }

    /** The topmost fragment of the top activity's stack. */
    public Fragment topFragment() {
        Fragment top = null;
        for (Fragment f : ((SupportActivity) top()).getSupportFragmentManager().getFragments()) {
            top = f instanceof SupportFragment ? f : top;
        }
        return top;
    }

    public String text(String id) {
        return ((TextView) need(id)).getText().toString();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /** The top activity's window and the shown windows over it (its dialogs and pop-ups, overlays), not toasts. */
    public List<View> windows() {
        View decor = top().getWindow().getDecorView();
        List<View> shown = new ArrayList<>();
        shown.add(decor);
        for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
            Context owner = v.getContext();
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            int type = ((WindowManager.LayoutParams) v.getLayoutParams()).type;
            boolean toast = type == WindowManager.LayoutParams.TYPE_TOAST;
            // An overlay shows over every activity, whichever made it.
            boolean otherActivity = type != WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    && (owner instanceof Activity ? owner != top() : decors().contains(v));
            if (v != decor && v.isShown() && !toast && !otherActivity) {
                shown.add(v);
            }
        }
        return shown;
    }

    private List<View> decors() {
        List<View> decors = new ArrayList<>();
        for (ActivityController<? extends Activity> c : stack) {
            decors.add(c.get().getWindow().getDecorView());
        }
        return decors;
    }

    /** The shown view with this id name or text, topmost window first; null when there is none. */
    public View find(String key) {
        int id = app.getResources().getIdentifier(key, "id", app.getPackageName());
        List<View> wins = windows();
        for (int i = wins.size() - 1; i >= 0; i--) {
            View v = first(wins.get(i), id, key);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    private View first(View v, int id, String text) {
        if (!v.isShown()) {
            return null;
        }
        if ((id != 0 && v.getId() == id)
                || (id == 0 && v instanceof TextView && text.contentEquals(((TextView) v).getText()))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = first(((ViewGroup) v).getChildAt(i), id, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private View need(String key) {
        View v = find(key);
        if (v == null) {
            throw new AssertionError("no view " + key + " in: " + texts());
        }
        return v;
    }

    /** Clicks the view with this id name or text (its nearest clickable parent, or its list item), then settles. */
    public Host click(String key) {
        View v = need(key);
        while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        View target = v;
        if (!v.isClickable() && v.getParent() instanceof AdapterView) {
            // An item of a list (a menu's, say) is tapped through its list.
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int position = list.getPositionForView(v);
            guard(() -> list.performItemClick(target, position, list.getItemIdAtPosition(position)));
        } else {
            guard(target::performClick);
        }
        return settle(300);
    }

    public Host type(String id, String text) {
        ((EditText) need(id)).setText(text);
        return this;
    }

    /** A back key to the topmost window that takes keys: an open dialog first, else the top activity. */
    public Host back() {
        List<View> wins = windows();
        int i = wins.size() - 1;
        while (i > 0 && (((WindowManager.LayoutParams) wins.get(i).getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0) {
            i--;
        }
        View w = wins.get(i);
        guard(() -> {
            w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        });
        return settle(300);
    }

    /** Scrolls the shown lists and scroll views down a screen at a time until the view with this id name or text is on screen. */
    public Host scroll(String key) {
        while (true) {
            View v = find(key);
            if (v != null && v.getGlobalVisibleRect(new Rect())) {
                return this;
            }
            boolean moved = false;
            for (View w : windows()) {
                moved |= scrollDown(w);
            }
            if (!moved) {
                throw new AssertionError("no view " + key + " after scrolling to the end: " + texts());
            }
            settle(300);
        }
    }

    /** Scrolls the innermost shown views that can go down by their height; true if any moved. */
    private boolean scrollDown(View v) {
        boolean moved = false;
        if (v instanceof ViewGroup && v.isShown()) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                moved |= scrollDown(((ViewGroup) v).getChildAt(i));
            }
        }
        if (moved || !v.isShown() || !v.canScrollVertically(1)) {
            return moved;
        }
        if (v instanceof AbsListView) {
            ((AbsListView) v).scrollListBy(v.getHeight());
        } else {
            v.scrollBy(0, v.getHeight());
        }
        return true;
    }

    /**
     * Answers the permissions that the app last asked for, as Android does after a person taps:
     * grants them or not, then hands the result back under the request's own code. Allowing also
     * answers a pending overlay settings screen.
     */
    public Host answerPermissions(boolean grant) {
        boolean overlay = grant && outside != null && Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(outside.getAction());
        if (permissionsAsked == null && !overlay) {
            throw new AssertionError("no permission is asked for");
        }
        if (permissionsAsked != null) {
            String[] names = permissionsAsked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            int[] results = new int[names.length];
            Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            if (grant) {
                shadowOf(app).grantPermissions(names);
            } else {
                shadowOf(app).denyPermissions(names);
            }
            Intent asked = permissionsAsked;
            permissionsAsked = null;
            guard(() -> shadowOf(permissionsFrom).receiveResult(asked, Activity.RESULT_OK, new Intent()
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results)));
        }
        if (overlay) {
            ShadowSettings.setCanDrawOverlays(true);
            // The settings screen sets no result, so Android hands back RESULT_CANCELED.
            answerOutside(Activity.RESULT_CANCELED, null);
        }
        return settle(300);
    }

    /** Hands the result of the {@link #outside} intent back to the activity that started it for one. */
    public Host answerOutside(int resultCode, Intent data) {
        Intent asked = outside;
        outside = null;
        guard(() -> shadowOf(outsideFrom).receiveResult(asked, resultCode, data));
        return settle(300);
    }

    /** The texts of the top window and the windows over it, one window a line. */
    public String texts() {
        StringBuilder out = new StringBuilder();
        for (View w : windows()) {
            out.append(w == top().getWindow().getDecorView() ? "" : "(window) ");
            texts(w, out);
            out.append('\n');
        }
        return out.toString();
    }

    private void texts(View v, StringBuilder out) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append(((TextView) v).getText()).append(" | ");
        }
        if (v instanceof WebView) {
            out.append("web page ").append(((WebView) v).getUrl()).append(" | ");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
