package com.evrelin.virtualscoreboard;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start, not a test (surefire's default patterns don't pick it up): opens the launcher activity
 * named in the manifest under Robolectric and prints what its screen shows. Run it with
 * mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        System.out.println("Screen: " + launch.getComponent().getShortClassName() + " - " + activity.getTitle());
        ListView list = activity.findViewById(R.id.routes);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            System.out.println("  list: " + list.getAdapter().getItem(i));
        }
        print(activity.findViewById(R.id._nav_view));
    }

    private static void print(View view) {
        if (view instanceof TextView) {
            System.out.println("  drawer: " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
