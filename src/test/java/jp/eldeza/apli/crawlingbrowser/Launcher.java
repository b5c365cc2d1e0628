/*
 * Starts the app through the launch intent that the package manager reports for this package, runs
 * that activity through Robolectric's full setup, and prints a text dump of the first screen. The
 * dump is a depth-first walk over the decor view that prints one line per WebView, Spinner or
 * text-bearing view and descends into every other view group.
 */
package jp.eldeza.apli.crawlingbrowser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Starts the app as the phone's launcher would, with Robolectric as its host, and prints what the
// first screen shows. Run it with: mvn -q test -Dtest=Launcher
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launch component's class name is loaded and narrowed to an Activity subclass, so a
        // launcher entry that is not an Activity fails here with a ClassCastException.
        Class<? extends Activity> main = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() carries the activity through create, start, resume and visible, so the printed
        // screen is the one a user would first see.
        Activity activity = Robolectric.buildActivity(main, intent).setup().get();
        System.out.println("Started " + main.getSimpleName() + ". The screen shows:");
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // WebView and Spinner are both ViewGroups, so they must be tested before the ViewGroup
        // branch; their children are never walked.
        if (view instanceof WebView) {
            // The shadow records the last URL handed to the WebView, and this prints "null" if
            // nothing was loaded.
            System.out.println("  WebView on: \"" + shadowOf((WebView) view).getLastLoadedUrl() + "\"");
        } else if (view instanceof Spinner) {
            System.out.println("  Spinner on: " + ((Spinner) view).getSelectedItem());
        } else if (view instanceof TextView) {
            System.out.println("  " + view.getClass().getSimpleName() + ": \"" + ((TextView) view).getText() + "\"");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
