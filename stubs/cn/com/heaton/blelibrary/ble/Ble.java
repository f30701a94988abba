/*
 * Stand-in for the Android-BLE library's entry point (cn.com.heaton.blelibrary.ble, not available
 * from a registry), written from the app's calls. There is no radio: the link layer is BleLink,
 * which reaches the peripherals running in this process. Bluetooth on/off comes from Android's
 * BluetoothAdapter and its ACTION_STATE_CHANGED broadcast. Every callback runs on the main looper.
 */
package cn.com.heaton.blelibrary.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import cn.com.heaton.blelibrary.ble.callback.BleConnectCallback;
import cn.com.heaton.blelibrary.ble.callback.BleMtuCallback;
import cn.com.heaton.blelibrary.ble.callback.BleNotifyCallback;
import cn.com.heaton.blelibrary.ble.callback.BleScanCallback;
import cn.com.heaton.blelibrary.ble.callback.BleStatusCallback;
import cn.com.heaton.blelibrary.ble.callback.BleWriteCallback;
import cn.com.heaton.blelibrary.ble.callback.wrapper.BleWrapperCallback;
import cn.com.heaton.blelibrary.ble.model.BleDevice;
import cn.com.heaton.blelibrary.ble.model.BleFactory;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class Ble<T extends BleDevice> {
    /** Error codes given to onScanFailed / onConnectFailed / InitCallback.failed. */
    public static final int BLUETOOTH_OFF = 2020;
    public static final int NOT_SUPPORTED = 2021;
    public static final int CONNECT_TIMEOUT = 2031;
    public static final int MAX_CONNECTIONS = 2032;
    /** ATT MTU before any exchange; a write carries at most MTU - 3 bytes. */
    private static final int DEFAULT_MTU = 23;
    private static final int MAX_MTU = 517;
    /** While scanning, every peripheral in range is reported this often (ms). */
    private static final long ADVERTISING_INTERVAL = 1000;

    static volatile Ble<?> instance;
    private static final Options options = new Options();

    private final Map<String, Link<T>> links = new ConcurrentHashMap<>();
    private final Set<Object> cancelled = ConcurrentHashMap.newKeySet();
    private volatile BleStatusCallback statusCallback;
    private BleScanCallback<T> scanCallback;
    private volatile boolean scanning;
    private int scanRound;

    /** One connection (or connection attempt) to a peripheral. */
    private static final class Link<T extends BleDevice> {
        final T device;
        final BleConnectCallback<T> connectCallback;
        volatile BleNotifyCallback<T> notifyCallback;
        volatile int mtu = DEFAULT_MTU;
        volatile boolean active = true;
        volatile boolean auto;
        int tries;

        Link(T device, BleConnectCallback<T> connectCallback) {
            this.device = device;
            this.connectCallback = connectCallback;
        }
    }

    public interface InitCallback {
        void success();

        void failed(int failedCode);
    }

    public static Options options() {
        return options;
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T extends BleDevice> Ble<T> getInstance() {
        if (instance == null) {
            instance = new Ble<>();
        }
        return (Ble<T>) instance;
    }

    public boolean isSupportBle(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
                && BluetoothAdapter.getDefaultAdapter() != null;
    }

    public boolean isBleEnable() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public void setBleStatusCallback(BleStatusCallback callback) {
        statusCallback = callback;
    }

    // ---------------------------------------------------------------- scan

    public synchronized void startScan(BleScanCallback<T> callback) {
        renew(callback);
        stopScan();
        if (!isBleEnable()) {
            post(() -> {
                if (live(callback)) callback.onScanFailed(BLUETOOTH_OFF);
            });
            return;
        }
        scanCallback = callback;
        scanning = true;
        int round = ++scanRound;
        BleLog.i(options.logTag, "scan started");
        post(() -> {
            if (live(callback)) callback.onStart();
        });
        post(() -> advertise(round, new HashSet<>()));
        postDelayed(() -> {
            synchronized (this) {
                if (round == scanRound) stopScan();
            }
        }, options.scanPeriod);
    }

    public synchronized void stopScan() {
        if (!scanning) {
            return;
        }
        scanning = false;
        scanRound++;
        BleScanCallback<T> callback = scanCallback;
        BleLog.i(options.logTag, "scan stopped");
        post(() -> {
            if (live(callback)) callback.onStop();
        });
    }

    public boolean isScanning() {
        return scanning;
    }

    /** Reports every peripheral in range once, then again after the advertising interval. */
    @SuppressWarnings("unchecked")
    private void advertise(int round, Set<String> seen) {
        BleScanCallback<T> callback;
        synchronized (this) {
            if (round != scanRound || !scanning) return;
            callback = scanCallback;
        }
        for (BleLink.Peripheral p : BleLink.peripherals()) {
            if (options.ignoreRepeat && !seen.add(p.getBleAddress())) continue;
            T device = (T) options.factory.create(p.getBleAddress(), p.getBleName());
            if (live(callback)) callback.onLeScan(device, p.getRssi(), advertisingData(p.getBleName()));
        }
        postDelayed(() -> advertise(round, seen), ADVERTISING_INTERVAL);
    }

    /** Flags (LE general discoverable, no BR/EDR) and the complete local name. */
    private static byte[] advertisingData(String name) {
        // The record holds only the flags and the complete name, with no length limit: a name of n
        // bytes gives n + 5 bytes, while legacy advertising on a real radio carries at most 31
        // bytes per packet.
        byte[] n = name == null ? new byte[0] : name.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{2, 0x01, 0x06}, 0, 3);
        out.write(n.length + 1);
        out.write(0x09);
        out.write(n, 0, n.length);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- connection

    public void connect(T device, BleConnectCallback<T> callback) {
        renew(callback);
        long connected = links.values().stream().filter(l -> l.active && l.device.isConnected()).count();
        if (connected >= options.maxConnectNum) {
            post(() -> {
                if (live(callback)) callback.onConnectFailed(device, MAX_CONNECTIONS);
            });
            return;
        }
        Link<T> link = new Link<>(device, callback);
        link.auto = options.autoConnect;
        Link<T> old = links.put(device.getBleAddress(), link);
        if (old != null) old.active = false;
        post(() -> attempt(link));
    }

    private void attempt(Link<T> link) {
        if (!link.active) return;
        T device = link.device;
        device.setConnectionState(BleDevice.CONNECTING);
        changed(link);
        if (!link.active) return;
        BleLink.Peripheral peripheral = isBleEnable() ? BleLink.find(device.getBleAddress()) : null;
        if (peripheral == null) {
            postDelayed(() -> timeout(link), options.connectTimeout);
            return;
        }
        link.tries = 0;
        link.mtu = DEFAULT_MTU;
        device.setConnectionState(BleDevice.CONNECTED);
        BleLog.i(options.logTag, "connected " + device.getBleAddress());
        changed(link);
        if (link.active && live(link.connectCallback)) {
            // In this stub onServicesDiscovered gets null, where the library passes the
            // connection's BluetoothGatt.
            link.connectCallback.onServicesDiscovered(device, null);
            link.connectCallback.onReady(device);
        }
        if (options.wrapperCallback != null) options.wrapperCallback.onReady(device);
    }

    /** No peripheral answered within the connect timeout; retried while auto connect lasts. */
    private void timeout(Link<T> link) {
        if (!link.active || !link.device.isConnecting()) return;
        link.device.setConnectionState(BleDevice.DISCONNECTED);
        changed(link);
        if (live(link.connectCallback)) link.connectCallback.onConnectFailed(link.device, CONNECT_TIMEOUT);
        if (link.auto && ++link.tries < options.connectFailedRetryCount) {
            post(() -> attempt(link));
        }
    }

    /** The peripheral went away (or Bluetooth was turned off); reconnects while auto connect lasts. */
    void linkLost(String address) {
        post(() -> {
            Link<T> link = links.get(address);
            if (link == null || !link.active || !link.device.isConnected()) return;
            link.device.setConnectionState(BleDevice.DISCONNECTED);
            link.notifyCallback = null;
            BleLog.i(options.logTag, "link lost " + address);
            changed(link);
            if (link.auto) {
                postDelayed(() -> attempt(link), ADVERTISING_INTERVAL);
            }
        });
    }

    private void changed(Link<T> link) {
        if (live(link.connectCallback)) link.connectCallback.onConnectionChanged(link.device);
        if (options.wrapperCallback != null) options.wrapperCallback.onConnectionChanged(link.device);
    }

    public void cancelConnecting(T device) {
        Link<T> link = links.get(device.getBleAddress());
        if (link == null || !link.active || !device.isConnecting()) return;
        link.active = false;
        device.setConnectionState(BleDevice.DISCONNECTED);
        post(() -> {
            if (live(link.connectCallback)) link.connectCallback.onConnectCancel(device);
        });
    }

    public void disconnect(T device) {
        Link<T> link = links.get(device.getBleAddress());
        if (link == null || !link.active) return;
        link.active = false;
        if (device.isDisconnected()) return;
        device.setConnectionState(BleDevice.DISCONNECTED);
        post(() -> changed(link));
    }

    public void disconnectAll() {
        for (Link<T> link : links.values()) {
            disconnect(link.device);
        }
    }

    public void cancelAutoConnects() {
        for (Link<T> link : links.values()) {
            link.auto = false;
        }
    }

    /** The callback is not called again until it is passed to a new request. */
    public void cancelCallback(Object callback) {
        if (callback != null) cancelled.add(callback);
    }

    // ---------------------------------------------------------------- GATT

    public void enableNotify(T device, boolean enable, BleNotifyCallback<T> callback) {
        renew(callback);
        Link<T> link = connected(device.getBleAddress());
        if (link != null) link.notifyCallback = enable ? callback : null;
    }

    public boolean setMTU(String address, int mtu, BleMtuCallback<T> callback) {
        renew(callback);
        Link<T> link = connected(address);
        if (link == null) return false;
        // The MTU is the request clamped to 23..517 (600 gives 517, 10 gives 23) and reported at
        // once with GATT_SUCCESS; on Android, onMtuChanged reports what the peripheral accepts,
        // which can be lower than the request.
        link.mtu = Math.max(DEFAULT_MTU, Math.min(mtu, MAX_MTU));
        int agreed = link.mtu;
        post(() -> {
            if (live(callback)) callback.onMtuChanged(link.device, agreed, BluetoothGatt.GATT_SUCCESS);
        });
        return true;
    }

    /** Writes one frame of at most MTU - 3 bytes; the peripheral's answer arrives as a notification. */
    public boolean write(T device, byte[] data, BleWriteCallback<T> callback) {
        renew(callback);
        Link<T> link = connected(device.getBleAddress());
        if (link == null || data == null || data.length > link.mtu - 3) return false;
        BleLink.Peripheral peripheral = BleLink.find(device.getBleAddress());
        if (peripheral == null) return false;
        // Here the peripheral answers inside write() itself; on a real link the write completes
        // later through the GATT callback.
        byte[] reply = peripheral.onWrite(data.clone());
        post(() -> {
            BluetoothGattCharacteristic written = characteristic(options.uuidWriteCha, data);
            if (live(callback)) callback.onWriteSuccess(device, written);
            if (options.wrapperCallback != null) options.wrapperCallback.onWriteSuccess(device, written);
        });
        if (reply != null) {
            post(() -> {
                BleNotifyCallback<T> notify = link.notifyCallback;
                if (notify == null || !link.active || !device.isConnected()) return;
                BluetoothGattCharacteristic changed = characteristic(options.uuidReadCha, reply);
                if (live(notify)) notify.onChanged(device, changed);
                if (options.wrapperCallback != null) options.wrapperCallback.onChanged(device, changed);
            });
        }
        return true;
    }

    private Link<T> connected(String address) {
        Link<T> link = address == null ? null : links.get(address);
        return link != null && link.active && link.device.isConnected() && isBleEnable() ? link : null;
    }

    @SuppressWarnings("deprecation")
    private static BluetoothGattCharacteristic characteristic(UUID uuid, byte[] value) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        if (options.uuidService != null) {
            new BluetoothGattService(options.uuidService, BluetoothGattService.SERVICE_TYPE_PRIMARY).addCharacteristic(c);
        }
        c.setValue(value);
        return c;
    }

    // ---------------------------------------------------------------- plumbing

    /** A callback passed to a new request is called again, even after cancelCallback. */
    private void renew(Object callback) {
        if (callback != null) cancelled.remove(callback);
    }

    private boolean live(Object callback) {
        return callback != null && !cancelled.contains(callback);
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static void postDelayed(Runnable r, long delay) {
        new Handler(Looper.getMainLooper()).postDelayed(r, delay);
    }

    /** Bluetooth turned on or off: tell the status callback; turning off ends scans and links. */
    private void onAdapterState(int state) {
        if (state != BluetoothAdapter.STATE_ON && state != BluetoothAdapter.STATE_OFF) return;
        boolean on = state == BluetoothAdapter.STATE_ON;
        BleLog.i(options.logTag, "bluetooth " + (on ? "on" : "off"));
        if (!on) {
            stopScan();
            for (String address : links.keySet()) linkLost(address);
        }
        BleStatusCallback callback = statusCallback;
        if (callback != null) callback.onBluetoothStatusChanged(on);
    }

    private void register(Context context) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                onAdapterState(intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1));
            }
        };
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public static class Options {
        boolean logBleEnable;
        boolean throwBleException;
        String logTag = "AndroidBLE";
        boolean autoConnect;
        boolean ignoreRepeat;
        int connectFailedRetryCount = 3;
        long connectTimeout = 10 * 1000;
        long scanPeriod = 10 * 1000;
        int maxConnectNum = 7;
        UUID uuidService;
        UUID uuidWriteCha;
        UUID uuidReadCha;
        BleFactory<?> factory = new BleFactory<>();
        @SuppressWarnings("rawtypes")
        BleWrapperCallback wrapperCallback;

        public Options setLogBleEnable(boolean logBleEnable) {
            this.logBleEnable = logBleEnable;
            return this;
        }

        /** Kept for the caller; this stand-in reports every failure by return value or callback. */
        public Options setThrowBleException(boolean throwBleException) {
            this.throwBleException = throwBleException;
            return this;
        }

        public Options setLogTAG(String logTag) {
            this.logTag = logTag;
            return this;
        }

        /** Retry failed connects and reconnect lost links, until cancelAutoConnects(). */
        public Options setAutoConnect(boolean autoConnect) {
            this.autoConnect = autoConnect;
            return this;
        }

        /** Report each device once per scan instead of at every advertisement. */
        public Options setIgnoreRepeat(boolean ignoreRepeat) {
            this.ignoreRepeat = ignoreRepeat;
            return this;
        }

        public Options setConnectFailedRetryCount(int count) {
            this.connectFailedRetryCount = count;
            return this;
        }

        public Options setConnectTimeout(long connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public Options setScanPeriod(long scanPeriod) {
            this.scanPeriod = scanPeriod;
            return this;
        }

        public Options setMaxConnectNum(int maxConnectNum) {
            this.maxConnectNum = maxConnectNum;
            return this;
        }

        public Options setUuidService(UUID uuid) {
            this.uuidService = uuid;
            return this;
        }

        public Options setUuidWriteCha(UUID uuid) {
            this.uuidWriteCha = uuid;
            return this;
        }

        public Options setUuidReadCha(UUID uuid) {
            this.uuidReadCha = uuid;
            return this;
        }

        public <T extends BleDevice> Options setFactory(BleFactory<T> factory) {
            this.factory = factory;
            return this;
        }

        @SuppressWarnings("rawtypes")
        public Options setBleWrapperCallback(BleWrapperCallback callback) {
            this.wrapperCallback = callback;
            return this;
        }

        /** Starts a fresh Ble with these options; it follows the Bluetooth state of the context. */
        public <T extends BleDevice> Ble<T> create(Context context, InitCallback callback) {
            BleLog.isDebug = logBleEnable;
            Ble<T> ble = new Ble<>();
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            ble.register(app);
            synchronized (Ble.class) {
                instance = ble;
            }
            if (BluetoothAdapter.getDefaultAdapter() == null) {
                callback.failed(NOT_SUPPORTED);
            } else {
                callback.success();
            }
            return ble;
        }
    }
}
