/*
 * Ties a URL download and a Bluetooth device list to one screen. Pressing Download hands the typed
 * URL to a new VideoDownloaderAsyncTask with this activity as both context and listener, so
 * progress lands on the progress bar and the outcome comes back to onVideoDownload as an alert.
 * onCreate starts scanning through startScan, which may first send the user to turn on Bluetooth
 * or location; each answer returns through onActivityResult and retries startScan. Found devices
 * come back through getScanDeviceModel, and onDestroy stops the scan if one was created.
 */
package com.rallalin.videoplayer;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.rallalin.videoplayer.asynctask.VideoDownloaderAsyncTask;
import com.rallalin.videoplayer.common.ExtendedBluetoothDevice;
import com.rallalin.videoplayer.common.ScanDevices;
import com.rallalin.videoplayer.common.ScanInterface;
import com.rallalin.videoplayer.common.Utils;
import com.rallalin.videoplayer.interfaces.OnVideoDownload;
import com.rallalin.videoplayer.model.ScanDataModel;
import com.rallalin.videoplayer.model.Video;

import java.util.ArrayList;

/**
 * The app's one screen: downloads the typed URL with progress, and lists the classic Bluetooth
 * devices that ScanDevices finds once Bluetooth and location are on.
 */
public class MainActivity extends Activity implements ScanInterface, OnVideoDownload {

    private EditText urlField;
    private ProgressBar progressBar;
    private ListView deviceList;
    private ArrayAdapter<String> deviceAdapter;
    /**
     * Devices already shown, kept next to the adapter's strings so repeats can be caught by
     * address; both grow together, so their order matches row for row.
     */
    private final ArrayList<ExtendedBluetoothDevice> devices = new ArrayList<>();
    /**
     * Stays null until both Bluetooth and location are on, which is why onDestroy checks it before
     * stopping.
     */
    private ScanDevices scanDevices;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        urlField = findViewById(R.id.url);
        progressBar = findViewById(R.id.progress);
        deviceList = findViewById(R.id.devices);
        deviceAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        deviceList.setAdapter(deviceAdapter);
        findViewById(R.id.download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new task on each click, because an AsyncTask runs only once; the URL text is
                // passed on unchecked.
                new VideoDownloaderAsyncTask(MainActivity.this, MainActivity.this).execute(urlField.getText().toString());
            }
        });
        startScan();
    }

    /**
     * Asks for Bluetooth, then location, to be turned on; starts the scan once both are on.
     */
    private void startScan() {
        BluetoothAdapter adapter = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter();
        // With Bluetooth off, only the system prompt is shown here; its answer comes back to
        // onActivityResult.
        if (!adapter.isEnabled()) {
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), Utils.REQUEST_ENABLE_BT);
        } else if (Utils.initLocation(this)) {
            scanDevices = new ScanDevices(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Utils.REQUEST_ENABLE_BT || requestCode == Utils.REQUEST_ENABLE_LOCATION) {
            // resultCode is ignored, so a refusal just asks again and a cancel after switching the
            // setting on still starts the scan.
            startScan();
        }
    }

    @Override
    protected void onDestroy() {
        if (scanDevices != null) {
            // Stopped before super.onDestroy so the scan does not outlive the activity it reports
            // to.
            scanDevices.stopScanning();
        }
        super.onDestroy();
    }

    @Override
    public void onProgressUpdate(int progress) {
        progressBar.setProgress(progress);
    }

    @Override
    public void onVideoDownload(Video video, boolean success) {
        Utils.showAlertMessage(this, success ? "Downloaded to " + video.getFilePath()
                : "Download failed: " + video.getVideoUrl());
    }

    /**
     * Lists a device the first time its address is found.
     */
    @Override
    public void getScanDeviceModel(ScanDataModel deviceModel) {
        ExtendedBluetoothDevice.AddressComparator comparator = new ExtendedBluetoothDevice.AddressComparator();
        comparator.address = deviceModel.getDeviceMacaddress();
        // indexOf calls the comparator's equals against each listed device, so any hit means the
        // address is already shown; a second report of 00:11:22:33:44:55 adds nothing.
        if (devices.indexOf(comparator) < 0) {
            devices.add(new ExtendedBluetoothDevice(deviceModel));
            // A row reads name, newline, address, for example "Speaker\n00:11:22:33:44:55".
            deviceAdapter.add(deviceModel.getDeviceName() + "\n" + deviceModel.getDeviceMacaddress());
        }
    }

    @Override
    public void clearAnimation() {
        deviceList.clearAnimation();
    }
}
