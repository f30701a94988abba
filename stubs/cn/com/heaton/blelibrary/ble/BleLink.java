/*
 * Part of the Android-BLE library stand-in: the link layer. No radio exists here, so "the air" is
 * this list of peripherals running in the same process (the stand-in display devices). A scan
 * sees each one that is registered; connect, MTU and writes reach it by its address.
 */
package cn.com.heaton.blelibrary.ble;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class BleLink {

    /** A device within range. */
    public interface Peripheral {
        String getBleName();

        String getBleAddress();

        int getRssi();

        /** Takes one written frame; returns the notification it answers with, or null. */
        byte[] onWrite(byte[] frame);
    }

    private static final List<Peripheral> peripherals = new CopyOnWriteArrayList<>();

    private BleLink() {
    }

    /** The peripheral starts advertising. */
    public static void add(Peripheral peripheral) {
        peripherals.add(peripheral);
    }

    /** The peripheral goes off the air; a central connected to it loses the link. */
    public static void remove(Peripheral peripheral) {
        if (peripherals.remove(peripheral) && Ble.instance != null) {
            Ble.instance.linkLost(peripheral.getBleAddress());
        }
    }

    static List<Peripheral> peripherals() {
        return peripherals;
    }

    static Peripheral find(String address) {
        for (Peripheral p : peripherals) {
            if (p.getBleAddress().equalsIgnoreCase(address)) {
                return p;
            }
        }
        return null;
    }
}
