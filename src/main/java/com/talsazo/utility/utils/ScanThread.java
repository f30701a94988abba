/*
 * Pings one address on the local subnet and, when the ping process exits with 0, adds that address
 * to the shared aliveIps list.
 */
package com.talsazo.utility.utils;

// 对单个IP执行一次ping，成功则加入存活列表
class ScanThread implements Runnable {
    /* 要扫描的IP最后一段 */
    public int lastOctet;
    public ScanDeviceTool tool;

    @Override
    public void run() {
        String pingTask = tool.pingCommand + tool.ipPrefix + lastOctet;
        String fullIp = tool.ipPrefix + lastOctet;

        // 与lastIp相同则跳过
        if (tool.lastIp.equals(fullIp)) {
            return;
        }

        Process pingProcess = null;
        try {
            pingProcess = tool.runtime.exec(pingTask);
            // 返回值为0，扫描成功，该主机存在.返回值为1，扫描失败，该主机不存在.返回值为其它值，ping命令本身的问题
            int result = pingProcess.waitFor();

            LogUtils.debug(ScanDeviceTool.TAG, "正在扫描的IP地址为：" + fullIp + "返回值为：" + result);
            if (result == 0) {
                LogUtils.debug(ScanDeviceTool.TAG, "扫描成功,Ip地址为：" + fullIp);
                tool.aliveIps.add(fullIp);
            } else {
                LogUtils.debug(ScanDeviceTool.TAG, "扫描失败");
            }
        } catch (Exception e) {
            LogUtils.error(ScanDeviceTool.TAG, "扫描异常" + e.toString());
        } finally {
            if (pingProcess != null) {
                // destroy runs in finally so the process is released even after an exception or an
                // interrupt.
                pingProcess.destroy();
            }
        }
    }
}
