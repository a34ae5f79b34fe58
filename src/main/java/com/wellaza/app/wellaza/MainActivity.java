/*
 * Drives the main screen. It loads code descriptions from CodeRepository and lets the user pick a
 * paired Bluetooth adapter, whose address is saved in shared preferences. One BluetoothHandler
 * then connects, reads and clears trouble codes, and each code is rendered with its description as
 * HTML. Connecting runs in an AsyncTask, while reading and clearing run on the thread that handles
 * the button press. The screen also shows a banner ad, can show an interstitial before opening the
 * search screen, and starts a license check whose callbacks only hide the progress indicator.
 */
package com.wellaza.app.wellaza;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

/**
 * Main activity for handling the first screen.
 */

public class MainActivity extends AppCompatActivity {

    private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
    // Placeholder salt for the license obfuscator; replace with your own random bytes.
    private static final byte[] SALT = new byte[] {
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0
    };

    private LicenseCheckerCallback mLicenseCheckerCallback;
    private LicenseChecker mChecker;
    private Handler mHandler;
    /**
     * Built by printCodes(String, int) and read by the runnable it posts; each call resets it, so
     * the text shown is whatever was last written when that runnable runs.
     */
    private String result;
    InterstitialAd mInterstitialAd;
    private CodeRepository codeRepository;
    private Map<String, String> troubleCodes;
    /**
     * The single handler for this screen; its socket persists between presses, so later presses
     * reuse the connection.
     */
    private BluetoothHandler bluetoothHandler;


    /**
     * enableBluetoothIfOff only launches the system prompt and does not wait for the answer. The
     * handler and code table are created before updateConnectedStatus, which starts the screen as
     * not connected because the new handler has no socket yet.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        setupInterstitialAd();

        MobileAds.initialize(getApplicationContext(), getResources().getString(R.string.banner_ad_main_activity));
        AdView mAdView = findViewById(R.id.bannerAddMain);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        enableBluetoothIfOff();


        mHandler = new Handler();

        mLicenseCheckerCallback = new MyLicenseCheckerCallback();
        mChecker = new LicenseChecker(
                this, new ServerManagedPolicy(this,
                new AESObfuscator(SALT, getPackageName(), getDeviceAddress())),
                BASE64_PUBLIC_KEY);

        // Check the LVL
        doCheck();

        bluetoothHandler = new BluetoothHandler(getApplicationContext());
        codeRepository = new CodeRepository(getApplicationContext());
        troubleCodes = codeRepository.getTroubleCodes();
        updateConnectedStatus(false);



    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled;
        switch (item.getItemId()) {
            case R.id.choose_device:
                chooseDevice();
                isHandled = true;
                break;
            case R.id.help:
                startActivity(new Intent(this, HelpActivity.class));
                isHandled = true;
                break;
            case R.id.search_code_menu:
                startActivity(new Intent(this, SearchCodeActivity.class));
                isHandled = true;
                break;
            default:
                isHandled = super.onOptionsItemSelected(item);
        }
        return isHandled;
    }

    /**
     * Builds two parallel lists from the bonded devices: a display label of name and address, and
     * the bare address. A list position therefore selects the matching address. With no paired
     * devices, the dialog shows an empty list.
     */
    private void chooseDevice() {
        final ArrayList<String> deviceStrs = new ArrayList<>();
        final ArrayList<String> devices = new ArrayList<>();


        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> pairedDevices = btAdapter.getBondedDevices();
        if (pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
                Log.i("Debug",device.getAddress());
                deviceStrs.add(device.getName() + "\n" + device.getAddress());
                devices.add(device.getAddress());
            }
        }

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        ArrayAdapter adapter = new ArrayAdapter(this,android.R.layout.select_dialog_singlechoice,deviceStrs.toArray(new String[deviceStrs.size()]));


        // Passing -1 opens the list with nothing checked. On a tap the dialog closes, the address
        // is saved, and a background connect starts with chooseDeviceOnFailure false, so a failed
        // connect does not reopen this chooser.
        alertDialog.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                int position = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                String deviceAddress = devices.get(position);
                System.out.println(deviceAddress);
                storeDeviceAddress(deviceAddress);
                connectInBackground(false);


            }
        }
        );

        alertDialog.setTitle("Choose Bluetooth bluetoothAdapter");
        alertDialog.create().show();
        Log.i("Debug", "Debug1");
    }




    /**
     * When no socket is open, this press only connects, off the UI thread; codes are requested on
     * a later press. If connecting fails, the device chooser opens.
     */
    public void requestTroubleCodes(View view) {
        findViewById(R.id.searchCodesButton).setVisibility(View.GONE);

        if(!bluetoothHandler.socketIsOpen()) {
            connectInBackground(true);


        } else {
            // The map may lack either key, when no active codes are stored or a read failed, and
            // printCodes shows only the lists that are present.
            Map<String, String> troubleCodes = bluetoothHandler.requestTroubleCodes();
            printCodes(troubleCodes);
        }

    }



    /**
     * Connecting blocks, so it runs off the UI thread; the status is shown once it is done, after
     * the device chooser opens if connecting failed and chooseDeviceOnFailure is set.
     */
    private void connectInBackground(final boolean chooseDeviceOnFailure) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                return bluetoothHandler.autoConnect();
            }

            @Override
            protected void onPostExecute(Boolean isConnected) {
                // With no stored address the connect also fails, so this chooser is how a
                // first-time user picks an adapter.
                if(!isConnected && chooseDeviceOnFailure){
                    chooseDevice();
                }
                updateConnectedStatus(isConnected);
            }
        }.execute();
    }

    /**
     * Clearing, BluetoothHandler's half-second wait and the re-read all happen on the calling
     * thread before the lists are redrawn.
     */
    public void clearCodes(View view) {
        Map<String, String> troubleCodes = bluetoothHandler.clearCodes();
        printCodes(troubleCodes);
    }

    /**
     * Sends each list in the map to its own view by key and reveals that list's label. Keys other
     * than the two constants are ignored, and a list missing from the map leaves its view
     * unchanged.
     */
    private void printCodes(Map<String, String> troubleCodes) {

        for(String commandName: troubleCodes.keySet()){
           if(commandName.equals(BluetoothHandler.ACTIVE_CODES)){
               printActiveCodes(troubleCodes.get(commandName));
               findViewById(R.id.activeCodeLable).setVisibility(View.VISIBLE);
           } else if(commandName.equals(BluetoothHandler.PENDING_CODES)) {
               printPendingCodes(troubleCodes.get(commandName));
               findViewById(R.id.pendingCodesLable).setVisibility(View.VISIBLE);
           }
        }

    }



    private void printActiveCodes(String activeCodes) {
        printCodes(activeCodes, R.id.activeCodes);
    }

    private void printPendingCodes(String pendingCodes){
        printCodes(pendingCodes, R.id.pendingCodes);
    }

    /**
     * Splits the adapter's text on CRLF, LF or CR and looks each code up in the description table,
     * building one red code per HTML line. For example, "P0100\nP0200" gives two lines, and a code
     * absent from the table reads "No description found". The clear button is shown and enabled
     * once there is at least one code. The text is set through runOnUiThread, so the view is
     * touched only on the UI thread.
     */
    private void printCodes(String codes, final int codeViewId){
        System.out.println("CODES: " + codes);

        result = "";

        String[] trouble_codes = codes.split("\\r\\n|\\n|\\r");



        // Splitting an empty response yields a single empty entry.
        if (trouble_codes.length == 0 || (trouble_codes.length == 1 && trouble_codes[0].isEmpty())) {
            result = "No Fault Code Found!";
        } else {
            for (String code : trouble_codes) {
                String description = troubleCodes.get(code);

                String text;
                if (description == null) {
                    text = "<font color=#ff3300>" + code + "</font>" + "  No description found";
                } else {
                    text = "<font color=#ff3300>" + code + "</font>" + " " + description;
                }

                result = result + text + "<br>";

                if (trouble_codes != null) {
                    Button clearCodesButton = findViewById(R.id.clearCodes);
                    clearCodesButton.setVisibility(View.VISIBLE);
                    clearCodesButton.setEnabled(true);
                }




            }

        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView tv = findViewById(codeViewId);
                tv.setTextSize(15);
                tv.setText(Html.fromHtml(result));
            }
        });



    }

    /**
     * startActivity only shows the system enable prompt; the method returns at once, and nothing
     * here waits for or checks the user's choice.
     */
    private void enableBluetoothIfOff() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if(!bluetoothAdapter.isEnabled()){
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivity(enableBtIntent);
        }
    }



    /**
     * Uses commit, which writes synchronously, so the address is saved before the
     * connectInBackground call that follows reads it through BluetoothHandler.getDeviceAddress.
     */
    private void storeDeviceAddress(String btAddress) {
        SharedPreferences settings = getSharedPreferences("BT_ADRESS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("BT_ADDRESS", btAddress);
        editor.commit();
    }

    private String getDeviceAddress() {
        SharedPreferences settings = getSharedPreferences(
                "BT_ADRESS", Context.MODE_PRIVATE);
        return settings.getString("BT_ADDRESS", null);
    }

    /**
     * Switches the main button's label between connecting and scanning to match what
     * requestTroubleCodes does on the next press. The adapter name is read only in the connected
     * branch, where connect has already set the device.
     */
    private void updateConnectedStatus(boolean isConnected) {
        TextView connectedTextView = findViewById(R.id.connectedStatus);
        Button requestCodeButton = findViewById(R.id.requestCodes);

        if(isConnected){
            connectedTextView.setText("Connected to " + bluetoothHandler.getBluetoothAdapterName());
            requestCodeButton.setText("SCAN FOR TROUBLECODES");
        } else {
            connectedTextView.setText("Not Connected");
            requestCodeButton.setText("CONNECT TO BLUETOOTH ADAPTER");
        }


    }

    /**
     * Either path opens the search screen: a loaded interstitial is shown first and its close
     * listener starts the activity; otherwise the activity starts directly.
     */
    public void startSearchActivity(View view) {
        if(mInterstitialAd.isLoaded()){
            mInterstitialAd.show();
        } else {
            startSearchActivity();
        }
    }

    private void startSearchActivity() {
        startActivity(new Intent(this, SearchCodeActivity.class));
    }

    /**
     * On each close, the listener loads the next ad before opening the search screen, so a later
     * press can show one again.
     */
    private void setupInterstitialAd() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed(){
                requestNewInterstitial();
                startSearchActivity();

            }
        });

        requestNewInterstitial();
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Shows the indeterminate progress indicator while access is checked; the callback hides it
     * again.
     */
    private void doCheck() {

        setProgressBarIndeterminateVisibility(true);
        mChecker.checkAccess(mLicenseCheckerCallback);
    }

    /**
     * Both allow and dontAllow only hide the progress indicator, and skip even that when the
     * activity is finishing; the policy reason is not used.
     */
    private class MyLicenseCheckerCallback implements LicenseCheckerCallback {
        public void allow(int policyReason) {
            if (MainActivity.this.isFinishing()) {
                return;
            }

            displayResult();
        }

        public void dontAllow(int policyReason) {
            if (MainActivity.this.isFinishing()) {
                return;
            }
            displayResult();

        }

        public void applicationError(int errorCode) {


        }

        private void displayResult() {

            // The license callback can arrive off the main thread, so hiding the indicator is
            // posted through mHandler, which onCreate created on the main thread.
            mHandler.post(new Runnable() {
                public void run() {
                    setProgressBarIndeterminateVisibility(false);
                }
            });
        }
    }

}
