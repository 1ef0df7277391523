/*
 * Robolectric tests of the product screen's dialogs: validation alerts on save, the leave
 * confirmation on back and home, kit quantity editing through ProductQtyToKitDialog, and the
 * marking-type list for each country. The static helpers idle the main looper, so fragment dialogs
 * are shown and click results are applied before the assertions read them.
 */
package com.mellelor.activity;

import static com.mellelor.activity.ActProductTest.intent;
import static com.mellelor.activity.ActProductTest.open;
import static com.mellelor.activity.ActProductTest.setting;
import static com.mellelor.activity.ActProductScreensTest.tap;
import static com.mellelor.activity.ActProductTest.type;
import static com.mellelor.activity.ActProductScreensTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.ainur.app.R;

import com.mellelor.cstobj.CstObjProduct;
import com.mellelor.cstobj.CstObjProductToKit;
import com.mellelor.types.Enums;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ActProductDialogsTest
{
    static AlertDialog dialog()
    {
        // Dialog fragments show through posted transactions, so pending main-thread work runs
        // before the latest dialog is fetched.
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void press(int button)
    {
        dialog().getButton(button).performClick();
        // Lets the click's result, such as onDialogResult handling, finish before the caller
        // asserts.
        ShadowLooper.idleMainLooper();
    }

    static void assertAlert(ActProduct act, int message)
    {
        assertTrue(dialog().isShowing());
        assertEquals(act.getString(message), ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void emptyNameOrSetAlertsAndStays()
    {
        // Saving a set checks the name first and the kit contents second; the activity stays open
        // after both alerts.
        ActProduct act = open(intent(Enums.Products.SET));
        shadowOf(act).clickMenuItem(R.id.ac_ok);
        assertAlert(act, R.string.er_name_empty);
        press(DialogInterface.BUTTON_POSITIVE);
        type(act, R.id.exp_et_name, "Набор");
        shadowOf(act).clickMenuItem(R.id.ac_ok);
        assertAlert(act, R.string.er_kit_container_empty);
        assertFalse(act.isFinishing());
    }

    @Test
    public void backAndHomeAskPositiveLeaves()
    {
        ActProduct act = open(intent(Enums.Products.SERVICE));
        act.onBackPressed();
        assertAlert(act, R.string.er_operation_breake_alert);
        // Negative keeps the screen open; the same question asked from home then closes it on
        // positive.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(act.isFinishing());
        shadowOf(act).clickMenuItem(android.R.id.home);
        assertAlert(act, R.string.er_operation_breake_alert);
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(act.isFinishing());
    }

    static void setQty(ActProduct act, int item, String qty)
    {
        // Kit rows sit in the second child of ev_contain; the quantity field is found by the
        // android.R.id.edit id that ProductQtyToKitDialog sets.
        ViewGroup contain = act.findViewById(R.id.ev_contain);
        ((ViewGroup) contain.getChildAt(1)).getChildAt(item).performClick();
        ((EditText) dialog().findViewById(android.R.id.edit)).setText(qty);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void setItemQuantityAndZeroRemoves()
    {
        CstObjProduct set = new CstObjProduct();
        // Two items priced 50 and 80, with quantity 1 each.
        set.getKitContents().put("1", new CstObjProductToKit("1", "Чай", 50, 1));
        set.getKitContents().put("2", new CstObjProductToKit("2", "Кофе", 80, 1));
        ActProduct act = open(intent(Enums.Products.SET).putExtra("ARG.data", set));
        TextView price = act.findViewById(R.id.et_sale_price);
        // 3 × 50 + 80 = 230; then a zero quantity for the second item leaves 150 and drops its
        // row.
        setQty(act, 0, "3");
        assertEquals("230.00", price.getText().toString());
        setQty(act, 1, "0");
        assertEquals("150.00", price.getText().toString());
        assertFalse(text(act.findViewById(R.id.ev_contain)).contains("Кофе"));
    }

    @Test
    public void markingTypeLandsInCountryRow()
    {
        // Each country setting has its own marking row and string array, matched by index.
        String[] countries = {"country_RU", "country_KZ", "country_UA"};
        int[] rows = {R.id.ev_marking_type, R.id.ev_marking_type_kz, R.id.ev_marking_type_ua};
        int[] arrays = {R.array.arr_marking_type_ru, R.array.arr_marking_type_kz, R.array.arr_marking_type_ua};
        for (int i = 0; i < 3; i++)
        {
            setting("country", countries[i]);
            ActProduct act = open(intent(Enums.Products.INVENTORY));
            act.findViewById(rows[i]).performClick();
            ShadowLooper.idleMainLooper();
            // The bottom sheet is found by the dialog id used as its tag; tapping item 1 must put
            // that array entry, followed by "|", into the row text.
            tap((ListView) act.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.dlg_bs_marking_type)).getView(), 1);
            assertTrue(text(act.findViewById(rows[i])).contains(act.getResources().getStringArray(arrays[i])[1] + "|"));
        }
    }
}
