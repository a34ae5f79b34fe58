/*
 * Loads the table of trouble-code descriptions from the codes.txt asset, caches it as JSON in
 * private shared preferences, and returns it as a map keyed by code. The first getTroubleCodes
 * call with an empty cache runs populateRepo; later calls, including those from other activities,
 * only parse the cached JSON.
 */
package com.wellaza.app.wellaza;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Doesn't have to be synchronized as code population only will occur once.
 */

public class CodeRepository {

    public static final String SHARED_PREFERENCES_KEY = "shared.preferences.key";
    private static final String CODE_KEY = "code.key";
    private final SharedPreferences sharedPreferences;
    private final Context context;
    private final Gson gson = new Gson();

    public CodeRepository(Context context){
        this.context = context;
        sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_KEY,
                Context.MODE_PRIVATE);
    }


    /**
     * The second read sees the value just written, because apply updates the in-memory preferences
     * at once, before the disk write finishes. If the asset could not be read, an empty JSON
     * object is cached and an empty map is returned.
     */
    public Map<String, String> getTroubleCodes(){
        String jsonCodeMap = sharedPreferences.getString(CODE_KEY, null);
        if(jsonCodeMap == null){
            populateRepo();
        }
            jsonCodeMap = sharedPreferences.getString(CODE_KEY, null);
        Type typeOfHashMap = new TypeToken<Map<String, String>>() { }.getType();
        return gson.fromJson(jsonCodeMap, typeOfHashMap);

    }

    private void populateRepo(){
        Map<String, String> troubleCodes = new HashMap<String, String>();
        try (BufferedReader br = new BufferedReader(new InputStreamReader(context.getAssets().open("codes.txt")))) {

            String strLine;

            while((strLine = br.readLine()) != null){
                // Each line is split at a fixed width: the first five characters are the key, and
                // the rest, including any separator, is the description. For example, "ABCDE text"
                // gives key "ABCDE" and value " text". A line shorter than five characters throws
                // and stops reading, but the codes read before it are still saved.
                String key = strLine.substring(0, 5);
                String value = strLine.substring(5);
                troubleCodes.put(key, value);

            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("CodePopulator", "Failed to read fault codes! ", e);
        }



        String jsonMap = gson.toJson(troubleCodes);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(CODE_KEY, jsonMap);
        editor.apply();
    }
}
