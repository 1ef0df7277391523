/*
 * Robolectric tests that drive the product editing activity through its fields, bottom sheets,
 * collapsible blocks and photo slots. Each test checks two things: the text shown on screen, and
 * the product object returned by save(). Settings such as country, discounts and taxes are written
 * with setting() before open() builds the activity. sheet() clicks a view and returns the dialog
 * that the click opened, and header() and body() split a collapsible block into its two children.
 * image() and write() make square PNG files whose width later shows which picture ended up in
 * which photo slot.
 */
package com.mellelor.activity;

import static com.mellelor.activity.ActProductScreensTest.text;
import static com.mellelor.activity.ActProductTest.save;
import static com.mellelor.activity.ActProductTest.setting;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import app.ainur.app.R;

import com.mellelor.cstobj.CstObjProduct;
import com.mellelor.types.Enums;
import com.mellelor.types.TypeProduct;
import com.mellelor.utils.UtilsHttpHelper;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/** Поля, нижние панели и слоты фото экрана товара */
@RunWith(RobolectricTestRunner.class)
public class ActProductViewsTest
{
    /**
     * Builds an inventory-type product activity and runs it through setup(), so it is created,
     * started and resumed. It then types a name, so every test starts from a product that has a
     * name.
     */
    static ActProduct open()
    {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActProduct.class).putExtra("ARG.type", new TypeProduct(Enums.Products.INVENTORY));
        ActProduct act = Robolectric.buildActivity(ActProduct.class, intent).setup().get();
        ((TextView) act.findViewById(R.id.exp_et_name)).setText("Чай");
        return act;
    }

    /** Нажимает view и возвращает открытую им панель */
    static Dialog sheet(ActProduct act, int id)
    {
        act.findViewById(id).performClick();
        // Runs the work posted by the click before the latest dialog is read, so the dialog that
        // the click opened already exists at that point.
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    static boolean shown(View view)
    {
        return view.getVisibility() == View.VISIBLE;
    }

    /** Тело раскрывающегося блока */
    static ViewGroup body(ActProduct act, int id)
    {
        // Assumes a collapsible block is a ViewGroup with the header at child 0 and the body at
        // child 1.
        return (ViewGroup) ((ViewGroup) act.findViewById(id)).getChildAt(1);
    }

    /** Заголовок раскрывающегося блока */
    static View header(ActProduct act, int id)
    {
        return ((ViewGroup) act.findViewById(id)).getChildAt(0);
    }

    static Uri image(int width) throws Exception
    {
        File file = File.createTempFile("pic", ".png", UtilsHttpHelper.getTempDir());
        write(new FileOutputStream(file), width);
        return Uri.fromFile(file);
    }

    static void write(OutputStream out, int width) throws Exception
    {
        // Writes a black square of width by width pixels and closes the stream, so the file is
        // complete before the activity reads it.
        ImageIO.write(new BufferedImage(width, width, BufferedImage.TYPE_INT_RGB), "png", out);
        out.close();
    }

    static int width(ImageView view)
    {
        // Reads back the decoded bitmap width. This works only if the slot holds a BitmapDrawable.
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void discountSheetPresetsTypedValueAndClamp()
    {
        // Three discount presets are configured, so only the first three of the five preset
        // buttons should be visible, and the second one is labelled 10%.
        setting("discounts", "[5,10,15]");
        ActProduct act = open();
        Dialog d = sheet(act, R.id.ev_discount);
        int[] presets = {R.id.btn_dis_default1, R.id.btn_dis_default2, R.id.btn_dis_default3, R.id.btn_dis_default4, R.id.btn_dis_default5};
        for (int i = 0; i < 5; i++)
            assertEquals(i < 3, shown(d.findViewById(presets[i])));
        assertEquals("10%", ((Button) d.findViewById(presets[1])).getText().toString());
        d.findViewById(presets[1]).performClick();
        EditText edit = d.findViewById(R.id.et_discount_percent);
        assertEquals("10", edit.getText().toString());
        d.findViewById(R.id.btn_ok).performClick();
        assertFalse(d.isShowing());
        assertTrue(text(act.findViewById(R.id.ev_discount)).contains("10%"));
        // A second opening of the sheet types 150 and confirms with the IME done action instead of
        // OK. The field shows 150%, but the saved discount is clamped to 100.
        edit = sheet(act, R.id.ev_discount).findViewById(R.id.et_discount_percent);
        edit.setText("150");
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(text(act.findViewById(R.id.ev_discount)).contains("150%"));
        assertEquals(100, save(act).getDiscount(), 0);
    }

    @Test
    public void snoSheetOnlyInRussia()
    {
        // A Kazakhstan setting hides the tax-system field. With a Russia setting, tapping the 02
        // row writes "02|" into the field text and saves "02".
        setting("country", "country_KZ");
        assertFalse(shown(open().findViewById(R.id.ev_sno)));
        setting("country", "country_RU");
        ActProduct act = open();
        sheet(act, R.id.ev_sno).findViewById(R.id.ll_bs_sno_02).performClick();
        assertTrue(text(act.findViewById(R.id.ev_sno)).contains("02|"));
        assertEquals("02", save(act).getSno());
    }

    @Test
    public void descriptionSheet()
    {
        ActProduct act = open();
        Dialog d = sheet(act, R.id.ev_desc);
        ((EditText) d.findViewById(R.id.et_desc)).setText("Зелёный, листовой");
        d.findViewById(R.id.btn_ok).performClick();
        assertFalse(d.isShowing());
        assertTrue(text(act.findViewById(R.id.ev_desc)).contains("Зелёный, листовой"));
        assertEquals("Зелёный, листовой", save(act).getDescription());
    }

    @Test
    public void ukrainianMarkingCodeAndEnterpriseId()
    {
        // Ukrainian marking code is confirmed with the IME done action, and the enterprise id with
        // OK. Reopening the enterprise sheet shows the stored 12345. Clearing it and pressing done
        // saves the id as 0.
        setting("country", "country_UA");
        ActProduct act = open();
        EditText marking = sheet(act, R.id.ev_marking_type_ukr).findViewById(R.id.et_marking);
        marking.setText("UA-0042");
        marking.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(text(act.findViewById(R.id.ev_marking_type_ukr)).contains("UA-0042"));
        Dialog d = sheet(act, R.id.ev_ua_enterprise_id);
        ((EditText) d.findViewById(R.id.et_enterprise_id)).setText("12345");
        d.findViewById(R.id.btn_ok).performClick();
        assertTrue(text(act.findViewById(R.id.ev_ua_enterprise_id)).contains("12345"));
        EditText id = sheet(act, R.id.ev_ua_enterprise_id).findViewById(R.id.et_enterprise_id);
        assertEquals("12345", id.getText().toString());
        id.setText("");
        id.onEditorAction(EditorInfo.IME_ACTION_DONE);
        CstObjProduct saved = save(act);
        assertEquals("UA-0042", saved.getMarkingUkr());
        assertEquals(0, saved.getEnterpriseId());
    }

    @Test
    public void taxesSheetLeavesOutDeletedAndTaxFreeClearsThem()
    {
        // Three taxes are configured, and the second one is marked deleted. The list has three
        // rows: the tax-free row at index 0, then VAT at index 1 and excise at index 2. The
        // deleted tax gets no row.
        setting("taxes", "[{\"id\":\"1\",\"name\":\"НДС 20%\",\"rate\":20},{\"id\":\"2\",\"name\":\"Старый\",\"rate\":5,\"deleted\":true},{\"id\":\"3\",\"name\":\"Акциз\",\"rate\":10}]");
        ActProduct act = open();
        Button vat = act.findViewById(R.id.btn_vat);
        // When no tax is picked, the button shows the store-taxes string.
        assertEquals(act.getString(R.string.dtl_taxes_store), vat.getText().toString());
        Dialog d = sheet(act, R.id.btn_vat);
        ViewGroup list = d.findViewById(R.id.ll_list);
        assertEquals(3, list.getChildCount());
        assertEquals("Акциз / 10%", ((TextView) list.getChildAt(2)).getText().toString());
        // The excise row is clicked first and the VAT row second. After OK, the button shows only
        // the VAT name.
        list.getChildAt(2).performClick();
        list.getChildAt(1).performClick();
        d.findViewById(R.id.btn_ok).performClick();
        assertEquals("НДС 20%", vat.getText().toString());
        d = sheet(act, R.id.btn_vat);
        list = d.findViewById(R.id.ll_list);
        CheckedTextView tax = (CheckedTextView) list.getChildAt(1);
        assertTrue(tax.isChecked());
        // Clicking the tax-free row turns its switch on, and it also unchecks and disables the VAT
        // row. After saving, the product is tax free with an empty tax list.
        list.getChildAt(0).performClick();
        assertTrue(((SwitchCompat) list.findViewById(R.id.sw_tax_free)).isChecked());
        assertFalse(tax.isChecked() || tax.isEnabled());
        d.findViewById(R.id.btn_ok).performClick();
        assertEquals(act.getString(R.string.dtl_taxes_free), vat.getText().toString());
        CstObjProduct saved = save(act);
        assertTrue(saved.isTaxFree() && saved.getTaxes().isEmpty());
    }

    @Test
    public void excisableSwitch()
    {
        // Clicking the excisable row checks the switch, and clicking the switch itself unchecks
        // it. A second row click checks it again, so the saved product is excisable.
        setting("country", "country_RU");
        ActProduct act = open();
        SwitchCompat sw = act.findViewById(R.id.sw_excisable);
        act.findViewById(R.id.ev_excisable).performClick();
        assertTrue(sw.isChecked());
        sw.performClick();
        assertFalse(sw.isChecked());
        act.findViewById(R.id.ev_excisable).performClick();
        assertTrue(save(act).isExcisable());
    }

    @Test
    public void expirationDatePickedAndClearedByCancel()
    {
        ActProduct act = open();
        act.findViewById(R.id.ev_expiration).performClick();
        ShadowLooper.idleMainLooper();
        // The date picker fragment is looked up under an empty tag. Month 0 is January in the
        // picker's zero-based months, so choosing 2030, 0, 15 shows 15.01.2030.
        DatePickerDialog dpd = (DatePickerDialog) act.getSupportFragmentManager().findFragmentByTag("");
        dpd.onDayOfMonthSelected(2030, 0, 15);
        dpd.getDialog().findViewById(R.id.mdtp_ok).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(text(act.findViewById(R.id.ev_expiration)).contains("15.01.2030"));
        act.findViewById(R.id.ev_expiration).performClick();
        ShadowLooper.idleMainLooper();
        ((DatePickerDialog) act.getSupportFragmentManager().findFragmentByTag("")).getDialog().cancel();
        ShadowLooper.idleMainLooper();
        assertFalse(text(act.findViewById(R.id.ev_expiration)).contains("2030"));
        assertNull(save(act).getExpirationDate());
    }

    @Test
    public void minQtyAndUnitSavedOnCollapseOneOpenAtATime()
    {
        ActProduct act = open();
        // Only one block is open at a time. Opening the unit block collapses the min-qty block and
        // writes its value into that header, which then ends with "|3|".
        header(act, R.id.ev_minqty).performClick();
        ((EditText) body(act, R.id.ev_minqty).getChildAt(0)).setText("3");
        header(act, R.id.ev_unit).performClick();
        assertFalse(shown(body(act, R.id.ev_minqty)));
        assertTrue(shown(body(act, R.id.ev_unit)));
        assertTrue(text(header(act, R.id.ev_minqty)).endsWith("|3|"));
        ViewGroup unit = body(act, R.id.ev_unit);
        ((EditText) unit.getChildAt(0)).setText("кг");
        ((EditText) unit.getChildAt(1)).setText("1,5");
        ((EditText) unit.getChildAt(2)).setText("6");
        header(act, R.id.ev_unit).performClick();
        assertFalse(shown(unit));
        assertTrue(text(header(act, R.id.ev_unit)).endsWith("|кг|"));
        CstObjProduct saved = save(act);
        assertEquals(3, saved.getMinQty());
        assertEquals("кг", saved.getUnit());
        assertEquals(1.5, saved.getWeight(), 0);
        assertEquals(6, saved.getPacks());
    }

    @Test
    public void photoSlotsFromCameraAndGalleryAndClear() throws Exception
    {
        // The camera feature is switched on so the photo sheet offers the camera row. Slot 2 stays
        // hidden until slot 1 holds a picture, and an empty slot's sheet has no view row.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        ActProduct act = open();
        ImageView[] slots = {act.findViewById(R.id.iv_addPhoto1), act.findViewById(R.id.iv_addPhoto2), act.findViewById(R.id.iv_addPhoto3), act.findViewById(R.id.iv_addPhoto4)};
        assertFalse(shown(slots[1]));
        Dialog d = sheet(act, R.id.iv_addPhoto1);
        assertNull(d.findViewById(R.id.ll_bsView));
        d.findViewById(R.id.ll_bsPhoto).performClick();
        // Picking the camera row asks for the camera permission with request code 105. The test
        // grants the permission and then passes the result to the activity. Only after that does
        // the capture intent start, with a content uri as its output.
        assertEquals(105, shadowOf(act).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        act.onRequestPermissionsResult(105, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent camera = shadowOf(act).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", out.getScheme());
        // Камера пишет в файл за этим uri (поток ContentResolver на JDK 17 не закрыть без --add-opens)
        write(new FileOutputStream(new File(UtilsHttpHelper.getTempDir(), out.getLastPathSegment())), 10);
        shadowOf(act).receiveResult(camera, Activity.RESULT_OK, null);
        // A tag of TRUE marks a filled slot. Each filled slot reveals the next one.
        assertEquals(Boolean.TRUE, slots[0].getTag());
        assertTrue(shown(slots[1]) && !shown(slots[2]));
        // Одно фото из галереи во второй слот, затем три с третьего: четвёртое лишнее
        sheet(act, R.id.iv_addPhoto2).findViewById(R.id.ll_bsLibrary).performClick();
        shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(image(20)));
        assertTrue(shown(slots[2]) && !shown(slots[3]));
        sheet(act, R.id.iv_addPhoto3).findViewById(R.id.ll_bsLibrary).performClick();
        // Three pictures are picked from slot 3 at once. The 30-pixel one goes to slot 3 and the
        // 40-pixel one to slot 4. The 50-pixel one is dropped with the max-pictures toast, leaving
        // widths 10, 20, 30, 40.
        ClipData clip = ClipData.newRawUri("", image(30));
        clip.addItem(new ClipData.Item(image(40)));
        clip.addItem(new ClipData.Item(image(50)));
        Intent several = new Intent();
        several.setClipData(clip);
        shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivity(), Activity.RESULT_OK, several);
        assertEquals(act.getString(R.string.er_product_max_pictures_count), ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 4; i++)
            assertEquals(10 * (i + 1), width(slots[i]));
        d = sheet(act, R.id.iv_addPhoto2);
        assertNotNull(d.findViewById(R.id.ll_bsView));
        // Clearing slot 2 shifts the later pictures left: slot 2 now holds the 30-pixel picture
        // and slot 3 the 40-pixel one. Slot 4 is tagged FALSE but stays visible as the next empty
        // slot.
        d.findViewById(R.id.ll_bsClear).performClick();
        assertEquals(30, width(slots[1]));
        assertEquals(40, width(slots[2]));
        assertEquals(Boolean.FALSE, slots[3].getTag());
        assertTrue(shown(slots[3]));
    }

    @Test
    public void freePriceToggle()
    {
        ActProduct act = open();
        // The free-price check starts with its label. One click checks it, and the saved product
        // has free price set.
        CheckedTextView check = act.findViewById(R.id.ctv_free_price);
        assertEquals(act.getString(R.string.dtl_product_free_price), check.getText().toString());
        check.performClick();
        assertTrue(check.isChecked());
        assertTrue(save(act).isFreePrice());
    }
}
