/*
 * Steps through the login flow without a device and prints each screen. main passes the arguments
 * on as system properties, makes sure qdbids.server is set, and runs run alone through JUnit with
 * Runner. run fills in and submits the login form, steps the main looper until another screen
 * starts or a toast shows, then builds that screen. show and print list the visible texts of each
 * screen's views.
 */
package com.zennonia.qdbids;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.SandboxTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a person would, in its host Robolectric: LoginActivity, the phone and password
 * typed, 登录 tapped, then the screen that follows; prints what each screen shows. Started by the
 * README's start command with the phone and password as arguments; it starts the server stand-in
 * unless qdbids.server already names a server.
 */
public class Launch {
    public static void main(String[] args) throws Exception {
        // Robolectric loads this class anew in its sandbox, so the arguments go over as properties.
        System.setProperty("launch.phone", args.length > 0 ? args[0] : "");
        System.setProperty("launch.password", args.length > 1 ? args[1] : "");
        if (System.getProperty("qdbids.server") == null) {
            StubServer server = StubServer.start(0);
            System.setProperty("qdbids.server", "http://127.0.0.1:" + server.port());
        }
        boolean ok = new JUnitCore().run(Request.runner(new Runner(Launch.class))).wasSuccessful();
        System.exit(ok ? 0 : 1);
    }

    public void run() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.editTextUser)).setText(System.getProperty("launch.phone"));
        ((EditText) login.findViewById(R.id.editTextPwd)).setText(System.getProperty("launch.password"));
        show(login);
        login.findViewById(R.id.BnLogin).performClick();
        Intent next = null;
        // The loop runs at most 200 rounds of 25 ms, about 5 seconds, and ends at the first
        // started screen or the first toast, whichever comes first.
        for (int i = 0; i < 200 && next == null && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(25);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            next = shadowOf(login).getNextStartedActivity();
        }
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        if (next != null) {
            // Building from the started intent keeps its extras, and setup takes the screen
            // through create, start and resume so that its views are filled.
            Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            show(screen);
        }
    }

    static void show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), "");
    }

    static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // EditText is tested before TextView because an EditText is also a TextView; its hint
        // labels the typed value.
        if (view instanceof EditText) {
            System.out.println(indent + ((EditText) view).getHint() + ": [" + ((EditText) view).getText() + "]");
        } else if (view instanceof TextView) {
            if (((TextView) view).getText().length() > 0) {
                System.out.println(indent + ((TextView) view).getText());
            }
        } else if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                print(list.getAdapter().getView(i, null, list), indent + "  - ");
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }

    /** Runs Launch.run alone inside Robolectric's sandbox. */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected List<FrameworkMethod> computeTestMethods() {
            return only(getTestClass().getJavaClass());
        }

        @Override
        protected SandboxTestRunner.HelperTestRunner getHelperTestRunner(Class<?> bootstrappedTestClass) {
            try {
                // Robolectric computes the test methods again for the copy of the class loaded
                // inside its sandbox, so the helper runner needs the same override.
                return new HelperTestRunner(bootstrappedTestClass) {
                    @Override
                    protected List<FrameworkMethod> computeTestMethods() {
                        return only(getTestClass().getJavaClass());
                    }
                };
            } catch (InitializationError e) {
                throw new RuntimeException(e);
            }
        }

        static List<FrameworkMethod> only(Class<?> type) {
            try {
                return Collections.singletonList(new FrameworkMethod(type.getMethod("run")));
            } catch (NoSuchMethodException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
