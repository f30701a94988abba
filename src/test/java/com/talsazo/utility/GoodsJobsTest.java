package com.talsazo.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talsazo.stubs.DisplayDevice;
import com.talsazo.utility.adapter.RecyclerAdapter;
import com.talsazo.utility.adapter.RecyclerViewHolder;
import com.talsazo.utility.bean.Device;
import com.talsazo.utility.bean.DeviceDetail;
import com.talsazo.utility.bean.Good;
import com.talsazo.utility.bean.GoodDetail;
import com.talsazo.utility.bean.TemplateDetail;
import com.talsazo.utility.dao.GoodsDao;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The Goods tab, the goods picker and the good editor, driven as a user does. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class GoodsJobsTest {
    private final Phone phone = new Phone();

    /** Also ends the activities, so the tab fragments MainActivity keeps can be shown by the next test. */
    @After
    public void stop() {
        phone.stop();
    }

    /** Starts the app; Phone waits until the splash has handed on to the main screen. */
    private void open() {
        phone.start();
    }

    private static Good good(String name) {
        List<Good> found = LitePal.where("name = ?", name).find(Good.class);
        return found.isEmpty() ? null : found.get(0);
    }

    private android.app.Application app() {
        return phone.app();
    }

    private void drag(View v, int fromY, int toY) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int y = fromY; y != toY; y += Integer.signum(toY - fromY) * 20) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, toY, 0));
        animate();
    }

    /** The user pulls the list down: the layout hands the pull to the listener the screen set. */
    private void pull(SwipeRefreshLayout layout) {
        try {
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        phone.settle(300);
    }

    /** Lets the animations run to their end: two seconds of the phone's clock, a frame drawn each 50 ms. */
    private void animate() {
        View decor = phone.top().getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            decor.draw(canvas);
        }
        phone.settle(300);
    }

    /** The list reloads on a pull; the filter button has no action; a row opens its good. */
    @Test
    public void goodsTabListsRefreshesAndOpensAGood() {
        open();
        phone.step("tap:tab_goods");
        assertNotNull(phone.find("Strawberry"));
        Good kiwi = new Good(0, "Kiwi", "");
        kiwi.setTemplate_uuid(good("Apple").getTemplate_uuid());
        kiwi.save();
        RecyclerView list = (RecyclerView) phone.find("rv_goods");
        int shown = list.getAdapter().getItemCount();
        pull((SwipeRefreshLayout) phone.find("srl_goods"));
        assertEquals(shown + 1, list.getAdapter().getItemCount());
        phone.step("tap:iv_goods_filter");
        phone.step("choose:0");
        assertTrue(phone.top() instanceof GoodDetailActivity);
        assertEquals("Strawberry", phone.text("tv_good_name"));
    }

    /** Add: a name and a template are both required; the details are saved with the new good's id. */
    @Test
    public void addGoodNeedsNameAndTemplateAndSavesItsDetails() {
        open();
        phone.step("tap:tab_goods");
        phone.step("tap:iv_goods_add");
        phone.step("tap:ll_btn_good_detail_desc");
        phone.step("type:edt_dialog_single=Sweet");
        phone.step("tap:btn_dialog_single_save");
        phone.step("tap:tv_good_detail_save");
        assertEquals(app().getString(R.string.warning_no_name_set), phone.text("content_text"));
        phone.step("tap:confirm_button");
        phone.step("tap:ll_btn_good_detail_name");
        phone.step("type:edt_dialog_single=Melon");
        phone.step("tap:btn_dialog_single_save");
        phone.step("tap:tv_good_detail_save");
        assertEquals(app().getString(R.string.warning_no_template_selected), phone.text("content_text"));
        assertNull(good("Melon"));
        phone.step("tap:confirm_button");
        phone.step("tap:ll_btn_good_detail_template");
        assertTrue(phone.top() instanceof TemplatesActivity);
        phone.step("choose:0");
        phone.step("tap:iv_templates_done");
        phone.step("choose:0");
        assertTrue(phone.top() instanceof MediasActivity);
        phone.step("choose:1");
        phone.step("tap:iv_media_done");
        phone.step("tap:tv_good_detail_save");
        assertEquals(app().getString(R.string.msg_save_successful), phone.text("content_text"));
        phone.step("tap:confirm_button");
        phone.step("tap:iv_good_detail_back");
        assertTrue(phone.top() instanceof MainActivity);
        assertNotNull(phone.find("Melon"));

        Good melon = good("Melon");
        assertEquals("Sweet", melon.getDesc());
        assertNotNull(melon.getThumbnail());
        List<GoodDetail> details = melon.getGoodDetails();
        assertEquals(melon.getTemplateByUuid().getTemplateDetails().size(), details.size());
        // the image field holds the picked media's id
        assertNotNull(details.get(0).getMedia());
    }

    /** Edit: info toggles, a number gets thousands separators, leaving unsaved edits asks first. */
    @Test
    public void editGoodFieldsSaveAndExitWithConfirmation() {
        open();
        phone.step("tap:tab_goods");
        phone.step("choose:0");
        assertNotNull(((ImageView) phone.find("iv_good_view")).getDrawable());
        phone.step("tap:ll_btn_good_detail_info_title");
        assertNull(phone.find("ll_btn_good_detail_info_detail"));
        phone.step("tap:ll_btn_good_detail_info_title");
        assertNotNull(phone.find("ll_btn_good_detail_info_detail"));

        phone.step("choose:6");
        phone.step("type:edt_dialog_single=12345.5");
        assertEquals("12,345.5", phone.text("edt_dialog_single"));
        phone.step("tap:btn_dialog_single_save");
        phone.step("tap:iv_good_detail_back");
        assertEquals(app().getString(R.string.msg_data_has_modified), phone.text("content_text"));
        phone.step("tap:confirm_button");
        assertTrue(phone.top() instanceof GoodDetailActivity);
        phone.step("tap:tv_good_detail_save");
        phone.step("tap:confirm_button");
        Good strawberry = good("Strawberry");
        assertEquals("12,345.5", strawberry.getGoodDetails().get(6).getText());

        phone.step("tap:ll_btn_good_detail_desc");
        phone.step("type:edt_dialog_single=Changed");
        phone.step("tap:btn_dialog_single_save");
        phone.step("tap:iv_good_detail_back");
        phone.step("tap:cancel_button");
        assertTrue(phone.top() instanceof MainActivity);
        assertEquals("Strawberry", good("Strawberry").getDesc());
    }

    /** Delete is refused while a device shows the good, and asks before deleting otherwise. */
    @Test
    public void deleteGoodRefusedWhileShownOnADevice() {
        open();
        DeviceDetail shown = new DeviceDetail();
        shown.setType("good");
        shown.setLink_id(good("Apple").getId());
        shown.save();
        phone.step("tap:tab_goods");
        phone.step("choose:1");
        phone.step("tap:iv_good_detail_more");
        phone.step("choose:" + app().getString(R.string.menu_delete_good));
        assertEquals(String.format(app().getString(R.string.warning_not_delete), app().getString(R.string.tabs_goods)),
                phone.text("content_text"));
        phone.step("tap:confirm_button");
        assertNotNull(good("Apple"));
        phone.step("tap:iv_good_detail_back");

        phone.step("choose:2");
        phone.step("tap:iv_good_detail_more");
        phone.step("choose:" + app().getString(R.string.menu_delete_good));
        assertEquals(app().getString(R.string.msg_ask_delete), phone.text("content_text"));
        phone.step("tap:confirm_button");
        assertTrue(phone.top() instanceof MainActivity);
        assertNull(good("Lemon"));
        assertNull(phone.find("Lemon"));
    }

    /**
     * A long press on a good opens its quick edit, whose save syncs each device that shows the good
     * in turn, each reported under its own name.
     */
    @Test
    public void longPressQuickEditsTheGoodAndSyncsItsDevices() {
        System.setProperty("devices", "@PT-1=127.0.0.2,@PT-2=127.0.0.3");
        try {
            BoundDevice.start(phone, null, BoundDevice.IMAGE);
        } finally {
            System.clearProperty("devices");
        }
        phone.step("tap:tab_goods");
        phone.step("hold:Strawberry");
        assertEquals("Strawberry", phone.text("tv_quick_goods_name"));
        phone.step("type:edt_good_text=Big Strawberry");
        phone.step("tap:tv_quick_save_sync");
        String done = app().getString(R.string.msg_upload_and_update_complete);
        for (int i = 0; i < 200 && phone.find(done + " [Shelf 2]") == null; i++) {
            phone.settle(100);
        }
        assertEquals("Big Strawberry", good("Strawberry").getGoodDetails().get(3).getText());
        for (DisplayDevice d : phone.devices) {
            assertNotNull(d.file("files/test/" + d.mac + ".jpg"));
            assertEquals("files/test/" + d.mac + ".js", d.replayedTask());
            assertNotNull(phone.find(done + " [Shelf " + (phone.devices.indexOf(d) + 1) + "]"));
        }
    }

    /** The picker lists only the goods of the device's template, scrolls back to the top and returns the one picked. */
    @Test
    public void goodsPickerReturnsTheGoodPicked() {
        open();
        Good apple = good("Apple");
        Device device = new Device();
        device.setName("Shelf");
        device.setIpaddr(phone.devices.get(0).address);
        device.setTemplate_uuid(apple.getTemplate_uuid());
        device.save();
        for (int i = 0; i < 9; i++) {
            Good more = new Good(0, "Kiwi " + i, "");
            more.setTemplate_uuid(apple.getTemplate_uuid());
            more.save();
        }
        phone.step("tap:tab_goods");
        phone.step("tap:tab_device");
        phone.step("choose:0");
        assertTrue(phone.top() instanceof DeviceDetailActivity);
        phone.step("tap:iv_device_detail_good_add");
        assertTrue(phone.top() instanceof GoodsActivity);
        assertNotNull(phone.find("Lemon"));
        assertNull(phone.find("Strawberry"));
        phone.step("tap:iv_goods_back");
        assertTrue(phone.top() instanceof DeviceDetailActivity);
        assertNull(phone.find("Lemon"));
        phone.step("tap:iv_device_detail_good_add");
        RecyclerView list = (RecyclerView) phone.find("recyclerView");
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        animate();
        assertNull(phone.find("Lemon"));
        phone.step("tap:fb_scroll_top");
        animate();
        phone.step("choose:Lemon");
        phone.step("tap:iv_goods_done");
        assertTrue(phone.top() instanceof DeviceDetailActivity);
        assertNotNull(phone.find("Lemon"));
    }

    /** The goods list and the good editor each bring back their top with the scroll-top button. */
    @Test
    public void scrollTopButtonsReturnToTheTop() {
        open();
        for (int i = 0; i < 4; i++) {
            GoodsDao.insertTemplateGood10(good("Apple").getTemplate_uuid());
        }
        phone.step("tap:tab_goods");
        RecyclerView list = (RecyclerView) phone.find("rv_goods");
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        animate();
        assertNull(list.findViewHolderForAdapterPosition(0));
        phone.step("tap:fb_scroll_top");
        animate();
        assertNotNull(list.findViewHolderForAdapterPosition(0));

        phone.step("choose:0");
        ScrollView scroll = (ScrollView) phone.find("sv_good_detail");
        drag(scroll, 500, 300);
        assertTrue(scroll.getScrollY() > 50);
        phone.step("tap:fb_scroll_top");
        animate();
        assertEquals(0, scroll.getScrollY());
    }

    /** Row 0 shows its good's picture; bound again for a good without one, as a recycled row is, it shows none. */
    private void rebindWithoutPicture(RecyclerView list) {
        assertNotNull(phone.<Good, ImageView>rebind(list, R.id.iv_good_image, g -> { }).getDrawable());
        assertNull(phone.<Good, ImageView>rebind(list, R.id.iv_good_image, g -> g.setThumbnail(null)).getDrawable());
    }

    /** A long press while the list waits for its layout does nothing; rows of the tab and the picker show only their good's picture. */
    @Test
    public void pressDuringALayoutIsIgnoredAndReboundRowsShowTheirOwnPicture() {
        open();
        phone.step("tap:tab_goods");
        RecyclerView list = (RecyclerView) phone.find("rv_goods");
        View first = list.getChildAt(0);
        list.getAdapter().notifyDataSetChanged();
        first.performLongClick();
        phone.settle(300);
        assertNull(phone.find("tv_quick_goods_name"));
        rebindWithoutPicture(list);
        phone.top().startActivity(new Intent(phone.app(), GoodsActivity.class).putExtra("templateUuid", good("Apple").getTemplate_uuid()));
        phone.settle(500);
        assertTrue(phone.top() instanceof GoodsActivity);
        rebindWithoutPicture((RecyclerView) phone.find("recyclerView"));
    }

    /** Quick edit opens on its first field; a row bound again for another field shows that field alone, and changes no other. */
    @Test
    @SuppressWarnings("unchecked")
    public void quickEditRowsBoundAgainShowOnlyTheirField() {
        open();
        ContentValues quick = new ContentValues();
        quick.put("quickedit", 1);
        LitePal.updateAll(TemplateDetail.class, quick, "type = ?", "rectangle");
        phone.step("tap:tab_goods");
        phone.step("hold:Landscape 1280x800");
        RecyclerView rows = (RecyclerView) phone.find("rv_good_detail");
        RecyclerAdapter<GoodDetail> adapter = (RecyclerAdapter<GoodDetail>) rows.getAdapter();
        RecyclerViewHolder rectangle = (RecyclerViewHolder) rows.findViewHolderForAdapterPosition(0);
        RecyclerViewHolder name = (RecyclerViewHolder) rows.findViewHolderForAdapterPosition(1);
        RecyclerViewHolder price = (RecyclerViewHolder) rows.findViewHolderForAdapterPosition(2);
        assertTrue(rectangle.getView(R.id.edt_good_text).isFocused());
        String priceText = adapter.items.get(2).getText();
        // the price row groups thousands: bound to the name it neither regroups the name nor writes into the price
        adapter.onBindViewHolder(price, 1);
        assertEquals(adapter.items.get(1).getText(), ((TextView) price.getView(R.id.edt_good_text)).getText().toString());
        assertEquals(priceText, adapter.items.get(2).getText());
        // a rectangle has no text
        adapter.onBindViewHolder(name, 0);
        assertEquals("", ((TextView) name.getView(R.id.edt_good_text)).getText().toString());
    }
}
