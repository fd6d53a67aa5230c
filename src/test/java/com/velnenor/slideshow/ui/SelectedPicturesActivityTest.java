package com.velnenor.slideshow.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velnenor.slideshow.PhotoCollection;
import com.velnenor.slideshow.R;
import com.velnenor.slideshow.TestDevice;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SelectedPicturesActivityTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private Context mContext;
    private SharedPreferences mPrefs;
    private Uri mRed;
    private Uri mGreen;

    @Before
    public void fillTheMediaStore() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        TestDevice.createMediaStore();
        mRed = addImage("red.jpg", Color.RED);
        mGreen = addImage("green.jpg", Color.GREEN);
    }

    @Test
    public void opensWithTheSavedPicturesAndDropsTheMissingOne() {
        TestDevice.choose(mRed, mGreen, Uri.parse("content://media/external/images/media/99"));
        ListView list = open().get().findViewById(R.id.selected_pictures);

        TestDevice.await(() -> list.getAdapter().getCount() == 2 && rowsShown(list) == 2, 30000);
        Set<String> names = new HashSet<String>();
        for (int i = 0; i < 2; i++) {
            View row = list.getChildAt(i);
            names.add(((TextView) row.findViewById(R.id.selected_picture_name)).getText()
                    .toString());
            Bitmap thumb = ((BitmapDrawable) ((ImageView) row.findViewById(
                    R.id.selected_picture_thumb)).getDrawable()).getBitmap();
            int pixel = thumb.getPixel(thumb.getWidth() / 2, thumb.getHeight() / 2);
            assertTrue(Color.red(pixel) > 200 || Color.green(pixel) > 200);
        }
        assertEquals(new HashSet<String>(Arrays.asList("red.jpg", "green.jpg")), names);
    }

    @Test
    public void addPicksFromTheMediaStoreOncePerPicture() {
        Activity activity = open().get();
        ListView list = activity.findViewById(R.id.selected_pictures);

        pick(activity, mGreen);
        pick(activity, mGreen);
        TestDevice.await(() -> rowsShown(list) == 1, 30000);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("green.jpg", ((TextView) list.getChildAt(0).findViewById(
                R.id.selected_picture_name)).getText().toString());
    }

    @Test
    public void deleteRemoveAllAndLeavingSaveTheList() throws Exception {
        ActivityController<SelectedPicturesActivity> controller = open();
        Activity activity = controller.get();
        ListView list = activity.findViewById(R.id.selected_pictures);
        Uri blue = addImage("blue.jpg", Color.BLUE);
        pick(activity, mRed);
        pick(activity, mGreen);
        pick(activity, blue);
        TestDevice.await(() -> rowsShown(list) == 3, 30000);

        list.getChildAt(1).findViewById(R.id.btn_delete).performClick();
        TestDevice.await(() -> rowsShown(list) == 2, 30000);
        controller.pause();
        assertEquals(new HashSet<String>(Arrays.asList(mRed.toString(), blue.toString())),
                mPrefs.getStringSet("photos_key", null));

        controller.resume();
        shadowOf(activity).clickMenuItem(R.id.menu_remove_all);
        assertEquals(0, list.getAdapter().getCount());
        controller.pause().stop().destroy();
        assertTrue(mPrefs.getStringSet("photos_key", null).isEmpty());

        // With nothing saved, the wallpaper goes back to all the phone's photos.
        PhotoCollection photos = new PhotoCollection(mContext, null);
        photos.loadPhotos();
        assertNotNull(photos.getNextPhoto());
    }

    @Test
    public void upClosesTheScreen() {
        Activity activity = open().get();
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    private ActivityController<SelectedPicturesActivity> open() {
        return Robolectric.buildActivity(SelectedPicturesActivity.class).setup();
    }

    /** The add button, then the phone's picker answering with the picture picked. */
    private void pick(Activity activity, Uri picture) {
        activity.findViewById(R.id.btn_add).performClick();
        ShadowActivity.IntentForResult request =
                shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, request.intent.getAction());
        assertEquals(activity.getString(R.string.select_picture_title),
                request.intent.getStringExtra(Intent.EXTRA_TITLE));
        Intent picker = request.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picker.getData());
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().setData(picture));
    }

    /** How many rows show a thumbnail and a name. */
    private static int rowsShown(ListView list) {
        int shown = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((ImageView) row.findViewById(R.id.selected_picture_thumb)).getDrawable() != null
                    && ((TextView) row.findViewById(R.id.selected_picture_name)).length() > 0) {
                shown++;
            }
        }
        return shown;
    }

    private Uri addImage(String name, int color) throws Exception {
        return TestDevice.addPhoto(mFolder.newFile(name), TestDevice.solid(color), 0);
    }
}
