/*
 * Drives the device detail screen through a Phone helper as a user would: each test binds one
 * display device with BoundDevice.start, opens it from the list with "choose:0", and then taps,
 * types and chooses views by id name or visible text. Assertions check both the screen and the
 * LitePal rows it writes, read back through DeviceDao or LitePal queries. Sync tests wait on the
 * result dialog with awaitResult, then inspect the files the DisplayDevice received and the task
 * it replayed. The phone field is stopped after every test by stop.
 */
package com.talsazo.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talsazo.stubs.DisplayDevice;
import com.talsazo.utility.bean.Device;
import com.talsazo.utility.bean.DeviceDetail;
import com.talsazo.utility.bean.Good;
import com.talsazo.utility.dao.DeviceDao;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The device detail screen: its fields, template and content, saving, deleting, and the sync to the stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class DeviceDetailJobsTest {
    /**
     * JUnit builds a new instance for each test method, so each test drives its own Phone.
     */
    private final Phone phone = new Phone();

    @After
    public void stop() {
        phone.stop();
    }

    /**
     * Resolves a resource id against the running application, so assertions compare with the same
     * text the screens show.
     */
    private String string(int id) {
        return phone.app().getString(id);
    }

    /**
     * Each test here calls BoundDevice.start once, so index 0 is read as the device the screen
     * edits.
     */
    private Device stored() {
        return (Device) DeviceDao.getAll().get(0);
    }

    /**
     * Writes one column on every Device row, with no where clause, so a test can change stored
     * state such as the Wi-Fi name or address before the screen reads it.
     */
    private static void set(String column, String value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        LitePal.updateAll(Device.class, values);
    }

    /** Waits for the sync thread: until the loading toast gives way to a result dialog. */
    private void awaitResult() {
        // Polls at most 100 times at 100 ms, about ten seconds, and stops as soon as both the
        // dialog's confirm button and its title are found; a timeout does not fail here, the
        // assertions that follow do.
        for (int i = 0; i < 100 && (phone.find("confirm_button") == null || phone.find("title_text") == null); i++) {
            phone.settle(100);
        }
        phone.show("sync ended");
    }

    @Test
    public void showsTheDeviceAndEditsSavesOrLeavesIt() {
        BoundDevice.start(phone, null, BoundDevice.VIDEO);
        phone.step("choose:0");
        // The preview drawable arrives later than the screen, so this waits up to 50 rounds of 100
        // ms before asserting it.
        for (int i = 0; i < 50 && ((ImageView) phone.find("iv_device_view")).getDrawable() == null; i++) {
            phone.settle(100);
        }
        assertNotNull("the preview", ((ImageView) phone.find("iv_device_view")).getDrawable());
        // The info section opens collapsed: the name row is absent until the info title is tapped.
        assertNull(phone.find("tv_device_detail_name"));
        phone.step("tap:ll_btn_device_detail_info_title");
        assertEquals("Video + 1 good", phone.text("tv_device_detail_template"));
        ScrollView scroll = (ScrollView) phone.find("sv_device_detail");
        scroll.scrollTo(0, 400);
        // Scrolling to y=400 alone does not raise the scroll-top button; a touch move dispatched
        // to the scroll view afterwards makes it appear.
        scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 10, 0));
        assertNotNull(phone.find("fb_scroll_top"));
        phone.step("tap:fb_scroll_top");
        // Tapping the button scrolls back to the top and hides the button again.
        assertNull(phone.find("fb_scroll_top"));

        phone.step("tap:ll_btn_device_detail_name");
        phone.step("type:edt_dialog_single=Shelf 7");
        phone.step("tap:btn_dialog_single_save");
        phone.step("tap:ll_btn_device_detail_volume");
        ((SeekBar) phone.find("sb_brightness")).setProgress(30);
        phone.step("tap:btn_dialog_single_save");
        assertEquals("30", phone.text("tv_device_detail_volume"));
        // After the edits the save action is present on the screen.
        assertNotNull(phone.find("tv_device_detail_save"));
        phone.step("tap:tv_device_detail_save");
        // Read back from the database, so this proves the save wrote the rows rather than only
        // updating the screen.
        assertEquals("Shelf 7", stored().getName());
        assertEquals(30, stored().getVolume());
        phone.step("tap:confirm_button");
        phone.step("back");
        // The renamed device's row on the main list shows the saved name.
        assertEquals("Shelf 7", phone.text("tv_device_name"));

        // Leaving with unsaved changes asks first.
        phone.step("choose:0");
        phone.step("tap:ll_btn_device_detail_info_title");
        phone.step("tap:ll_btn_device_detail_desc");
        phone.step("type:edt_dialog_single=Front door");
        phone.step("tap:btn_dialog_single_save");
        // Back with an unsaved description raises the modified-data dialog; choosing exit discards
        // the edit, so the stored desc stays null.
        phone.step("back");
        assertEquals(string(R.string.msg_data_has_modified), phone.text("title_text"));
        phone.step("tap:" + string(R.string.caption_btn_exit));
        assertEquals(MainActivity.class, phone.top().getClass());
        assertNull(stored().getDesc());
    }

    @Test
    public void templateGoodsAndMediaStayWithinTheirLimits() {
        BoundDevice.start(phone, null, BoundDevice.VIDEO);
        phone.step("choose:0");
        // The template has a single good slot and it is already filled, so the add button warns
        // instead of opening the picker.
        phone.step("tap:iv_device_detail_good_add");
        assertEquals(string(R.string.warning_out_maxnum_goods), phone.text("content_text"));
        phone.step("tap:confirm_button");

        phone.step("tap:ll_btn_device_detail_info_title");
        phone.step("tap:ll_btn_device_detail_template");
        phone.step("tap:" + string(R.string.caption_btn_continue));
        phone.step("choose:Landscape 1280x800");
        phone.step("tap:iv_templates_done");
        // A landscape template is refused with a message that begins with the template's width,
        // 1280 here.
        assertTrue(phone.text("content_text").startsWith("Template width 1280"));
        phone.step("tap:confirm_button");

        phone.step("tap:ll_btn_device_detail_template");
        phone.step("tap:" + string(R.string.caption_btn_continue));
        phone.step("choose:Video + 2 goods");
        phone.step("tap:iv_templates_done");
        // Switching to the two-goods template empties the device's goods list: the adapter holds
        // zero items.
        assertEquals(0, ((androidx.recyclerview.widget.RecyclerView) phone.find("rv_device_goods")).getAdapter().getItemCount());

        phone.step("tap:iv_device_detail_good_add");
        phone.step("choose:Lemon");
        phone.step("tap:iv_goods_done");
        phone.step("tap:iv_device_detail_video_add");
        phone.step("choose:0");
        phone.step("tap:iv_media_done");
        phone.step("tap:tv_device_detail_save");
        phone.step("tap:confirm_button");
        // One good (Lemon) plus the first media as the video, saved, give two DeviceDetail rows
        // keyed by device_id.
        assertEquals(2, LitePal.where("device_id = ?", String.valueOf(stored().getId())).find(DeviceDetail.class).size());

        phone.step("tap:tv_device_text");
        // Tapping the device's text row opens the media detail screen on top.
        assertEquals(MediaDetailActivity.class, phone.top().getClass());
        phone.step("back");
        // The template has a video area: saving without a video is refused.
        phone.step("tap:iv_device_list_del");
        phone.step("tap:tv_device_detail_save");
        assertEquals(string(R.string.warning_no_video_selected), phone.text("content_text"));
        // The refused save leaves the two previously stored rows untouched.
        assertEquals(2, LitePal.where("device_id = ?", String.valueOf(stored().getId())).find(DeviceDetail.class).size());
    }

    @Test
    public void syncUploadsEveryFileThenSkipsTheEqualOnesAndReplays() {
        // The returned DisplayDevice is kept to read what the sync delivered to it.
        DisplayDevice d = BoundDevice.start(phone, null, BoundDevice.VIDEO);
        phone.step("choose:0");
        phone.step("tap:tv_device_detail_sync");
        phone.step("tap:" + string(R.string.caption_btn_confirm));
        awaitResult();
        assertTrue(phone.text("content_text").startsWith(string(R.string.msg_upload_and_update_complete)));
        // Paths derive from the device's mac M under files/test/: M.jpg for the label picture,
        // M_0.mp4 for the video, and M.js for the task that is replayed.
        String base = "files/test/" + d.mac;
        assertEquals(base + ".js", d.replayedTask());
        File[] files = {d.file(base + ".jpg"), d.file(base + "_0.mp4"), d.file(base + ".js")};
        for (File f : files) {
            // Every received file's modification time is pinned to 1000 ms, so any re-upload on
            // the second sync would change it.
            assertTrue(f.setLastModified(1000));
        }
        // The task file refers to the uploaded video by its path in its MediaPath field.
        assertTrue(new String(readAll(files[2])).contains("\"MediaPath\":\"" + base + "_0.mp4\""));
        phone.step("tap:confirm_button");

        phone.step("tap:tv_device_detail_sync");
        phone.step("tap:" + string(R.string.caption_btn_confirm));
        awaitResult();
        assertTrue(phone.text("content_text").startsWith(string(R.string.msg_upload_and_update_complete)));
        for (File f : files) {
            // For a file named M_0.mp4, substring(mac length) leaves "_0.mp4", and base plus that
            // rebuilds the same path; a time still 1000 means the second sync skipped the equal
            // file.
            assertEquals("not uploaded again: " + f, 1000, d.file(base + f.getName().substring(d.mac.length())).lastModified());
        }
    }

    /**
     * Wraps the checked IOException so that callers need not declare it.
     */
    private static byte[] readAll(File f) {
        try {
            return java.nio.file.Files.readAllBytes(f.toPath());
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void syncRefusedForAnotherWifiOrWithoutAddress() {
        DisplayDevice d = BoundDevice.start(phone, null, BoundDevice.VIDEO);
        set("wifissid", "OtherWifi");
        phone.step("choose:0");
        phone.step("tap:tv_device_detail_sync");
        phone.step("tap:" + string(R.string.caption_btn_confirm));
        awaitResult();
        assertEquals(string(R.string.msg_wifi_ssid_different), phone.text("title_text"));
        assertNull(d.file("files/test/" + d.mac + ".js"));
        phone.step("tap:confirm_button");
        phone.step("back");

        set("wifissid", "ShopWifi");
        set("ipaddr", "");
        phone.step("choose:0");
        phone.step("tap:tv_device_detail_sync");
        // With the SSID restored but the address blank, sync stops before its confirmation with a
        // get-address warning whose continue opens the device settings.
        assertEquals(string(R.string.warning_get_ip_addr), phone.text("title_text"));
        phone.step("tap:" + string(R.string.caption_btn_continue));
        assertEquals(DeviceInfoActivity.class, phone.top().getClass());
        assertNull(d.file("files/test/" + d.mac + ".js"));
    }

    @Test
    public void syncStopsWhenTheAddressAnswersWithAnHttpError() {
        DisplayDevice d = BoundDevice.start(phone, null, BoundDevice.VIDEO);
        // The device is gone and its address is another web server's (the update server's: no /Iotags).
        d.stop();
        set("ipaddr", "127.0.0.1");
        phone.step("choose:0");
        phone.step("tap:tv_device_detail_sync");
        phone.step("tap:" + string(R.string.caption_btn_confirm));
        awaitResult();
        assertEquals(string(R.string.error_check_error), phone.text("title_text"));
        // The error dialog's content is the bare HTTP status code the address answered with.
        assertEquals("404", phone.text("content_text"));
    }

    @Test
    public void notEnoughSpaceOffersToClearAndSyncsAgain() throws Exception {
        DisplayDevice d = BoundDevice.start(phone, null, BoundDevice.VIDEO);
        // The same device with room for the label picture only.
        d.stop();
        // Restarted under the same name, mac, address and size, so the stored device row still
        // matches it.
        d = DisplayDevice.start(d.name, d.mac, d.address, d.width, d.height, 60_000, true);
        phone.step("choose:0");
        phone.step("tap:tv_device_detail_sync");
        phone.step("tap:" + string(R.string.caption_btn_confirm));
        awaitResult();
        assertEquals(string(R.string.ask_clear_space), phone.text("title_text"));
        // With too little room the dialog asks to clear space and no task is replayed.
        assertNull(d.replayedTask());
        phone.step("tap:" + string(R.string.caption_btn_confirm));
        phone.step("wait:500");
        awaitResult();
        assertEquals(string(R.string.ask_clear_space), phone.text("title_text"));
        // Clearing and syncing again still lacks room, and the video file never arrived.
        assertNull(d.file("files/test/" + d.mac + "_0.mp4"));

        // the device is gone when the user asks to clear: the clearing ends in an error
        d.stop();
        phone.step("tap:" + string(R.string.caption_btn_confirm));
        awaitResult();
        // The clear request fails against the stopped device and the dialog title is this literal
        // string, not a string resource.
        assertEquals("清除失败", phone.text("title_text"));
    }

    @Test
    public void moreMenuOpensTheSettingsOrDeletesTheDevice() {
        BoundDevice.start(phone, null, BoundDevice.VIDEO);
        phone.step("choose:0");
        phone.step("tap:iv_device_detail_more");
        phone.step("choose:" + string(R.string.menu_device_config));
        assertEquals(DeviceInfoActivity.class, phone.top().getClass());
        // The settings screen receives the device's id as the "deviceId" long extra.
        assertEquals(stored().getId(), phone.top().getIntent().getLongExtra("deviceId", 0));
        phone.step("tap:iv_device_add_back");
        assertEquals(DeviceDetailActivity.class, phone.top().getClass());
        phone.step("tap:iv_device_detail_more");
        phone.step("choose:" + string(R.string.menu_delete_device));
        phone.step("tap:" + string(R.string.caption_btn_confirm));
        assertEquals(MainActivity.class, phone.top().getClass());
        // Confirmed delete returns to the main screen, removes the device row and drops its list
        // entry.
        assertTrue(DeviceDao.getAll().isEmpty());
        assertNull(phone.find("tv_device_name"));
        // its rows went with it: the good it showed is no longer in use
        phone.step("tap:tab_goods");
        phone.step("choose:Strawberry");
        phone.step("tap:iv_good_detail_more");
        phone.step("choose:" + string(R.string.menu_delete_good));
        phone.step("tap:confirm_button");
        // Deleting a good is refused while a device detail links to it, so this success shows the
        // device's detail rows went with the device.
        assertTrue(LitePal.where("name = ?", "Strawberry").find(Good.class).isEmpty());
    }
}
