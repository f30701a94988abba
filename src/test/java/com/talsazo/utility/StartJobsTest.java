/*
 * Drives the app's start through a Phone fixture that starts it, performs steps and settles the
 * looper, while waitFor polls until an activity or log condition holds. The scanner test saves a
 * bound Device that matches the first DisplayDevice and waits until the devices tab logs that the
 * device was found and is online. With permissions granted, the splash seeds the database to
 * version 11, and a second start keeps the user's edits. A single denied permission closes the
 * start screen before anything is seeded. With "never", the settings page is opened, and the app
 * proceeds either on a BOOLEAN_PARAM intent or on an OK result.
 */
package com.talsazo.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talsazo.stubs.DisplayDevice;
import com.talsazo.utility.bean.Device;
import com.talsazo.utility.bean.Good;
import com.talsazo.utility.bean.Template;
import com.talsazo.utility.dao.DeviceDao;
import com.talsazo.utility.dao.GoodsDao;
import com.talsazo.utility.dao.MediaDao;
import com.talsazo.utility.dao.SysParamDao;
import com.talsazo.utility.dao.TemplateDao;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The start command's first jobs: the application's set-up with the scanner service, and StartActivity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartJobsTest {
    /**
     * Each test gets a new Phone, and stop() shuts it down after the test.
     */
    private final Phone phone = new Phone();

    @After
    public void stop() {
        phone.stop();
        // Cleared so that a start.wait value set by one test does not carry over into the next
        // one.
        System.clearProperty("start.wait");
    }

    /**
     * Calls phone.settle(500) at most 60 times and stops early once done holds; the final
     * assertion uses what as its message, so a timeout names the condition that never held.
     */
    static void waitFor(Phone phone, String what, BooleanSupplier done) {
        for (int i = 0; i < 60 && !done.getAsBoolean(); i++) {
            phone.settle(500);
        }
        assertTrue(what, done.getAsBoolean());
    }

    /**
     * Casts every child of logLayout to TextView and joins their texts with newlines, so the whole
     * log can be searched with contains.
     */
    private String log(DevicesFragment fragment) {
        StringBuilder all = new StringBuilder();
        ViewGroup lines = fragment.logLayout;
        for (int i = 0; i < lines.getChildCount(); i++) {
            all.append(((TextView) lines.getChildAt(i)).getText()).append('\n');
        }
        return all.toString();
    }

    @Test
    public void mainScreenStartsScannerThatPollsBoundDeviceAndFindsItOnTheNetwork() {
        // Set before start() so that the start code can read it through System properties.
        System.setProperty("start.wait", "300");
        phone.start();
        DisplayDevice stand = phone.devices.get(0);
        // Saved with the stand's name, MAC as client id, and address, so the row refers to the
        // same device the scan will find.
        Device bound = new Device();
        bound.setBlename(stand.name);
        bound.setClientid(stand.mac);
        bound.setIpaddr(stand.address);
        bound.save();
        waitFor(phone, "main screen", () -> phone.top() instanceof MainActivity);
        assertEquals(phone.top(), ActivityStack.getInstance().currentActivity);
        assertTrue(InitApplication.serviceRunning.get());

        // The log being polled belongs to the fragment that FragmentFactory holds for the device
        // tab.
        DevicesFragment devices = (DevicesFragment) FragmentFactory.getInstance().getFragment(R.id.tab_device);
        String found = "局域网内找到价签设备  ClientID:" + stand.mac + " IP:" + stand.address;
        String online = "在线 ClientID:" + stand.mac + " IP:" + stand.address;
        // Both the found line and the online line must appear, each carrying the stand's MAC and
        // IP address.
        waitFor(phone, "scan log", () -> log(devices).contains(found) && log(devices).contains(online));
        assertTrue(log(devices).contains("启动扫描服务"));
        // Once the device is found, its stored row must read online as 1 and carry the width
        // reported by the stand.
        assertEquals(1, DeviceDao.getById(bound.getId()).getOnline());
        assertEquals(stand.width, DeviceDao.getById(bound.getId()).getWidth());
    }

    @Test
    public void splashShowsVersionThenAllowedPermissionsSeedUpgradeAndOpenMainOnceSeeded() {
        System.setProperty("start.wait", "300");
        phone.start();
        assertTrue(phone.top() instanceof StartActivity);
        assertNotNull(phone.find("Version: 1.0"));
        waitFor(phone, "main screen", () -> phone.top() instanceof MainActivity);
        assertEquals("11", SysParamDao.getValue("db_version"));
        for (Object o : TemplateDao.findAllTemplates()) {
            assertNotNull(((Template) o).getTemplate_uuid(), ((Template) o).getThumbnail());
        }
        for (Object o : GoodsDao.getAll()) {
            assertNotNull(((Good) o).getName(), ((Good) o).getThumbnail());
        }
        // a seeded good's picture is its own: the defaults have the ids the seed names
        Good lemon = GoodsDao.getById(3);
        assertEquals("Lemon", MediaDao.getById(Long.parseLong(lemon.getGoodDetails().get(0).getText())).getName());

        // a second start keeps what the user changed: the seed is not run again
        Good good = (Good) GoodsDao.getAll().get(0);
        good.setName("Kept");
        good.update(good.getId());
        int goods = GoodsDao.getCount();
        phone.step("back");
        // Started from the application context, so FLAG_ACTIVITY_NEW_TASK is required, as Android
        // demands for starts from outside an activity.
        phone.app().startActivity(new Intent(phone.app(), StartActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        waitFor(phone, "main screen again", () -> phone.top() instanceof MainActivity);
        assertEquals("Kept", GoodsDao.getById(good.getId()).getName());
        assertEquals(goods, GoodsDao.getCount());
    }

    @Test
    public void oneDeniedPermissionClosesTheStartScreen() {
        phone.permissions = "deny-one";
        phone.start();
        // No activity is left on top and SysParam has no rows, so the seeding never began.
        assertNull(phone.top());
        assertEquals(0, SysParamDao.getCount());
    }

    @Test
    public void deniedForGoodOpensSettingsAndBooleanParamRecreatesTheStartScreen() {
        phone.permissions = "never";
        phone.start();
        assertTrue(phone.top() instanceof StartActivity);
        // phone.pending holds the last intent sent, which must open the app's details page in
        // Settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, phone.pending.getAction());
        assertEquals(0, SysParamDao.getCount());

        // the user allows everything on the settings page and comes back through BOOLEAN_PARAM
        shadowOf(phone.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN);
        ((ActivityController<?>) phone.activities.get(0)).newIntent(new Intent().putExtra("BOOLEAN_PARAM", true));
        // After the grants, the BOOLEAN_PARAM intent is delivered through newIntent to the
        // existing start screen rather than to a new one.
        waitFor(phone, "main screen", () -> phone.top() instanceof MainActivity);
        assertEquals("11", SysParamDao.getValue("db_version"));
    }

    @Test
    public void permissionsAllowedOnTheSettingsPageOpenTheApp() {
        phone.permissions = "never";
        phone.start();
        Activity start = phone.top();
        // Returns from the settings page with an OK result while the start screen is waiting for
        // it.
        phone.step("result:ok");
        waitFor(phone, "main screen", () -> phone.top() instanceof MainActivity);
        assertEquals("11", SysParamDao.getValue("db_version"));
        // the finished start screen, whose state was saved on the way to the settings page, is let go
        phone.settle(500);
        assertTrue(start.isDestroyed());
        assertFalse(ActivityStack.getInstance().createdActivities.contains(start));
    }
}
