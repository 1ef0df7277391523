/*
 * Robolectric tests drive ActProduct through the child screens it launches for a result. A test
 * clicks a field, then run checks which activity was started, builds that activity from the same
 * intent, lets a Step act on it and hands its result back to ActProduct. start brings up
 * StubServer and stores one store and the stock right in preferences, and stop shuts the server
 * down. The other helpers locate the list, tap rows, fill EditTexts in order, press the OK button
 * and save through ActProductTest, so each test can check the product that comes back.
 */
package com.mellelor.activity;

import static com.mellelor.activity.ActProductTest.intent;
import static com.mellelor.activity.ActProductTest.open;
import static com.mellelor.activity.ActProductTest.save;
import static com.mellelor.activity.ActProductTest.setting;
import static com.mellelor.activity.ActProductTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.ainur.app.R;

import com.mellelor.StubServer;
import com.mellelor.cstobj.CstObjProduct;
import com.mellelor.cstobj.CstObjProductToKit;
import com.mellelor.types.Enums;
import com.mellelor.utils.UtilsHttpHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ActProductScreensTest
{
    /**
     * Callback that acts on a launched child screen; it may throw, so seeding or IO can happen
     * inside it.
     */
    interface Step<T>
    {
        void on(T screen) throws Exception;
    }

    @Before
    public void start() throws Exception
    {
        StubServer.start();
        setting("stores", "[{\"id\":\"s1\",\"name\":\"Склад 1\"}]");
        setting("rights", "{\"catalog\":{\"fields\":{\"stock\":true}}}");
    }

    @After
    public void stop() throws Exception
    {
        StubServer.stop();
    }

    /**
     * The caller must first click the field that starts cls for a result. run takes the next
     * started-for-result intent and fails if its class differs. It builds the screen from that
     * same intent so the extras reach it, runs step, then returns the screen's result code and
     * intent to act as onActivityResult input.
     */
    static <T extends Activity> void run(ActProduct act, Class<T> cls, Step<T> step) throws Exception
    {
        Intent started = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(cls.getName(), started.getComponent().getClassName());
        T screen = Robolectric.buildActivity(cls, started).setup().get();
        step.on(screen);
        // Fails the test when the step left the screen open, for example by forgetting done,
        // instead of passing back an unset result.
        assertTrue(screen.isFinishing());
        shadowOf(act).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    static ListView list(Activity screen)
    {
        return screen.findViewById(android.R.id.list);
    }

    /**
     * Clicks the rows in the order given. Each row view is built fresh from the adapter with no
     * recycled view, and the position is passed as both position and id.
     */
    static void tap(ListView list, int... positions)
    {
        for (int p : positions)
            list.performItemClick(list.getAdapter().getView(p, null, list), p, p);
    }

    static void pick(Activity screen, int... positions)
    {
        tap(list(screen), positions);
        done(screen);
    }

    /**
     * Screens without button1 are left to finish on their own, as ActListGroup does after a single
     * tap in groupFromServer.
     */
    static void done(Activity screen)
    {
        View ok = screen.findViewById(android.R.id.button1);
        if (ok != null)
            ok.performClick();
    }

    /**
     * Flattens a view tree into its TextView texts in child order, each followed by "|", and does
     * not look inside a TextView. Other leaves add nothing, so a row with "Группа" and "Напитки"
     * gives "Группа|Напитки|" and an empty EditText gives "|".
     */
    static String text(View view)
    {
        if (view instanceof TextView)
            return ((TextView) view).getText() + "|";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            sb.append(text(((ViewGroup) view).getChildAt(i)));
        return sb.toString();
    }

    /**
     * Only direct EditText children of the form take text, in order. If there are fewer texts than
     * fields, texts[k++] throws ArrayIndexOutOfBoundsException; extra texts are ignored.
     */
    static void fill(Activity screen, String... texts)
    {
        ViewGroup form = screen.findViewById(android.R.id.content);
        // The fields sit two levels under android.R.id.content: under the first child of the first
        // child.
        form = (ViewGroup) ((ViewGroup) form.getChildAt(0)).getChildAt(0);
        for (int i = 0, k = 0; i < form.getChildCount(); i++)
            if (form.getChildAt(i) instanceof EditText)
                ((EditText) form.getChildAt(i)).setText(texts[k++]);
        done(screen);
    }

    /**
     * Puts a fixed name in the name field, then saves; the result is null when ActProduct set no
     * result intent.
     */
    static CstObjProduct saved(ActProduct act)
    {
        type(act, R.id.exp_et_name, "Товар");
        return save(act);
    }

    /**
     * Creates a product through the stub server's POST endpoint. groupFromServer's assertions rely
     * on the products getting ids 1, 2, 3 in seeding order.
     */
    static void seed(String type, String name, double price) throws Exception
    {
        UtilsHttpHelper.post("/api/products", new JSONObject().put("product", new JSONObject().put("type", type).put("name", name).put("price", price)));
    }

    @Test
    public void groupFromServer() throws Exception
    {
        // With ids 1 to 3, Соки is the edited group "3" itself and Чай is not a group, so the
        // picker is expected to show 2 rows: a preselected row 0 and Напитки.
        seed("GROUP", "Напитки", 0);
        seed("INVENTORY", "Чай", 50);
        seed("GROUP", "Соки", 0);
        // Группа "3" открыта на правку: в себя саму её не поместить
        CstObjProduct edited = new CstObjProduct()
        {
            {
                id = "3";
            }
        };
        ActProduct act = open(intent(Enums.Products.GROUP).putExtra("ARG.data", edited));
        act.findViewById(R.id.ev_group).performClick();
        run(act, ActListGroup.class, s ->
        {
            // The rows load from the server asynchronously, so the count is polled rather than
            // read once.
            assertTrue(StubServer.await(() -> list(s).getCount() == 2));
            assertTrue(list(s).isItemChecked(0));
            tap(list(s), 1);
        });
        // The group field shows its caption and the chosen name. Saving gives group id "1", the id
        // of Напитки.
        assertTrue(StubServer.await(() -> text(act.findViewById(R.id.ev_group)).equals("Группа|Напитки|")));
        assertEquals("1", saved(act).getGroupId());
    }

    @Test
    public void categoriesSortedUncheckedRemoved() throws Exception
    {
        // Only a trace in which the rows follow the settings order c1, c2, c3 (with c2 and c3
        // pre-checked) gives the expected result. Tapping row 0 checks c1 and tapping row 2
        // unchecks c3, so the saved list is c1, c2, even though the product held c3, c2.
        setting("categories", "[{\"id\":\"c1\",\"name\":\"Напитки\"},{\"id\":\"c2\",\"name\":\"Чай\"},{\"id\":\"c3\",\"name\":\"Кофе\"}]");
        CstObjProduct product = new CstObjProduct();
        product.setCategories(new ArrayList<>(Arrays.asList("c3", "c2")));
        ActProduct act = open(intent(Enums.Products.INVENTORY).putExtra("ARG.data", product));
        act.findViewById(R.id.ev_category).performClick();
        run(act, ActCategory.class, s -> pick(s, 0, 2));
        assertEquals(Arrays.asList("c1", "c2"), saved(act).getCategories());
    }

    @Test
    public void supplierAndCountryFromLists() throws Exception
    {
        setting("suppliers", "[{\"id\":\"p1\",\"name\":\"ООО Поставщик\",\"default\":true},{\"id\":\"p2\",\"name\":\"ИП Иванов\"}]");
        ActProduct act = open(intent(Enums.Products.INVENTORY));
        act.findViewById(R.id.ev_supplier).performClick();
        run(act, ActSelect.class, s -> pick(s, 1));
        act.findViewById(R.id.ev_country).performClick();
        // Row 1 of the country list is expected to be Казахстан.
        run(act, ActSelectCountry.class, s -> pick(s, 1));
        CstObjProduct product = saved(act);
        assertEquals("p2", product.getSupplierId());
        assertEquals("Казахстан", product.getCountry());
        // A fresh screen whose supplier picker returns OK with an empty intent must end up with
        // supplier id "", not the default p1. The value must also survive recreate.
        ActivityController<ActProduct> controller = Robolectric.buildActivity(ActProduct.class, intent(Enums.Products.INVENTORY)).setup();
        controller.get().findViewById(R.id.ev_supplier).performClick();
        shadowOf(controller.get()).receiveResult(shadowOf(controller.get()).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        assertEquals("", saved(controller.recreate().get()).getSupplierId());
    }

    @Test
    public void setContentsGiveSalePrice() throws Exception
    {
        seed("INVENTORY", "Чай", 50);
        // The saved assertion expects the existing Сахар line to count as 10 × 2 = 20. Adding the
        // seeded Чай at 50 then gives a sale price of 70.00 and a toast saying the price changed
        // because of the kit.
        CstObjProduct set = new CstObjProduct();
        set.getKitContents().put("x", new CstObjProductToKit("x", "Сахар", 10, 2));
        ActProduct act = open(intent(Enums.Products.SET).putExtra("ARG.data", set));
        act.findViewById(R.id.btn_add).performClick();
        run(act, ActListFrame.class, s ->
        {
            // The frame list loads asynchronously; row 1 is expected to be the seeded Чай.
            assertTrue(StubServer.await(() -> list(s).getCount() == 2));
            pick(s, 1);
        });
        assertEquals("70.00|", text(act.findViewById(R.id.et_sale_price)));
        assertEquals(act.getString(R.string.toast_sprice_changed_by_kit), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void propertiesGiveModificationsHideStockFollowUnit() throws Exception
    {
        // Two properties with two values each give 2 × 2 = 4 modifications, listed by color first
        // and labelled with the unit "шт". Once modifications exist, the stock field is hidden.
        setting("properties", "[{\"id\":\"color\",\"name\":\"Цвет\",\"values\":[\"Red\",\"Blue\"]},{\"id\":\"size\",\"name\":\"Размер\",\"values\":[\"S\",\"XL\"]}]");
        ActProduct act = open(intent(Enums.Products.INVENTORY));
        ViewGroup property = act.findViewById(R.id.ev_property);
        ((ViewGroup) property.getChildAt(1)).getChildAt(1).performClick();
        // Rows 0 and 1 select both properties.
        run(act, ActProductPropertyList.class, s -> pick(s, 0, 1));
        assertTrue(text(property).contains("Red / S, шт\nRed / XL, шт\nBlue / S, шт\nBlue / XL, шт|"));
        assertEquals(View.GONE, act.findViewById(R.id.ev_stock).getVisibility());
        ViewGroup unit = act.findViewById(R.id.ev_unit);
        // The unit header is clicked before and after typing "кг". After that the modification
        // labels use the new unit.
        unit.getChildAt(0).performClick();
        ((EditText) ((ViewGroup) unit.getChildAt(1)).getChildAt(0)).setText("кг");
        unit.getChildAt(0).performClick();
        assertTrue(text(property).contains("Blue / XL, кг|"));
    }

    @Test
    public void stockFillsOrEmptiesPurchasePrice() throws Exception
    {
        ActProduct act = open(intent(Enums.Products.INVENTORY));
        act.findViewById(R.id.ev_stock).performClick();
        // The stock form's first field is the quantity for Склад 1 and the second is the purchase
        // price, which shows as "30.0". In the second call an empty price clears the purchase
        // price and raises the toast_not_pprice toast.
        run(act, ActProductStock.class, s -> fill(s, "5", "30"));
        assertEquals("30.0|", text(act.findViewById(R.id.et_purchase_price)));
        assertTrue(text(act.findViewById(R.id.ev_stock)).contains("Склад 1: 5|"));
        act.findViewById(R.id.ev_stock).performClick();
        run(act, ActProductStock.class, s -> fill(s, "2", ""));
        assertEquals("|", text(act.findViewById(R.id.et_purchase_price)));
        assertEquals(act.getString(R.string.toast_not_pprice), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storePricesReplaceSalePrice() throws Exception
    {
        ActProduct act = open(intent(Enums.Products.INVENTORY));
        type(act, R.id.et_sale_price, "100");
        act.findViewById(R.id.ev_price_stores).performClick();
        // "120" appears on the Склад 1 line of the store prices. "99.5" replaces the typed sale
        // price of 100 and is shown with two decimals.
        run(act, ActProductPriceStores.class, s -> fill(s, "120", "99.5"));
        assertEquals("99.50|", text(act.findViewById(R.id.et_sale_price)));
        assertTrue(text(act.findViewById(R.id.ev_price_stores)).contains("Склад 1: 120.0|"));
    }

    @Test
    public void fullSizePhoto() throws Exception
    {
        // A one-byte file is enough for the full-size screen to end up with a drawable.
        File photo = Files.write(File.createTempFile("photo", ".jpg").toPath(), new byte[]{1}).toFile();
        ActProduct act = open(intent(Enums.Products.INVENTORY).putExtra("ARG.file_path0", photo.getPath()));
        type(act, R.id.exp_et_name, "Чай");
        act.findViewById(R.id.iv_addPhoto1).performClick();
        // The photo menu opens as a dialog. Its ll_bsView item starts ActFullPhoto with an
        // ordinary start, not for a result, so getNextStartedActivity is used.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_bsView).performClick();
        Activity full = Robolectric.buildActivity(ActFullPhoto.class, shadowOf(act).getNextStartedActivity()).setup().get();
        assertEquals("Чай", full.getTitle());
        assertNotNull(((ImageView) full.findViewById(android.R.id.icon)).getDrawable());
    }

    @Test
    public void barcodeScan() throws Exception
    {
        ActivityController<ActProduct> controller = Robolectric.buildActivity(ActProduct.class, intent(Enums.Products.INVENTORY)).setup();
        ActProduct act = controller.get();
        TextView barcode = act.findViewById(R.id.exp_et_bc);
        // An ACTION_UP at x = width and y = 1 lands on the right edge of the barcode field, where
        // the scan icon is tapped.
        Runnable tapIcon = () -> barcode.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, barcode.getWidth(), 1, 0));
        tapIcon.run();
        // The scan path is checked in stages: no camera gives one toast, and a camera with
        // permission gives the Google services toast. With build "hms" it launches
        // ActHmsBCIntoPref, which starts its own scanner for a result.
        assertEquals(act.getString(R.string.toast_not_found_camera_hardware_scan), ShadowToast.getTextOfLatestToast());
        shadowOf(act.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        shadowOf(act.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        tapIcon.run();
        assertEquals(act.getString(R.string.toast_not_found_google_services), ShadowToast.getTextOfLatestToast());
        setting("build", "hms");
        tapIcon.run();
        run(act, ActHmsBCIntoPref.class, s ->
        {
            Intent scan = shadowOf(s).getNextStartedActivityForResult().intent;
            shadowOf(s).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "4600000000008"));
        });
        // The scanned code is only expected in the field after the pause and resume cycle.
        controller.pause().resume();
        assertEquals("4600000000008", barcode.getText().toString());
    }
}
