/*
 * Provides the slideshow settings screen: an activity with an up button, a preference fragment and
 * a dialog for the show speed. Clicking the picture preference opens SelectedPicturesActivity, and
 * clicking the speed preference shows AlertDialogFragment. The dialog turns a SeekBar position of
 * 0 to 15 into a speed of 5 to 20 by adding BASE_SPEED. It shows that speed live in a label. The
 * speed is stored under "speed_key" in the default SharedPreferences only when OK is pressed.
 */
package com.velnenor.slideshow.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velnenor.slideshow.Configuration;
import com.velnenor.slideshow.R;

/**
 * Settings activity for the slide show.
 */
public class SlideShowSettings extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.slide_show_settings_layout);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            // The up arrow just closes this screen. The superclass result is still returned for
            // every item.
            finish();
            break;
        default:
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fragment for slide show settings activities.
     */
    public static class SlideShowSettingFragment extends PreferenceFragment {

        /**
         * Tag under which the speed dialog is added to the fragment manager.
         */
        private static final String DIALOG_FRAGMENT_TAG = "dialog";

        private Context mContext;

        private Preference mPicturePreference;

        private Preference mSpeedPreference;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.slide_show_fragment);
            // Activity kept as the context for the Intent built in onPreferenceTreeClick.
            mContext = getActivity();
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            String picturePreferenceKey = getString(R.string.picture_preference_key);
            String speedPreferenceKey = getString(R.string.speed_preference_key);

            // Looked up by key so that clicks can be matched by equality in onPreferenceTreeClick.
            // findPreference returns null when a key is not in the XML.
            mPicturePreference = findPreference(picturePreferenceKey);
            mSpeedPreference = findPreference(speedPreferenceKey);
        }

        @Override
        public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
                Preference preference) {

            if (preference.equals(mPicturePreference)) {
                Intent intent = new Intent(mContext,
                        SelectedPicturesActivity.class);
                startActivity(intent);
            } else if (preference.equals(mSpeedPreference)) {
                DialogFragment alertFragment = AlertDialogFragment.newInstance();
                alertFragment.show(getFragmentManager(), DIALOG_FRAGMENT_TAG);
            }
            // Returns true for every preference, so the click counts as handled even when neither
            // branch matched.
            return true;
        }
    }

    /**
     * Fragment for slide show speed setting dialog.
     */
    public static class AlertDialogFragment extends DialogFragment {

        /**
         * Speed equals SeekBar progress plus BASE_SPEED. MAX_SPEED is the SeekBar maximum, not the
         * top speed, so speeds run from 5 to 20. DEFAULT_SPEED is used when nothing has been
         * saved, and it maps to progress 0.
         */
        private static final int BASE_SPEED = 5;

        private static final int MAX_SPEED = 15;

        private static final int DEFAULT_SPEED = 5;

        private Context mContext;

        private SharedPreferences mSharedPreferences;

        private TextView mSpeedTextView;

        private SeekBar mSpeedSeekBar;

        private SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener =
                new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                    boolean fromUser) {
                // Shows the speed rather than the raw progress, e.g. progress 7 is shown as 12.
                mSpeedTextView.setText(getString(R.string.speed_progress_txt,
                        progress + BASE_SPEED));
            }
        };

        public static AlertDialogFragment newInstance() {
            return new AlertDialogFragment();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The preferences are read when the dialog view is built and written by the OK button.
            mContext = getActivity();
            mSharedPreferences = PreferenceManager
                    .getDefaultSharedPreferences(mContext);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            LayoutInflater factory = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent because AlertDialog.Builder.setView attaches it to the
            // dialog.
            final View view = factory.inflate(R.layout.speed_setting_layout,
                    null);
            initView(view);
            return new AlertDialog.Builder(getActivity())
                    .setIcon(R.drawable.speed_dialog_icon)
                    .setTitle(R.string.speed_title)
                    .setView(view)
                    .setPositiveButton(R.string.btn_ok_txt,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                    // Only OK saves, so cancelling or dismissing the dialog keeps
                                    // the speed stored before.
                                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                                    // This key must match the one read in initView.
                                    editor.putInt(Configuration.SHARED_PREFS_SPEED_KEY,
                                            mSpeedSeekBar.getProgress() + BASE_SPEED);
                                    editor.apply();
                                }
                            }).create();
        }

        private void initView(View view) {
            mSpeedTextView = view.findViewById(R.id.txt_speed);
            mSpeedSeekBar = view.findViewById(R.id.sekBar_speed);
            mSpeedSeekBar
                    .setOnSeekBarChangeListener(mOnSeekBarChangeListener);
            int saveSpeedValue = mSharedPreferences
                    .getInt(Configuration.SHARED_PREFS_SPEED_KEY, DEFAULT_SPEED);
            // Set here because setProgress below does not call the listener when the progress is
            // unchanged. For example, the default speed 5 maps to progress 0, which is already the
            // SeekBar's value.
            mSpeedTextView.setText(getString(R.string.speed_progress_txt,
                    saveSpeedValue));
            mSpeedSeekBar.setMax(MAX_SPEED);
            // Turns the stored speed back into a position. SeekBar clamps values outside 0 to
            // MAX_SPEED, e.g. a stored 25 becomes progress 15, and the listener then shows 20.
            mSpeedSeekBar.setProgress(saveSpeedValue - BASE_SPEED);
        }
    }
}
