/*
 * Runs the media screens end to end through Phone: the image and video lists reached from the
 * settings tab, the detail screen that adds, names, saves, previews and deletes media, and the
 * list's pick mode that returns chosen ids. Test inputs are made on the fly: a solid orange PNG
 * drawn with Bitmap, and a one-second clip produced by an external ffmpeg. They are fed to the app
 * through the result step, which answers the picker intent that Phone holds as pending. Checks
 * read both the screen, by view id name or text, and the LitePal rows and stored files. Each test
 * starts its own Phone, and stop tears it down.
 */
package com.talsazo.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import androidx.recyclerview.widget.RecyclerView;

import com.lxj.xpopup.impl.ImageViewerPopupView;
import com.talsazo.utility.bean.Media;
import com.talsazo.utility.dao.MediaDao;
import com.talsazo.utility.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Media jobs (jobs.md M, N) from the start command, on a picture and a short video made here.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class MediaJobsTest {
    private final Phone phone = new Phone();

    @After
    public void stop() {
        phone.stop();
    }

    /**
     * Every test begins on the settings tab, where the entries for images and videos are.
     */
    private void startOnMain() throws Exception {
        phone.start();
        phone.step("tap:tab_settings");
    }

    /**
     * Fills a w by h bitmap with one colour and writes it as shelf.png in a fresh temp directory,
     * so the picker sees that file name. Its byte length is later compared with the stored copy.
     */
    private static File picture(int w, int h) throws Exception {
        File file = new File(Files.createTempDirectory("pick").toFile(), "shelf.png");
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(255, 140, 0));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Runs ffmpeg from the PATH to render a one-second 320x240 test pattern at 10 frames per
     * second as an MP4. Asserting exit code 0 fails the test here rather than later inside the
     * app.
     */
    private static File video() throws Exception {
        File file = new File(Files.createTempDirectory("pick").toFile(), "clip.mp4");
        Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=10", "-t", "1",
                "-pix_fmt", "yuv420p", file.getPath()).inheritIO().start();
        assertEquals(0, p.waitFor());
        return file;
    }

    /**
     * Returns the first view of the given class across the top activity's windows, in the order
     * Phone.roots gives them (decor first), or null when none is attached.
     */
    private <T extends View> T shown(Class<T> cls) {
        for (View root : phone.roots()) {
            T v = search(root, cls);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /**
     * Depth first, checking the view itself before its children, so an outer match wins over one
     * nested inside it.
     */
    private static <T extends View> T search(View v, Class<T> cls) {
        if (cls.isInstance(v)) {
            return cls.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = search(((ViewGroup) v).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Polls up to 240 times with 250 ms settles, about a minute, until an instance of cls is the
     * top activity. The assertion then names the actual top when it is not.
     */
    private void waitFor(Class<? extends Activity> cls) {
        for (int i = 0; i < 240 && !cls.isInstance(phone.top()); i++) {
            phone.settle(250);
        }
        assertTrue("expected " + cls.getSimpleName() + " on top, not " + phone.top(), cls.isInstance(phone.top()));
    }

    /** Add a picture from the picker, name it, save it into storage, preview it, open it from the grid, delete it. */
    @Test
    public void pictureIsAddedSavedPreviewedOpenedAndDeleted() throws Exception {
        File png = picture(64, 48);
        startOnMain();
        phone.step("tap:ll_btn_sysparam_image");
        // The grid must list exactly the stored images before the add, so the count after saving
        // can be checked as one more.
        int before = MediaDao.getImages().size();
        assertEquals(before, ((androidx.recyclerview.widget.RecyclerView) phone.find("recyclerView")).getAdapter().getItemCount());
        phone.step("tap:iv_media_add");
        waitFor(MediaDetailActivity.class);
        assertNotNull("choose is offered when adding", phone.find("tv_media_detail_choose"));
        phone.step("tap:btn_select_image");
        // The picker intent waits in Phone.pending; its MIME type shows that the app asked for
        // images only.
        assertEquals("image/*", phone.pending.getType());
        phone.step("result:" + png);
        // The picked 64 by 48 file shows its own name and size before any edit.
        assertEquals("shelf.png", phone.text("tv_media_name"));
        assertEquals("64", phone.text("tv_media_width"));
        assertEquals("48", phone.text("tv_media_height"));
        phone.step("tap:ll_media_name");
        phone.step("type:edt_dialog_single=Orange shelf");
        phone.step("tap:btn_dialog_single_save");
        assertEquals("Orange shelf", phone.text("tv_media_name"));
        // Saving writes the row; it is read back by the name typed above.
        phone.step("tap:tv_media_detail_save");

        Media saved = LitePal.where("name = ?", "Orange shelf").find(Media.class).get(0);
        assertEquals("image", saved.getType());
        // The stored file gets a new name, but its byte length equals the picked file's, and a
        // thumbnail is kept in the row.
        assertNotEquals("shelf.png", saved.getFilename());
        File stored = new File(FileUtils.getFilePath("images", saved.getFilename()));
        assertEquals(png.length(), stored.length());
        assertEquals(48, saved.getHeight());
        assertNotNull(saved.getThumbnail());

        phone.step("back");
        phone.step("tap:iv_media_view");
        ImageViewerPopupView viewer = shown(ImageViewerPopupView.class);
        assertNotNull("image viewer popup shown", viewer);
        phone.step("tap:iv_media_detail_back");
        // The extra settle lets the closing detail screen finish before waiting for the list,
        // whose count then includes the new picture.
        phone.settle(500);
        waitFor(MediasActivity.class);
        assertEquals(before + 1, ((androidx.recyclerview.widget.RecyclerView) phone.find("recyclerView")).getAdapter().getItemCount());

        // Choosing by text clicks the grid cell that shows the saved name; in edit mode the choose
        // button is hidden.
        phone.step("choose:Orange shelf");
        waitFor(MediaDetailActivity.class);
        assertEquals("Orange shelf", phone.text("tv_media_titel"));
        assertNull("choose hidden when editing", phone.find("tv_media_detail_choose"));
        phone.step("tap:iv_media_detail_more");
        phone.step("choose:Delete");
        phone.step("tap:OK");
        waitFor(MediasActivity.class);
        // Delete removes both the database row and the file in storage.
        assertNull(MediaDao.getById(saved.getId()));
        assertFalse(stored.exists());
    }

    /** A video is chosen, transcoded to 540p with progress, saved, played; leaving removes the temporary files. */
    @Test
    public void videoIsTranscodedSavedAndPlayed() throws Exception {
        File mp4 = video();
        startOnMain();
        phone.step("tap:ll_btn_sysparam_video");
        phone.step("tap:iv_media_add");
        waitFor(MediaDetailActivity.class);
        phone.step("tap:tv_media_detail_choose");
        phone.step("result:" + mp4);
        // The detail activity's processState and sourcePath fields are read directly to follow the
        // conversion.
        MediaDetailActivity detail = (MediaDetailActivity) phone.top();
        // Waits up to about a minute until processState is back to 0 and sourcePath no longer
        // points at the picked clip.
        for (int i = 0; i < 240 && (detail.processState != 0 || detail.sourcePath.equals(mp4.getPath())); i++) {
            phone.settle(250);
        }
        phone.settle(500);
        // The 320x240 source comes back as 720x540: 540 rows, still 4:3.
        assertEquals("540", phone.text("tv_media_height"));
        assertEquals("720", phone.text("tv_media_width"));
        boolean progressShown = false;
        // Any dialog shown during the run counts if it is a progress SweetAlertDialog whose text
        // is the converting message with a whole-number percent.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            progressShown |= d instanceof SweetAlertDialog && ((SweetAlertDialog) d).getAlertType() == SweetAlertDialog.PROGRESS_TYPE
                    && String.valueOf(((SweetAlertDialog) d).getContentText()).matches("Converting video… \\d+%");
        }
        assertTrue("transcoding progress shown", progressShown);
        // After conversion, sourcePath names the converted temp file, which must exist until the
        // screen is left.
        File temp = new File(detail.sourcePath);
        assertTrue(temp.exists());

        phone.step("tap:tv_media_detail_save");
        Media saved = LitePal.where("type = ?", "video").order("id desc").find(Media.class).get(0);
        File stored = new File(FileUtils.getFilePath("videos", saved.getFilename()));
        // The newest video row's stored file has the converted file's length, so the converted
        // output is what gets saved.
        assertEquals(temp.length(), stored.length());
        assertEquals(540, saved.getHeight());
        phone.step("back");

        phone.step("tap:iv_media_view");
        waitFor(VideoPlayerActivity.class);
        VideoView view = (VideoView) phone.find("video_view");
        assertEquals(stored.getPath(), shadowOf(view).getVideoPath());
        // Robolectric's VideoView shadow records the path set on the player and that start was
        // called.
        assertEquals(org.robolectric.shadows.ShadowVideoView.START, shadowOf(view).getCurrentVideoState());
        phone.step("back");
        waitFor(MediaDetailActivity.class);
        phone.step("tap:iv_media_detail_back");
        waitFor(MediasActivity.class);
        // A longer settle after returning to the list gives the cleanup time to run before the
        // temp file is checked.
        phone.settle(1000);
        assertFalse("temporary files removed", temp.exists());
    }

    /** In pick mode the grid checks items up to the limit and returns the ids; a single pick comes back as a long. */
    @Test
    public void pickerReturnsPickedIds() throws Exception {
        startOnMain();
        List<Media> all = MediaDao.getAll();
        // Opens the list directly for a result with these extras, including a limit of two picks;
        // only their effect is checked below.
        phone.top().startActivityForResult(new Intent(phone.app(), MediasActivity.class)
                .putExtra("flag", 2).putExtra("media_type", 3).putExtra("max_select_count", 2), 1);
        phone.settle(500);
        waitFor(MediasActivity.class);
        // a cell bound again for a media without thumbnail bytes shows no picture
        RecyclerView grid = (RecyclerView) phone.find("recyclerView");
        // rebind binds row 0 again after the change: with its thumbnail kept the cell has a
        // drawable, and with the thumbnail set to null it has none.
        assertNotNull(phone.<Media, ImageView>rebind(grid, R.id.iv_media_list_view, m -> { }).getDrawable());
        assertNull(phone.<Media, ImageView>rebind(grid, R.id.iv_media_list_view, m -> m.setThumbnail(null)).getDrawable());
        phone.step("choose:0");
        phone.step("choose:1");
        phone.step("choose:2");
        // The third pick goes past the limit of two, so the toast shown for it is the latest one.
        assertEquals("最多选择 2 个", ShadowToast.getTextOfLatestToast());
        // the picks outlast a visit to the add screen
        phone.step("tap:iv_media_add");
        waitFor(MediaDetailActivity.class);
        phone.step("tap:iv_media_detail_back");
        waitFor(MediasActivity.class);
        // The picker is captured before done, because finishing removes it from the stack.
        Activity picker = phone.top();
        phone.step("tap:iv_media_done");
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // With two picks, selected_ids holds both and mediaResult is 0.
        assertEquals(2, ((List<?>) result.getSerializableExtra("selected_ids")).size());
        assertEquals(0L, result.getLongExtra("mediaResult", -1));

        // The second launch has no limit extra and picks only one item.
        phone.top().startActivityForResult(new Intent(phone.app(), MediasActivity.class)
                .putExtra("flag", 2).putExtra("media_type", 3), 2);
        phone.settle(500);
        waitFor(MediasActivity.class);
        phone.step("choose:1");
        picker = phone.top();
        phone.step("tap:iv_media_done");
        // A single pick returns that media's id as mediaResult, and the picker closes.
        assertEquals(all.get(1).getId(), shadowOf(picker).getResultIntent().getLongExtra("mediaResult", 0));
        assertFalse(phone.top() instanceof MediasActivity);
    }

    /** A picture in use by a good is not deleted; an edit asks before leaving; the page scrolls back to top. */
    @Test
    @Config(qualifiers = "w640dp-h360dp-mdpi")
    public void mediaInUseIsKeptAndEditExitAsks() throws Exception {
        startOnMain();
        phone.step("tap:ll_btn_sysparam_image");
        phone.step("choose:0");
        waitFor(MediaDetailActivity.class);
        // The first image from the DAO is the grid's first cell, so the detail screen is compared
        // with it.
        Media first = (Media) MediaDao.getImages().get(0);
        assertEquals(first.getName(), phone.text("tv_media_name"));
        assertEquals(String.valueOf(first.getWidth()), phone.text("tv_media_width"));

        phone.step("tap:iv_media_detail_more");
        phone.step("choose:Delete");
        // The delete of a picture in use is refused with this message in the dialog body, and back
        // leaves the row in place.
        assertEquals("Pictures in use cannot be deleted", phone.text("content_text"));
        phone.step("back");
        assertNotNull(MediaDao.getById(first.getId()));

        ScrollView scroll = (ScrollView) phone.find("sv_media_detail");
        // After scrolling to 200 and sending a move event, the scroll-top button is tapped; a
        // second of idle main-looper time must bring the view back to 0.
        scroll.scrollTo(0, 200);
        scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 10, 0));
        phone.step("tap:fb_scroll_top");
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        phone.show("scrolled");
        assertEquals(0, scroll.getScrollY());

        phone.step("tap:ll_media_desc");
        phone.step("type:edt_dialog_single=Changed");
        phone.step("tap:btn_dialog_single_save");
        // Leaving after an unsaved change asks first; choosing Exit leaves the stored description
        // unchanged.
        phone.step("tap:iv_media_detail_back");
        assertEquals("The data has been changed. Exit without saving?", phone.text("title_text"));
        phone.step("tap:Exit");
        waitFor(MediasActivity.class);
        assertNotEquals("Changed", MediaDao.getById(first.getId()).getDesc());
    }
}
