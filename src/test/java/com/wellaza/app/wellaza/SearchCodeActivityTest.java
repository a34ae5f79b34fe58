package com.wellaza.app.wellaza;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchCodeActivityTest {

    private String search(SearchCodeActivity activity, String code) {
        ((TextView) activity.findViewById(R.id.enterCodeTextView)).setText(code);
        activity.findViewById(R.id.searchCode).performClick();
        return ((TextView) activity.findViewById(R.id.showTroubleCodeDescription)).getText().toString();
    }

    @Test
    public void showsTheDescriptionFromTheCodeList() {
        SearchCodeActivity activity = Robolectric.buildActivity(SearchCodeActivity.class).setup().get();

        assertEquals(" Random/Multiple Cylinder Misfire Detected", search(activity, "p0300"));
        assertEquals(" System too Lean (Bank 1)", search(activity, "0171"));
        assertEquals("No description found", search(activity, "P9999"));
    }

    @Test
    public void backOpensTheMainScreen() {
        SearchCodeActivity activity = Robolectric.buildActivity(SearchCodeActivity.class).setup().get();

        activity.findViewById(R.id.backToMain).performClick();

        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
