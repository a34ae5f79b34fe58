package com.wellaza.app.wellaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.FutureTask;

import elm327.ShadowElm327Socket;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowElm327Socket.class)
public class BluetoothJobsTest {
    private static final String ADDRESS = "00:11:22:33:44:55";

    private BluetoothAdapter adapter;

    @Before
    public void enableBluetooth() {
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        ShadowElm327Socket.storedCodes = new ArrayList<>();
        ShadowElm327Socket.pendingCodes = new ArrayList<>();
    }

    private BluetoothDevice device(String address, String name) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        return device;
    }

    private void storeAddress(String address) {
        RuntimeEnvironment.getApplication().getSharedPreferences("BT_ADRESS", Context.MODE_PRIVATE)
                .edit().putString("BT_ADDRESS", address).commit();
    }

    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Waits for the connecting task, which runs on AsyncTask's serial executor, and its result. */
    private static void awaitConnect() throws Exception {
        FutureTask<Void> after = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(after);
        after.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void choosingAPairedDeviceStoresItAndConnectsOffTheUiThread() throws Exception {
        Set<BluetoothDevice> paired = new LinkedHashSet<>(Arrays.asList(
                device(ADDRESS, "OBDII"), device("66:77:88:99:AA:BB", "Headset")));
        shadowOf(adapter).setBondedDevices(paired);
        MainActivity activity = start();

        shadowOf(activity).clickMenuItem(R.id.choose_device);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListAdapter items = dialog.getListView().getAdapter();
        assertEquals(2, items.getCount());
        String second = (String) items.getItem(1);
        assertTrue(Arrays.asList("OBDII\n" + ADDRESS, "Headset\n66:77:88:99:AA:BB").contains(second));
        shadowOf(dialog).clickOnItem(1);
        awaitConnect();

        String[] nameAndAddress = second.split("\n");
        assertEquals(nameAndAddress[1], activity.getSharedPreferences("BT_ADRESS", Context.MODE_PRIVATE)
                .getString("BT_ADDRESS", null));
        assertEquals("Connected to " + nameAndAddress[0], text(activity, R.id.connectedStatus));
        assertEquals("SCAN FOR TROUBLECODES", text(activity, R.id.requestCodes));
        assertNotSame(Looper.getMainLooper().getThread(), ShadowElm327Socket.connectingThread);
    }

    @Test
    public void connectWithNoStoredAdapterOpensTheChooser() throws Exception {
        MainActivity activity = start();

        activity.findViewById(R.id.requestCodes).performClick();
        awaitConnect();

        assertNotNull(ShadowAlertDialog.getLatestDialog());
        assertEquals("Not Connected", text(activity, R.id.connectedStatus));
    }

    @Test
    public void connectUsesTheStoredAdapter() throws Exception {
        device(ADDRESS, "OBDII");
        storeAddress(ADDRESS);
        MainActivity activity = start();

        activity.findViewById(R.id.requestCodes).performClick();
        awaitConnect();

        assertNull(ShadowAlertDialog.getLatestDialog());
        assertEquals("Connected to OBDII", text(activity, R.id.connectedStatus));
    }

    @Test
    public void scanShowsActiveAndPendingCodesWithTheirDescriptions() throws Exception {
        ShadowElm327Socket.storedCodes.addAll(Arrays.asList("P0300", "C0123"));
        ShadowElm327Socket.pendingCodes.add("P0420");
        storeAddress(ADDRESS);
        MainActivity activity = start();
        View scan = activity.findViewById(R.id.requestCodes);

        scan.performClick();
        awaitConnect();
        scan.performClick();

        String active = text(activity, R.id.activeCodes);
        assertTrue(active, active.contains("P0300 Random/Multiple Cylinder Misfire Detected"));
        assertTrue(active, active.contains("C0123 No description found"));
        assertEquals("P0420 Catalyst System Efficiency Below Threshold (Bank 1)", text(activity, R.id.pendingCodes).trim());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activeCodeLable).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pendingCodesLable).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.clearCodes).getVisibility());
    }

    @Test
    public void clearForgetsTheCodesAndShowsNonePending() throws Exception {
        ShadowElm327Socket.storedCodes.add("P0171");
        ShadowElm327Socket.pendingCodes.add("P0171");
        storeAddress(ADDRESS);
        MainActivity activity = start();
        activity.findViewById(R.id.requestCodes).performClick();
        awaitConnect();
        activity.findViewById(R.id.requestCodes).performClick();

        activity.findViewById(R.id.clearCodes).performClick();

        assertTrue(ShadowElm327Socket.storedCodes.isEmpty());
        assertTrue(ShadowElm327Socket.pendingCodes.isEmpty());
        assertEquals("No Fault Code Found!", text(activity, R.id.pendingCodes));
    }

    @Test
    public void backgroundTaskConnectsToTheStoredAdapter() throws Exception {
        storeAddress(ADDRESS);

        assertTrue(new AsyncConnectionTask(RuntimeEnvironment.getApplication()).execute().get());
    }
}
