package com.rallalin.videoplayer.common;

import android.bluetooth.BluetoothDevice;

import com.rallalin.videoplayer.model.ScanDataModel;

/**
 * ExtendedBluetoothDevice is a wrapper class for a <code>BluetoothDevice</code> together with
 * the <code>ScanDataModel</code> it was found with. Two instances are equal when their devices
 * have the same address.
 */
public class ExtendedBluetoothDevice {

	public BluetoothDevice device;

	public ScanDataModel model;

	/**
	 * Initializes a new ExtendedBluetoothDevice
	 * @param model Scan data holding the device to wrap
	 */
	public ExtendedBluetoothDevice(ScanDataModel model) {
		this.model = model;
		// Read once from the model, so later changes to the model's device are not reflected here.
		this.device = model.getDevice();
    }

	/**
	 * Equality uses only the wrapped device's address; the scan model is ignored.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof ExtendedBluetoothDevice) {
			ExtendedBluetoothDevice that = (ExtendedBluetoothDevice) o;
			return device.getAddress().equals(that.device.getAddress());
		} else {
			return super.equals(o);
		}
	}

	/**
	 * Compares a plain address with the address of an <code>ExtendedBluetoothDevice</code>.
	 */
	public static class AddressComparator {

		public String address;

		/**
		 * ArrayList.indexOf calls equals on its argument, so an instance finds a stored
		 * ExtendedBluetoothDevice by address alone; address must be set first.
		 */
		@Override
		public boolean equals(Object o) {
			if (o instanceof ExtendedBluetoothDevice) {
				ExtendedBluetoothDevice that = (ExtendedBluetoothDevice) o;
				return address.equals(that.device.getAddress());
			} else {
				return super.equals(o);
			}
		}
	}
}
