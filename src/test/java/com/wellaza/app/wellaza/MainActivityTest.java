package com.wellaza.app.wellaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void startsNotConnectedPastTheRefusedLicenceCheck() {
        MainActivity activity = start();

        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE,
                shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(activity.isFinishing());
        assertEquals("Not Connected", ((TextView) activity.findViewById(R.id.connectedStatus)).getText().toString());
        assertEquals("CONNECT TO BLUETOOTH ADAPTER", ((TextView) activity.findViewById(R.id.requestCodes)).getText().toString());
        Menu menu = new PopupMenu(activity, null).getMenu();
        assertTrue(activity.onCreateOptionsMenu(menu));
        assertNotNull(menu.findItem(R.id.choose_device));
        assertNotNull(menu.findItem(R.id.help));
        assertNotNull(menu.findItem(R.id.search_code_menu));
    }

    @Test
    public void searchButtonOpensTheSearchScreenWhenTheInterstitialCloses() {
        MainActivity activity = start();
        shadowOf(activity).clearNextStartedActivities();

        activity.findViewById(R.id.searchCodesButton).performClick();

        assertEquals(SearchCodeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void searchMenuItemOpensTheSearchScreen() {
        MainActivity activity = start();
        shadowOf(activity).clearNextStartedActivities();

        shadowOf(activity).clickMenuItem(R.id.search_code_menu);

        assertEquals(SearchCodeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void helpMenuItemShowsTheHelpText() {
        MainActivity activity = start();
        shadowOf(activity).clearNextStartedActivities();

        shadowOf(activity).clickMenuItem(R.id.help);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();

        assertEquals(HelpActivity.class.getName(), intent.getComponent().getClassName());
        String text = ((TextView) help.findViewById(R.id.helpText)).getText().toString();
        assertTrue(text.startsWith("My OBDII-adapter isn't in the list of selectable devices?"));
    }
}
