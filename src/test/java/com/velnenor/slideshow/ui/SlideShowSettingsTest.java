/*
 * Tests the slide show settings screen under Robolectric by building the real activity, finding
 * its preference fragment and reading the default shared preferences that the preferences write
 * to. Each test clicks a preference row through click(), which drains the main looper, and then
 * checks the dialog that opens, the value stored or the activity that is started. Tests assume the
 * fragment lists its three preferences in a fixed order.
 */
package com.velnenor.slideshow.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velnenor.slideshow.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SlideShowSettingsTest {

    /**
     * Set fresh before each test by openSettings(), so no test sees another test's activity.
     */
    private SlideShowSettings mActivity;
    private PreferenceFragment mFragment;
    private SharedPreferences mPrefs;

    @Before
    public void openSettings() {
        // setup() takes the activity through its lifecycle until it is visible, so the fragment
        // from its layout already exists.
        mActivity = Robolectric.buildActivity(SlideShowSettings.class).setup().get();
        mFragment = (PreferenceFragment) mActivity.getFragmentManager()
                .findFragmentById(R.id.frag_slide_show_setting);
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
    }

    @Test
    public void listsThePreferencesAndUpCloses() {
        ListView list = mFragment.getListView();
        // A count of three means no other row sits between these preferences.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(mFragment.findPreference("picture_key"), list.getAdapter().getItem(0));
        assertEquals(mFragment.findPreference("layout_size_key"), list.getAdapter().getItem(1));
        assertEquals(mFragment.findPreference("speed_preference_key"),
                list.getAdapter().getItem(2));
        assertEquals(mActivity.getString(R.string.speed_title),
                mFragment.findPreference("speed_preference_key").getTitle());
        assertTrue((mActivity.getActionBar().getDisplayOptions()
                & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        // The home item stands for the action bar's up arrow, and the test expects that pressing
        // it closes the screen.
        shadowOf(mActivity).clickMenuItem(android.R.id.home);
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void layoutChoiceStoresItsSize() {
        String[] stored = {"3", "2", "1"};
        // The loop runs from the last choice to the first, so each pass must overwrite the value
        // the previous pass stored: choice 2 stores "1", then choice 1 stores "2", then choice 0
        // stores "3".
        for (int choice = 2; choice >= 0; choice--) {
            click("layout_size_key");
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(mActivity.getString(R.string.large_title),
                    dialog.getListView().getAdapter().getItem(0));
            dialog.getListView().performItemClick(null, choice, 0);
            // Without draining the looper, the click's posted work might not have run when the
            // value is read.
            idle();
            assertEquals(stored[choice], mPrefs.getString("layout_size_key", null));
        }
    }

    @Test
    public void speedDialogShowsTheSpeedAndStoresItOnlyOnOk() {
        click("speed_preference_key");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView label = (TextView) dialog.findViewById(R.id.txt_speed);
        SeekBar bar = (SeekBar) dialog.findViewById(R.id.sekBar_speed);
        // The label shows progress plus five seconds: progress 7 reads 12 and progress 15 reads
        // 20.
        assertEquals("5 seconds", label.getText().toString());
        bar.setProgress(7);
        assertEquals("12 seconds", label.getText().toString());
        bar.setProgress(15);
        assertEquals("20 seconds", label.getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The stored value is in seconds, not seekbar progress.
        assertEquals(20, mPrefs.getInt("speed_key", 0));

        click("speed_preference_key");
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        bar = (SeekBar) dialog.findViewById(R.id.sekBar_speed);
        // Reopening turns the stored 20 seconds back into progress 15.
        assertEquals(15, bar.getProgress());
        bar.setProgress(0);
        // Cancelling after moving the bar must leave the stored 20 unchanged.
        dialog.cancel();
        idle();
        assertEquals(20, mPrefs.getInt("speed_key", 0));
    }

    @Test
    public void picturesPreferenceOpensThePicturesScreen() {
        click("picture_key");
        Intent started = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(SelectedPicturesActivity.class.getName(),
                started.getComponent().getClassName());
    }

    private void click(String key) {
        ListView list = mFragment.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Identity comparison works because the adapter's items are the preference objects
            // themselves.
            if (list.getAdapter().getItem(i) == mFragment.findPreference(key)) {
                list.performItemClick(null, i, 0);
                idle();
                return;
            }
        }
        fail("No preference " + key);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
