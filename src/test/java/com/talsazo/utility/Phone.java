/*
 * Simulates a phone around the app under Robolectric. start prepares Wi-Fi, Bluetooth, downloads
 * and the update server and device processes, then launches the manifest's launcher activity. step
 * performs one user action, and settle repeatedly idles the main looper and lets phonePart play
 * the system's role. phonePart drains Robolectric's queues of started and stopped services and
 * started activities: it builds controllers for the app's own activities, answers permission
 * requests, and keeps other intents in pending for a later result step. It also tears down
 * finishing activities, passing a result to the activity below. The activities list acts as the
 * back stack with its last element on top; find, choose and roots search the top activity's
 * windows from the topmost down. start must run before any step, and stop at the end.
 */
package com.talsazo.utility;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talsazo.stubs.DisplayDevice;
import com.talsazo.stubs.UpdateServer;
import com.talsazo.utility.adapter.RecyclerAdapter;
import com.talsazo.utility.adapter.RecyclerViewHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The start command: runs the app in Robolectric as a user runs it on a phone, doing the phone's part
 * (launcher, permission answers, Wi-Fi on loopback, starting services and activities, answering system
 * intents) and following the app from screen to screen with the steps given in -Dsteps, separated by ';':
 * tap:ID_OR_TEXT, hold:ID_OR_TEXT, type:ID=TEXT, choose:TEXT_OR_INDEX, result:FILE|ok|cancel, back, wait:MS.
 * After each step it prints the screen and writes target/phone/NN.png. Job tests drive the same class.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class Phone {

    /**
     * The back stack, oldest first: open appends, top() reads the last entry, and phonePart
     * removes finishing entries.
     */
    public final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    /**
     * Controllers of running services; phonePart reuses one of the same class instead of creating
     * a second one.
     */
    public final List<ServiceController<?>> services = new ArrayList<>();
    public final List<DisplayDevice> devices = new ArrayList<>();
    /**
     * Threads alive when this phone was built; stop interrupts only threads created after this
     * snapshot, other than its own.
     */
    private final java.util.Set<Thread> before = new java.util.HashSet<>(Thread.getAllStackTraces().keySet());
    /**
     * The system intent waiting for a result step, and the activity that started it and receives
     * the answer. A newer unanswered intent replaces both.
     */
    public Intent pending;
    public Activity pendingOwner;
    /**
     * How permission requests are answered: allow, deny-one, deny or never. It is read from the
     * system property with allow as default, and a test may change it before the request comes.
     */
    public String permissions = System.getProperty("permissions", "allow");
    /**
     * Numbers the screenshots written by show, from 00 upward.
     */
    private int shot;
    /**
     * Start id handed to each service's startCommand, increased before every call so ids never
     * repeat within a phone.
     */
    private int startId;

    /** The process ends: activities and services go, then the stand-ins. */
    @After
    public void stop() {
        // From the top down, so each activity is destroyed while those below it still exist.
        for (int i = activities.size() - 1; i >= 0; i--) {
            activities.get(i).pause().stop().destroy();
        }
        activities.clear();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && thread != Thread.currentThread()) {
                thread.interrupt();
            }
        }
        for (ServiceController<?> service : services) {
            service.destroy();
        }
        services.clear();
        // The display devices and the update server begun in start are stopped last, after the
        // app's services that may talk to them.
        DisplayDevice.stopAll();
        UpdateServer.stop();
    }

    @Test
    public void run() {
        start();
        // The steps property is split on ';' and blank entries from doubled or trailing separators
        // are skipped.
        for (String step : System.getProperty("steps", "").split(";")) {
            if (!step.trim().isEmpty()) {
                step(step.trim());
            }
        }
    }

    public Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The stand-ins first, the phone on Wi-Fi with an address on loopback, then the manifest's launcher activity. */
    public void start() {
        // With -Dlog the app's debug logging and Robolectric's log both go to standard output.
        if (Boolean.getBoolean("log")) {
            com.talsazo.utility.utils.LogUtils.DBG = true;
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        try {
            ((java.util.Map<?, ?>) field(FragmentFactory.class, "fragments").get(FragmentFactory.getInstance())).clear();
            com.talsazo.utility.utils.NetworkUtils.getInstance().wifiObserver = null;
            com.talsazo.utility.utils.NetworkUtils.initInstance(app());
            try {
                // A BindException means an update server still holds its port, and the run carries
                // on with it.
                UpdateServer.start();
            } catch (java.net.BindException e) {
                System.out.println("[phone] update server already running: " + e.getMessage());
            }
            for (String device : System.getProperty("devices", "@PT-1=127.0.0.2").split(",")) {
                if (device.contains("=")) {
                    String address = device.substring(device.indexOf('=') + 1);
                    String mac = String.format("A0:B1:C2:D3:E4:%02X", Integer.parseInt(address.substring(address.lastIndexOf('.') + 1)));
                    devices.add(DisplayDevice.start(device.substring(0, device.indexOf('=')), mac, address, 800, 1280, 50_000_000L, true));
                }
            }
            shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
            String ip = System.getProperty("phone.ip", "127.0.0.1");
            // The phone's Wi-Fi uses the IP from phone.ip. The SSID is wrapped in quotes as
            // WifiInfo reports it, with a fixed BSSID and one scan result for the same network.
            WifiInfo info = ShadowWifiInfo.newInstance();
            shadowOf(info).setInetAddress(InetAddress.getByName(ip));
            shadowOf(info).setSSID("\"" + System.getProperty("phone.ssid", "ShopWifi") + "\"");
            shadowOf(info).setBSSID("02:00:00:00:00:01");
            WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
            shadowOf(wifi).setConnectionInfo(info);
            ScanResult network = new ScanResult();
            network.SSID = System.getProperty("phone.ssid", "ShopWifi");
            network.BSSID = "02:00:00:00:00:01";
            network.capabilities = "[WPA2-PSK-CCMP][ESS]";
            network.frequency = 2437;
            network.level = -50;
            shadowOf(wifi).setScanResults(java.util.Collections.singletonList(network));
            DhcpInfo dhcp = new DhcpInfo();
            // DHCP reports the phone's own address as both its IP and its gateway.
            dhcp.ipAddress = info.getIpAddress();
            dhcp.gateway = info.getIpAddress();
            dhcp.netmask = 0x00ffffff;
            shadowOf(wifi).setDhcpInfo(dhcp);
            ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            // Download URIs 1 to 9 are backed by files under target/phone/Downloads, so what the
            // app writes there through the content resolver lands on disk. The parent directory is
            // made on first open.
            for (int i = 1; i < 10; i++) {
                File download = new File("target/phone/Downloads/" + i + ".png");
                shadowOf(app().getContentResolver()).registerOutputStreamSupplier(
                        Uri.parse(MediaStore.Downloads.EXTERNAL_CONTENT_URI + "/" + i), () -> {
                            download.getParentFile().mkdirs();
                            try {
                                return new FileOutputStream(download);
                            } catch (java.io.IOException e) {
                                throw new RuntimeException(e);
                            }
                        });
            }
            // Bluetooth starts enabled unless -Dbluetooth=off is given.
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(!"off".equals(System.getProperty("bluetooth")));
            Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
            open(launch);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // Waits up to start.wait milliseconds, 30 seconds by default, until the launcher has
        // opened another activity or left a system intent pending. It then settles half a second
        // and prints the first screen.
        Activity launcher = top();
        long end = System.currentTimeMillis() + Long.getLong("start.wait", 30000);
        while (top() == launcher && pending == null && System.currentTimeMillis() < end) {
            settle(100);
        }
        settle(500);
        show("start");
    }

    /**
     * Reflection helper returning a declared field made accessible.
     */
    private static Field field(Class<?> cls, String name) throws NoSuchFieldException {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    public Activity top() {
        // Null before start has launched anything or after every activity has finished.
        return activities.isEmpty() ? null : activities.get(activities.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) throws Exception {
        // The intent must name a component class. Only the previous top is paused and stopped; it
        // stays in the list so it can be resumed when the new one finishes. setup takes the new
        // activity through create, start, resume and to visible.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        if (!activities.isEmpty()) {
            activities.get(activities.size() - 1).pause().stop();
        }
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
        activities.add(c);
        c.setup();
    }

    /** Runs the main looper and the phone's part for about ms milliseconds. */
    public void settle(long ms) {
        // At least one pass runs even for 0 ms. Each pass runs queued main-looper work, plays the
        // phone's part, advances the looper clock 20 ms and sleeps 20 ms of real time so
        // background threads can progress. An interrupt ends the settle early.
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            phonePart();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        } while (System.currentTimeMillis() < end);
    }

    private void phonePart() {
        try {
            Intent service;
            // For each started service, the controller of the same class is reused if one runs,
            // the last match winning; otherwise a new one is created. Either way onStartCommand
            // gets a fresh start id.
            while ((service = shadowOf(app()).getNextStartedService()) != null) {
                Class<?> cls = Class.forName(service.getComponent().getClassName());
                ServiceController<?> running = null;
                for (ServiceController<?> c : services) {
                    running = c.get().getClass() == cls ? c : running;
                }
                if (running == null) {
                    running = Robolectric.buildService((Class) cls, service).create();
                    services.add(running);
                }
                running.startCommand(0, ++startId);
            }
            while ((service = shadowOf(app()).getNextStoppedService()) != null) {
                // Scanning backward keeps indices valid while matching controllers are removed and
                // destroyed.
                for (int i = services.size() - 1; i >= 0; i--) {
                    if (services.get(i).get().getClass().getName().equals(service.getComponent().getClassName())) {
                        services.remove(i).destroy();
                    }
                }
            }
            Intent next;
            // A permission request is answered at once, and an explicit intent for one of the
            // app's own com.talsazo classes is opened. Anything else, such as a picker, camera or
            // settings page, waits in pending for a result step.
            while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
                Activity caller = top();
                if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                    answerPermissions(caller, next);
                } else if (next.getComponent() != null && next.getComponent().getPackageName().equals(app().getPackageName())
                        && next.getComponent().getClassName().startsWith("com.talsazo")) {
                    open(next);
                } else {
                    pending = next;
                    pendingOwner = caller;
                    System.out.println("[phone] system intent waiting for an answer: " + next);
                }
            }
            // Finishing activities are removed from the top down. Only the one that was on top (i
            // equal to the new size) hands its result code and data to the activity below, which
            // is then restarted and resumed. A finishing activity lower in the stack is destroyed
            // without delivering anything.
            for (int i = activities.size() - 1; i >= 0; i--) {
                Activity a = activities.get(i).get();
                if (a.isFinishing()) {
                    ActivityController<? extends Activity> c = activities.remove(i);
                    int code = shadowOf(a).getResultCode();
                    Intent data = shadowOf(a).getResultIntent();
                    c.pause().stop().destroy();
                    if (i > 0 && i == activities.size()) {
                        Activity under = activities.get(i - 1).get();
                        shadowOf(under).receiveResult(a.getIntent(), code, data);
                        activities.get(i - 1).restart().resume();
                    }
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Answers the system's permission dialog as the user set: allow, deny-one (the first), deny or never. */
    private void answerPermissions(Activity activity, Intent request) {
        // Under deny-one only index 0 is denied and the rest granted; deny and never deny all, and
        // never also turns off the rationale. For requests [A, B] under deny-one, results are
        // DENIED, GRANTED. The answer reaches the requesting activity through receiveResult on the
        // request intent, as a real dialog's would.
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            boolean allow = "allow".equals(permissions) || (i > 0 && "deny-one".equals(permissions));
            results[i] = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            if (allow) {
                shadowOf(app()).grantPermissions(names[i]);
            } else {
                shadowOf(app()).denyPermissions(names[i]);
                shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(names[i], !"never".equals(permissions));
            }
        }
        System.out.println("[phone] permissions " + Arrays.toString(names) + " answered: " + permissions);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    /** Runs one step, lets the app settle and shows the screen. */
    public void step(String step) {
        // A step without ':' is all verb with an empty argument. Only the first ':' splits, so the
        // argument may itself contain colons.
        String verb = step.contains(":") ? step.substring(0, step.indexOf(':')) : step;
        String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
        System.out.println("[phone] step " + step);
        switch (verb) {
            case "tap":
                View v = find(arg);
                // tap climbs from the matched view to its nearest clickable ancestor, so a label
                // inside a clickable row taps the row; a view with no clickable ancestor is
                // clicked itself.
                while (v != null && !v.isClickable() && v.getParent() instanceof View) {
                    v = (View) v.getParent();
                }
                click(v, arg);
                break;
            case "hold":
                View held = find(arg);
                while (held != null && !held.isLongClickable() && held.getParent() instanceof View) {
                    held = (View) held.getParent();
                }
                if (held == null) {
                    throw new AssertionError("nothing to hold: " + arg);
                }
                held.performLongClick();
                break;
            case "type":
                // The name goes up to the first '=' and the text follows it; the named view must
                // be a TextView and is focused before the text is set.
                View e = find(arg.substring(0, arg.indexOf('=')));
                e.requestFocus();
                ((TextView) e).setText(arg.substring(arg.indexOf('=') + 1));
                break;
            case "choose":
                choose(arg);
                break;
            case "result":
                answer(arg);
                break;
            case "back":
                // Back goes to the topmost window, a dialog or popup before the activity, as a
                // key-down and key-up pair.
                View window = roots().get(roots().size() - 1);
                window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            case "wait":
                settle(Long.parseLong(arg));
                break;
            default:
                throw new IllegalArgumentException("unknown step " + step);
        }
        // Every step, including wait, is followed by 400 ms of settling and a screen dump.
        settle(400);
        show(step);
    }

    private void click(View v, String what) {
        if (v == null) {
            throw new AssertionError("nothing to tap: " + what);
        }
        // A Checkable that is not clickable is toggled directly, since performClick would not
        // change it.
        if (v instanceof Checkable && !v.isClickable()) {
            ((Checkable) v).toggle();
        } else {
            v.performClick();
        }
    }

    /** Chooses an item by position or text, in the top window first. */
    private void choose(String arg) {
        // Windows are tried from the topmost down, and within a window every list is tried before
        // any text match. A numeric argument is taken as a position and used only when a list can
        // reach it; otherwise the argument is matched as text.
        List<View> roots = roots();
        for (int r = roots.size() - 1; r >= 0; r--) {
            List<View> lists = new ArrayList<>();
            collect(roots.get(r), lists, null);
            for (View l : lists) {
                if (arg.matches("\\d+") && l instanceof RecyclerView) {
                    // Only holders already laid out are found, so a position scrolled off the
                    // RecyclerView falls through to the next list.
                    RecyclerView.ViewHolder h = ((RecyclerView) l).findViewHolderForAdapterPosition(Integer.parseInt(arg));
                    if (h != null) {
                        click(h.itemView, arg);
                        return;
                    }
                } else if (arg.matches("\\d+") && l instanceof AdapterView) {
                    AdapterView<?> a = (AdapterView<?>) l;
                    int p = Integer.parseInt(arg);
                    if (p < a.getCount()) {
                        if (a instanceof android.widget.Spinner) {
                            a.setSelection(p);
                        } else {
                            // The position minus the first visible position gives the on-screen
                            // child passed as the clicked view.
                            a.performItemClick(a.getChildAt(p - a.getFirstVisiblePosition()), p, a.getItemIdAtPosition(p));
                        }
                        return;
                    }
                }
            }
            List<View> found = new ArrayList<>();
            collect(roots.get(r), found, arg);
            if (!found.isEmpty()) {
                View v = found.get(0);
                // Climbs until the parent is a list or the view is clickable, so a text inside a
                // list row resolves to the row itself.
                while (!(v.getParent() instanceof AdapterView) && !(v.getParent() instanceof RecyclerView)
                        && !v.isClickable() && v.getParent() instanceof View) {
                    v = (View) v.getParent();
                }
                if (v.getParent() instanceof AdapterView) {
                    AdapterView<?> a = (AdapterView<?>) v.getParent();
                    int p = a.getPositionForView(v);
                    a.performItemClick(v, p, a.getItemIdAtPosition(p));
                } else {
                    click(v, arg);
                }
                return;
            }
        }
        throw new AssertionError("nothing to choose: " + arg);
    }

    /** Answers the waiting system intent: a file for a picker or the camera, ok or cancel. */
    private void answer(String arg) {
        // pending is cleared first, so each waiting intent takes exactly one answer.
        if (pending == null) {
            throw new AssertionError("no system intent is waiting");
        }
        Intent request = pending;
        Activity owner = pendingOwner;
        pending = null;
        if (android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(request.getAction())) {
            // the app's settings page: ok allows all the app asks for; then the user comes back
            try {
                if ("ok".equals(arg)) {
                    shadowOf(app()).grantPermissions(app().getPackageManager().getPackageInfo(
                            app().getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
                }
            } catch (PackageManager.NameNotFoundException e) {
                throw new RuntimeException(e);
            }
            // The owner goes through stop and restart, as after returning from another app,
            // without receiving a result.
            for (ActivityController<? extends Activity> c : activities) {
                if (c.get() == owner) {
                    c.pause().stop().saveInstanceState(new android.os.Bundle()).restart().resume();
                }
            }
            return;
        }
        // cancel gives RESULT_CANCELED with no data. A Bluetooth enable request turns the adapter
        // on and broadcasts STATE_ON, and plain ok gives RESULT_OK with no data. A file path is
        // copied to the camera's output URI when one is given, returned as a decoded bitmap under
        // data for a camera request without one, or returned as a file URI for any other intent.
        Intent data = null;
        int code = Activity.RESULT_OK;
        try {
            if ("cancel".equals(arg)) {
                code = Activity.RESULT_CANCELED;
            } else if (BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(request.getAction())) {
                shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
                app().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                        .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
            } else if (!"ok".equals(arg)) {
                File file = new File(arg);
                Uri out = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                if (MediaStore.ACTION_IMAGE_CAPTURE.equals(request.getAction()) && out != null) {
                    try (InputStream in = Files.newInputStream(file.toPath());
                         OutputStream o = app().getContentResolver().openOutputStream(out)) {
                        in.transferTo(o);
                    }
                    data = new Intent();
                } else if (MediaStore.ACTION_IMAGE_CAPTURE.equals(request.getAction())) {
                    data = new Intent().putExtra("data", android.graphics.BitmapFactory.decodeFile(file.getPath()));
                } else {
                    data = new Intent().setData(Uri.fromFile(file));
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        shadowOf(owner).receiveResult(request, code, data);
    }

    /**
     * Binds row 0 of the list again after change was made to its item, as a recycled row is bound
     * to another item; returns the row's view with the given id.
     */
    @SuppressWarnings("unchecked")
    public <T, V extends View> V rebind(RecyclerView list, int id, Consumer<T> change) {
        // The list's adapter must be a RecyclerAdapter and row 0 must be laid out. The change is
        // applied to the item itself, then the row is bound again and settled before its view is
        // looked up.
        RecyclerAdapter<T> adapter = (RecyclerAdapter<T>) list.getAdapter();
        RecyclerViewHolder row = (RecyclerViewHolder) list.findViewHolderForAdapterPosition(0);
        change.accept(adapter.items.get(0));
        adapter.onBindViewHolder(row, 0);
        settle(300);
        return row.getView(id);
    }

    /**
     * Searches windows from the topmost down and returns the first visible view, depth first,
     * whose id entry name or TextView text equals name, or null when none does.
     */
    public View find(String name) {
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            List<View> found = new ArrayList<>();
            collect(roots.get(i), found, name);
            if (!found.isEmpty()) {
                return found.get(0);
            }
        }
        return null;
    }

    private void collect(View v, List<View> out, String name) {
        // A view that is not visible is skipped along with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // A null name collects every AdapterView and RecyclerView instead of matching by name or
        // text.
        if (name == null ? (v instanceof AdapterView || v instanceof RecyclerView)
                : name.equals(idName(v)) || (v instanceof TextView && name.equals(((TextView) v).getText().toString()))) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out, name);
            }
        }
    }

    /** The text of the view with this id name or text in the top windows, null when none shows. */
    public String text(String id) {
        // The found view must be a TextView.
        View v = find(id);
        return v == null ? null : ((TextView) v).getText().toString();
    }

    public String idName(View v) {
        try {
            // Views without an id, or whose id has no resource entry, have no name.
            return v.getId() == View.NO_ID ? null : v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return null;
        }
    }

    public Dialog topDialog() {
        // Only the latest dialog is checked; if it is no longer showing, the result is null even
        // when an earlier dialog still shows.
        Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** The windows of the top activity, its decor first, then the dialogs and popups shown over it. */
    @SuppressWarnings("unchecked")
    public List<View> roots() {
        List<View> out = new ArrayList<>();
        try {
            // Reads WindowManagerGlobal's private list of attached window roots by reflection and
            // copies it before looping.
            Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
            Field f = global.getClass().getDeclaredField("mViews");
            f.setAccessible(true);
            List<View> views = new ArrayList<>((List<View>) f.get(global));
            View decor = top() == null ? null : top().getWindow().getDecorView();
            // Windows added after the top activity's decor are counted as its own. An earlier
            // window is kept too when it shares the decor's window token, as a dialog of that
            // activity does. The decor is then put first. With no activity, or a decor not in the
            // list, from is 0 and every visible attached window is returned.
            int from = Math.max(0, views.indexOf(decor));
            for (int i = 0; i < views.size(); i++) {
                View v = views.get(i);
                boolean mine = i >= from || (decor != null && ((WindowManager.LayoutParams) v.getLayoutParams()).token
                        == ((WindowManager.LayoutParams) decor.getLayoutParams()).token);
                if (mine && v != decor && v.isAttachedToWindow() && v.getVisibility() == View.VISIBLE) {
                    out.add(v);
                }
            }
            if (decor != null) {
                out.add(0, decor);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return out;
    }

    /** Prints the current screen and writes a PNG of it. */
    public void show(String step) {
        Activity top = top();
        // The text dump names the top activity, any waiting system intent, and each window's
        // visible tree.
        StringBuilder text = new StringBuilder("=== screen after '" + step + "': " + (top == null ? "none" : top.getClass().getSimpleName()) + "\n");
        List<View> roots = roots();
        if (pending != null) {
            text.append("waiting system intent: ").append(pending.getAction()).append('\n');
        }
        for (View root : roots) {
            text.append(root == roots.get(0) ? "[activity]\n" : "[" + root.getClass().getSimpleName() + "]\n");
            describe(root, text, 1);
        }
        System.out.println(text);
        if (roots.isEmpty()) {
            return;
        }
        // The picture takes the decor's size, at least 1 by 1. Dialogs are drawn centred over a
        // translucent black layer, and panel popups at their layout offset plus their screen
        // location.
        View base = roots.get(0);
        int w = Math.max(1, base.getWidth());
        int h = Math.max(1, base.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        base.draw(canvas);
        for (View over : roots.subList(1, roots.size())) {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) over.getLayoutParams();
            boolean popup = lp.type == WindowManager.LayoutParams.TYPE_APPLICATION_PANEL
                    || lp.type == WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL;
            canvas.save();
            if (!popup) {
                canvas.drawColor(0x66000000);
                canvas.translate((w - over.getWidth()) / 2f, (h - over.getHeight()) / 2f);
            } else {
                int[] at = new int[2];
                over.getLocationOnScreen(at);
                canvas.translate(lp.x + at[0], lp.y + at[1]);
            }
            over.draw(canvas);
            canvas.restore();
        }
        File dir = new File("target/phone");
        dir.mkdirs();
        // Files are numbered 00, 01 and so on, in the order of show calls on this phone.
        File png = new File(dir, String.format("%02d.png", shot++));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        System.out.println("[phone] picture: " + png.getPath());
    }

    /**
     * Views with neither id nor text are left out and their children stay at the same depth, which
     * keeps the dump short. EditTexts show their text even when empty, and Checkables show on or
     * off.
     */
    private void describe(View v, StringBuilder out, int depth) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = idName(v);
        String text = v instanceof TextView ? ((TextView) v).getText().toString().replace('\n', ' ') : null;
        boolean plain = id == null && (text == null || text.isEmpty());
        if (!plain) {
            out.append("  ".repeat(depth)).append(v.getClass().getSimpleName());
            if (id != null) {
                out.append(" #").append(id);
            }
            if (v instanceof EditText || (text != null && !text.isEmpty())) {
                out.append(" \"").append(text).append('"');
            }
            if (v instanceof Checkable) {
                out.append(((Checkable) v).isChecked() ? " [on]" : " [off]");
            }
            out.append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                describe(((ViewGroup) v).getChildAt(i), out, plain ? depth : depth + 1);
            }
        }
    }
}
