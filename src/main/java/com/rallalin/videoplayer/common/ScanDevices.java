/*
 * Runs repeating classic Bluetooth discovery for a Context that must implement ScanInterface,
 * reporting each found classic device as a ScanDataModel. The constructor starts scanning
 * immediately. startClassicScan registers mReceiver for found, started and finished broadcasts,
 * starts discovery and schedules a restart after 10 seconds, which calls stopScanning and then
 * startScanning. Each ACTION_FOUND goes through sendDeviceData into devicesByAddress, the static
 * mFoundBluetoothDeviceList and the listener. Each restart empties the map on stop and the list on
 * start.
 */
package com.rallalin.videoplayer.common;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.rallalin.videoplayer.model.ScanDataModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ScanDevices {
	private static final String TAG ="ScanDevices";

	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Set by startScanning and stopScanning; nothing in this class reads it.
	 */
	public boolean isScanning = false;
	private Context context;
	/**
	 * Keyed by MAC address in insertion order; a repeat sighting replaces the entry for that
	 * address, while the list below gets another element.
	 */
	private LinkedHashMap<String, ScanDataModel> devicesByAddress = new LinkedHashMap<>();
	private ScanInterface scaninterface;
	private final Handler handler = new Handler();
	/**
	 * Static, so it is shared by every instance; each constructor replaces it and each scan start
	 * empties it.
	 */
	public static List<ScanDataModel> mFoundBluetoothDeviceList;

	@SuppressLint("NewApi")
	public ScanDevices(Context mcontext) {
		final BluetoothManager mBluetoothManager = (BluetoothManager)mcontext.getSystemService(Context.BLUETOOTH_SERVICE);
		this.mBluetoothAdapter = mBluetoothManager.getAdapter();
		this.context = mcontext;
		// Throws ClassCastException if the context does not implement ScanInterface.
		this.scaninterface = (ScanInterface)mcontext;
		startScanning();
		// The list is assigned after scanning starts, so on the first call startClassicScan relies
		// on its null check.
		mFoundBluetoothDeviceList = new ArrayList<>();
	}

	@SuppressLint("NewApi")
	public void startScanning() {
		startClassicScan();
		isScanning = true;
	}


	@SuppressLint("NewApi")
	public void stopScanning() {
		// Only the map is emptied here; mFoundBluetoothDeviceList keeps its entries until the next
		// start clears it.
		stopClassicScan();
		isScanning = false;
		
		if(devicesByAddress != null && devicesByAddress.size() > 0)
			devicesByAddress.clear();
	}
	
	public void sendDeviceData(BluetoothDevice device) {
		
		if(device != null)
		{
			// only classic devices are reported


			Log.e(TAG, "sendDeviceData: Device Name " + device.getName());
			// Dual-mode, LE and unknown-type devices are logged but skipped.
			if(device.getType()==BluetoothDevice.DEVICE_TYPE_CLASSIC)
			{
					String address=device.getAddress();

					ScanDataModel scanDataModel= new ScanDataModel();
					scanDataModel.setDeviceMacaddress(address);
					scanDataModel.setDeviceName(device.getName());
					scanDataModel.setDeviceLogicalName(device.getName());
					ArrayList<Integer> rssilist=new ArrayList<Integer>();
					// The RSSI list starts empty; this class never adds readings to it.
					scanDataModel.setRssilist(rssilist);
					scanDataModel.setDevice(device);
					devicesByAddress.put(address, scanDataModel);
					mFoundBluetoothDeviceList.add(scanDataModel);
					scaninterface.getScanDeviceModel(scanDataModel);
			}
		}		
	}
	
	@SuppressLint("NewApi")
	protected void stopClassicScan() {
		Log.e(TAG, "stopClassicScan: ");
		// Cancels the pending restart, so a stopped scan stays stopped.
		handler.removeCallbacksAndMessages(null);
		try
		{
			if(mBluetoothAdapter != null)
			{
				mBluetoothAdapter.cancelDiscovery();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			// unregisterReceiver removes both filter registrations at once; if the receiver is not
			// registered it throws, which is caught here.
			if(mReceiver != null && context != null)
			{
				context.unregisterReceiver(mReceiver);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	protected void startClassicScan() {
		Log.e(TAG, "startClassicScan: ");
		if(context != null)
		{
			if(mFoundBluetoothDeviceList != null)
				mFoundBluetoothDeviceList.clear();

			// remove the animation
			if(scaninterface !=null)
			{
				scaninterface.clearAnimation();
			}
			
			IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
			filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
			// The same receiver is registered twice, once per filter, so all three actions reach
			// it.
			context.registerReceiver(mReceiver, filter);
			filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
			context.registerReceiver(mReceiver, filter);
			mBluetoothAdapter.startDiscovery();
			// After 10 s it stops and restarts, so the cycle repeats until stopped; the Handler
			// posts to the constructing thread's Looper, and a restart pending from an earlier
			// start is replaced.
			handler.removeCallbacksAndMessages(null);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					stopScanning();
					startScanning();// start again the scan
				}
			}, 10000L);
			
		}
	}
	
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
			if(!TextUtils.isEmpty(action))
			{
				if (BluetoothDevice.ACTION_FOUND.equals(action)) {
					// EXTRA_DEVICE carries the BluetoothDevice that discovery just found.
					BluetoothDevice device = intent
							.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					Log.e(TAG, "Device Mac Address : " + device.getAddress() + " Device Name : " + device.getName());
					sendDeviceData(device);
				} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
					Log.e(TAG, "onReceive: ACTION_DISCOVERY_FINISHED" );
				} else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_STARTED)) {

					Log.e(TAG, "onReceive: ACTION_DISCOVERY_STARTED" );
				}
			}
        }
    };
}
