/*
 * Runs the app under Robolectric and checks each feature from the screen down. Before each test a
 * loopback HttpServer serves 50000 seeded random bytes at /clip.mp4, so a download can be compared
 * byte for byte, while any other path gets the server's not-found reply. Bluetooth is driven
 * through the shadow default adapter and fake ACTION_FOUND broadcasts. The main looper is idled by
 * hand, so queued work and delayed scan timers run only when a test lets time pass.
 */
package com.rallalin.videoplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.rallalin.videoplayer.common.ExtendedBluetoothDevice;
import com.rallalin.videoplayer.common.ScanDevices;
import com.rallalin.videoplayer.common.Utils;
import com.rallalin.videoplayer.model.ScanDataModel;
import com.rallalin.videoplayer.utils.CommonUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * Each job of the app as MainActivity, its start, runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The one shadow adapter all tests share; the Bluetooth tests set its enabled state before
     * building the activity, because onCreate reads it at once.
     */
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private final byte[] video = new byte[50000];
    private HttpServer server;

    @Before
    public void serveVideo() throws Exception {
        // Seed 7 gives the same bytes on every run.
        new Random(7).nextBytes(video);
        // Port 0 lets the system pick a free port, which url() reads back.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/clip.mp4", exchange -> {
            // The exact length is sent, so the body is not chunked.
            exchange.sendResponseHeaders(200, video.length);
            exchange.getResponseBody().write(video);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void downloadSavesTheVideoWithProgressAndTellsThePath() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog alert = download(activity, "/clip.mp4");
        // The saved file is expected to take the last segment of the URL as its name.
        File file = new File(CommonUtils.getDownloadFolderLocation(activity), "clip.mp4");
        assertArrayEquals(video, Files.readAllBytes(file.toPath()));
        // The bar must reach 100 once the whole body is read.
        assertEquals(100, ((ProgressBar) activity.findViewById(R.id.progress)).getProgress());
        assertEquals(activity.getString(R.string.app_name), shadowOf(alert).getTitle());
        assertTrue(shadowOf(alert).getMessage().toString().contains(file.getAbsolutePath()));
    }

    @Test
    public void failedDownloadTellsTheUrlAndSavesNothing() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog alert = download(activity, "/missing.mp4");
        assertTrue(shadowOf(alert).getMessage().toString().contains("Download failed: " + url("/missing.mp4")));
        // A failed download must leave no partial file behind.
        assertFalse(new File(CommonUtils.getDownloadFolderLocation(activity), "missing.mp4").exists());
    }

    @Test
    public void scanListsEachClassicDeviceOnceInRepeatingCyclesUntilDestroyed() {
        shadowOf(adapter).setEnabled(true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ListView list = controller.get().findViewById(R.id.devices);
        found("00:11:22:33:44:55", BluetoothDevice.DEVICE_TYPE_CLASSIC);
        found("00:11:22:33:44:66", BluetoothDevice.DEVICE_TYPE_LE);
        // Of three reports, the LE device and the repeated address are both dropped, leaving one
        // row.
        found("00:11:22:33:44:55", BluetoothDevice.DEVICE_TYPE_CLASSIC);
        assertEquals(1, list.getCount());
        assertEquals("Speaker\n00:11:22:33:44:55", list.getItemAtPosition(0));

        // Idling ten seconds runs the scan timers: the found list is cleared and discovery is
        // running again, a new cycle.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertTrue(ScanDevices.mFoundBluetoothDeviceList.isEmpty());
        assertTrue(adapter.isDiscovering());
        found("00:11:22:33:44:77", BluetoothDevice.DEVICE_TYPE_CLASSIC);
        // Rows keep adding up across cycles; clearing the scan's own list does not empty the
        // screen.
        assertEquals(2, list.getCount());

        controller.destroy();
        // Idling after destroy checks that no pending timer turns discovery back on.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertFalse(adapter.isDiscovering());
    }

    @Test
    public void scanStoppedAndStartedAgainKeepsOneCycle() {
        // Bluetooth is off during setup, so the activity creates no scanner of its own and the
        // test's instance is the only one.
        shadowOf(adapter).setEnabled(false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(adapter).setEnabled(true);
        ScanDevices scan = new ScanDevices(activity);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        scan.stopScanning();
        scan.startScanning();
        found("00:11:22:33:44:55", BluetoothDevice.DEVICE_TYPE_CLASSIC);
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        // Eleven seconds have passed since the first start but only six since the restart; the
        // device found after the restart is expected to remain, so no timer left from the first
        // cycle may clear it.
        assertEquals(1, ScanDevices.mFoundBluetoothDeviceList.size());
    }

    @Test
    public void locationOffAsksToTurnItOnAndScansOnceItIs() {
        shadowOf(adapter).setEnabled(true);
        // An empty provider list reads as location off.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.LOCATION_PROVIDERS_ALLOWED, "");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Utils.adialog.isShowing());
        Utils.adialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the dialog's click handler run so it can start the settings screen.
        shadowOf(Looper.getMainLooper()).idle();
        IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, request.intent.getAction());
        assertEquals(Utils.REQUEST_ENABLE_LOCATION, request.requestCode);
        assertFalse(adapter.isDiscovering());

        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED, "gps");
        // Even RESULT_CANCELED starts the scan, since onActivityResult only checks the request
        // code.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertTrue(adapter.isDiscovering());
    }

    @Test
    public void bluetoothOffAsksToTurnItOnAndScansOnceItIs() {
        shadowOf(adapter).setEnabled(false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        assertEquals(Utils.REQUEST_ENABLE_BT, request.requestCode);
        assertFalse(adapter.isDiscovering());

        shadowOf(adapter).setEnabled(true);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertTrue(adapter.isDiscovering());
    }

    @Test
    public void extendedDevicesAreEqualByAddressAlone() {
        // The names differ but the addresses match, so equality must rest on the address alone.
        assertEquals(extended("00:11:22:33:44:55", "Speaker"), extended("00:11:22:33:44:55", "Phone"));
        assertNotEquals(extended("00:11:22:33:44:55", "Speaker"), extended("00:11:22:33:44:66", "Speaker"));
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * Types the URL, presses Download and waits for the alert that tells the result.
     */
    private AlertDialog download(MainActivity activity, String path) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.url)).setText(url(path));
        activity.findViewById(R.id.download).performClick();
        // The download runs on a background thread, so real time must pass; each pass idles the
        // main looper to deliver progress and the result, for at most 200 × 50 ms = 10 s, after
        // which null is returned.
        for (int i = 0; i < 200 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private BluetoothDevice device(String address, int type) {
        // Every fake device is named "Speaker", which the list row checks rely on.
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName("Speaker");
        shadowOf(device).setType(type);
        return device;
    }

    private void found(String address, int type) {
        // Sent to the whole application; idling then hands it to any registered receiver.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device(address, type)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ExtendedBluetoothDevice extended(String address, String name) {
        ScanDataModel model = new ScanDataModel();
        model.setDeviceName(name);
        // Only the device carries the address here; the model's own address field stays unset.
        model.setDevice(device(address, BluetoothDevice.DEVICE_TYPE_CLASSIC));
        return new ExtendedBluetoothDevice(model);
    }
}
