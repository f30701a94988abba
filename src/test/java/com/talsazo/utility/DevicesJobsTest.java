/*
 * Exercises the Devices tab of the main screen through a Phone helper and a bound DisplayDevice:
 * the list rows, opening a device or its good, quick edit with sync, the add and QR buttons, the
 * address scanner and the Wi-Fi banner. Tests change rows directly with LitePal to act as edits
 * made elsewhere, then trigger a refresh or wait in settle loops. Sync results are checked on the
 * DisplayDevice through the files it holds and the task it replayed.
 */
package com.talsazo.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talsazo.stubs.DisplayDevice;
import com.talsazo.utility.bean.Device;
import com.talsazo.utility.bean.GoodDetail;
import com.talsazo.utility.bean.TemplateDetail;
import com.talsazo.utility.dao.DeviceDao;
import com.talsazo.utility.dao.MediaDao;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Devices tab: the list, opening a device or a good, quick edit with sync, adding, QR lookup, scanner, Wi-Fi banner. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class DevicesJobsTest {
    private final Phone phone = new Phone();

    @After
    public void stop() {
        phone.stop();
    }

    @Test
    public void listShowsDeviceOpensItOrItsGoodAndRefreshes() throws Exception {
        DisplayDevice d = BoundDevice.start(phone, null, BoundDevice.VIDEO);
        assertEquals("Shelf 1", phone.text("tv_device_name"));
        assertEquals(d.address, phone.text("tv_ipaddr"));
        assertEquals("Strawberry", phone.text("edt_good_text"));
        // Right after binding, the row shows the device's name, its address, the bound good's text
        // and the online status.
        assertNotNull("the scanner found it online", phone.find("tv_device_status_on"));

        phone.step("choose:0");
        assertEquals(DeviceDetailActivity.class, phone.top().getClass());
        assertEquals("Shelf 1", phone.text("tv_device_name"));
        phone.step("back");
        phone.step("tap:Strawberry");
        assertEquals(GoodDetailActivity.class, phone.top().getClass());
        // A tap on the good's text opens its editor with the good's id in the "goodId" long extra.
        assertEquals(BoundDevice.STRAWBERRY, phone.top().getIntent().getLongExtra("goodId", 0));
        phone.step("back");

        // Renamed elsewhere (the scanner's merge copies no names): shown after a swipe. The widget calls
        // its listener when the pull's animation ends; Robolectric draws no frames, so it is called here.
        ContentValues values = new ContentValues();
        values.put("name", "Shelf 2");
        LitePal.updateAll(Device.class, values);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) phone.find("sv_devices");
        // mListener is a private field read by reflection; if the library renames it,
        // getDeclaredField throws NoSuchFieldException and the test fails.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // Gives the reload time to rebind the row before its name is read.
        phone.settle(300);
        assertEquals("Shelf 2", phone.text("tv_device_name"));

        // A device without a thumbnail, bound into a row that showed one, shows none.
        RecyclerView list = (RecyclerView) phone.find("recyclerView");
        byte[] thumbnail = MediaDao.getById(BoundDevice.IMAGE).getThumbnail();
        // rebind binds row 0 again with a changed Device: the IMAGE media's thumbnail yields a
        // drawable, then null must clear it rather than keep the earlier picture.
        assertNotNull(phone.<Device, ImageView>rebind(list, R.id.iv_device_view, device -> device.setThumbnail(thumbnail)).getDrawable());
        assertNull(phone.<Device, ImageView>rebind(list, R.id.iv_device_view, device -> device.setThumbnail(null)).getDrawable());
    }

    @Test
    public void quickEditSavesTheGoodAndSyncsTheDevice() {
        DisplayDevice d = BoundDevice.start(phone, null, BoundDevice.IMAGE);
        phone.step("tap:btn_quick_edit");
        assertEquals("Strawberry", phone.text("tv_quick_goods_name"));
        phone.step("type:edt_good_text=Big Strawberry");
        phone.step("tap:tv_quick_save_sync");
        // Gives the background save and upload three seconds of the phone's clock before checking
        // the device.
        phone.step("wait:3000");
        // Good id 1 is queried literally, alongside the edited text.
        assertEquals(1, LitePal.where("good_id = ? and text = ?", "1", "Big Strawberry").find(GoodDetail.class).size());
        String task = "files/test/" + d.mac + ".js";
        assertEquals(task, d.replayedTask());
        assertNotNull(d.file("files/test/" + d.mac + ".jpg"));
        // The good's data goes up as M_Strawberry.lvbin beside the label picture and the task.
        assertNotNull(d.file("files/test/" + d.mac + "_Strawberry.lvbin"));
        assertTrue(phone.text("content_text").startsWith(phone.app().getString(R.string.msg_upload_and_update_complete)));

        // A picture field made quick-editable in the template takes the picture picked in the media grid.
        phone.step("tap:confirm_button");
        ContentValues quick = new ContentValues();
        quick.put("quickedit", 1);
        // Only template details of this template with type image become quick-editable.
        LitePal.updateAll(TemplateDetail.class, quick, "template_uuid = ? and type = ?", BoundDevice.TEMPLATE, "image");
        phone.step("tap:btn_quick_edit");
        phone.step("choose:0");
        phone.step("choose:Apple");
        phone.step("tap:iv_media_done");
        phone.step("tap:tv_quick_save_sync");
        phone.step("wait:3000");
        long apple = LitePal.where("name = ?", "Apple").find(com.talsazo.utility.bean.Media.class).get(0).getId();
        // The picture field is stored as detail no 1, its text holding the picked media's id as a
        // string.
        assertEquals(1, LitePal.where("good_id = ? and no = ? and text = ?", "1", "1", String.valueOf(apple)).find(GoodDetail.class).size());

        // Without an address the sync stops before anything is sent.
        ContentValues values = new ContentValues();
        values.put("ipaddr", "");
        LitePal.updateAll(Device.class, values);
        phone.step("tap:btn_quick_edit");
        phone.step("tap:tv_quick_save_sync");
        phone.step("wait:500");
        // With a blank address the sync stops with the no-address title before sending anything.
        assertEquals(phone.app().getString(R.string.msg_no_scan_ip), phone.text("title_text"));
    }

    @Test
    public void addButtonAndQrCodesOpenTheScanOrTheDeviceOrTheLog() throws Exception {
        DisplayDevice d = BoundDevice.start(phone, null, BoundDevice.VIDEO);
        phone.step("tap:iv_add_device");
        assertEquals(DeviceScanActivity.class, phone.top().getClass());
        // The add button opens the BLE scan with "@" as the name passed in bleName.
        assertEquals("@", phone.top().getIntent().getStringExtra("bleName"));
        phone.step("back");

        phone.step("tap:iv_scan_ip_qrcode");
        // A JSON payload whose clientid equals the bound device's mac opens that device's detail
        // screen.
        phone.step("result:" + BoundDevice.qr("{\"name\":\"@PT-7\",\"clientid\":\"" + d.mac + "\"}"));
        phone.step("wait:500");
        assertEquals(DeviceDetailActivity.class, phone.top().getClass());
        phone.step("back");

        phone.step("tap:iv_scan_ip_qrcode");
        phone.step("result:" + BoundDevice.qr("@PT-99"));
        assertEquals(phone.app().getString(R.string.error_not_bound), phone.text("title_text"));
        phone.step("tap:" + phone.app().getString(R.string.caption_btn_continue));
        assertEquals(DeviceScanActivity.class, phone.top().getClass());
        // An unknown name raises the not-bound error; continue opens the scan with that name as
        // bleName.
        assertEquals("@PT-99", phone.top().getIntent().getStringExtra("bleName"));
        phone.step("back");

        assertNull(phone.find("scrollView_log"));
        phone.step("tap:iv_scan_ip_qrcode");
        phone.step("result:" + BoundDevice.qr("sS4*oI9[iQ2=vG0@"));
        assertEquals(MainActivity.class, phone.top().getClass());
        // This fixed code keeps the main screen on top and opens its log panel.
        assertNotNull(phone.find("scrollView_log"));
    }

    @Test
    public void scannerFindsTheAddressAndMergesItIntoTheListAndLog() throws Exception {
        // Bound over BLE before it had an address: the LAN sweep finds it by client id.
        DisplayDevice d = BoundDevice.start(phone, "", BoundDevice.VIDEO);
        // Polls up to 50 rounds of 200 ms for a view showing the device's address.
        for (int i = 0; i < 50 && phone.find(d.address) == null; i++) {
            phone.settle(200);
        }
        assertEquals(d.address, phone.text("tv_ipaddr"));
        // Marked offline by the poll at the empty address; the next poll (every 20 s) finds it online.
        for (int i = 0; i < 150 && phone.find("tv_device_status_on") == null; i++) {
            phone.settle(200);
        }
        assertNotNull(phone.find("tv_device_status_on"));
        // The found address is persisted on the device row, not only shown.
        assertEquals(d.address, ((Device) DeviceDao.getAll().get(0)).getIpaddr());
        phone.step("tap:iv_scan_ip_qrcode");
        phone.step("result:" + BoundDevice.qr("sS4*oI9[iQ2=vG0@"));
        String log = describe(phone.find("linearLayout_log"));
        assertTrue(log, log.contains("ClientID:" + d.mac + " IP:" + d.address));
    }

    /**
     * Joins each child's text with newlines; every child must be a TextView, and a null view
     * yields an empty string.
     */
    private static String describe(View v) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; v != null && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            s.append(((TextView) ((android.view.ViewGroup) v).getChildAt(i)).getText()).append('\n');
        }
        return s.toString();
    }

    @Test
    public void wifiLostShowsTheBannerAndStopsQuickEditAndSync() {
        BoundDevice.start(phone, null, BoundDevice.VIDEO);
        assertNull(phone.find("ll_wifi_state"));
        ConnectivityManager cm = (ConnectivityManager) phone.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clears the active network on Robolectric's shadow, then calls onLost with a null network
        // on every registered callback, as a lost connection would.
        shadowOf(cm).setActiveNetworkInfo(null);
        for (ConnectivityManager.NetworkCallback c : shadowOf(cm).getNetworkCallbacks()) {
            c.onLost(null);
        }
        phone.settle(300);
        assertNotNull(phone.find("ll_wifi_state"));
        phone.step("tap:btn_quick_edit");
        // Without Wi-Fi the quick edit shows no save-and-sync action.
        assertNull(phone.find("tv_quick_save_sync"));

        phone.step("choose:0");
        assertNotNull(phone.find("ll_wifi_state"));
        assertTrue(!phone.find("tv_device_detail_sync").isEnabled());
        phone.step("tap:tv_device_detail_sync");
        // The sync button is disabled, so tapping it opens no dialog.
        assertNull(phone.topDialog());
    }
}
