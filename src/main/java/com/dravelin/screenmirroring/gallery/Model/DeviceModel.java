/*
 * Groups a Connect SDK ConnectableDevice with its IP address, display name and series as public
 * fields, with no constructor logic, methods or checks.
 */
package com.dravelin.screenmirroring.gallery.Model;

import com.connectsdk.device.ConnectableDevice;

public class DeviceModel {
    public ConnectableDevice connectableDevice;
    public String deviceIp;
    public String name;
    public String series;
}
