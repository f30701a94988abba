/*
 * Holds the state shared by ScanThread tasks: address prefix, address to skip, ping command,
 * runtime and live addresses.
 */
package com.talsazo.utility.utils;

import java.util.List;

// 局域网ping扫描所用的共享状态
public class ScanDeviceTool {
    public static final String TAG = "ScanDeviceTool";

    // 跳过扫描的IP
    public String lastIp;
    // IP前三段（含末尾的点）
    public String ipPrefix;
    public Runtime runtime;
    public Process pingProcess;
    // ping命令前缀
    public String pingCommand;
    // 扫描成功的IP列表
    public List aliveIps;
}
