/*
 * Holds what a scan learned about one Bluetooth device, filled field by field through setters with
 * no checks, so any field may still be null when read.
 */
package com.rallalin.videoplayer.model;

import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;

/**
 * One Bluetooth device as a scan found it.
 */
public class ScanDataModel {

    /**
     * The address that MainActivity uses to tell devices apart.
     */
    private String deviceMacaddress;
    private String deviceName;
    private String deviceLogicalName;
    private ArrayList<Integer> rssilist;
    private BluetoothDevice device;

    public String getDeviceMacaddress() {
        return deviceMacaddress;
    }

    public void setDeviceMacaddress(String deviceMacaddress) {
        this.deviceMacaddress = deviceMacaddress;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceLogicalName(String deviceLogicalName) {
        this.deviceLogicalName = deviceLogicalName;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show here.
     */
    public void setRssilist(ArrayList<Integer> rssilist) {
        this.rssilist = rssilist;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }
}
