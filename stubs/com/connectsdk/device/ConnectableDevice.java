// Small working replacement for Connect SDK (not served by any registry here), written from this app's callers.
package com.connectsdk.device;

import com.connectsdk.core.Util;
import com.connectsdk.service.DLNAService;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.capability.CapabilityMethods;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.capability.VolumeControl;
import com.connectsdk.service.command.ServiceCommandError;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A TV found by discovery. connect() asks the TV's pairing URL (when its description names one): "ok" makes it
 * ready, "pin" or "confirm" report onPairingRequired (PIN_CODE / FIRST_SCREEN); the key or the TV's own
 * confirmation then finishes it, a refused key ends in onConnectionFailed.
 */
public class ConnectableDevice {
    private final String ipAddress;
    private final String friendlyName;
    private final String modelName;
    private final String manufacturer;
    private final String pairingUrl;
    private final DLNAService service;
    private final List<String> capabilities = new ArrayList<>();
    private final CopyOnWriteArrayList<ConnectableDeviceListener> listeners = new CopyOnWriteArrayList<>();
    private DeviceService.PairingType pairingType;
    private volatile boolean connected;
    private boolean pairing;

    public ConnectableDevice(String ipAddress, String friendlyName, String modelName, String manufacturer, String pairingUrl, DLNAService service) {
        this.ipAddress = ipAddress;
        this.friendlyName = friendlyName;
        this.modelName = modelName;
        this.manufacturer = manufacturer;
        this.pairingUrl = pairingUrl;
        this.service = service;
        if (service != null && service.avTransportUrl != null) {
            capabilities.addAll(Arrays.asList(MediaPlayer.Display_Image, MediaPlayer.Play_Video, MediaPlayer.Play_Audio));
        }
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public String getModelName() {
        return modelName;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getConnectedServiceNames() {
        return service == null ? "" : service.getServiceName();
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean hasCapability(String capability) {
        return capabilities.contains(capability);
    }

    public boolean hasCapabilities(String... capabilities) {
        return this.capabilities.containsAll(Arrays.asList(capabilities));
    }

    /** The TV's control for that capability, or null when its description lacks the service behind it. */
    public <T extends CapabilityMethods> T getCapability(Class<T> capability) {
        if (service == null || !capability.isInstance(service)
                || (capability == VolumeControl.class ? service.renderingUrl : service.avTransportUrl) == null) {
            return null;
        }
        return capability.cast(service);
    }

    public void addListener(ConnectableDeviceListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeListener(ConnectableDeviceListener listener) {
        listeners.remove(listener);
    }

    public void setPairingType(DeviceService.PairingType pairingType) {
        this.pairingType = pairingType;
    }

    private interface Call {
        void on(ConnectableDeviceListener listener);
    }

    private void tell(final Call call) {
        Util.runOnUI(new Runnable() {
            @Override
            public void run() {
                for (ConnectableDeviceListener l : listeners) {
                    call.on(l);
                }
            }
        });
    }

    private void ready() {
        connected = true;
        tell(new Call() {
            @Override
            public void on(ConnectableDeviceListener l) {
                l.onDeviceReady(ConnectableDevice.this);
            }
        });
    }

    private void failed(final ServiceCommandError error) {
        tell(new Call() {
            @Override
            public void on(ConnectableDeviceListener l) {
                l.onConnectionFailed(ConnectableDevice.this, error);
            }
        });
    }

    /** The TV's answer to a key or to the wait for its on-screen confirm; only the first answer counts. */
    private void finishPairing(String answer) {
        synchronized (this) {
            if (!pairing) {
                return;
            }
            pairing = false;
        }
        if (answer.trim().equals("ok")) {
            ready();
        } else {
            failed(new ServiceCommandError(401, "Pairing refused by the TV"));
        }
    }

    public void connect() {
        Util.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    String answer = pairingUrl == null ? "ok" : Util.http(pairingUrl, null, null).trim();
                    if (answer.equals("ok")) {
                        ready();
                        return;
                    }
                    final DeviceService.PairingType type = answer.equals("pin") ? DeviceService.PairingType.PIN_CODE : DeviceService.PairingType.FIRST_SCREEN;
                    synchronized (ConnectableDevice.this) {
                        pairing = true;
                    }
                    tell(new Call() {
                        @Override
                        public void on(ConnectableDeviceListener l) {
                            l.onPairingRequired(ConnectableDevice.this, service, type);
                        }
                    });
                    if (type == DeviceService.PairingType.FIRST_SCREEN) {
                        finishPairing(Util.http(pairingUrl + "?wait=1", null, null));
                    }
                } catch (Exception e) {
                    failed(new ServiceCommandError(0, e.toString()));
                }
            }
        });
    }

    public void sendPairingKey(final String key) {
        Util.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    finishPairing(Util.http(pairingUrl + "?pin=" + URLEncoder.encode(key, "UTF-8"), null, null));
                } catch (Exception e) {
                    failed(new ServiceCommandError(0, e.toString()));
                }
            }
        });
    }
}
