/*
 * Starts the app the way a launcher does and checks that the first screen opens with its title, a
 * Start button and no Resume button. It finds the launch activity through the package manager and
 * the manifest rather than naming MainActivity.
 */
package uk.co.zallarex.scorecard;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.Toolbar;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** The launcher intent resolves, through the manifest, to the main screen, which opens. */
    @Test
    public void launcherOpensMainScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent comes from the manifest's launcher entry, and resolving it gives the
        // activity class name.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().resolveActivity(launch, 0);
        Class<? extends Activity> launcher =
                Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        assertEquals("Score card", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonStart).getVisibility());
        // Resume stays hidden on a fresh start because the game has no ends yet.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.buttonResume).getVisibility());
    }
}
