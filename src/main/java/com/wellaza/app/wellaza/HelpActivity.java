/*
 * Shows a single help screen whose HTML text, rendered into the helpText view, tells the user to
 * pair the adapter before it can appear in the device list.
 */
package com.wellaza.app.wellaza;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.widget.TextView;

/**
 * Activity for showing help text when pressed on help menu.
 */

public class HelpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        setHelpText();

    }

    private void setHelpText() {
        String helpString = "<strong><u>My OBDII-adapter isn't in the list of selectable devices?</u></strong><br>" +
                "Make sure that you have paired your smartphone with the bluetooth adapter. This can be done from your phones bluetooth setting";

        TextView text = findViewById(R.id.helpText);
        // Html.fromHtml turns the strong and underline tags into styled text; plain setText would
        // show the tags literally.
        text.setText(Html.fromHtml(helpString));
    }


}
