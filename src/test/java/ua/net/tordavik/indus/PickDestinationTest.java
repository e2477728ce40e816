/*
 * Covers picking an address in PlacesActivity. A tap on the order page's destination field starts
 * it for a result, and typing a query fills the suggestion list. A tapped suggestion finishes the
 * activity, and its result is handed back to the order page by hand. The second test types quickly
 * and checks that only the last query's suggestions are kept.
 */
package ua.net.tordavik.indus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import ua.net.tordavik.indus.view.activity.Places.PlacesActivity;

/** A destination picked in PlacesActivity comes back to the order page. */
@RunWith(RobolectricTestRunner.class)
public class PickDestinationTest {

    /** Taps the order page's destination field, types the query and taps the suggestion at row; returns PlacesActivity. */
    static Activity pickDestination(Activity main, String query, int row) {
        View addrTo = main.findViewById(R.id.etAddrTo);
        // The field is tapped with raw touch events at (5, 5): a down event, then an up event 50
        // ms later.
        long t = SystemClock.uptimeMillis();
        addrTo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        addrTo.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // The picker must be started for a result with request code 10101; its intent is then
        // launched as a real activity.
        assertEquals(10101, request.requestCode);
        Activity places = AppHost.start(request.intent);
        assertEquals(PlacesActivity.class, places.getClass());

        ((EditText) places.findViewById(R.id.etPlace)).setText(query);
        RecyclerView list = places.findViewById(R.id.rvPlaces);
        // The list must have more than row children before the tap, so row has to be below the
        // number of suggestions.
        AppHost.idleUntil(() -> list.getChildCount() > row);
        list.getChildAt(row).performClick();
        assertTrue(places.isFinishing());
        // The result is not delivered on its own, so the picker's result code and intent are
        // passed to the order page here.
        shadowOf(main).receiveResult(request.intent, shadowOf(places).getResultCode(), shadowOf(places).getResultIntent());
        return places;
    }

    @Test
    public void typingGivesSuggestionsAndATapReturnsTheAddress() {
        Activity main = AppHost.signedIn("+79000000220");

        Activity places = pickDestination(main, "Ленина", 1);

        RecyclerView list = places.findViewById(R.id.rvPlaces);
        // The query gives two suggestions; row 1, the second one, is the one that lands in the
        // destination field.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("улица Ленина, 10", ((TextView) list.getChildAt(0).findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("Нижневартовск, Ханты-Мансийский автономный округ, Россия",
                ((TextView) list.getChildAt(0).findViewById(R.id.tvLocality)).getText().toString());
        assertEquals("улица Ленина, 25", ((EditText) main.findViewById(R.id.etAddrTo)).getText().toString());
    }

    @Test
    public void typingOnBeforeTheSuggestionsComeShowsOnlyTheLastQuerys() {
        // Started directly with an explicit intent, without going through the order page.
        Activity places = AppHost.start(new Intent(AppHost.context(), PlacesActivity.class));
        EditText place = places.findViewById(R.id.etPlace);
        // Each setText is a new query sent before any answer arrives; only the last query's single
        // suggestion should end up in the list.
        for (String typed : new String[] {"М", "Ми", "Мир", "Мира"}) {
            place.setText(typed);
        }
        RecyclerView list = places.findViewById(R.id.rvPlaces);
        AppHost.idleUntil(() -> list.getChildCount() > 0);

        assertEquals(1, list.getAdapter().getItemCount());
    }
}
