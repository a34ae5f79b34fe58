/*
 * Connects to a Bluetooth OBD adapter whose address MainActivity stored in shared preferences,
 * sets the adapter up, and then reads or clears diagnostic trouble codes over the resulting
 * socket. autoConnect is the entry point: it reuses an open socket or calls connect, which opens
 * an RFCOMM socket, falls back to a second way of creating it, and sends the setup commands.
 * requestTroubleCodes and clearCodes run their commands on the shared socket field, so they depend
 * on a prior successful connect. When a read fails, the socket is closed and autoConnect is tried
 * again. autoConnect, requestTroubleCodes and clearCodes are synchronized on the instance, so only
 * one of them uses the socket at a time.
 */
package com.wellaza.app.wellaza;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.wellaza.app.wellaza.command.ActiveCodeCommand;
import com.wellaza.app.wellaza.command.NrOfCodesStoredCommand;
import com.wellaza.app.wellaza.command.ResetAdapterCommand;
import com.github.pires.obd.commands.control.PendingTroubleCodesCommand;
import com.github.pires.obd.commands.protocol.EchoOffCommand;
import com.github.pires.obd.commands.protocol.LineFeedOffCommand;
import com.github.pires.obd.commands.protocol.ResetTroubleCodesCommand;
import com.github.pires.obd.commands.protocol.SelectProtocolCommand;
import com.github.pires.obd.commands.protocol.TimeoutCommand;
import com.github.pires.obd.enums.ObdProtocols;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Class for handling bluetooth adapters and discovering codes. Access to this class should be synchronized if multiple threads access this class at the same time.
 */

public class BluetoothHandler {


    /**
     * Map keys under which requestTroubleCodes returns the adapter's code text;
     * MainActivity.printCodes matches on these keys to pick the view for each list.
     */
    public static final String PENDING_CODES = "pendingCodes";
    public static final String ACTIVE_CODES = "activeCodes";
    /**
     * Set by connect from the stored address and read by getBluetoothAdapterName; it is null until
     * connect has run.
     */
    private BluetoothDevice bluetoothDevice;
    /**
     * Shared by every command method and replaced on each connect and on the fallback path; it is
     * null until the first connect attempt.
     */
    private BluetoothSocket socket;
    private Context context;

    public BluetoothHandler(Context context) {
        this.context = context;
    }



    /**
     * Returns true at once when the socket is already connected. It returns false when no adapter
     * address has been stored yet, and otherwise returns the result of a fresh connect. Because it
     * is synchronized and Java monitors are reentrant, requestTroubleCodes can call it from its
     * error path while already holding the lock.
     */
    public synchronized boolean autoConnect() {

        boolean isSuccess;
        if (socketIsOpen()) {
            isSuccess = true;
        } else {
            String adapterAddress = getDeviceAddress();
            if (adapterAddress != null) {
                isSuccess = connect();
            } else {
                Log.d("AutoConnect", "Failed to auto connect. No adapter address stored");
                isSuccess = false;
            }
        }
        return isSuccess;
    }

    /**
     * Opens an insecure RFCOMM socket to the stored address. If that throws, the socket is closed
     * and rebuilt through createRfcommSocket(int), looked up by reflection on the device class.
     * False is returned only when both attempts throw. The setup commands follow; a failure there
     * is only logged, and true is still returned.
     */
    private boolean connect() {

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        this.bluetoothDevice = bluetoothAdapter.getRemoteDevice(getDeviceAddress());
        UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

        try {
            System.out.println("BT-adress: " + getDeviceAddress());

            socket = this.bluetoothDevice.createInsecureRfcommSocketToServiceRecord(uuid);
            socket.connect();
        } catch (Exception e) {
            Log.d("Connect", "Failed to connect to bluetooth adapter trying fallback " + e);
            try {
                // The failed socket is closed before the fallback replaces it.
                if (socket != null) {
                    socket.close();
                }
                Class<?> clazz = this.bluetoothDevice.getClass();
                Class<?>[] paramTypes = new Class<?>[]{Integer.TYPE};
                Method m = clazz.getMethod("createRfcommSocket", paramTypes);
                Object[] params = new Object[]{1};
                this.socket = (BluetoothSocket) m.invoke(this.bluetoothDevice, params);
                this.socket.connect();
            } catch (Exception ex) {
                Log.d("Connect", "Fallback connection failed: " + ex);
                return false;
            }
        }
        // Let's configure the connection.
        if (socket.isConnected()) {

            try {
                // The reset goes first so that the timeout, echo, line-feed and protocol settings
                // are sent after it. AUTO leaves the choice of the vehicle's OBD protocol to the
                // adapter.
                new ResetAdapterCommand().run(socket.getInputStream(), socket.getOutputStream());
                new TimeoutCommand(200).run(socket.getInputStream(), socket.getOutputStream());

                new EchoOffCommand().run(socket.getInputStream(), socket.getOutputStream());
                new LineFeedOffCommand().run(socket.getInputStream(), socket.getOutputStream());
                new SelectProtocolCommand(ObdProtocols.AUTO).run(socket.getInputStream(), socket.getOutputStream());


            } catch (Exception ex) {
                Log.i("Connect", "Failed to run commands", ex);
            }

        }

        Log.d("Connect", "Connected");
        return true;
    }

    /**
     * First asks how many codes are stored, and fetches the active codes only when that count is
     * above zero, so ACTIVE_CODES is absent when none are stored. Pending codes are always
     * requested: a count of 2 yields both keys, a count of 0 only PENDING_CODES. Any command
     * failure ends the sequence and keeps the keys already put. The socket is then closed and
     * autoConnect opens a new one for the next call.
     */
    public synchronized Map<String, String> requestTroubleCodes() {

        Map<String, String> result = new HashMap<>();

        try {
            Log.d("Request codes", "Requesting trouble codes");
            NrOfCodesStoredCommand nrOfCodesStoredCommand = new NrOfCodesStoredCommand();
            nrOfCodesStoredCommand.run(socket.getInputStream(), socket.getOutputStream());

            int nrOfTroubleCodes = nrOfCodesStoredCommand.getNrOfTroubleCodes();
            System.out.println(nrOfTroubleCodes);
            if(nrOfTroubleCodes > 0) {
                ActiveCodeCommand activeCodesCommand = new ActiveCodeCommand(nrOfTroubleCodes);
                activeCodesCommand.run(socket.getInputStream(), socket.getOutputStream());
                result.put(ACTIVE_CODES, activeCodesCommand.getCalculatedResult());
                System.out.println("Calculated: " + activeCodesCommand.getCalculatedResult());
            }


            PendingTroubleCodesCommand pendingTroubleCodesCommand = new PendingTroubleCodesCommand();
            pendingTroubleCodesCommand.run(socket.getInputStream(), socket.getOutputStream());
            result.put(PENDING_CODES, pendingTroubleCodesCommand.getCalculatedResult());


        } catch (Exception e) {
            Log.d("Request codes", "Error requesting trouble codes", e);
            try {
                socket.close();
                autoConnect();
            } catch (IOException e1) {
                Log.d("Closing socket", "Error trying to close socket. Socket null?", e1);
            }
        }

        return result;
    }

    /**
     * Reconnects if needed (the result is not checked), sends the reset-codes command, and waits
     * half a second. It then returns a fresh requestTroubleCodes result, so the caller sees what
     * remains after clearing. An exception before that point leaves the returned map empty.
     */
    public synchronized Map<String, String> clearCodes() {
        Map<String, String> troubleCodes = new HashMap<>();
        try {

            this.autoConnect();
            ResetTroubleCodesCommand resetTroubleCodesCommand = new ResetTroubleCodesCommand();
            resetTroubleCodesCommand.run(socket.getInputStream(), socket.getOutputStream());
            // Let's wait for half a second to let the changes take effect.
            Thread.sleep(500);

            troubleCodes = requestTroubleCodes();

        } catch (Exception e) {
            Log.d("Clear codes", "Error clearing trouble codes", e);
        }
        return troubleCodes;
    }



    /**
     * The check callers use to choose between connecting and requesting codes; it is false before
     * any connect attempt because the socket is still null.
     */
    public boolean socketIsOpen() {
        return socket != null && socket.isConnected();
    }

    /**
     * Only meaningful after connect has set bluetoothDevice; MainActivity calls it only when
     * showing a successful connection.
     */
    public String getBluetoothAdapterName() {
        return bluetoothDevice.getName();
    }

    /**
     * Reads the address that MainActivity.storeDeviceAddress writes, so the file name and key must
     * stay identical in both classes. Returns null until a device has been chosen.
     */
    private String getDeviceAddress() {
        SharedPreferences settings = context.getSharedPreferences(
                "BT_ADRESS", Context.MODE_PRIVATE);
        return settings.getString("BT_ADDRESS", null);
    }



}
