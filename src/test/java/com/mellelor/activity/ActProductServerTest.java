/*
 * Robolectric tests check how ActProduct works with the stub server. They cover prefilling the
 * next product code, downloading photo URLs into image slots, and the full save path through
 * SaveProductJob. StubServer starts before each test and stops after it. The helpers open
 * ActProduct as an INVENTORY product, write small files into UtilsHttpHelper's temp dir, save a
 * product directly with SaveProductJob and read back the first stored product, and reply OK to the
 * next started screen.
 */
package com.mellelor.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ainur.app.R;

import com.mellelor.App;
import com.mellelor.StubServer;
import com.mellelor.cstobj.CstObjLocal;
import com.mellelor.cstobj.CstObjProduct;
import com.mellelor.cstobjv4.V4ProductModify;
import com.mellelor.jobs.SaveProductJob;
import com.mellelor.types.Enums;
import com.mellelor.types.TypeProduct;
import com.mellelor.utils.UtilsHttpHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class ActProductServerTest
{
    @Before
    public void setUp() throws Exception
    {
        StubServer.start();
    }

    @After
    public void tearDown() throws Exception
    {
        StubServer.stop();
    }

    /**
     * setClass changes the caller's intent in place and ARG.type is always overwritten with
     * INVENTORY; all other extras are kept.
     */
    private static ActProduct open(Intent extras)
    {
        extras.setClass(RuntimeEnvironment.getApplication(), ActProduct.class).putExtra("ARG.type", new TypeProduct(Enums.Products.INVENTORY));
        return Robolectric.buildActivity(ActProduct.class, extras).setup().get();
    }

    private static File photo(String text) throws Exception
    {
        // The file holds plain text rather than image data, so a test can compare what is
        // downloaded back byte for byte.
        File file = File.createTempFile("img", ".jpg", UtilsHttpHelper.getTempDir());
        Files.write(file.toPath(), text.getBytes());
        return file;
    }

    /**
     * Runs the job synchronously on the test thread, passing empty lists, null or 0 for the other
     * arguments. It returns data[0], the first product the stub server stored, and not necessarily
     * the one just saved.
     */
    private static JSONObject save(String code, File photo) throws Exception
    {
        CstObjProduct product = new CstObjProduct();
        product.setCode(code);
        new SaveProductJob(App.getContext(), product, new ArrayList(), photo, null, null, null, new ArrayList(), new ArrayList<>(), 0, null).run();
        return StubServer.get("/api/products").getJSONArray("data").getJSONObject(0);
    }

    private static void reply(ActProduct act, Intent result)
    {
        // Pairs the result with the next started intent, so each reply must follow the click that
        // launched its screen.
        shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivity(), Activity.RESULT_OK, result);
    }

    @Test
    public void codeFieldGetsNextServerCodeOrStaysWhenServerIsDown() throws Exception
    {
        // With a stored code of 41, the field is expected to fill in asynchronously with the next
        // code zero-padded to seven digits: "0000042".
        save("41", null);
        TextView code = open(new Intent()).findViewById(R.id.exp_et_code);
        assertTrue(StubServer.await(() -> code.getText().toString().equals("0000042")));

        // With the server stopped, the code request fails. The test waits for an ERROR log under
        // ActProduct.TAG, then checks that the passed code "77" is left unchanged.
        StubServer.stop();
        CstObjProduct product = new CstObjProduct();
        product.setCode("77");
        TextView kept = open(new Intent().putExtra("ARG.data", product)).findViewById(R.id.exp_et_code);
        assertTrue(StubServer.await(() -> ShadowLog.getLogsForTag(ActProduct.TAG).stream().anyMatch(l -> l.type == Log.ERROR)));
        assertEquals("77", kept.getText().toString());
    }

    @Test
    public void photoUrlsAreDownloadedIntoSlotsSkippingBadOnes() throws Exception
    {
        // The URL list is good, missing, good. A TRUE tag marks a filled slot: the missing URL is
        // skipped, so the second good URL goes into slot 2 and slot 3 stays empty.
        String url = save("1", photo("jpeg")).getJSONArray("photos").getString(0);
        CstObjProduct product = new CstObjProduct();
        Collections.addAll(product.getPhotoUrls(), url, "/photos/missing.jpg", url);
        ActProduct act = open(new Intent().putExtra("ARG.data", product));
        assertTrue(StubServer.await(() -> Boolean.TRUE.equals(act.findViewById(R.id.iv_addPhoto2).getTag())));
        assertEquals(Boolean.TRUE, act.findViewById(R.id.iv_addPhoto1).getTag());
        assertNotEquals(Boolean.TRUE, act.findViewById(R.id.iv_addPhoto3).getTag());
        // Пересоздание (поворот): скачанные фото восстанавливаются и не скачиваются ещё раз
        Bundle state = new Bundle();
        // After restore, slot 2 must be filled and slot 3 must not become TRUE within the await
        // window. The assertion is false only when both hold, which shows the saved photos were
        // restored without being downloaded into an extra slot.
        act.onSaveInstanceState(state);
        ActProduct again = Robolectric.buildActivity(ActProduct.class, act.getIntent()).setup(state).get();
        assertFalse(StubServer.await(() -> Boolean.TRUE.equals(again.findViewById(R.id.iv_addPhoto3).getTag())) || !Boolean.TRUE.equals(again.findViewById(R.id.iv_addPhoto2).getTag()));
    }

    @Test
    public void saveSendsProductWithFieldsModificationsAndPhotos() throws Exception
    {
        // commit writes synchronously, so the taxes list and the purchase right are in place
        // before ActProduct reads them.
        App.getPrefs().edit().putString("taxes", "[{\"id\":\"t1\",\"name\":\"VAT\"}]")
                .putString("rights", "{\"catalog\":{\"fields\":{\"purchase\":true}}}").commit();
        ActProduct act = open(new Intent().putExtra("ARG.local", new CstObjLocal(Enums.Operations.CREATE))
                .putExtra("ARG.file_path0", photo("ph-1").getPath()));
        int[] ids = {R.id.exp_et_name, R.id.et_sale_price, R.id.et_purchase_price};
        for (int i = 0; i < 3; i++)
            ((TextView) act.findViewById(ids[i])).setText(new String[]{"Tea", "12.5", "7"}[i]);
        // The tax name is tapped in the VAT dialog and then OK, which is expected to send taxes
        // ["t1"].
        act.findViewById(R.id.btn_vat).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_name).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        act.findViewById(R.id.ev_category).performClick();
        // The category screen's reply maps category id to a value; only the key c1 reaches the
        // saved categories.
        reply(act, new Intent().putExtra("ARG.category", new HashMap<>(Collections.singletonMap("c1", 1))));
        ViewGroup property = act.findViewById(R.id.ev_property);
        // The header child is clicked first and the view with the edit caption afterwards. The
        // reply carries one modification with color Red and its property list.
        property.getChildAt(0).performClick();
        ArrayList<View> edit = new ArrayList<>();
        property.findViewsWithText(edit, act.getString(R.string.ev_property_edit), View.FIND_VIEWS_WITH_TEXT);
        edit.get(0).performClick();
        ArrayList<Object> mods = new ArrayList<>();
        mods.add(new V4ProductModify("Red", new HashMap<>(Collections.singletonMap("color", "Red")), "pcs"));
        reply(act, new Intent().putExtra("ARG.products", mods).putExtra("ARG.property", new ArrayList<>(Collections.singleton("color"))));
        shadowOf(act).clickMenuItem(R.id.ac_ok);

        // The save runs in the background. The test waits for App.getLocal() to return null before
        // it reads the server.
        assertTrue(StubServer.await(() -> App.getLocal() == null));
        JSONObject saved = StubServer.get("/api/products").getJSONArray("data").getJSONObject(0);
        assertEquals("Tea", saved.getString("name"));
        assertEquals(12.5, saved.getDouble("price"), 0);
        assertEquals(7, saved.getDouble("purchase_price"), 0);
        assertEquals("[\"t1\"]", saved.getJSONArray("taxes").toString());
        assertEquals("[\"c1\"]", saved.getJSONArray("categories").toString());
        assertEquals("Red", saved.getJSONArray("modifications").getJSONObject(0).getJSONObject("values").getString("color"));
        // The stored photo URL is opened and its first token must equal the text written into the
        // local file.
        assertEquals("ph-1", new Scanner(new URL(saved.getJSONArray("photos").getString(0)).openStream()).next());
    }
}
