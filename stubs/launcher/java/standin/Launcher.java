/*
 * Stand-in for the phone's launcher, written for this project: starts the stand-in web service,
 * then runs the app under Robolectric from its launcher activity, as a tap on its icon does,
 * until its first screen (the timeline grid) shows, and prints that screen's visible texts.
 * Run it with: mvn -q test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false
 */
package standin;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.cytezo.engshala.MainActivity;
import com.cytezo.engshala.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        StandInService.start();
        Host.preparePhone();
        Host.launch();
        Host.runUntil(Launcher::timelineShows, 60000);
        Activity shown = Host.front();
        System.out.println("=== " + shown.getClass().getSimpleName() + " shows:");
        print(shown.getWindow().getDecorView());
    }

    /** The timeline grid of MainActivity shows items. */
    private static boolean timelineShows() {
        if (!(Host.front() instanceof MainActivity)) {
            return false;
        }
        Fragment timeline = ((MainActivity) Host.front()).getSupportFragmentManager().findFragmentByTag("Timeline_Fragment");
        return timeline != null && timeline.getView() != null
                && ((GridView) timeline.getView().findViewById(R.id.gridView)).getChildCount() > 0;
    }

    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
