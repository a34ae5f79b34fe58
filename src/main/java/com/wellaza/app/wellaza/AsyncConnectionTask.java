package com.wellaza.app.wellaza;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Async task that attemps to connect to predefined bluetooth adapter if one is available.
 */

public class AsyncConnectionTask extends AsyncTask<Void, Void, Boolean> {

    private Context context;
    private BluetoothHandler bluetoothHandler;

    public AsyncConnectionTask(Context contex){
        this.context = contex;
        // This task makes its own BluetoothHandler, so a socket it opens is not shared with any
        // other handler instance.
        bluetoothHandler = new BluetoothHandler(contex);
    }


    @Override
    protected Boolean doInBackground(Void... param) {
       // Connecting blocks, so it runs here off the UI thread; onPostExecute ignores the result.
       return bluetoothHandler.autoConnect();

    }

    @Override
    protected void onPostExecute(Boolean result) {
    }
}
