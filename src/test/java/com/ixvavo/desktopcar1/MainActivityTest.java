/*
 * Starts MainActivity through its real lifecycle and checks its permission and Bluetooth prompts,
 * scanning and device list, GATT connection to a server exposing service ffe0 with characteristic
 * ffe1, and how touches and tilt become commands. setUp only prepares the app, adapter and
 * orientation sensor; each test must call start or connectCar first, since activity, gatt and ffe1
 * stay null until then. Commands are read back from the "write value: " lines MainActivity logs,
 * and the helpers that read the log also clear it.
 */
package com.ixvavo.desktopcar1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.BluetoothGattCharacteristicBuilder;
import org.robolectric.shadows.BluetoothGattServiceBuilder;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/** Drives MainActivity as Android starts it; Robolectric's shadows are the phone, the car and the sensor. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Used as the device address both for the scan report and for notifyConnection, so the
     * announced connection belongs to the GATT opened for this device.
     */
    private static final String CAR = "11:22:33:44:55:66";

    private MyApplication app;
    private BluetoothAdapter bluetoothAdapter;
    private Sensor orientation;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Only connectCar sets gatt and ffe1; tests that never call it must not touch them.
     */
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic ffe1;

    @Before
    public void setUp() {
        app = (MyApplication) RuntimeEnvironment.getApplication();
        bluetoothAdapter = app.getSystemService(BluetoothManager.class).getAdapter();
        SensorManager sensorManager = app.getSystemService(SensorManager.class);
        // Registers the orientation sensor with the sensor manager; tilt() later pushes events to
        // whatever listeners are registered on it.
        orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowOf(sensorManager).addSensor(orientation);
    }

    /**
     * Permission and adapter state must be set before setup(), which runs create, start and
     * resume, because the assertions right after start() already check how the activity reacted to
     * them.
     */
    private void start(boolean locationGranted, boolean bluetoothOn) {
        if (locationGranted) {
            // Without this call nothing is granted, so the activity asks for location permission
            // instead of scanning.
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        shadowOf(bluetoothAdapter).setEnabled(bluetoothOn);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Fakes one LE scan result by calling the registered scan callback directly with RSSI -40 and
     * an empty record; getSingleLeScanCallback expects exactly one callback, so this works only
     * while the activity is scanning.
     */
    private BluetoothDevice report(String address, String name) {
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        // The name is set on the shadow so the row can show it; passing null exercises the
        // unnamed-device path.
        shadowOf(device).setName(name);
        shadowOf(bluetoothAdapter).getSingleLeScanCallback().onLeScan(device, -40, new byte[0]);
        return device;
    }

    private ListAdapter openScanDialog() {
        activity.findViewById(R.id.scan).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        return dialogRows();
    }

    private ListAdapter dialogRows() {
        // The dialog's list adapter is the activity's device adapter, so row counts and contents
        // come straight from its device list.
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
    }

    private Button rowButton(ListAdapter rows, int position) {
        // A null convertView inflates a fresh row on every call, so the button label is recomputed
        // from the activity's current state rather than taken from a cached view.
        return rows.getView(position, null, null).findViewById(R.id.device_connect);
    }

    /** Starts the app with Bluetooth on, reports the car and connects it from its row in the scan dialog. */
    private void connectCar() {
        start(true, true);
        BluetoothDevice car = report(CAR, "car");
        // The first row's button makes the activity open a GATT connection, which the shadow
        // records on the device; get(0) is that first connection.
        rowButton(openScanDialog(), 0).performClick();
        gatt = shadowOf(car).getBluetoothGatts().get(0);
        BluetoothGattService ffe0 = BluetoothGattServiceBuilder.newBuilder()
                .setUuid(UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"))
                .setServiceType(BluetoothGattService.SERVICE_TYPE_PRIMARY).build();
        // ffe1 gets read, write and notify properties plus read and write permissions, which the
        // command and notification tests rely on.
        ffe1 = BluetoothGattCharacteristicBuilder.newBuilder()
                .setUuid(UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"))
                .setProperties(BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                        | BluetoothGattCharacteristic.PROPERTY_NOTIFY)
                .setPermissions(BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE)
                .build();
        ffe0.addCharacteristic(ffe1);
        // The service and notification permission are in place before the connection is announced,
        // so they already exist when the activity reacts to it.
        shadowOf(gatt).addDiscoverableService(ffe0);
        shadowOf(gatt).allowCharacteristicNotification(ffe1);
        // Reports the link as connected through the GATT callback; idle() then runs anything the
        // activity posted to the main looper in response.
        shadowOf(gatt).notifyConnection(CAR);
        shadowOf(Looper.getMainLooper()).idle();
        // Clearing here makes written() and logged() report only what happens after the car is
        // connected.
        ShadowLog.clear();
    }

    private void press(int id) {
        // Dispatching straight to the view reaches its touch listener; times, coordinates and meta
        // state are all zero, and only the action differs between press and release.
        activity.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    private void release(int id) {
        activity.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /**
     * A down followed by an up on the same view, so whatever either edge sends shows up in that
     * order.
     */
    private void tap(int id) {
        press(id);
        release(id);
    }

    /** What MainActivity logged after the prefix since the last ShadowLog.clear(), in order; clears the log. */
    private List<String> logged(String prefix) {
        List<String> values = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MainActivity")) {
            if (item.msg.startsWith(prefix)) {
                values.add(item.msg.substring(prefix.length()));
            }
        }
        // Clearing after each read means consecutive calls see only new lines; the tilt test
        // relies on this to throw away output it does not check.
        ShadowLog.clear();
        return values;
    }

    /** Hex of every command that reached the car since the last ShadowLog.clear(), in order. */
    private List<String> written() {
        // Commands are seen only through this log line, so a write the activity does not log never
        // shows up here.
        return logged("write value: ");
    }

    private void tilt(float azimuth, float tilt, float roll) {
        // Values go in the order azimuth, tilt, roll, and reach only the listeners registered at
        // that moment, so nothing arrives while the activity's sensor is off.
        shadowOf(app.getSystemService(SensorManager.class)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(orientation, new float[]{azimuth, tilt, roll}).build());
    }

    private String label(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Location is not granted here, so even with Bluetooth on the activity starts no scan and asks
     * for permission instead.
     */
    @Test
    public void startShowsCarPanelAsksForLocationAndSendsAppString() {
        app.setString("1");
        start(false, true);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.desktopcar).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.playmusic).getVisibility());
        // Nothing is connected yet, so the disconnect button starts disabled and the sensor labels
        // show only their names.
        assertFalse(activity.findViewById(R.id.disconnect).isEnabled());
        assertEquals("Azimuth", label(R.id.Azimuth));
        assertEquals("Tilt", label(R.id.Tilt));
        assertEquals("Roll", label(R.id.Roll));
        assertEquals(MainActivity.PERMISSIONS_REQUEST_CODE, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals("蓝牙未连接", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(bluetoothAdapter).getLeScanCallbacks().isEmpty());
    }

    /**
     * A denial and an empty result array, as returned for a cancelled request, both count as not
     * granted; only an explicit grant starts scanning.
     */
    @Test
    public void permissionAnswerStartsBluetoothOrWarns() {
        start(false, true);
        String[] location = {Manifest.permission.ACCESS_COARSE_LOCATION};

        activity.onRequestPermissionsResult(101, location, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("没有获取位置权限", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        activity.onRequestPermissionsResult(101, location, new int[0]);
        assertEquals("没有获取位置权限", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // While permission is missing, the scan button shows the warning instead of opening the
        // dialog.
        activity.findViewById(R.id.scan).performClick();
        assertEquals("没有获取位置权限", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        // This broadcast only carries a state extra and the shadow adapter stays enabled, so the
        // later grant still sees Bluetooth on and scans.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        shadowOf(Looper.getMainLooper()).idle();

        activity.onRequestPermissionsResult(101, location, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("蓝牙已打开", ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(bluetoothAdapter).getLeScanCallbacks().isEmpty());
    }

    /**
     * With Bluetooth off, the activity asks the system to enable it and waits; receiveResult must
     * pass the same request intent so the result matches that request.
     */
    @Test
    public void bluetoothOffAsksToEnableAndScansOnOk() {
        start(true, false);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
        assertTrue(shadowOf(bluetoothAdapter).getLeScanCallbacks().isEmpty());

        // Only RESULT_OK starts scanning; a cancel leaves it off.
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertTrue(shadowOf(bluetoothAdapter).getLeScanCallbacks().isEmpty());
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        assertFalse(shadowOf(bluetoothAdapter).getLeScanCallbacks().isEmpty());
    }

    /**
     * Four reports give two rows: the repeated car address is listed once and the nameless device
     * is skipped, and rows keep first-report order, so row 1 is car2.
     */
    @Test
    public void bluetoothOnScansTenSecondsAndListsNamedDevicesOnce() {
        start(true, true);
        assertEquals("蓝牙已打开", ShadowToast.getTextOfLatestToast());

        report(CAR, "car");
        report("AA:BB:CC:DD:EE:01", "car2");
        report(CAR, "car");
        report("AA:BB:CC:DD:EE:02", null);
        // Ten seconds of looper time lets the scan timeout run, which removes the scan callback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(shadowOf(bluetoothAdapter).getLeScanCallbacks().isEmpty());

        ListAdapter rows = openScanDialog();
        assertEquals(2, rows.getCount());
        View row = rows.getView(1, null, null);
        assertEquals("car2", ((TextView) row.findViewById(R.id.device_name)).getText().toString());
        assertEquals("AA:BB:CC:DD:EE:01", ((TextView) row.findViewById(R.id.device_address)).getText().toString());
        assertEquals("连接", rowButton(rows, 1).getText().toString());
        // Opening the dialog starts scanning again, which is why later tests can call report()
        // after connectCar().
        assertFalse(shadowOf(bluetoothAdapter).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void rowConnectsCarAndCommandsReachFfe1() {
        connectCar();
        Button disconnect = activity.findViewById(R.id.disconnect);
        assertTrue(disconnect.isEnabled());
        // Blue disconnect text and green scan text mark the connected state; the disconnect test
        // checks that both change back.
        assertEquals(Color.parseColor("#00BFFF"), disconnect.getCurrentTextColor());
        assertEquals(Color.parseColor("#008000"), ((Button) activity.findViewById(R.id.scan)).getCurrentTextColor());
        ListAdapter rows = dialogRows();
        assertEquals("断开", rowButton(rows, 0).getText().toString());

        press(R.id.front);
        assertArrayEquals("FF".getBytes(), shadowOf(gatt).getLatestWrittenBytes());

        // A second device offering only service 180f, without ffe0, is connected from row 1; the
        // test then expects back to be refused with the not-connected toast, so commands stop once
        // the link moves to a device lacking ffe1.
        BluetoothDevice lamp = report("AA:BB:CC:DD:EE:01", "lamp");
        rowButton(rows, 1).performClick();
        BluetoothGatt lampGatt = shadowOf(lamp).getBluetoothGatts().get(0);
        shadowOf(lampGatt).addDiscoverableService(BluetoothGattServiceBuilder.newBuilder()
                .setUuid(UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb"))
                .setServiceType(BluetoothGattService.SERVICE_TYPE_PRIMARY).build());
        shadowOf(lampGatt).notifyConnection("AA:BB:CC:DD:EE:01");
        shadowOf(Looper.getMainLooper()).idle();
        press(R.id.back);
        assertEquals("蓝牙未连接", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Disconnect is checked three ways: the GATT is closed, the buttons return to their idle
     * colours, and a later command writes nothing and only warns.
     */
    @Test
    public void disconnectButtonClosesGattAndStopsCommands() {
        connectCar();
        activity.findViewById(R.id.disconnect).performClick();
        // idle() drains the main looper, so any follow-up work the click posted has run before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(shadowOf(gatt).isClosed());
        assertFalse(activity.findViewById(R.id.disconnect).isEnabled());
        assertEquals(Color.parseColor("#808080"), ((Button) activity.findViewById(R.id.disconnect)).getCurrentTextColor());
        assertEquals(Color.parseColor("#00BFFF"), ((Button) activity.findViewById(R.id.scan)).getCurrentTextColor());
        press(R.id.front);
        assertTrue(written().isEmpty());
        assertEquals("蓝牙未连接", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void connectedRowDisconnectsAndReadsConnectAgain() {
        connectCar();
        ListAdapter rows = dialogRows();
        rowButton(rows, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(shadowOf(gatt).isClosed());
        // rowButton rebuilds the row after the click, so its label reflects the closed link and
        // reads connect again.
        assertEquals("连接", rowButton(rows, 0).getText().toString());
    }

    @Test
    public void holdButtonsDriveAndStop() {
        connectCar();
        View front = activity.findViewById(R.id.front);
        press(R.id.front);
        // While the button is held its background alpha drops to 100, and it goes back to 255 on
        // release.
        assertEquals(100, front.getBackground().getAlpha());
        release(R.id.front);
        assertEquals(255, front.getBackground().getAlpha());
        tap(R.id.Stop01);
        tap(R.id.f2);
        tap(R.id.back2);
        // The list holds every write from the front press onward, in order; front's press shows as
        // 4646 because the log prints the hex of the bytes of "FF".
        assertEquals(Arrays.asList("4646", "53", "53", "53", "57", "5A"), written());
    }

    @Test
    public void modeButtonsSendOnReleaseOnly() {
        connectCar();
        press(R.id.sr04);
        // The press alone writes nothing; the single expected entry covers both the sr04 release
        // and the listen tap.
        assertTrue(written().isEmpty());
        release(R.id.sr04);
        tap(R.id.listen);
        assertEquals(Arrays.asList("55"), written());
    }

    @Test
    public void musicPanelSwapsAndPlaysNotes() {
        connectCar();
        // The music button hides the car panel and shows the note panel; rtn swaps them back.
        tap(R.id.music);
        assertEquals(View.GONE, activity.findViewById(R.id.desktopcar).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.playmusic).getVisibility());

        tap(R.id.do1);
        tap(R.id.do2);
        tap(R.id.piano);
        // The six entries cover the three taps in order, down edges and up edges included.
        assertEquals(Arrays.asList("31", "53", "38", "53", "50", "53"), written());

        tap(R.id.rtn);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.desktopcar).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.playmusic).getVisibility());
    }

    @Test
    public void tiltDrivesOncePerRangeWhileSensorIsOn() {
        connectCar();
        // xyz turns the sensor on; from then on each reading relabels the three values and may
        // write commands.
        activity.findViewById(R.id.xyz).performClick();

        tilt(1.234f, 30f, -2.5f);
        // Azimuth 1.234 is shown as 1.23, while tilt 30 shows as 30.0 and roll -2.5 unchanged.
        assertEquals("Azimuth：1.23", label(R.id.Azimuth));
        assertEquals("Tilt：30.0", label(R.id.Tilt));
        assertEquals("Roll：-2.5", label(R.id.Roll));
        tilt(0f, 30f, 0f);
        assertEquals(Arrays.asList("46", "53", "53", "53", "46"), written());

        tilt(0f, -30f, 30f);
        assertEquals(Arrays.asList("53", "42", "4C"), written());
        tilt(0f, 30f, 30f);
        // Drops this reading's output, so the next assertion sees only what the two identical
        // readings after it produce.
        written();
        tilt(0f, 30f, 0f);
        tilt(0f, 30f, 0f);
        assertEquals(Arrays.asList("46", "53", "46"), written());

        // A second xyz click turns the sensor off; the direct onSensorChanged call shows that the
        // handler itself ignores readings, leaving the label at its plain name and writing
        // nothing, which tilt() could not show since it reaches only registered listeners.
        activity.findViewById(R.id.xyz).performClick();
        activity.onSensorChanged(SensorEventBuilder.newBuilder(orientation, new float[]{0f, 0f, -30f}).build());
        assertEquals("Tilt", label(R.id.Tilt));
        assertTrue(written().isEmpty());
    }

    @Test
    public void writesAndNotificationsAreLoggedAsHex() {
        connectCar();
        press(R.id.front);
        // The value is set after the press, so the write log still holds only front's bytes;
        // firing onCharacteristicChanged then logs the new value after "接收：", with 0x01 0xAB
        // printed as 01AB.
        ffe1.setValue(new byte[]{0x01, (byte) 0xAB});

        assertEquals(Arrays.asList("4646"), written());
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, ffe1);
        assertEquals(Arrays.asList("01AB"), logged("接收："));
    }

    @Test
    public void bluetoothStateBroadcastsScanAndRelease() {
        connectCar();
        // The same intent is reused, and each putExtra replaces EXTRA_STATE.
        Intent state = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Idling first lets the scan still running from connectCar time out, so any scan seen
        // after STATE_ON was started by that broadcast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        app.sendBroadcast(state.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf(bluetoothAdapter).getLeScanCallbacks().isEmpty());
        // TURNING_OFF stops scanning; STATE_OFF then closes the GATT and empties the device list,
        // so a reopened dialog has no rows.
        app.sendBroadcast(state.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_TURNING_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(bluetoothAdapter).getLeScanCallbacks().isEmpty());

        app.sendBroadcast(state.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(gatt).isClosed());
        assertEquals(0, openScanDialog().getCount());
    }

    @Test
    public void closingTheScreenReleasesGattsAndReceiver() {
        // The first instance never got permission and is destroyed straight away; the second
        // connects the car before being destroyed, and afterwards no receiver from either remains
        // registered on the application.
        start(false, true);
        controller.pause().stop().destroy();
        // connectCar builds a fresh activity and replaces controller, so the next line destroys
        // this second instance.
        connectCar();
        controller.pause().stop().destroy();

        assertTrue(shadowOf(gatt).isClosed());
        assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());
    }
}
