package com.drabevo.vsuite.stubs.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alnolix.terminal.Terminal;
import com.drabevo.vsuite.android.core.model.dao.Dao;
import com.drabevo.vsuite.android.core.util.IocUtil;
import com.drabevo.vsuite.android.core.util.JsonUtil;
import com.drabevo.vsuite.stubs.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Stands in for the agent's card terminal with its screen and keys, which are not here:
 * Robolectric hosts the app. It installs the terminal stand-in, starts the backend stand-in on a
 * free loopback port and points the api_base_url setting at it, then reads one command a line
 * from standard input and prints the screen after each: the title and the visible texts, inputs
 * ([hint: text]), options ((*) chosen, ( ) not) and buttons (&lt;label&gt;) of the activity on
 * top, and any new toast. Commands (blank lines and lines starting with # are skipped):
 * <pre>
 * store &lt;Entity&gt; &lt;json&gt;  stores an entity (User, ApplicationMenu, Device, FutureKey,
 *                          CustomerRecord, Document) through its DAO
 * set &lt;name&gt; &lt;value&gt;     sets a setting (true and false as booleans)
 * tids &lt;tid&gt;...           the terminal's TIDs
 * card &lt;pan&gt;|none         the card held to the terminal
 * launch                   starts the app
 * tap &lt;text&gt;               taps the view showing the text (else the first containing it)
 * type &lt;label&gt;=&lt;text&gt;     types into the input with that hint or after that label
 * choose &lt;text&gt;            chooses the option
 * back                     the back key
 * wait                     until background work and the main looper are idle
 * </pre>
 */
public class Device {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Session.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * The session, a test only so that Robolectric's runner sets the app up.
     */
    @RunWith(RobolectricTestRunner.class)
    public static class Session {

        private final Application app = RuntimeEnvironment.getApplication();

        /**
         * Started activities, the top at the end.
         */
        private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();

        private int toasts;

        @Test
        public void run() throws Exception {
            Terminal terminal = Terminal.install(app);
            BackendServer backend = BackendServer.start(0);
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("api_base_url", backend.getBaseUrl()).apply();
            settle();
            System.out.println("backend at " + backend.getBaseUrl());
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            for (String line; (line = in.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                String[] words = line.split(" ", 2);
                String rest = words.length > 1 ? words[1] : "";
                try {
                    run(words[0], rest, terminal);
                } catch (Exception e) {
                    System.out.println("! " + e);
                }
                settle();
                print();
            }
            while (!activities.isEmpty()) {
                activities.remove(activities.size() - 1).pause().stop().destroy();
            }
            backend.stop();
        }

        @SuppressWarnings("unchecked")
        private void run(String command, String rest, Terminal terminal) throws Exception {
            switch (command) {
                case "store": {
                    String[] words = rest.split(" ", 2);
                    Class<?> entity = Class.forName("com.drabevo.vsuite.android.core.model.entity." + words[0]);
                    Class<?> dao = Class.forName("com.drabevo.vsuite.android.core.model.dao." + words[0] + "Dao");
                    ((Dao<Object>) IocUtil.inject(dao)).replace(JsonUtil.fromJson(words[1], entity));
                    break;
                }
                case "set": {
                    String[] words = rest.split(" ", 2);
                    if (words[1].equals("true") || words[1].equals("false")) {
                        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(words[0], Boolean.parseBoolean(words[1])).apply();
                    } else {
                        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(words[0], words[1]).apply();
                    }
                    break;
                }
                case "tids":
                    terminal.setTids(rest.split(" "));
                    break;
                case "card":
                    terminal.setCard(rest.equals("none") ? null : rest);
                    break;
                case "launch":
                    start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
                    break;
                case "tap":
                    find(TextView.class, rest).performClick();
                    break;
                case "type": {
                    String[] words = rest.split("=", 2);
                    find(EditText.class, words[0]).setText(words[1]);
                    break;
                }
                case "choose":
                    find(CompoundButton.class, rest).performClick();
                    break;
                case "back":
                    top().onBackPressed();
                    break;
                case "wait":
                    waitIdle();
                    break;
                default:
                    throw new IllegalArgumentException("unknown command " + command);
            }
        }

        private void start(Intent intent) throws ClassNotFoundException {
            if (!activities.isEmpty()) {
                activities.get(activities.size() - 1).pause();
            }
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activities.add(Robolectric.buildActivity(type, intent).setup());
        }

        private Activity top() {
            return activities.get(activities.size() - 1).get();
        }

        /**
         * Runs the main looper's work, starts the activities asked for and drops the finished
         * ones, resuming the one below.
         */
        private void settle() throws ClassNotFoundException {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
                start(intent);
                shadowOf(Looper.getMainLooper()).idle();
            }
            while (!activities.isEmpty() && top().isFinishing()) {
                activities.remove(activities.size() - 1).pause().stop().destroy();
                if (!activities.isEmpty()) {
                    activities.get(activities.size() - 1).resume();
                }
                shadowOf(Looper.getMainLooper()).idle();
            }
        }

        /**
         * Settles until nothing has happened for longer than the transaction search's 500 ms
         * debounce while the background pool is idle, for at most 30 seconds.
         */
        private void waitIdle() throws ClassNotFoundException, InterruptedException {
            ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
            long end = System.currentTimeMillis() + 30000;
            long quietSince = System.currentTimeMillis();
            while (System.currentTimeMillis() - quietSince < 700 && System.currentTimeMillis() < end) {
                if (!shadowOf(Looper.getMainLooper()).isIdle() || pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) {
                    settle();
                    quietSince = System.currentTimeMillis();
                }
                Thread.sleep(20);
            }
        }

        /**
         * The first visible view of the type whose text (or, for an input, hint or preceding
         * label) equals the text, else the first whose text contains it.
         */
        private <T extends TextView> T find(Class<T> type, String text) {
            List<TextView> views = new LinkedList<>();
            for (View view : screen()) {
                if (view instanceof TextView) {
                    views.add((TextView) view);
                }
            }
            TextView label = null;
            for (TextView view : views) {
                if (type.isInstance(view) && (view.getText().toString().equals(text) || (view instanceof EditText
                        && (String.valueOf(view.getHint()).equals(text) || label != null && label.getText().toString().equals(text))))) {
                    return type.cast(view);
                }
                label = view;
            }
            for (TextView view : views) {
                if (type.isInstance(view) && view.getText().toString().contains(text)) {
                    return type.cast(view);
                }
            }
            throw new IllegalArgumentException("no " + type.getSimpleName() + " showing " + text);
        }

        /**
         * The visible texts and progress bars of the activity on top, in screen order.
         */
        private List<View> screen() {
            List<View> views = new LinkedList<>();
            collect(top().findViewById(android.R.id.content), views);
            return views;
        }

        private void collect(View view, List<View> views) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof TextView || view instanceof ProgressBar) {
                views.add(view);
            } else if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    collect(((ViewGroup) view).getChildAt(i), views);
                }
            }
        }

        private void print() {
            if (activities.isEmpty()) {
                System.out.println("  (home screen)");
            } else {
                System.out.println("  == " + top().getTitle() + " ==");
                for (View view : screen()) {
                    if (view instanceof ProgressBar) {
                        System.out.println("  (working...)");
                    } else if (view instanceof EditText) {
                        EditText editText = (EditText) view;
                        String text = editText.getTransformationMethod() instanceof PasswordTransformationMethod
                                ? editText.getText().toString().replaceAll(".", "*") : editText.getText().toString();
                        System.out.println("  [" + (editText.getHint() != null ? editText.getHint() + ": " : "") + text + "]");
                    } else if (view instanceof CompoundButton) {
                        System.out.println("  " + (((CompoundButton) view).isChecked() ? "(*) " : "( ) ") + ((TextView) view).getText());
                    } else if (view instanceof android.widget.Button) {
                        System.out.println("  <" + ((TextView) view).getText() + ">");
                    } else if (((TextView) view).length() > 0) {
                        System.out.println("  " + ((TextView) view).getText().toString().replace("\n", "\n  "));
                    }
                }
            }
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
            }
        }
    }
}
