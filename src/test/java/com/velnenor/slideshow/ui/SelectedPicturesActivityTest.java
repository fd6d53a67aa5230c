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
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velnenor.slideshow.PhotoCollection;
import com.velnenor.slideshow.R;
import com.velnenor.slideshow.TestDevice;
import com.velnenor.slideshow.data.Picture;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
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
    public void aThumbnailFinishingLateFillsNeitherARowBoundAgainNorAClosedScreen() throws Exception {
        TestDevice.choose(mGreen);
        ActivityController<SelectedPicturesActivity> controller = open();
        Activity activity = controller.get();
        ListView list = activity.findViewById(R.id.selected_pictures);
        TestDevice.await(() -> rowsShown(list) == 1, 30000);
        PausedExecutorService tasks = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(tasks);

        // The green row is bound to red, whose thumbnail is still loading, then back to green.
        pick(activity, mRed);
        TestDevice.run(100);
        View row = list.getChildAt(0);
        list.getAdapter().getView(1, row, list);
        list.getAdapter().getView(0, row, list);
        tasks.runAll();
        TestDevice.run(100);
        assertEquals("green.jpg", ((TextView) row.findViewById(R.id.selected_picture_name))
                .getText().toString());

        // Blue's thumbnail is still to load when the screen closes.
        pick(activity, addImage("blue.jpg", Color.BLUE));
        TestDevice.run(100);
        controller.pause().stop().destroy();
        assertEquals(1, tasks.runAll());
    }

    @Test
    public void aThumbnailLoadedAgainIsStillTurned() throws Exception {
        Uri turned = TestDevice.addPhoto(mFolder.newFile("turned.jpg"),
                TestDevice.solid(Color.RED), 90);
        // More than the 1 MB thumbnail cache holds, so the turned one is pushed out.
        List<Uri> chosen = new ArrayList<Uri>(Arrays.asList(turned));
        for (int i = 0; i < 14; i++) {
            chosen.add(addImage(i + ".jpg", Color.BLUE));
        }
        TestDevice.choose(chosen.toArray(new Uri[0]));
        ListView list = open().get().findViewById(R.id.selected_pictures);
        ListAdapter adapter = list.getAdapter();
        int position = 0;
        while (!turned.equals(((Picture) adapter.getItem(position)).getUri())) {
            position++;
        }

        assertTrue(isUpright(thumbnail(adapter, position, list)));
        for (int i = 0; i < adapter.getCount(); i++) {
            if (i != position) {
                thumbnail(adapter, i, list);
            }
        }
        assertTrue(isUpright(thumbnail(adapter, position, list)));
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

    /** Binds a new row to the position, as the list does, and waits for its thumbnail. */
    private static Bitmap thumbnail(ListAdapter adapter, int position, ListView list) {
        ImageView thumb = adapter.getView(position, null, list)
                .findViewById(R.id.selected_picture_thumb);
        TestDevice.await(() -> ((BitmapDrawable) thumb.getDrawable()).getBitmap() != null, 30000);
        return ((BitmapDrawable) thumb.getDrawable()).getBitmap();
    }

    /** A 160x120 photo turned by 90 degrees stands upright. */
    private static boolean isUpright(Bitmap thumb) {
        return thumb.getHeight() > thumb.getWidth();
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
