/*
 * Robolectric tests cover ActProduct on its own and provide helpers that ActProductScreensTest
 * imports. setting writes a preference synchronously, intent builds a launch intent carrying a
 * TypeProduct, open sets up the activity, shown and type read and write views, and save clicks OK
 * and reads the product from the result. The tests check per-type titles and visible fields,
 * config 7, the one-time hint, the mapping from form to product with the barcode check digit, how
 * a set's price is spread over its items, state across recreation, and the number, rights and VAT
 * helpers.
 */
package com.mellelor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.ainur.app.R;

import com.mellelor.App;
import com.mellelor.cstobj.CstObjLocal;
import com.mellelor.cstobj.CstObjProduct;
import com.mellelor.cstobj.CstObjProductToKit;
import com.mellelor.types.Enums;
import com.mellelor.types.TypeProduct;
import com.mellelor.utils.UtilsStatic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

@RunWith(RobolectricTestRunner.class)
public class ActProductTest
{
    static void setting(String key, String value)
    {
        // commit rather than apply, so the value is stored before the activity reads it during
        // setup.
        App.getPrefs().edit().putString(key, value).commit();
    }

    static Intent intent(Enums.Products type)
    {
        return new Intent(RuntimeEnvironment.getApplication(), ActProduct.class).putExtra("ARG.type", new TypeProduct(type));
    }

    static ActProduct open(Intent intent)
    {
        return Robolectric.buildActivity(ActProduct.class, intent).setup().get();
    }

    /**
     * Only VISIBLE counts; INVISIBLE and GONE both give false.
     */
    static boolean shown(ActProduct act, int id)
    {
        return act.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static void type(ActProduct act, int id, String text)
    {
        ((TextView) act.findViewById(id)).setText(text);
    }

    /** Нажимает "Сохранить" и возвращает товар из результата экрана, или null */
    static CstObjProduct save(ActProduct act)
    {
        // Running the main looper lets posted work set the result before it is read.
        shadowOf(act).clickMenuItem(R.id.ac_ok);
        ShadowLooper.idleMainLooper();
        Intent result = shadowOf(act).getResultIntent();
        return result == null ? null : (CstObjProduct) result.getSerializableExtra("ARG.data");
    }

    @Test
    public void opensForEachTypeWithItsTitleFieldsAndDefaults()
    {
        // The rate flagged default, 20, is expected on save, together with the unit_unit string as
        // the default unit.
        setting("vat_rates", "[{\"rate\":10},{\"rate\":20,\"default\":true}]");
        setting("rights", "{\"catalog\":{\"fields\":{\"stock\":true}}}");
        ActProduct group = open(intent(Enums.Products.GROUP));
        assertEquals(group.getString(R.string.title_activity_new_product_group), ((Toolbar) group.findViewById(R.id.toolbar)).getTitle());
        assertFalse(shown(group, R.id.ll_other) || shown(group, R.id.ev_price) || shown(group, R.id.ev_photo) || shown(group, R.id.ev_category));
        ActProduct service = open(intent(Enums.Products.SERVICE));
        assertEquals(service.getString(R.string.title_activity_new_product_service), ((Toolbar) service.findViewById(R.id.toolbar)).getTitle());
        assertFalse(shown(service, R.id.ev_minqty) || shown(service, R.id.ev_stock) || shown(service, R.id.ev_supplier) || shown(service, R.id.ev_contain));
        ActProduct set = open(intent(Enums.Products.SET));
        assertEquals(set.getString(R.string.title_activity_new_product_set), ((Toolbar) set.findViewById(R.id.toolbar)).getTitle());
        assertTrue(shown(set, R.id.ev_contain) && !shown(set, R.id.ev_expiration) && !shown(set, R.id.ev_country));
        ActProduct inventory = open(intent(Enums.Products.INVENTORY));
        assertEquals(inventory.getString(R.string.title_activity_new_product_inventory), ((Toolbar) inventory.findViewById(R.id.toolbar)).getTitle());
        assertTrue(shown(inventory, R.id.ev_stock) && shown(inventory, R.id.ev_minqty) && shown(inventory, R.id.ev_price_stores) && !shown(inventory, R.id.ev_contain));
        assertEquals(inventory.getString(R.string.ev_photo), ((TextView) inventory.findViewById(R.id.tv_photo_caption)).getText().toString());
        type(inventory, R.id.exp_et_name, "Чай");
        CstObjProduct saved = save(inventory);
        assertEquals(20.0, saved.getVatRate(), 0);
        assertEquals(inventory.getString(R.string.unit_unit), saved.getUnit());
    }

    @Test
    public void configSevenHidesExtendedFieldsAndLocalObjectGetsSubtitle()
    {
        setting("rights", "{\"catalog\":{\"fields\":{\"stock\":true}}}");
        // Config 7 hides the extended fields for INVENTORY and the contents field for SET.
        ActProduct inventory = open(intent(Enums.Products.INVENTORY).putExtra("ARG.config", 7));
        for (int id : new int[]{R.id.ev_price_stores, R.id.ev_discount, R.id.ev_stock, R.id.ev_property, R.id.ev_expiration, R.id.ev_minqty})
            assertFalse(shown(inventory, id));
        assertFalse(shown(open(intent(Enums.Products.SET).putExtra("ARG.config", 7)), R.id.ev_contain));
        // An EDIT local object replaces the "new" title with the plain service title and adds a
        // local-update subtitle.
        ActProduct local = open(intent(Enums.Products.SERVICE).putExtra("ARG.local", new CstObjLocal(Enums.Operations.EDIT)));
        Toolbar toolbar = local.findViewById(R.id.toolbar);
        assertEquals(local.getString(R.string.title_activity_product_service), toolbar.getTitle());
        assertEquals(local.getString(R.string.title_activity_local_object, local.getString(R.string.title_activity_local_update)), toolbar.getSubtitle());
    }

    @Test
    @Config(qualifiers = "w360dp-h760dp-port-xhdpi")
    public void firstRunHintShowsOnce()
    {
        ActProduct first = open(intent(Enums.Products.INVENTORY));
        // The hint appears on window focus, after which its preference is switched to false. A
        // second open therefore shows no prompt.
        first.onWindowFocusChanged(true);
        ShadowLooper.idleMainLooper();
        // На телефоне в портрете действие "Сохранить" видно словом
        assertEquals(first.getString(R.string.ac_save), ((TextView) first.findViewById(R.id.ac_ok)).getText().toString());
        assertFalse(App.getPrefs().getBoolean("prompt_create_product", true));
        assertTrue(hasPrompt((ViewGroup) first.getWindow().getDecorView()));
        ActProduct second = open(intent(Enums.Products.INVENTORY));
        second.onWindowFocusChanged(true);
        assertFalse(hasPrompt((ViewGroup) second.getWindow().getDecorView()));
    }

    /**
     * Only direct children of the decor view are checked.
     */
    private static boolean hasPrompt(ViewGroup decor)
    {
        for (int i = 0; i < decor.getChildCount(); i++)
            if (decor.getChildAt(i) instanceof MaterialTapTargetPrompt.PromptView)
                return true;
        return false;
    }

    @Test
    public void formFieldsReachSavedProductAndGenerateMakesCheckedBarcode()
    {
        // Without the purchase right, the purchase price field is hidden.
        assertFalse(shown(open(intent(Enums.Products.INVENTORY)), R.id.et_purchase_price));
        setting("rights", "{\"catalog\":{\"fields\":{\"purchase\":true}}}");
        ActProduct act = open(intent(Enums.Products.INVENTORY));
        assertTrue(shown(act, R.id.et_purchase_price));
        // The name is expected to be trimmed and the comma in "12,5" to parse as 12.5.
        type(act, R.id.exp_et_name, " Кофе ");
        type(act, R.id.exp_et_sku, "SKU-1");
        type(act, R.id.exp_et_code, "0000042");
        type(act, R.id.et_sale_price, "12,5");
        type(act, R.id.et_purchase_price, "7.25");
        act.findViewById(R.id.ctv_free_price).performClick();
        act.findViewById(R.id.exp_btn_generate_bc).performClick();
        String barcode = ((TextView) act.findViewById(R.id.exp_et_bc)).getText().toString();
        // EAN-13 check: digits are weighted 1, 3, 1, … from the left and the sum must divide by
        // 10. For 2000000000428 that is 2 + 4 + 2×3 + 8 = 20.
        assertEquals(13, barcode.length());
        int sum = 0;
        for (int i = 0; i < 13; i++)
            sum += (barcode.charAt(i) - '0') * (i % 2 == 0 ? 1 : 3);
        assertEquals(0, sum % 10);
        CstObjProduct saved = save(act);
        assertEquals("Кофе", saved.getName());
        assertEquals(barcode, saved.getBarcode());
        assertEquals("SKU-1", saved.getSku());
        assertEquals("0000042", saved.getCode());
        assertEquals(12.5, saved.getSalePrice(), 0);
        assertEquals(7.25, saved.getPurchasePrice(), 0);
        assertTrue(saved.isFreePrice());
    }

    @Test
    public void setPriceIsSpreadOverItemsAndEvenlyWhenItemsCostNothing()
    {
        // 100 is split by item cost, 30 × 1 against 20 × 2: A gets 100 × 30/70 = 42.86 and B gets
        // 57.14.
        CstObjProduct set = new CstObjProduct();
        set.setName("Набор");
        set.setSalePrice(100);
        set.getKitContents().put("a", new CstObjProductToKit("a", "A", 30, 1));
        set.getKitContents().put("b", new CstObjProductToKit("b", "B", 20, 2));
        CstObjProduct saved = save(open(intent(Enums.Products.SET).putExtra("ARG.data", set)));
        assertEquals(42.86, saved.getKitContents().get("a").getSum(), 1e-9);
        assertEquals(57.14, saved.getKitContents().get("b").getSum(), 1e-9);
        set.getKitContents().clear();
        // With items costing nothing, 10 is split evenly over three items. The sums must still
        // total 10, so x is expected to get 3.34 and the others 3.33.
        set.setSalePrice(10);
        for (String id : new String[]{"x", "y", "z"})
            set.getKitContents().put(id, new CstObjProductToKit(id, id, 0, 1));
        saved = save(open(intent(Enums.Products.SET).putExtra("ARG.data", set)));
        double total = 0;
        for (CstObjProductToKit kit : saved.getKitContents().values())
            total += kit.getSum();
        assertEquals(10, total, 1e-9);
        assertEquals(3.34, saved.getKitContents().get("x").getSum(), 1e-9);
    }

    @Test
    public void stateSurvivesRecreation() throws Exception
    {
        // The name and photo must survive recreation: slot 1 is marked filled and slot 2 is shown
        // for the next photo. Saving keeps the SERVICE type and group g1 from the intent.
        File photo = File.createTempFile("photo", ".png");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        Intent intent = intent(Enums.Products.SERVICE).putExtra("ARG.id_group", "g1").putExtra("ARG.file_path0", photo.getPath());
        ActivityController<ActProduct> controller = Robolectric.buildActivity(ActProduct.class, intent).setup();
        type(controller.get(), R.id.exp_et_name, "Стрижка");
        ActProduct act = controller.recreate().get();
        assertEquals("Стрижка", ((TextView) act.findViewById(R.id.exp_et_name)).getText().toString());
        assertEquals(Boolean.TRUE, act.findViewById(R.id.iv_addPhoto1).getTag());
        assertTrue(shown(act, R.id.iv_addPhoto2));
        CstObjProduct saved = save(act);
        assertTrue(saved.isService());
        assertEquals("g1", saved.getGroupId());
    }

    @Test
    public void rulesOfNumbersRightsAndBarcode()
    {
        // parseDouble accepts a comma and surrounding spaces and returns the default for bad or
        // empty text. parseInt rejects "1.5". hasRight follows a "=>" path and is false for a
        // false or missing key, or for rights that are not JSON.
        assertEquals(12.5, UtilsStatic.parseDouble("12,5", 0), 0);
        assertEquals(12.5, UtilsStatic.parseDouble(" 12.5 ", 0), 0);
        assertEquals(-1, UtilsStatic.parseDouble("12a", -1), 0);
        assertEquals(3, UtilsStatic.parseDouble("", 3), 0);
        assertEquals(-1, UtilsStatic.parseInt("1.5", -1));
        assertEquals("2000000000428", UtilsStatic.generateBarcode("0000042"));
        setting("rights", "{\"catalog\":{\"fields\":{\"purchase\":true,\"stock\":false}}}");
        assertTrue(UtilsStatic.hasRight("catalog=>fields=>purchase"));
        assertFalse(UtilsStatic.hasRight("catalog=>fields=>stock"));
        assertFalse(UtilsStatic.hasRight("catalog=>goods=>purchase"));
        setting("rights", "not json");
        assertFalse(UtilsStatic.hasRight("catalog=>fields=>purchase"));
    }

    @Test
    public void noDefaultVatRateLeavesRateUnset()
    {
        // If no rate is flagged default, the saved VAT rate stays null.
        setting("vat_rates", "[{\"rate\":10},{\"rate\":20}]");
        ActProduct act = open(intent(Enums.Products.SERVICE));
        type(act, R.id.exp_et_name, "Услуга");
        assertNull(save(act).getVatRate());
    }
}
