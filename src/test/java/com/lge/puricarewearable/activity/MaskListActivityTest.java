/*
 * A single Robolectric test of the mask list: two inserted masks plus a final row, their order and
 * icons, and the intents started by tapping a mask row (MASK_INFO with its Device) and the final
 * row (RESISTER with "main_page" set).
 */
package com.lge.puricarewearable.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.lge.puricarewearable.AppTestCase;
import com.lge.puricarewearable.R;

import app.data.model.Device;
import common.util.AppUtils;

public class MaskListActivityTest extends AppTestCase {

    @Test
    public void listShowsTheMasksAndOpensTheirInfoOrRegistration() {
        insertDevice("AA:BB:CC:DD:EE:01", "first", 1000, 5000);
        // The mask inserted second, with the later 2000, is expected in the first row with the off
        // icon; "first" follows with the on icon.
        insertDevice("AA:BB:CC:DD:EE:02", "second", 2000, 3000);
        shadowOf(application).grantPermissions(AppUtils.getRequiredPermissions());
        MaskListActivity list = Robolectric.buildActivity(MaskListActivity.class).setup().get();
        // Drains queued main-thread work so the rows are bound before they are counted.
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView rows = list.findViewById(R.id.recycler_view);
        // Three children: the two masks and a final row whose click starts registration.
        assertEquals(3, rows.getChildCount());
        assertEquals("second", ((TextView) rows.getChildAt(0).findViewById(R.id.row_text)).getText().toString());
        assertEquals("first", ((TextView) rows.getChildAt(1).findViewById(R.id.row_text)).getText().toString());
        assertEquals(R.drawable.list_mask_off,
                shadowOf(rows.getChildAt(0).findViewById(R.id.row_image).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.list_mask_on,
                shadowOf(rows.getChildAt(1).findViewById(R.id.row_image).getBackground()).getCreatedFromResId());

        rows.getChildAt(1).performClick();
        Intent info = shadowOf(list).getNextStartedActivity();
        assertEquals("com.lge.puricarewearable.action.MASK_INFO", info.getAction());
        // The started intent carries the tapped mask as a Device parcelable under "device_bean".
        assertEquals("AA:BB:CC:DD:EE:01", ((Device) info.getParcelableExtra("device_bean")).address);

        rows.getChildAt(2).performClick();
        Intent add = shadowOf(list).getNextStartedActivity();
        assertEquals("com.lge.puricarewearable.action.RESISTER", add.getAction());
        assertTrue(add.getBooleanExtra("main_page", false));
    }
}
