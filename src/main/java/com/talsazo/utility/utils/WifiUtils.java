package com.talsazo.utility.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.RouteInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.talsazo.utility.InitApplication;

import java.net.Inet4Address;
import java.util.ArrayList;

/**
 * The phone's own Wi-Fi address and gateways, as dotted IPv4 text ("" when unknown).
 */
public class WifiUtils {

    public static WifiInfo getWifiInfo(Context context) {
        return wifiManager(context).getConnectionInfo();
    }

    public static String getSsidIp(Context context) {
        return toText(getWifiInfo(context).getIpAddress());
    }

    /**
     * The gateway handed out by the Wi-Fi network's DHCP server.
     */
    public static String getSsidGateway(Context context) {
        return toText(wifiManager(context).getDhcpInfo().gateway);
    }

    /**
     * The IPv4 gateway of the phone's first default route.
     */
    public static String getStationGateway() {
        ConnectivityManager cm = (ConnectivityManager) InitApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (Network network : cm.getAllNetworks()) {
            LinkProperties properties = cm.getLinkProperties(network);
            for (RouteInfo route : properties == null ? new ArrayList<RouteInfo>() : properties.getRoutes()) {
                if (route.isDefaultRoute() && route.getGateway() instanceof Inet4Address) {
                    return route.getGateway().getHostAddress();
                }
            }
        }
        return "";
    }

    private static WifiManager wifiManager(Context context) {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Android keeps these addresses with the first octet in the lowest byte.
     */
    private static String toText(int address) {
        if (address == 0) {
            return "";
        }
        return String.format("%d.%d.%d.%d", address & 0xff, (address >> 8) & 0xff, (address >> 16) & 0xff, (address >> 24) & 0xff);
    }
}
