/*
 * Lets the user type a trouble code and shows its description from the same table that
 * CodeRepository builds for the main screen. The table is loaded once in onCreate, and each
 * searchCode press only looks up the map.
 */
package com.wellaza.app.wellaza;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.Map;

/**
 * Activity for searching individual codes.
 */

public class SearchCodeActivity extends AppCompatActivity {

    private CodeRepository codeRepository;
    private Map<String, String> troubleCodes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_code);
        MobileAds.initialize(getApplicationContext(), getResources().getString(R.string.banner_ad_search_code_activity));
        AdView mAdView = findViewById(R.id.bannerAdSearchCode);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);



        codeRepository = new CodeRepository(getApplicationContext());
        troubleCodes = codeRepository.getTroubleCodes();


    }

    public void searchCode(View view) {

        TextView enterCodeTextView = findViewById(R.id.enterCodeTextView);
        // Input is trimmed and uppercased, so surrounding spaces don't make the lookup miss.
        String enterdCode = String.valueOf(enterCodeTextView.getText()).trim();
        enterdCode = enterdCode.toUpperCase();

        // Codes are stored with a leading P, so "p0300" and "0300" both become "P0300". An empty
        // input becomes just "P" and finds nothing.
        if(!enterdCode.startsWith("P")) {
            enterdCode = "P" + enterdCode;
        }

        String description = troubleCodes.get(enterdCode);

        // A code absent from the table, including any malformed input, falls back to this fixed
        // text instead of leaving the view empty.
        if(description == null) {
            description = "No description found";
        }


        TextView tv = findViewById(R.id.showTroubleCodeDescription);
        tv.setText(description);


    }

    /**
     * Opens MainActivity with a plain intent instead of finishing this activity.
     */
    public void backToMain(View view) {
        startActivity(new Intent(this, MainActivity.class));
    }

}
