/*
 * Edits one product record in a form and hands it back to the caller. onCreate takes the product,
 * type, supplier, mode and photo paths from the saved state or, failing that, from the launch
 * extras, then calls initViews to wire every field before filling in the texts. Text watchers,
 * bottom sheets, dialogs and picker activities all write into the shared product object, and each
 * one then rebinds the view it changed. Photos move through photoIndex, tempPhotoFile and
 * photoFiles across the camera, gallery and download paths. On confirm, saveProduct copies the
 * form into product, validates it and starts SaveProductJob, and the activity finishes with the
 * product as its result.
 */
package com.mellelor.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.ainur.app.R;

import com.mellelor.App;
import com.mellelor.adapters.DrawableClickListener;
import com.mellelor.cstobj.CstObjCntr;
import com.mellelor.cstobj.CstObjLocal;
import com.mellelor.cstobj.CstObjProduct;
import com.mellelor.cstobj.CstObjProductToKit;
import com.mellelor.cstobjv4.V4ItemTax;
import com.mellelor.cstobjv4.V4ProductModify;
import com.mellelor.cstview.EdtViewCreateProductStock;
import com.mellelor.cstview.EdtViewProductCategory;
import com.mellelor.cstview.EdtViewProductCountry;
import com.mellelor.cstview.EdtViewProductDescription;
import com.mellelor.cstview.EdtViewProductDiscount;
import com.mellelor.cstview.EdtViewProductEnterpriceUkr;
import com.mellelor.cstview.EdtViewProductExcisable;
import com.mellelor.cstview.EdtViewProductExpiration;
import com.mellelor.cstview.EdtViewProductGroup;
import com.mellelor.cstview.EdtViewProductMarkingType;
import com.mellelor.cstview.EdtViewProductMarkingTypeKz;
import com.mellelor.cstview.EdtViewProductMarkingTypeUa;
import com.mellelor.cstview.EdtViewProductMarkingTypeUkr;
import com.mellelor.cstview.EdtViewProductPriceStores;
import com.mellelor.cstview.EdtViewProductSNO;
import com.mellelor.cstview.EdtViewProductSupplier;
import com.mellelor.cstview.ExpView;
import com.mellelor.cstview.ExpViewCreateProductProperty;
import com.mellelor.cstview.ExpViewProductMinqty;
import com.mellelor.cstview.ExpViewProductShowroom;
import com.mellelor.cstview.ExpViewProductUnit;
import com.mellelor.cstview.HintExtendedEditText;
import com.mellelor.cstview.StaticViewProductContain;
import com.mellelor.dialogs.BSInnerMarkingType;
import com.mellelor.dialogs.CSAlertDialog;
import com.mellelor.dialogs.CSAlertDialog2;
import com.mellelor.dialogs.ProductQtyToKitDialog;
import com.mellelor.interfaces.IntrButtonClickListener;
import com.mellelor.interfaces.IntrSavedListener;
import com.mellelor.interfaces.IntrSoftKeyboardListener;
import com.mellelor.jobs.SaveProductJob;
import com.mellelor.lib.LibCons;
import com.mellelor.lib.LibErrors;
import com.mellelor.types.Enums;
import com.mellelor.types.TypeProduct;
import com.mellelor.types.TypeSelect;
import com.mellelor.utils.UtilsConverter;
import com.mellelor.utils.UtilsHttpHelper;
import com.mellelor.utils.UtilsLog;
import com.mellelor.utils.UtilsNetwork;
import com.mellelor.utils.UtilsPermissionChecker;
import com.mellelor.utils.UtilsStatic;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

/**
 * Handles the tax button and the four photo slots through its single onClick, and receives
 * keyboard events from the expandable sections it registers itself with.
 */
public class ActProduct extends ActBase implements OnClickListener, IntrSoftKeyboardListener
{
    /** Содержит имя основного класса в удобном для логирования виде */
    public static final String   TAG                    = "ActProduct";
    /**
     * Request code for the camera permission asked before opening a barcode scanner. The granted
     * callback passes it on as the scanner's activity request code. onActivityResult has no case
     * for it because the scanned value comes back through the "scan_bc" preference, which onResume
     * reads.
     */
    private static final int     PERMISSION_CAMERA_SCAN = 114;
    /**
     * Also the request code of the camera intent, matched in onActivityResult.
     */
    private static final int     PERMISSION_CAMERA      = 105;

    /**
     * Read from "ARG.config", with 6 as the default. When it is 7, initViews hides the store
     * prices, discount, marking, excise, expiration, minimum quantity, stock, property and
     * kit-content sections.
     */
    private int                  configMode             = 6;
    private Toolbar              toolbar;
    private AppCompatEditText    nameEdit;
    private AppCompatEditText    barcodeEdit;
    private TextInputLayout      nameLayout;
    private AppCompatEditText    skuEdit;
    private AppCompatEditText    codeEdit;
    private AppCompatEditText    salePriceEdit;
    private AppCompatEditText    purchasePriceEdit;
    private CheckedTextView      freePriceCheck;
    private Button               vatButton;
    private CstObjCntr           supplier;
    private ImageView            photo1View;
    private ImageView            photo2View;
    private ImageView            photo3View;
    private ImageView            photo4View;
    private View                 contentView;
    /** Группа товара */
    private EdtViewProductGroup  groupView;
    /** Розничные цены */
    private EdtViewProductPriceStores priceStoresView;
    /** Скидка */
    private EdtViewProductDiscount discountView;
    private EdtViewProductSNO    snoView;
    /** Акциз */
    private EdtViewProductExcisable excisableView;
    private EdtViewProductMarkingType markingTypeView;
    private EdtViewProductMarkingTypeKz markingTypeKzView;
    private EdtViewProductMarkingTypeUa markingTypeUaView;
    private EdtViewProductMarkingTypeUkr markingTypeUkrView;
    private EdtViewProductEnterpriceUkr enterpriseUkrView;
    private ExpViewProductShowroom     showroomView;
    private EdtViewProductExpiration   expirationView;
    private ExpViewProductMinqty       minqtyView;
    private EdtViewProductDescription  descriptionView;
    private ExpViewProductUnit         unitView;
    private EdtViewCreateProductStock  stockView;
    private ExpViewCreateProductProperty propertyView;
    private EdtViewProductCategory     categoryView;
    private EdtViewProductCountry      countryView;
    private EdtViewProductSupplier     supplierView;
    private StaticViewProductContain   containView;
    /**
     * Working product that every watcher, sheet, dialog and activity result writes into. onCreate
     * replaces it with the bundled object when one is present, and the confirm action returns it
     * under "ARG.data".
     */
    private CstObjProduct        product = new CstObjProduct();
    /**
     * Descriptor read from "ARG.local". When present, its operation type picks the toolbar
     * subtitle, and saveProduct passes it to App.setLocal before the save job starts.
     */
    private CstObjLocal          localObject;
    /**
     * VAT rates mapped to a default flag. A freshly created product receives the last rate flagged
     * true, in the map's iteration order.
     */
    private LinkedHashMap<Double, Boolean> vatDefaults;
    /**
     * Non-deleted taxes parsed in initViews. The tax sheet builds its rows from this list, and
     * onTaxesConfirm picks the product's taxes from it.
     */
    private ArrayList<V4ItemTax> taxList;
    /**
     * Written into the product by onCreate and collectFormData. The group picker result replaces
     * it, turning a null id into "0"; a missing saved key restores it as "0".
     */
    private String               groupId = "";
    /**
     * File the camera writes its picture into through EXTRA_OUTPUT. Its path survives recreation
     * via "ARG.file_temp_path", so a camera result that arrives after the activity was rebuilt can
     * still be decoded.
     */
    private File                 tempPhotoFile;
    /**
     * Local photo files in slot order. collectFormData pads the list with nulls up to four entries
     * because saveProduct reads indexes 0 to 3 unconditionally.
     */
    private ArrayList<File>      photoFiles;
    /**
     * Product modifications returned by the property list. They are handed to the save job, and a
     * unit change in the unit section is copied onto each entry.
     */
    private ArrayList<V4ProductModify> modifyList = new ArrayList<>();
    /**
     * Slot (0 to 3) chosen by the last photo tap, or -1 when none is chosen. The camera result,
     * the gallery result and the photo sheet all act on this slot and then reset it. It is saved
     * as "ARG.number" so an external camera or gallery can return into a recreated activity.
     */
    private int                  photoIndex   = -1;
    /**
     * Limits the onboarding prompt to one showing per activity instance; the
     * "prompt_create_product" preference limits it across launches.
     */
    private boolean              showPrompt   = true;
    /**
     * The one expandable section that is open. Each onExpand collapses the previous one before
     * storing itself, so at most one section stays expanded.
     */
    private ExpView              currentExpView;

    @Override
    public void onSoftKeyboardShown()
    {
        // Пока ничего не делаем
    }

    /**
     * Copies the image behind a content URI into a temp file, decodes it, and re-saves the bitmap
     * into a second temp file. That file then takes the current photoIndex slot, or is appended
     * when the slot lies past the end of the list. Any exception is printed and leaves photoFile
     * null, so the slots and previews stay as they were.
     */
    private void importPhoto(Uri photoUri)
    {
        File photoFile = null;
        if (photoUri != null)
        {
            try
            {
                // The stream is copied to a file first because the decode helper takes a file
                // path, not a URI.
                File tmpFile = File.createTempFile("tempImg", null, UtilsHttpHelper.getTempDir());
                if (tmpFile != null && tmpFile.exists() && tmpFile.canWrite())
                {
                    InputStream content = getActivity().getContentResolver().openInputStream(photoUri);
                    UtilsStatic.copyStream(content, new FileOutputStream(tmpFile));
                }

                Bitmap imageBitmap = UtilsStatic.decodeBitmap(tmpFile.getPath(), true);

                photoFile = File.createTempFile("TempPhoto", null, UtilsHttpHelper.getTempDir());
                UtilsStatic.saveBitmap(imageBitmap, photoFile);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        if (photoFile != null && photoFile.exists() && photoFile.canWrite())
        {
            // Example: with two photos stored, slot 1 replaces the second file, while slot 2 or 3
            // appends at index 2. The list therefore stays contiguous.
            if (photoIndex < photoFiles.size())
                photoFiles.set(photoIndex, photoFile);
            else
                photoFiles.add(photoFile);
            refreshPhotos();
        }
    }

    @Override
    public void hideSoftKeyboard()
    {
        // The window token comes from the focused view, so when no view has focus the call is
        // skipped.
        if (getActivity().getCurrentFocus() != null)
        {
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Derives a barcode from the product's current code through UtilsStatic.generateBarcode. The
     * generate button writes the result into the barcode field, whose watcher then stores it on
     * the product.
     */
    public String generateCode()
    {
        return UtilsStatic.generateBarcode(product.getCode());
    }

    /**
     * Looks up every form view, wires its listeners, and sets its visibility from the product
     * type, configMode, access rights and the country setting. It reads product and configMode, so
     * onCreate calls it only after both are restored. The field texts are filled only after it
     * returns, so watchers that touch views assigned later in this method do not fire before those
     * views exist.
     */
    protected void initViews()
    {
        vatButton = findViewById(R.id.btn_vat);
        vatButton.setOnClickListener(this);
        // A malformed tax JSON stops the loop where it fails, leaving whatever taxes were parsed
        // before that point in taxList.
        try
        {
            taxList = new ArrayList<>();
            JSONArray arr = new JSONArray(UtilsStatic.getTaxesJson());
            for (int i = 0; i < arr.length(); i++)
            {
                V4ItemTax vat = V4ItemTax.PARSER.parse(arr.optJSONObject(i));
                // Deleted taxes are skipped, so neither the tax sheet nor onTaxesConfirm can offer
                // them.
                if (!vat.isDeleted())
                    taxList.add(vat);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        nameLayout = findViewById(R.id.exp_til_name);
        nameLayout.setError(null);
        nameEdit = findViewById(R.id.exp_et_name);
        if (nameEdit != null)
        {
            // Groups get the group-name hint; every other product type gets the product-name hint.
            nameLayout.setHint(product.isGroup() ? getString(R.string.dtl_product_group_name) : getString(R.string.dtl_product_name));
            nameEdit.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                }

                @Override
                public void afterTextChanged(Editable s)
                {
                    // Each edit goes straight into the product, so sheets and activity results
                    // that read the product see the current name.
                    product.setName(s.toString());
                }
            });
        }
        findViewById(R.id.ll_other).setVisibility(product.isGroup() ? View.GONE : View.VISIBLE);
        barcodeEdit = findViewById(R.id.exp_et_bc);
        if (barcodeEdit != null)
        {
            Drawable iconBarcode = UtilsStatic.getDrawable(this, R.drawable.ab_barcode_dark);
            Drawable wrapDrawable = DrawableCompat.wrap(iconBarcode);
            barcodeEdit.setCompoundDrawablesWithIntrinsicBounds(null, null, wrapDrawable, null);
            barcodeEdit.setCompoundDrawablePadding(12);
            // A touch on the right-hand barcode icon starts the camera-permission flow for
            // scanning, instead of placing the cursor in the field.
            barcodeEdit.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(barcodeEdit)
            {
                @Override
                public boolean onDrawableClick()
                {
                    requestScanPermission();
                    return true;
                }
            });
            barcodeEdit.addTextChangedListener(new TextWatcher()
            {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {
                }

                @Override
                public void afterTextChanged(Editable s)
                {
                    // Stores the raw text. collectFormData trims it again before saving.
                    product.setBarcode(s.toString());
                }
            });
        }
        findViewById(R.id.exp_btn_generate_bc).setOnClickListener((v) -> generateBarcode(v));
        skuEdit = findViewById(R.id.exp_et_sku);
        if (skuEdit != null)
        {
            skuEdit.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                }

                @Override
                public void afterTextChanged(Editable s)
                {
                    product.setSku(s.toString());
                }
            });
        }
        codeEdit = findViewById(R.id.exp_et_code);
        if (codeEdit != null)
        {
            codeEdit.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                }

                @Override
                public void afterTextChanged(Editable s)
                {
                    product.setCode(s.toString());
                }
            });
        }
        // Цена
        findViewById(R.id.ev_price).setVisibility(product.isGroup() ? View.GONE : View.VISIBLE);
        salePriceEdit = findViewById(R.id.et_sale_price);
        if (salePriceEdit != null)
        {
            salePriceEdit.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {
                }

                @Override
                public void afterTextChanged(Editable s)
                {
                    // Empty or unparsable text falls back to 0. The store-price view is refreshed
                    // because its display depends on the sale price.
                    product.setSalePrice(UtilsStatic.parseDouble(s != null ? s.toString().trim() : "", 0));
                    // priceStoresView is assigned further down in initViews. This watcher first
                    // fires when onCreate or a result sets the text, and by then the view is set.
                    priceStoresView.setProduct(product);
                }
            });
        }
        purchasePriceEdit = findViewById(R.id.et_purchase_price);
        if (purchasePriceEdit != null)
        {
            // The purchase price field is shown only for inventory products, and only when the
            // user holds the "catalog=>fields=>purchase" right.
            purchasePriceEdit.setVisibility(product.getType().getValue() == Enums.Products.INVENTORY && UtilsStatic.hasRight("catalog=>fields=>purchase") ? View.VISIBLE : View.GONE);
            purchasePriceEdit.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {
                }

                @Override
                public void afterTextChanged(Editable s)
                {
                    // Unlike the sale price, unparsable text keeps the current purchase price as
                    // the fallback instead of 0.
                    product.setPurchasePrice(UtilsStatic.parseDouble(s != null ? s.toString() : "", product.getPurchasePrice()));
                }
            });
        }
        freePriceCheck = findViewById(R.id.ctv_free_price);
        if (freePriceCheck != null)
        {
            freePriceCheck.setOnClickListener((v) -> toggleFreePrice(v));
        }
        // Фото
        findViewById(R.id.ev_photo).setVisibility(product.isGroup() ? View.GONE : View.VISIBLE);
        photo1View = findViewById(R.id.iv_addPhoto1);
        if (photo1View != null)
        {
            photo1View.setOnClickListener(this);
            // Each slot starts tagged false, meaning empty. onClick and refreshPhotos cast this
            // tag to boolean, so it must hold a Boolean before the first tap.
            photo1View.setTag(false);
        }
        photo2View = findViewById(R.id.iv_addPhoto2);
        if (photo2View != null)
        {
            photo2View.setOnClickListener(this);
            photo2View.setTag(false);
        }
        photo3View = findViewById(R.id.iv_addPhoto3);
        if (photo3View != null)
        {
            photo3View.setOnClickListener(this);
            photo3View.setTag(false);
        }
        photo4View = findViewById(R.id.iv_addPhoto4);
        if (photo4View != null)
        {
            photo4View.setOnClickListener(this);
            photo4View.setTag(false);
        }
        // Выбор группы
        groupView = findViewById(R.id.ev_group);
        if (groupView != null)
        {
            groupView.setOnButtonClickListener(new IntrButtonClickListener()
            {
                @Override
                public void onButtonClick(int id)
                {
                    UtilsLog.debug(TAG, "onBtnClick() id>>" + id);
                }

                @Override
                public void onViewClick()
                {
                    Intent selectIntent = new Intent(getActivity(), ActListGroup.class);
                    // The group list receives this product's own id in a one-element list plus the
                    // current group id. The choice comes back under request code 144.
                    selectIntent.putStringArrayListExtra("ARG.id", new ArrayList<String>(Arrays.asList(product.getId())));
                    selectIntent.putExtra("ARG.id_group", groupId);
                    startActivityForResult(selectIntent, 144);
                }
            });
        }
        priceStoresView = findViewById(R.id.ev_price_stores);
        if (priceStoresView != null)
        {
            priceStoresView.setVisibility(product.isGroup() ? View.GONE : View.VISIBLE);
            // Mode 7 hides store prices even for non-group products, overriding the line above.
            if (configMode == 7)
                priceStoresView.setVisibility(View.GONE);
            priceStoresView.setOnButtonClickListener(new IntrButtonClickListener()
            {
                @Override
                public void onButtonClick(int id)
                {
                }

                @Override
                public void onViewClick()
                {
                    // Opens the per-store price editor with the whole product. Request code 138
                    // returns the store price map and a new sale price.
                    Intent selectIntent = new Intent(ActProduct.this, ActProductPriceStores.class);
                    selectIntent.putExtra("ARG.product", product);
                    startActivityForResult(selectIntent, 138);
                }
            });
        }
        discountView = findViewById(R.id.ev_discount);
        if (discountView != null)
        {
            discountView.setVisibility((product.isGroup() || configMode == 7) ? View.GONE : View.VISIBLE);
            discountView.setOnButtonClickListener(new IntrButtonClickListener()
            {
                @Override
                public void onButtonClick(int id)
                {
                }

                @Override
                public void onViewClick()
                {
                    // Opens the percent sheet, which writes the value back into discountView
                    // rather than into product; collectFormData later reads it from that view.
                    showBottomSheet(R.id.ll_bs_product_discount_percent);
                }
            });
        }
        snoView = findViewById(R.id.ev_sno);
        if (snoView != null)
        {
            snoView.setVisibility((product.isGroup() || configMode == 7)  ? View.GONE : View.VISIBLE);
            // The country check runs after the type and mode check and can only hide the view. The
            // section therefore appears only when both conditions allow it.
            if (!App.getSetting("country").equals("country_RU")) snoView.setVisibility(View.GONE);
            snoView.setOnButtonClickListener(new IntrButtonClickListener()
            {
                @Override
                public void onButtonClick(int id)
                {
                }

                @Override
                public void onViewClick()
                {
                    showBottomSheet(R.id.ll_bs_product_sno);
                }
            });
        }
        excisableView = findViewById(R.id.ev_excisable);
        if (excisableView != null)
        {
            // Excise is offered only for inventory products and, per the next line, only under the
            // RU country setting.
            excisableView.setVisibility((!product.isInventory() || configMode == 7)  ? View.GONE : View.VISIBLE);
            if (!App.getSetting("country").equals("country_RU")) excisableView.setVisibility(View.GONE);
            excisableView.setOnButtonClickListener(new IntrButtonClickListener()
            {
                @Override
                public void onButtonClick(int id)
                {
                    // The button flips the flag on the product and mirrors it into the view. A tap
                    // on the row itself calls toggle on the view instead.
                    product.setExcisable(!product.isExcisable());
                    excisableView.setExcisable(product.isExcisable());
                }

                @Override
                public void onViewClick()
                {
                    excisableView.toggle();
                }
            });
        }

        markingTypeView = findViewById(R.id.ev_marking_type);
        if (markingTypeView != null)
        {
            markingTypeView.setVisibility((product.isGroup() || configMode == 7)  ? View.GONE : View.VISIBLE);
            if (!App.getSetting("country").equals("country_RU")) markingTypeView.setVisibility(View.GONE);
            markingTypeView.setOnButtonClickListener(new IntrButtonClickListener()
            {
                @Override
                public void onButtonClick(int id)
                {
                }

                @Override
                public void onViewClick()
                {
                    Bundle args = new Bundle();
                    // The dialog receives the current marking type to preselect and the RU option
                    // array. The pick comes back through onMarkingTypeChosen, which chooses the
                    // field to write from the country setting.
                    args.putString("choosen_text", markingTypeView.getProduct().getMarkingType());
                    args.putInt("array_content", R.array.arr_marking_type_ru);
                    openDialog(R.id.dlg_bs_marking_type, args);
                }
            });
        }
        markingTypeKzView = findViewById(R.id.ev_marking_type_kz);
        if (markingTypeKzView != null)
        {
            markingTypeKzView.setVisibility((product.isGroup() || configMode == 7) ? View.GONE : View.VISIBLE);
            if (!App.getSetting("country").equals("country_KZ")) markingTypeKzView.setVisibility(View.GONE);
            markingTypeKzView.setOnButtonClickListener(new IntrButtonClickListener()
            {
                @Override
                public void onButtonClick(int id)
                {
                }

                @Override
                public void onViewClick()
                {
                    Bundle args = new Bundle();
                    // Same dialog and callback as the RU section, but with the KZ option array.
                    args.putString("choosen_text", markingTypeKzView.getProduct().getMarkingType());
                    args.putInt("array_content", R.array.arr_marking_type_kz);
                    openDialog(R.id.dlg_bs_marking_type, args);
                }
            });
        }
        markingTypeUaView = findViewById(R.id.ev_marking_type_ua);
        if (markingTypeUaView != null)
        {
            markingTypeUaView.setVisibility((product.isGroup() || configMode == 7) ? View.GONE : View.VISIBLE);
            if (!App.getSetting("country").equals("country_UA")) markingTypeUaView.setVisibility(View.GONE);
            markingTypeUaView.setOnButtonClickListener(new IntrButtonClickListener()
            {
                @Override
                public void onButtonClick(int id)
                {
                }

                @Override
                public void onViewClick()
                {
                    Bundle args = new Bundle();
                    // Same dialog and callback again, with the UA option array. This view and the
                    // next one both show only under the UA country setting.
                    args.putString("choosen_text", markingTypeUaView.getProduct().getMarkingType());
                    args.putInt("array_content", R.array.arr_marking_type_ua);
                    openDialog(R.id.dlg_bs_marking_type, args);
                }
            });
        }
        markingTypeUkrView = findViewById(R.id.ev_marking_type_ukr);
        if (markingTypeUkrView != null)
        {
            markingTypeUkrView.setVisibility((product.isGroup() || configMode == 7)  ? View.GONE : View.VISIBLE);
            if (!App.getSetting("country").equals("country_UA")) markingTypeUkrView.setVisibility(View.GONE);
            markingTypeUkrView.setOnButtonClickListener(new IntrButtonClickListener()
            {
                @Override
                public void onButtonClick(int id)
                {
                }

                @Override
                public void onViewClick()
                {
                    // Unlike the other marking sections, this one edits free text in a bottom
                    // sheet rather than choosing from an array.
                    showBottomSheet(R.id.ll_bs_product_marking_type_ukr);
                }
            });
        }
        enterpriseUkrView = findViewById(R.id.ev_ua_enterprise_id);
        if (enterpriseUkrView != null)
        {
            enterpriseUkrView.setVisibility((product.isGroup() || configMode == 7) ? View.GONE : View.VISIBLE);
            if (!App.getSetting("country").equals("country_UA")) enterpriseUkrView.setVisibility(View.GONE);
            enterpriseUkrView.setOnButtonClickListener(new IntrButtonClickListener()
            {
                @Override
                public void onButtonClick(int id)
                {
                }

                @Override
                public void onViewClick()
                {
                    showBottomSheet(R.id.ll_bs_product_ua_enterprise_id);
                }
            });
        }
        showroomView = findViewById(R.id.ev_showroom);
        if (showroomView != null)
        {
            // The showroom section stays hidden whatever the product type or mode.
            showroomView.setVisibility(View.GONE);
        }
        expirationView = findViewById(R.id.ev_expiration);
        if (expirationView != null)
        {
            // Expiration is hidden for groups, kits and mode 7.
            expirationView.setVisibility((product.isGroup() || product.isKit() || configMode == 7) ? View.GONE : View.VISIBLE);
            expirationView.setOnButtonClickListener(new IntrButtonClickListener()
            {
                // Keeps the current hour, minute and second and replaces only the date.
                // monthOfYear is passed straight to Calendar.set because both count months from 0.
                private void onDateChosen(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth)
                {
                    Calendar c = Calendar.getInstance();
                    c.setTimeInMillis(System.currentTimeMillis());
                    c.set(year, monthOfYear, dayOfMonth, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
                    expirationView.setDate(UtilsConverter.formatDate(c.getTimeInMillis()));
                }

                @Override
                public void onButtonClick(int id)
                {
                }

                @Override
                public void onViewClick()
                {
                    // Выбор срока годности
                    Calendar calendar = Calendar.getInstance();
                    // The picker opens on today's date, not on the stored expiration date.
                    DatePickerDialog dpd = DatePickerDialog.newInstance((dialog, year, monthOfYear, dayOfMonth) -> onDateChosen(dialog, year, monthOfYear, dayOfMonth),
                            calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                    dpd.setOkText(R.string.lbl_setup);
                    dpd.setOkColor(ContextCompat.getColor(App.getContext(), R.color.clBaseAccent));
                    // The cancel button is labelled as clear, and cancelling the picker reaches
                    // the listener below, which sets the date to null.
                    dpd.setCancelText(R.string.lbl_clear);
                    dpd.setCancelColor(ContextCompat.getColor(App.getContext(), R.color.clBaseAccent));
                    dpd.setOnCancelListener(new DialogInterface.OnCancelListener()
                    {
                        @Override
                        public void onCancel(DialogInterface dialogIface)
                        {
                            expirationView.setDate(null);
                        }
                    });
                    dpd.show(getSupportFragmentManager(), "");
                }
            });
        }
        minqtyView = findViewById(R.id.ev_minqty);
        if (minqtyView != null)
        {
            // Minimum quantity is hidden for groups, services and mode 7.
            minqtyView.setVisibility(product.isGroup() || product.isService() || configMode == 7 ? View.GONE : View.VISIBLE);
            minqtyView.setCreateMode(true);
            minqtyView.setVisibleButtons(false);
            minqtyView.setSavedWithSwitched(true);
            minqtyView.setOnSavedListener(new IntrSavedListener()
            {
                @Override
                public void onSaved()
                {
                    // Reads the value from the section's product, copies it into the working
                    // product, and rebinds the section to that product so both views agree.
                    product.setMinQty(minqtyView.getProduct().getMinQty());
                    minqtyView.setProduct(product);
                }

                @Override
                public void onExpand()
                {
                    if (currentExpView != null)
                    {
                        // Collapsing the previously open section before recording this one keeps a
                        // single section expanded.
                        currentExpView.collapse(true);
                    }
                    currentExpView = minqtyView;
                }

                @Override
                public void onCollapse()
                {
                    currentExpView = null;
                }
            });
            minqtyView.setOnSoftKeyboardListener(this);
        }
        descriptionView = findViewById(R.id.ev_desc);
        if (descriptionView != null)
        {
            descriptionView.setVisibility(product.isGroup() ? View.GONE : View.VISIBLE);
            descriptionView.setOnButtonClickListener(new IntrButtonClickListener()
            {
                @Override
                public void onButtonClick(int id)
                {
                }

                @Override
                public void onViewClick()
                {
                    showBottomSheet(R.id.ll_bs_product_desc);
                }
            });
        }
        unitView = findViewById(R.id.ev_unit);
        if (unitView != null)
        {
            unitView.setVisibility(product.isGroup() ? View.GONE : View.VISIBLE);
            unitView.setVisibleButtons(false);
            unitView.setSavedWithSwitched(true);
            unitView.setOnSavedListener(new IntrSavedListener()
            {
                @Override
                public void onSaved()
                {
                    // Unit, weight and packs are copied back together. When a property section
                    // exists, every modification then takes the new unit, and the list is pushed
                    // back into the section.
                    product.setUnit(unitView.getProduct().getUnit());
                    product.setWeight(unitView.getProduct().getWeight());
                    product.setPacks(unitView.getProduct().getPacks());
                    unitView.setProduct(product);

                    if (propertyView != null)
                    {
                        for (V4ProductModify modify : modifyList)
                            modify.setUnit(product.getUnit());
                        propertyView.setModifyList(modifyList);
                    }
                }

                @Override
                public void onExpand()
                {
                    if (currentExpView != null)
                    {
                        currentExpView.collapse(true);
                    }
                    currentExpView = unitView;
                }

                @Override
                public void onCollapse()
                {
                    currentExpView = null;
                }
            });
            unitView.setOnSoftKeyboardListener(this);
        }
        stockView = findViewById(R.id.ev_stock);
        if (stockView != null)
        {
            // Stock editing needs an inventory product, a mode other than 7, and the
            // "catalog=>fields=>stock" right.
            stockView.setVisibility((!product.isInventory() || configMode == 7 || !UtilsStatic.hasRight("catalog=>fields=>stock")) ? View.GONE : View.VISIBLE);
            stockView.setOnButtonClickListener(new IntrButtonClickListener()
            {
                @Override
                public void onButtonClick(int id)
                {
                }

                @Override
                public void onViewClick()
                {
                    // Остатки
                    Intent selectIntent = new Intent(ActProduct.this, ActProductStock.class);
                    // The current supplier goes out with the stock editor, and case 137 reads the
                    // supplier back under the same key.
                    selectIntent.putExtra("ARG.supllier", supplier);
                    selectIntent.putExtra("ARG.product", product);
                    startActivityForResult(selectIntent, 137);
                }
            });
        }
        propertyView = findViewById(R.id.ev_property);
        if (propertyView != null)
        {
            // The property section is hidden for non-inventory products, for mode 7, and for
            // products that already carry properties.
            propertyView.setVisibility((!product.isInventory() || configMode == 7  || !product.getProperties().isEmpty()) ? View.GONE : View.VISIBLE);
            propertyView.setVisibleButtons(false);
            propertyView.setOnSavedListener(new IntrSavedListener()
            {
                @Override
                public void onSaved()
                {
                    propertyView.setProduct(product);
                }

                @Override
                public void onExpand()
                {
                    if (currentExpView != null)
                    {
                        currentExpView.collapse(true);
                    }
                    currentExpView = propertyView;
                }

                @Override
                public void onCollapse()
                {
                    currentExpView = null;
                }
            });
            propertyView.setOnSoftKeyboardListener(this);
        }
        categoryView = findViewById(R.id.ev_category);
        if (categoryView != null)
        {
            categoryView.setVisibility(product.isGroup() ? View.GONE : View.VISIBLE);
            categoryView.setOnButtonClickListener(new IntrButtonClickListener()
            {
                @Override
                public void onButtonClick(int id)
                {
                    UtilsLog.debug(TAG, "onBtnClick() id>>" + id);
                }

                @Override
                public void onViewClick()
                {
                    // Категория товара
                    Intent selectIntent = new Intent(getActivity(), ActCategory.class);
                    // The category screen receives a list whose single element is the product's
                    // current category collection. The selection returns under request code 106.
                    ArrayList catArray = new ArrayList<>();
                    catArray.add(product.getCategories());
                    selectIntent.putExtra("ARG.category", catArray);
                    startActivityForResult(selectIntent, 106);
                }
            });
        }
        countryView = findViewById(R.id.ev_country);
        if (countryView != null)
        {
            countryView.setVisibility((product.isGroup() || product.isKit()) ? View.GONE : View.VISIBLE);
            countryView.setOnButtonClickListener(new IntrButtonClickListener()
            {
                @Override
                public void onButtonClick(int id)
                {
                    UtilsLog.debug(TAG, "onBtnClick() id>>" + id);
                }

                @Override
                public void onViewClick()
                {
                    Intent selectIntent = new Intent(getActivity(), ActSelectCountry.class);
                    // The country picker result returns under request code 147 with a map holding
                    // the country "name".
                    selectIntent.putExtra("ARG.local", true);
                    startActivityForResult(selectIntent, 147);
                }
            });
        }
        supplierView = findViewById(R.id.ev_supplier);
        if (supplierView != null)
        {
            supplierView.setVisibility(!product.isInventory() ? View.GONE : View.VISIBLE);
            supplierView.setOnButtonClickListener(new IntrButtonClickListener()
            {
                @Override
                public void onButtonClick(int id)
                {
                    UtilsLog.debug(TAG, "onBtnClick() id>>" + id);
                }

                @Override
                public void onViewClick()
                {

                    Intent selectIntent = new Intent(getActivity(), ActSelect.class);
                    // Supplier selection uses mask 1, and the chosen counterparty returns under
                    // request code 140.
                    selectIntent.putExtra("ARG.mask", 1);
                    startActivityForResult(selectIntent, 140);
                }
            });
        }
        containView = findViewById(R.id.ev_contain);
        if (containView != null)
        {
            // The kit-content section shows only for kits outside mode 7.
            containView.setVisibility((product.isKit() && configMode != 7) ? View.VISIBLE : View.GONE);
            containView.setOnButtonClickListener(new IntrButtonClickListener()
            {
                @Override
                public void onButtonClick(int id)
                {
                    UtilsLog.debug(TAG, "onBtnClick() id>>" + id);
                    // Only the add button opens the kit picker; other button ids are just logged.
                    if (id == R.id.btn_add)
                    {
                        // Добавление содержимого набора
                        openKitContents();
                    }
                }

                @Override
                public void onViewClick()
                {
                    UtilsLog.debug(TAG, "onBtnClick()");
                }
            });

            // Tapping an item of the kit opens its quantity dialog through onProductClick.
            containView.setOnProductClickListener((id) -> onProductClick(id));
        }
    }

    @Override
    public void onSoftKeyboardHidden()
    {
        // A keyboard-hidden event from a section also hides the keyboard for whatever view holds
        // focus.
        hideSoftKeyboard();
    }

    @Override
    public void onActionCancelled(int action, Bundle tag)
    {
        UtilsLog.trace();
    }

    /**
     * Dispatches by request code. Each case writes the returned values into product first and then
     * rebinds the affected views from it. The camera and gallery cases use photoIndex, which the
     * photo tap set before leaving the activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        File photoFile;
        switch (requestCode)
        {
            case 110:

                if (resultCode == RESULT_OK && data != null)
                {
                    // Галерея или другие источники выбора фотографии
                    try
                    {
                        // The old file of the chosen slot is deleted before the import. A slot
                        // past the end of the list throws IndexOutOfBoundsException, which here
                        // simply means there is no old file.
                        photoFile = photoFiles.get(photoIndex);
                    }
                    catch (IndexOutOfBoundsException ioobe)
                    {
                        photoFile = null;
                    }
                    if (photoFile != null && photoFile.exists() && !photoFile.delete())
                        UtilsLog.warn(TAG, "Файл не удалился: " + photoFile.getAbsolutePath());
                    // A single pick arrives through getData. A multiple selection arrives as
                    // ClipData, whose items fill the chosen slot and the slots after it,
                    // incrementing photoIndex each time.
                    Uri u = data.getData();
                    if (u != null)
                    {
                        importPhoto(u);
                    }
                    ClipData cd = data.getClipData();
                    if (cd != null)
                    {
                        for (int k = 0; k < cd.getItemCount(); k++)
                        {
                            // Example: tapping slot 2 (index 1) and picking four images imports
                            // them into indexes 1, 2 and 3. The fourth then meets photoIndex 4 and
                            // reports the maximum-pictures error.
                            if (photoIndex < 4)
                            {
                                importPhoto(cd.getItemAt(k).getUri());
                                photoIndex++;
                            }
                            else
                            {
                                LibErrors.showError(R.string.er_product_max_pictures_count, contentView);
                            }
                        }
                    }
                    // The slot selection is cleared so a later result cannot reuse it.
                    photoIndex = -1;
                }
                break;
            // The camera is launched with the request code handed back by the permission checker,
            // which is PERMISSION_CAMERA.
            case PERMISSION_CAMERA:
                if (resultCode == RESULT_OK)
                {
                    try
                    {
                        photoFile = photoFiles.get(photoIndex);
                    }
                    catch (IndexOutOfBoundsException ioobe)
                    {
                        photoFile = null;
                    }
                    if (photoFile != null  && photoFile.exists() && !photoFile.delete())
                        UtilsLog.warn(TAG, "Файл не удалился: " + photoFile.getAbsolutePath());
                    try
                    {
                        // The camera wrote the full picture into tempPhotoFile. It is decoded and
                        // re-saved into a fresh file, which then takes the slot the same way
                        // importPhoto does.
                        Bitmap imageBitmap = UtilsStatic.decodeBitmap(tempPhotoFile.getPath(), true);
                        photoFile = File.createTempFile("TempPhoto", null, UtilsHttpHelper.getTempDir());
                        UtilsStatic.saveBitmap(imageBitmap, photoFile);
                    }
                    catch (Exception exc)
                    {
                        exc.printStackTrace();
                    }
                    if (photoFile != null && photoFile.exists() && photoFile.canWrite())
                    {
                        if (photoIndex < photoFiles.size())
                            photoFiles.set(photoIndex, photoFile);
                        else
                            photoFiles.add(photoFile);
                        refreshPhotos();
                    }

                    photoIndex = -1;
                }
                break;
            case 106:
                if (resultCode == RESULT_OK)
                {
                    // The screen returns category ids mapped to a flag.
                    Map<String, Integer> selectedMap = (Map<String, Integer>) data.getSerializableExtra("ARG.category");
                    TreeSet<String> catSet = new TreeSet<>(product.getCategories());
                    for (Map.Entry<String, Integer> entry : selectedMap.entrySet())
                    {
                        // Ids flagged 1 are added to the existing ones, and the next loop keeps
                        // only ids that appear in the returned map. Example: existing {a, b} and a
                        // result of {a: 0, c: 1} give the set {a, b, c}, of which a and c are
                        // kept, sorted by the TreeSet.
                        if (entry.getValue() == 1)
                            catSet.add(entry.getKey());
                    }
                    ArrayList<String> catArray = new ArrayList<>();
                    for (String catId : catSet)
                    {
                        if (selectedMap.containsKey(catId))
                            catArray.add(catId);
                    }
                    product.setCategories(catArray);
                    categoryView.setProduct(product);
                }
                break;
            case 144:
                // Выбор группы
                if (resultCode != RESULT_CANCELED)
                {
                    // Only RESULT_OK changes the group; a cancelled picker leaves groupId as it
                    // was.
                    if (resultCode == RESULT_OK)
                    {
                        groupId = data.getStringExtra("ARG.id_group");
                        if (groupId == null)
                            groupId = "0";
                        product.setGroupId(groupId);
                        if (groupView != null)
                            groupView.setProduct(product);
                    }
                }
                break;
            case 140:
                if (resultCode == RESULT_OK)
                {
                    if (data != null)
                    {
                        // A null selection becomes an empty CstObjCntr, whose id is then written
                        // to the product. With no data at all, the previous supplier stays in
                        // place.
                        supplier = (CstObjCntr) data.getSerializableExtra("ARG.select");
                        if (supplier == null)
                            supplier = new CstObjCntr();
                    }
                    product.setSupplierId(supplier.getId());
                    if (supplierView != null)
                    {
                        supplierView.setSupplier(supplier);
                        supplierView.setProduct(product);
                    }
                }
                break;
            case 147:
                if (data != null && resultCode == Activity.RESULT_OK)
                {
                    HashMap resultHm = (HashMap) data.getSerializableExtra("ARG.data");
                    product.setCountry((String) resultHm.get("name"));
                    countryView.setProduct(product);
                }
                break;
            case 137:
                if (resultCode == RESULT_OK)
                {
                    // The stock editor returns a store-to-quantity map, the supplier chosen there,
                    // and a purchase price. A missing map becomes empty, and a missing price
                    // arrives as the -1 default.
                    HashMap<String, Integer> stockMap = (HashMap<String, Integer>) data.getSerializableExtra("ARG.data");
                    if (stockMap == null)
                        stockMap = new HashMap<>();
                    supplier = (CstObjCntr) data.getSerializableExtra("ARG.supllier");
                    product.setStocks(stockMap);
                    if (supplier != null)
                    {
                        product.setSupplierId(supplier.getId());
                        if (supplierView != null)
                        {
                            supplierView.setSupplier(supplier);
                            supplierView.setProduct(product);
                        }
                    }
                    stockView.setProduct(product);
                    double purchasePrice = data.getDoubleExtra("ARG.price", -1);
                    // The product's price is set before the text. setText then triggers the
                    // purchase-price watcher, which reparses the text and uses the price just set
                    // as its fallback.
                    product.setPurchasePrice(purchasePrice);
                    // A price of 0 or more fills the field. The -1 default clears the field and
                    // shows a toast that no purchase price was given.
                    if (purchasePrice >= 0)
                    {
                        purchasePriceEdit.setText(String.valueOf(purchasePrice));
                    }
                    else
                    {
                        purchasePriceEdit.setText("");
                        try
                        {
                            Toast.makeText(this, R.string.toast_not_pprice, Toast.LENGTH_LONG).show();
                        }
                        catch (Exception exc)
                        {
                            exc.printStackTrace();
                        }
                    }
                }
                break;
            case 149:
                // Свойства
                if (data != null && propertyView != null)
                {
                    // This case checks only that data is present, not the result code. The
                    // returned property ids replace the product's old property set, each stored
                    // with an empty value.
                    modifyList = (ArrayList<V4ProductModify>) data.getSerializableExtra("ARG.products");
                    ArrayList<String> selectPropArray = (ArrayList<String>) data.getSerializableExtra("ARG.property");
                    product.getProperties().clear();
                    for (String propId : selectPropArray)
                    {
                        product.putProperty(propId, "");
                    }
                    propertyView.setModifyList(modifyList);
                }
                // Stock editing is hidden once any modifications exist, besides the usual type and
                // mode rules.
                if (stockView != null)
                    stockView.setVisibility(!product.isInventory() || configMode == 7 || !modifyList.isEmpty() ? View.GONE : View.VISIBLE);
                break;
            case 116:
                if (resultCode == RESULT_OK)
                {
                    // Only PRODUCT_KIT entries become kit contents, each stored as a new
                    // CstObjProductToKit built from the returned one. The sale price becomes the
                    // sum of their sums; for example, items summing 30 and 45.50 give 75.50.
                    HashMap<String, TypeSelect> dataMap = (HashMap<String, TypeSelect>) data.getSerializableExtra("ARG.contain");
                    if (dataMap != null)
                    {
                        product.getKitContents().clear();
                        double salePrice = 0;
                        for (TypeSelect ts : dataMap.values())
                        {
                            if (ts.getType() == Enums.Selects.PRODUCT_KIT)
                            {
                                CstObjProductToKit kit = (CstObjProductToKit) ts.getObject();
                                salePrice += kit.getSum();
                                product.getKitContents().put(kit.getId(), new CstObjProductToKit(kit));
                            }
                        }
                        product.setSalePrice(salePrice);
                        if (containView != null)
                        {
                            containView.setProduct(product);
                        }
                        if (salePriceEdit != null)
                        {
                            // A zero total clears the field so its hint shows instead of 0.00.
                            if (product.getSalePrice() > 0)
                                salePriceEdit.setText(UtilsConverter.formatPrice(product.getSalePrice(), 2));
                            else
                                salePriceEdit.setText("");
                        }
                        try
                        {
                            Toast.makeText(this, R.string.toast_sprice_changed_by_kit, Toast.LENGTH_LONG).show();
                        }
                        catch (Exception exc)
                        {
                            exc.printStackTrace();
                        }
                    }
                }
                break;

            case 138:
                if (resultCode == RESULT_OK)
                {
                    // A missing store-price map becomes empty. The sale price comes from
                    // "ARG.price", defaulting to 0, and is shown formatted to two decimals.
                    HashMap dataMap = (HashMap) data.getSerializableExtra("ARG.data");
                    if (dataMap == null)
                        dataMap = new HashMap<>();
                    product.setStorePrices(dataMap);
                    product.setSalePrice(data.getDoubleExtra("ARG.price", 0));
                    salePriceEdit.setText(UtilsConverter.formatPrice(product.getSalePrice(), 2));
                    priceStoresView.setProduct(product);
                }
                break;
        }
    }

    /**
     * Back opens a confirmation dialog instead of leaving. onDialogResult finishes the activity
     * only on the positive button, and without setting a result.
     */
    @Override
    public void onBackPressed()
    {
        Bundle args = new Bundle();
        args.putString("ARG.title", getString(R.string.title_dlg_warning));
        args.putString("ARG.message", getString(R.string.er_operation_breake_alert));
        openDialog(R.id.dlg_breake_alert, args);
    }

    @Override
    public void onClick(View v)
    {
        // A slot tagged true (filled) opens the sheet with view, replace and clear options. An
        // empty slot offers only the camera and the library.
        int id = v != null ? v.getId() : 0;
        switch (id)
        {
            case R.id.btn_vat:
                showBottomSheet(R.id.ll_bs_taxes_list);
                break;
            case R.id.iv_addPhoto1:
                photoIndex = 0;
                showBottomSheet((boolean) v.getTag() ? R.id.ll_bs_photo_product_view : R.id.ll_bs_photo_product_add_only);
                break;
            case R.id.iv_addPhoto2:
                photoIndex = 1;
                showBottomSheet((boolean) v.getTag() ? R.id.ll_bs_photo_product_view : R.id.ll_bs_photo_product_add_only);
                break;
            case R.id.iv_addPhoto3:
                photoIndex = 2;
                showBottomSheet((boolean) v.getTag() ? R.id.ll_bs_photo_product_view : R.id.ll_bs_photo_product_add_only);
                break;
            case R.id.iv_addPhoto4:
                photoIndex = 3;
                showBottomSheet((boolean) v.getTag() ? R.id.ll_bs_photo_product_view : R.id.ll_bs_photo_product_add_only);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_product);
        UtilsLog.trace();
        progressView = findViewById(R.id.progress);
        contentView = findViewById(R.id.content);
        vatDefaults = UtilsStatic.getVatRates();
        photoFiles = new ArrayList<>();
        // Without saved state, the launch extras are read instead, so the same keys serve as
        // launch arguments and as restored state.
        if (savedInstanceState == null)
            savedInstanceState = getIntent().getExtras();
        if (savedInstanceState != null)
        {
            localObject = (CstObjLocal) savedInstanceState.getSerializable("ARG.local");
            product = (CstObjProduct) savedInstanceState.getSerializable("ARG.data");
            if (product == null)
            {
                // продукт не восстановлен
                product = new CstObjProduct();
                // Starting from null, the loop leaves the last rate flagged as default. When no
                // rate is flagged, the VAT rate stays null.
                product.setVatRate(null);
                for (Map.Entry<Double, Boolean> entry : vatDefaults.entrySet())
                    if (entry.getValue())
                        product.setVatRate(entry.getKey());
                product.setUnit(getString(R.string.unit_unit));
            }
            // The type saved under its own key wins over the one inside the product. Without it,
            // the product's own type is wrapped in a new TypeProduct.
            TypeProduct type = (TypeProduct) savedInstanceState.getSerializable("ARG.type");
            if (type == null)
                type = new TypeProduct(product.getType());
            product.setType(type);
            supplier = (CstObjCntr) savedInstanceState.getSerializable("ARG.supllier");
            configMode = savedInstanceState.getInt("ARG.config", 6);
            groupId = savedInstanceState.getString("ARG.id_group", "0");
            photoIndex = savedInstanceState.getInt("ARG.number", -1);
            // Paths come from keys "ARG.file_path0" to "ARG.file_path3". Empty entries are
            // skipped, so restored files close up in order.
            for (int j = 0; j < 4; j++)
            {
                String photoPath = savedInstanceState.getString("ARG.file_path" + j, "");
                if (!TextUtils.isEmpty(photoPath))
                    photoFiles.add(new File(photoPath));
            }
            String tempPhotoPath = savedInstanceState.getString("ARG.file_temp_path", "");
            if (!TextUtils.isEmpty(tempPhotoPath))
                tempPhotoFile = new File(tempPhotoPath);
        }
        if (product == null)
        {
            // продукт не создан
            product = new CstObjProduct();
            product.setVatRate(null);
            for (Map.Entry<Double, Boolean> entry : vatDefaults.entrySet())
                if (entry.getValue())
                    product.setVatRate(entry.getKey());
            product.setUnit(getString(R.string.unit_unit));
        }
        product.setGroupId(groupId);
        // A supplier not restored or passed in falls back to the network default supplier.
        if (supplier == null)
            supplier = UtilsNetwork.getDefaultSupplier();
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null)
        {
            // A local object selects the "product" titles plus a subtitle naming its operation.
            // Otherwise the "new product" titles are used.
            if (localObject != null)
            {
                String subTitle = "";
                switch (localObject.getOperation().getType())
                {
                    case CREATE:
                        // Создание нового локального объекта
                        subTitle = getString(R.string.title_activity_local_create);
                        break;
                    case EDIT:
                        subTitle = getString(R.string.title_activity_local_update);
                        // Редактирование существующего локального объекта
                        break;
                    case DELETE:
                        subTitle = getString(R.string.title_activity_local_delete);
                        break;
                }
                toolbar.setSubtitle(getString(R.string.title_activity_local_object, subTitle));
                switch (product.getType().getValue())
                {
                    case GROUP:
                        toolbar.setTitle(R.string.title_activity_product_group);
                        break;
                    case INVENTORY:
                        toolbar.setTitle(R.string.title_activity_product_inventory);
                        break;
                    case SERVICE:
                        toolbar.setTitle(R.string.title_activity_product_service);
                        break;
                    case SET:
                        toolbar.setTitle(R.string.title_activity_product_set);
                        break;
                    default:
                        toolbar.setTitle(product.getTypeTitle());
                        break;
                }
            }
            else
            {
                switch (product.getType().getValue())
                {
                    // A group with a non-empty id gets the plain group title; every other type
                    // here uses the "new" title.
                    case GROUP:
                        if (product.getId().isEmpty())
                            toolbar.setTitle(R.string.title_activity_new_product_group);
                        else
                            toolbar.setTitle(R.string.title_activity_product_group);
                        break;
                    case INVENTORY:
                        toolbar.setTitle(R.string.title_activity_new_product_inventory);
                        break;
                    case SERVICE:
                        toolbar.setTitle(R.string.title_activity_new_product_service);
                        break;
                    case SET:
                        toolbar.setTitle(R.string.title_activity_new_product_set);
                        break;
                    default:
                        toolbar.setTitle(product.getTypeTitle());
                        break;
                }
            }
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null)
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // initViews runs only once the product, configMode and supplier are settled, because its
        // visibility rules read them.
        initViews();
        if (nameEdit != null)
            nameEdit.setText(product.getName());
        if (barcodeEdit != null)
            barcodeEdit.setText(product.getBarcode());
        if (skuEdit != null)
            skuEdit.setText(product.getSku());
        if (codeEdit != null)
            codeEdit.setText(product.getCode());
        // A zero price leaves the field empty so its hint shows.
        if (product.getSalePrice() > 0)
        {
            if (salePriceEdit != null)
            {
                salePriceEdit.setText(UtilsConverter.formatPrice(product.getSalePrice(), 2));
            }
        }
        if (product.getPurchasePrice() > 0)
            if (purchasePriceEdit != null)
            {
                purchasePriceEdit.setText(UtilsConverter.formatPrice(product.getPurchasePrice(), 2));
            }
        if (freePriceCheck != null)
        {
            // The free-price label depends on the type; any other type, such as a group, hides the
            // check.
            switch (product.getType().getValue())
            {
                case INVENTORY:
                    freePriceCheck.setText(App.getRes().getString(R.string.dtl_product_free_price));
                    break;
                case SERVICE:
                    freePriceCheck.setText(App.getRes().getString(R.string.dtl_service_free_price));
                    break;
                case SET:
                    freePriceCheck.setText(App.getRes().getString(R.string.dtl_set_free_price));
                    break;
                default:
                    freePriceCheck.setVisibility(View.GONE);
                    break;
            }
            freePriceCheck.setChecked(product.isFreePrice());
        }

        if (groupView != null)
        {
            groupView.setProduct(product);
        }
        if (priceStoresView != null)
        {
            priceStoresView.setProduct(product);
        }
        if (discountView != null)
        {
            discountView.setProduct(product);
        }
        if (snoView != null)
        {
            snoView.setProduct(product);
        }
        if (excisableView != null)
        {
            excisableView.setProduct(product);
        }
        if (markingTypeView != null)
        {
            markingTypeView.setProduct(product);
        }
        if (markingTypeKzView != null)
        {
            markingTypeKzView.setProduct(product);
        }
        if (markingTypeUaView != null)
        {
            markingTypeUaView.setProduct(product);
        }
        if (markingTypeUkrView != null)
        {
            markingTypeUkrView.setProduct(product);
        }
        if (enterpriseUkrView != null)
        {
            enterpriseUkrView.setProduct(product);
        }
        if (showroomView != null)
        {
            showroomView.setProduct(product);
        }
        if (expirationView != null)
        {
            expirationView.setProduct(product);
        }
        if (minqtyView != null)
        {
            minqtyView.setProduct(product);
        }
        if (descriptionView != null)
        {
            descriptionView.setProduct(product);
        }
        if (unitView != null)
        {
            unitView.setProduct(product);
        }
        if (stockView != null)
        {
            stockView.setProduct(product);
        }
        if (propertyView != null)
        {
            propertyView.setProduct(product);
            // Asking to modify properties opens the property list, whose result comes back under
            // request code 149.
            propertyView.setOnModifyPropertyListener(() ->
            {
                openPropertyList();
            });
        }
        if (categoryView != null)
        {
            categoryView.setProduct(product);
        }
        if (countryView != null)
        {
            countryView.setProduct(product);
        }
        if (supplierView != null)
        {
            if (supplier != null)
            {
                supplierView.setSupplier(supplier);
            }
            supplierView.setProduct(product);
        }
        if (containView != null)
        {
            containView.setProduct(product);
        }
        // Restored files are shown at once. Remote photos are downloaded only when nothing was
        // restored, so a recreated activity does not fetch them again.
        refreshPhotos();
        if (photoFiles.isEmpty())
            downloadPhotos(0);
        updateTaxesLabel();
        // Asks the server for the last code and writes it into the code field, whose watcher
        // copies it into the product. A failure is only logged.
        UtilsHttpHelper.requestLastCode(TAG, new UtilsHttpHelper.ResponseJSON()
        {
            @Override
            public void onError(String reason)
            {
                UtilsLog.error(TAG, reason);
            }

            @Override
            public void onSuccess(JSONObject JSON)
            {
                // Only a response whose "status" is true and that carries a "data" object changes
                // the field.
                if (JSON != null && JSON.optBoolean("status", false))
                {
                    JSONObject JSONData = JSON.optJSONObject("data");
                    if (JSONData != null)
                    {
                        // Pads to seven characters with zeros: "123" becomes "    123" and then
                        // "0000123". A code longer than seven characters is kept whole.
                        String code = String.format("%7s", JSONData.optString("lastCode", ""));
                        code = code.replace(' ', '0');
                        if (codeEdit != null)
                        {
                            codeEdit.setText(code);
                        }
                    }
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.act_add_new, menu);
        return true;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // OK saves and, when validation passes, returns the product under "ARG.data" with
        // RESULT_OK. A failed validation keeps the activity open with its warning dialog.
        switch (item.getItemId())
        {
            case R.id.ac_ok:
                if (saveProduct())
                {
                    Intent result = new Intent();
                    result.putExtra("ARG.data", product);
                    setResult(Activity.RESULT_OK, result);
                    finish();
                }
                return true;
            // The toolbar's up arrow shows the same leave-confirmation dialog as back.
            case android.R.id.home:
                Bundle args = new Bundle();
                args.putString("ARG.title", getString(R.string.title_dlg_warning));
                args.putString("ARG.message", getString(R.string.er_operation_breake_alert));
                openDialog(R.id.dlg_breake_alert, args);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Scanner screens are launched with the key "scan_bc", which matches the preference read
        // here.
        SharedPreferences sharedPref = App.getPrefs();
        if (sharedPref != null)
        {
            String cod = sharedPref.getString("scan_bc", "");
            if (!cod.isEmpty())
            {
                if (barcodeEdit != null)
                {
                    // The scanned text is appended to what the field already holds, and the cursor
                    // is placed at the end.
                    cod = barcodeEdit.getText().toString() + cod;
                    barcodeEdit.setText(cod);
                    // Clearing focus and requesting it again moves focus onto the barcode field
                    // before the selection is set.
                    barcodeEdit.clearFocus();
                    barcodeEdit.requestFocus();
                    barcodeEdit.setSelection(cod.length());
                }
                // The stored code is emptied so it is applied only once.
                sharedPref.edit().putString("scan_bc", "").apply();
            }
        }
    }

    /**
     * Saves everything onCreate reads back under the same keys. The product type is saved
     * separately, so it is restored even if the product's own type differs.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        if (product != null)
        {
            outState.putSerializable("ARG.data", product);
            outState.putSerializable("ARG.type", product.getType());
        }
        if (localObject != null)
        {
            outState.putSerializable("ARG.local", localObject);
        }
        if (supplier != null)
        {
            outState.putSerializable("ARG.supllier", supplier);
        }
        outState.putInt("ARG.config", configMode);
        outState.putString("ARG.id_group", groupId);
        outState.putInt("ARG.number", photoIndex);
        if (tempPhotoFile != null && tempPhotoFile.exists())
        {
            outState.putString("ARG.file_temp_path", tempPhotoFile.getPath());
        }
        int k = 0;
        // k counts every entry, so a missing or unreadable file leaves a gap in the keys. onCreate
        // skips empty keys, which closes the gap on restore.
        for (File photoFile : photoFiles)
        {
            if (photoFile != null  && photoFile.exists() && photoFile.canRead())
                outState.putString("ARG.file_path" + k, photoFile.getPath());
            k++;
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Сохранение продукта с проверками на корректность ввода
     */
    protected boolean saveProduct()
    {
        // Steps run in a fixed order: hide the keyboard, copy the form into product, validate,
        // then start the job. collectFormData must run before the get(0) to get(3) calls because
        // it pads photoFiles to four entries.
        hideSoftKeyboard();
        collectFormData();
        if (!validateProduct())
            return false;
        // The local object is registered with App before the job starts.
        App.setLocal(localObject);
        // The job receives the product, its modifications, the four photo slots (null where
        // empty), every known store, the product's store ids and the supplier. The method returns
        // true right after starting it, so the caller finishes the activity without waiting for
        // the job.
        new SaveProductJob(this, product, modifyList, photoFiles.get(0),  photoFiles.get(1), photoFiles.get(2), photoFiles.get(3), new ArrayList (UtilsNetwork.getStores().values()), product.getStoreIds(), 0, supplier).start();
        return true;
    }

    /**
     * Переносит введённые в форму значения в продукт
     */
    private void collectFormData()
    {
        // collectFormData dereferences every form view without null checks, so the layout must
        // contain all of them. The texts are trimmed here even though the watchers stored them
        // untrimmed.
        product.setName(nameEdit.getText().toString().trim());
        product.setBarcode(barcodeEdit.getText().toString().trim());
        product.setSku(skuEdit.getText().toString().trim());
        product.setCode(codeEdit.getText().toString().trim());
        product.setUnit(unitView.getUnit());
        product.setWeight(unitView.getWeight());
        product.setPacks(unitView.getPacks());
        // Unparsable prices become 0 here, which overrides the fallback the purchase-price watcher
        // used.
        product.setSalePrice(UtilsStatic.parseDouble(salePriceEdit.getText().toString().trim(), 0));
        product.setPurchasePrice(UtilsStatic.parseDouble(purchasePriceEdit.getText().toString().trim(), 0));
        product.setFreePrice(freePriceCheck.isChecked());
        // The discount is limited to 0 to 100, and an unparsable minimum quantity becomes -1.
        product.setDiscount(UtilsStatic.clamp(discountView.getProduct().getDiscount(), 0, 100));
        product.setMinQty(UtilsStatic.parseInt(minqtyView.getMinQtyString(), -1));
        product.setExpirationDate(expirationView.getDate());
        product.normalize();
        // A product without categories is given an empty list.
        if (!product.hasCategories())
            product.setCategories(new ArrayList<>());
        if (product.getType().getValue() == Enums.Products.SET)
        {
            // Цена набора распределяется по составу пропорционально стоимости позиций
            HashMap<String, CstObjProductToKit> kitMap = containView.getHmData();
            // Example: a sale price of 150 over item A (price 100, quantity 1) and item B (price
            // 50, quantity 2) gives kitTotal 200, so each item's sum is 75.00.
            double salePrice = product.getSalePrice();
            double kitTotal = 0;
            for (CstObjProductToKit kit : kitMap.values())
                kitTotal += kit.getPrice() * kit.getQty();
            // Each share is rounded to two decimals with Locale.US, so the decimal point parses
            // back into a double. When kitTotal is 0, the price is split evenly over the items
            // instead.
            for (CstObjProductToKit kit : kitMap.values())
                kit.setSum(Double.valueOf(String.format(Locale.US, "%.2f",
                        kitTotal == 0 ? salePrice / kitMap.values().size()
                                : kit.getPrice() * kit.getQty() * salePrice / kitTotal)));
            // Example: 100 over three items priced 10 with quantity 1 gives 33.33 each,
            // distributing 99.99. The 0.01 left over goes to the first nonzero item in the
            // HashMap's iteration order, which becomes 33.34.
            double distributed = 0;
            for (CstObjProductToKit kit : kitMap.values())
                distributed += kit.getSum();
            // Остаток от округления добавляется к первой позиции с ненулевой суммой
            for (CstObjProductToKit kit : kitMap.values())
            {
                if (kit.getSum() != 0)
                {
                    kit.setSum(kit.getSum() + salePrice - distributed);
                    break;
                }
            }
        }
        product.setGroupId(groupId);
        if (supplier != null)
            product.setSupplierId(supplier.getId());
        // Fills the missing slots with null so the list always has four entries for saveProduct.
        for (int size = photoFiles.size(); size < 4; size++)
            photoFiles.add(size, null);
        // The remote photo URLs are cleared; the save job receives the local files instead.
        product.getPhotoUrls().clear();
    }

    private boolean validateProduct()
    {
        // Checks stop at the first failure, which shows a warning dialog. An empty name also moves
        // focus to the name field.
        if (TextUtils.isEmpty(product.getName()))
        {
            Bundle args = new Bundle();
            args.putString("ARG.title", getString(R.string.title_dlg_warning));
            args.putString("ARG.message", getString(R.string.er_name_empty));
            openDialog(R.id.dlg_alert, args);
            nameEdit.requestFocus();
            return false;
        }

        // A kit cannot be saved with no contents.
        if (product.getType().getValue() == Enums.Products.SET && product.getKitContents().isEmpty())
        {
            Bundle args = new Bundle();
            args.putString("ARG.title", getString(R.string.title_dlg_warning));
            args.putString("ARG.message", getString(R.string.er_kit_container_empty));
            openDialog(R.id.dlg_alert, args);
            return false;
        }
        return true;
    }

    /**
     * Opens a chooser for openable images that allows multiple selection. The result arrives under
     * request code 110 and fills slots starting at photoIndex.
     */
    private void openGalleryChooser()
    {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        String picTitle = getString(R.string.bs_act_photo_library);
        ActivityCompat.startActivityForResult(this, Intent.createChooser(intent, picTitle), 110, null);
    }

    private void requestCameraPhoto(Uri tempPhotoUri)
    {
        // Needs an output URI and camera hardware; without hardware, an error shows under the name
        // field. The camera itself starts only from the permission checker's granted callback.
        if (tempPhotoUri != null)
        {
            if (UtilsStatic.hasCamera())
            {
                permissionChecker = UtilsPermissionChecker.with(getActivity());
                permissionChecker.setOnGranted((requestCode) ->
                {
                    launchCamera(tempPhotoUri, requestCode);
                });
                permissionChecker.setOnDenied(() ->
                {
                    onCameraPermissionDenied();
                });
                permissionChecker.request(PERMISSION_CAMERA, new String[]{Manifest.permission.CAMERA});
            }
            else
            {
                LibErrors.showError(R.string.toast_not_found_camera_hardware_photo, nameEdit);
            }
        }
    }

    private static void onCameraPermissionDenied()
    {
    }

    /**
     * Grants read and write access on the output URI to every activity that can take the capture
     * intent, so whichever camera app runs can write the picture. A failure to start is printed
     * and otherwise ignored.
     */
    private void launchCamera(Uri tempPhotoUri, int requestCode)
    {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, tempPhotoUri);
        List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resInfoList != null)
        {
            for (ResolveInfo resolveInfo : resInfoList)
                grantUriPermission(resolveInfo.activityInfo.packageName, tempPhotoUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        try
        {
            ActivityCompat.startActivityForResult(getActivity(), intent, requestCode, null);
        }
        catch (Exception exc)
        {
            exc.printStackTrace();
        }
    }

    private void generateBarcode(View view)
    {
        barcodeEdit.setText(generateCode());
    }

    /**
     * The check box is toggled here by hand, then its new state is copied into the product.
     */
    private void toggleFreePrice(View view)
    {
        CheckedTextView checkedTextView = (CheckedTextView) view;
        checkedTextView.toggle();
        product.setFreePrice(checkedTextView.isChecked());
    }

    private void onProductClick(String extra)
    {
        // Кликнули на товар для изменения состава
        UtilsLog.debug(TAG, "onBtnClick() id>>" + extra);
        // Only items already in the kit open the dialog. The dialog gets that kit item, and its
        // result returns through onDialogResult.
        if (product.getKitContents().containsKey(extra))
        {
            Bundle args = new Bundle();
            args.putSerializable("ARG.product", product.getKitContents().get(extra));
            openDialog(R.id.dlg_edit_qty, args);
        }
    }

    /**
     * Sends the current property ids, the modifications and the product to the property list under
     * request code 149. Case 149 rebuilds the property set from the returned ids.
     */
    private void openPropertyList()
    {
        Intent selectIntent = new Intent(getActivity(), ActProductPropertyList.class);
        ArrayList<String> selectPropArray = new ArrayList<>();
        for (Map.Entry<String, String> mod : product.getProperties().entrySet())
        {
            selectPropArray.add(mod.getKey());
        }
        selectIntent.putExtra("ARG.property", selectPropArray);
        selectIntent.putExtra("ARG.products", modifyList);
        selectIntent.putExtra("ARG.product", product);
        startActivityForResult(selectIntent, 149);
    }

    private void openKitContents()
    {
        Intent selectIntent = new Intent(getActivity(), ActListFrame.class);
        selectIntent.putExtra("ARG.config", 2);
        selectIntent.putExtra("ARG.product", product);
        HashMap<String, TypeSelect> selectedMap = new HashMap<>();
        for (CstObjProductToKit kit : product.getKitContents().values())
        {
            selectedMap.put(kit.getId(), new TypeSelect(Enums.Selects.PRODUCT_KIT, kit));
        }
        // The current selection travels through the shared LibCons.DATA_TRANSFER bundle, while the
        // result comes back as an intent extra under the same "ARG.contain" key, handled by case
        // 116.
        LibCons.DATA_TRANSFER.bundle.putSerializable("ARG.contain", selectedMap);
        startActivityForResult(selectIntent, 116);
    }

    /**
     * Any state change of the prompt stores false under "prompt_create_product", so
     * onWindowFocusChanged never shows it again; the state value is not checked.
     */
    private static void markPromptShown(MaterialTapTargetPrompt prompt, int state)
    {
        App.getPrefs().edit().putBoolean("prompt_create_product", false).apply();
    }
    /**
     * Called by the marking-type dialog. which is compared with Activity.RESULT_OK, and the chosen
     * text goes into the RU, KZ or UA field according to the country setting, after which the
     * matching view is rebound.
     */
    private void onMarkingTypeChosen(int which, Bundle tag)
    {
        if (which == Activity.RESULT_OK)
        {
            if (App.getSetting("country").equals("country_RU"))
            {
                product.setMarkingTypeRu(tag.getString("choosen_text", ""));
                markingTypeView.setProduct(product);
            }
            if (App.getSetting("country").equals("country_KZ"))
            {
                product.setMarkingTypeKz(tag.getString("choosen_text", ""));
                markingTypeKzView.setProduct(product);
            }
            if (App.getSetting("country").equals("country_UA"))
            {
                product.setMarkingTypeUa(tag.getString("choosen_text", ""));
                markingTypeUaView.setProduct(product);
            }
        }
    }

    /**
     * Shared handler for the views each sheet wires to its click listener. Every path ends in
     * dialog.dismiss, so a view wired here closes the sheet even when its id matches no case.
     */
    private void onSheetClick(BottomSheetDialog dialog, View v)
    {
        File photoFile;
        switch (v != null ? v.getId() : 0)
        {
            case R.id.ll_bs_sno_01:
                // Stores the codes "01" to "05" as strings; the "not" option stores an empty
                // string.
                product.setSno("01");
                snoView.setProduct(product);
                break;
            case R.id.ll_bs_sno_02:
                product.setSno("02");
                snoView.setProduct(product);
                break;
            case R.id.ll_bs_sno_03:
                product.setSno("03");
                snoView.setProduct(product);
                break;
            case R.id.ll_bs_sno_04:
                product.setSno("04");
                snoView.setProduct(product);
                break;
            case R.id.ll_bs_sno_05:
                product.setSno("05");
                snoView.setProduct(product);
                break;
            case R.id.ll_bs_sno_not:
                product.setSno("");
                snoView.setProduct(product);
                break;
            case R.id.ll_bsView:
                // Полноразмерное фото
                Intent full = new Intent(getActivity(), ActFullPhoto.class);
                // The full-size viewer gets the remote URL for the slot and, when a readable local
                // file exists for it, that file's path as well.
                full.putExtra("ARG.list_downloaded", product.getPhotoUrl(photoIndex));
                full.putExtra("ARG.name", product.getName());
                if (photoIndex < photoFiles.size())
                {
                    photoFile = photoFiles.get(photoIndex);
                    if (photoFile != null && photoFile.exists() && photoFile.canRead())
                        full.putExtra("ARG.file_path", photoFile.getPath());
                }
                ContextCompat.startActivity(getActivity(), full, null);
                break;
            case R.id.ll_bsPhoto:
                try
                {
                    // Each camera request creates a fresh temp file and passes its URI to the
                    // camera. The path is kept in tempPhotoFile for the result handler.
                    tempPhotoFile = File.createTempFile("TempPhoto", null, UtilsHttpHelper.getTempDir());
                    Uri photoUri = null;
                    if (tempPhotoFile != null && tempPhotoFile.exists())
                    {
                        photoUri = UtilsStatic.getFileUri(getActivity(), tempPhotoFile);
                    }
                    if (photoUri != null)
                        requestCameraPhoto(photoUri);

                }
                catch (Exception exc)
                {
                    exc.printStackTrace();
                }
                break;
            case R.id.ll_bsClear:
                // Удаляем вызванное фото
                try
                {
                    // The slot's file is deleted first. A slot past the list end simply has no
                    // file to delete.
                    photoFile = photoFiles.get(photoIndex);
                }
                catch (IndexOutOfBoundsException ioobe)
                {
                    photoFile = null;
                }
                if (photoFile != null && photoFile.exists())
                {
                    if (!photoFile.delete())
                        UtilsLog.warn(TAG, "Файл не удалился: " + photoFile.getAbsolutePath());
                }
                try
                {
                    // Removing the entry from both the file list and the product's URL list shifts
                    // later photos down one slot. Example: clearing slot 1 of three photos moves
                    // the third photo into slot 1.
                    photoFiles.remove(photoIndex);
                }
                catch (IndexOutOfBoundsException ioobe)
                {
                    // Обработка IndexOutOfBoundsException не требуется
                }
                try
                {
                    product.getPhotoUrls().remove(photoIndex);
                }
                catch (IndexOutOfBoundsException ioobe)
                {
                    // Обработка IndexOutOfBoundsException не требуется
                }
                refreshPhotos();
                photoIndex = -1;
                break;
            case R.id.ll_bsLibrary:
                openGalleryChooser();
                break;
        }
        dialog.dismiss();
    }

    /**
     * Метод завершает свою работу, если нажата кнопка Ok на
     * клавиатуре
     *
     * @param editor EditText поля ввода размера скидки
     * @param listener слушатель нажатий кнопки Ok
     * @param view поле ввода, на котором сработало действие
     * @param actionId идентификатор события на клавиатуре
     * @param event само событие на клавиатуре
     * @return результат об обработке события
     */
    private boolean onDiscountEditorAction(HintExtendedEditText editor, OnClickListener listener, TextView view, int actionId, KeyEvent event)
    {
        // Both Done and Next apply the discount; unparsable text becomes 0.
        if (actionId == EditorInfo.IME_ACTION_DONE
                || actionId == EditorInfo.IME_ACTION_NEXT)
        {
            double discount = UtilsStatic.parseDouble(String.valueOf(editor.getText()), 0);
            discountView.setDiscount(discount);
            // The listener is the sheet's shared click listener. This view's id matches no case in
            // onSheetClick, so the call only dismisses the sheet.
            listener.onClick(view);
            return true;
        }
        return false;
    }

    /**
     * Метод завершает свою работу, при нажатии
     * кнопки Ok основного меню
     *
     * @param editor EditText поля ввода размера скидки
     * @param listener слушатель нажатий кнопок Ok и Next
     * @param view кнопка Ok
     */
    private void onDiscountConfirm(HintExtendedEditText editor, OnClickListener listener, View view)
    {
        // Applies the typed discount to discountView, then calls the shared sheet listener, which
        // closes the sheet.
        double discount = UtilsStatic.parseDouble(String.valueOf(editor.getText()), 0);
        discountView.setDiscount(discount);
        listener.onClick(view);
    }

    /**
     * Устанавливает значение из тега кнопки
     * в {@link HintExtendedEditText} размера скидки
     *
     * @param editor {@link HintExtendedEditText} размера скидки
     * @param view кнопка со значением скидки в теге
     */
    private static void setDiscountFromTag(HintExtendedEditText editor, View view)
    {
        // The tag is the Double that showBottomSheet set from the discount presets.
        double tagValue = ((Double) view.getTag()).doubleValue();
        editor.setText(UtilsConverter.formatDecimal(tagValue, 2));
        // Selecting all means typing replaces the preset value instead of appending to it.
        editor.selectAll();
    }

    private boolean onMarkingEditorAction(AppCompatEditText editor, BottomSheetDialog dialog, TextView view, int actionId, KeyEvent event)
    {
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT)
        {
            // Done or Next stores the text as the marking and closes the sheet, just like the OK
            // button below.
            product.setMarkingUkr(editor.getText().toString());
            markingTypeUkrView.setProduct(product);
            dialog.dismiss();
            return true;
        }
        return false;
    }

    private void onMarkingConfirm (AppCompatEditText editor, BottomSheetDialog dialog, View view)
    {
        product.setMarkingUkr(editor.getText().toString());
        markingTypeUkrView.setProduct(product);
        dialog.dismiss();
    }

    private boolean onEnterpriseIdAction(AppCompatEditText editor, BottomSheetDialog dialog, TextView view, int actionId, KeyEvent event)
    {
        if (actionId == EditorInfo.IME_ACTION_DONE
                || actionId == EditorInfo.IME_ACTION_NEXT)
        {
            // Empty text stores 0, and the sheet shows a blank field when the id is 0, so clearing
            // the field round-trips.
            product.setEnterpriseId(TextUtils.isEmpty(editor.getText().toString()) ? 0 : Long.parseLong(editor.getText().toString()));
            enterpriseUkrView.setProduct(product);
            dialog.dismiss();
            return true;
        }
        return false;
    }

    private void onEnterpriseIdConfirm(AppCompatEditText editor, BottomSheetDialog dialog, View view)
    {
        product.setEnterpriseId(TextUtils.isEmpty(editor.getText().toString()) ? 0 : Long.parseLong(editor.getText().toString()));
        enterpriseUkrView.setProduct(product);
        dialog.dismiss();
    }

    /**
     * The description is stored exactly as typed, without trimming, and the sheet closes.
     */
    private void onDescriptionConfirm(AppCompatEditText editor, BottomSheetDialog dialog, View view)
    {
        product.setDescription(editor.getText().toString());
        descriptionView.setProduct(product);
        dialog.dismiss();
    }

    /**
     * A tap on the row flips the switch, which fires its checked-change listener the same way a
     * tap on the switch does.
     */
    private static void toggleSwitch(SwitchCompat switchView, View view)
    {
        switchView.setChecked(!switchView.isChecked());
    }

    /**
     * Checking tax-free clears the selection, unticks every item and disables them. Unchecking
     * only re-enables the items, so earlier picks stay cleared.
     */
    private static void onTaxFreeChanged(HashSet<String> selectedTaxes, ArrayList<CheckedTextView> viewItems, CompoundButton buttonView, boolean isChecked)
    {
        if (isChecked)
            selectedTaxes.clear();
        for (CheckedTextView itemView : viewItems)
        {
            if (isChecked)
                itemView.setChecked(false);
            itemView.setEnabled(!isChecked);
        }
    }

    /**
     * Membership of the tax id in selectedTaxes drives both the check mark and the set, keeping
     * them in step.
     */
    private static void onTaxToggle(HashSet<String> selectedTaxes, V4ItemTax tax, CheckedTextView view, View buttonView)
    {
        if (selectedTaxes.contains(tax.getId()))
        {
            view.setChecked(false);
            selectedTaxes.remove(tax.getId());
        }
        else
        {
            view.setChecked(true);
            selectedTaxes.add(tax.getId());
        }
    }

    /**
     * The product's tax list is rebuilt in taxList order from the selected ids; ids not present in
     * taxList are dropped. The shared click listener then closes the sheet.
     */
    private void onTaxesConfirm(SwitchCompat freeSwitch, HashSet<String> selectedTaxes, OnClickListener clickListener, View view)
    {
        product.getTaxes().clear();
        product.setTaxFree(freeSwitch.isChecked());
        for (V4ItemTax tax : taxList)
        {
            if (selectedTaxes.contains(tax.getId()))
                product.getTaxes().add(tax);
        }
        updateTaxesLabel();
        clickListener.onClick(view);
    }

    /**
     * In landscape the sheet window wraps its width and takes the full height.
     */
    private static void onSheetShow(BottomSheetDialog dialog, DialogInterface dialogIface)
    {
        if (App.isLandscape())
        {
            Window window = dialog.getWindow();
            if (window != null)
                window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    private void openBarcodeScanner(int requestCode)
    {
        // Google builds need available Play services and open ActBarcode; other builds open
        // ActHmsBCIntoPref. Both screens receive "scan_bc", the key onResume reads.
        if (UtilsStatic.isGoogleBuild())
        {
            GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
            int result = availability.isGooglePlayServicesAvailable(getApplicationContext());
            if (result != ConnectionResult.SUCCESS)
            {
                // Google Play services недоступны
                LibErrors.showError(R.string.toast_not_found_google_services, barcodeEdit);
                return;
            }
            Intent barcodeIntent = new Intent(getActivity(), ActBarcode.class);
            barcodeIntent.putExtra("ARG.data", "scan_bc");
            ActivityCompat.startActivityForResult(getActivity(), barcodeIntent, requestCode, null);
        }
        else
        {
            Intent barcodeIntent = new Intent(getActivity(), ActHmsBCIntoPref.class);
            barcodeIntent.putExtra("ARG.data", "scan_bc");
            ActivityCompat.startActivityForResult(getActivity(), barcodeIntent, requestCode, null);
        }
    }

    private static void onScanPermissionDenied()
    {
    }

    private void requestScanPermission()
    {
        if (UtilsStatic.hasCamera())
        {
            permissionChecker = UtilsPermissionChecker.with(getActivity());
            permissionChecker.setOnGranted((requestCode) ->
            {
                openBarcodeScanner(requestCode);
            });
            permissionChecker.setOnDenied(() ->
            {
                onScanPermissionDenied();
            });
            // The checker calls openBarcodeScanner with this request code once the camera
            // permission is granted.
            permissionChecker.request(PERMISSION_CAMERA_SCAN, new String[]{Manifest.permission.CAMERA});
        }
        else
        {
            LibErrors.showError(R.string.toast_not_found_camera_hardware_scan, barcodeEdit);
        }
    }

    /**
     * Обновляет текст на кнопке Налога
     */
    private void updateTaxesLabel()
    {
        // Priority: tax-free first, then the store default when no taxes are set, otherwise the
        // name of the first tax only.
        if (product.isTaxFree())
        {
            // Нет ставки НДС
            vatButton.setText(R.string.dtl_taxes_free);
        }
        else if (product.getTaxes().isEmpty())
        {
            // Ставка НДС по умолчанию
            vatButton.setText(R.string.dtl_taxes_store);
        }
        else
        {
            vatButton.setText(product.getTaxes().get(0).getName());
        }
    }

    /**
     * Обновляет превью фотографий товара
     */
    private void refreshPhotos()
    {
        // Slot N shows a photo when the list holds more than N entries and that file is readable,
        // and the slot is then tagged true. An empty slot shows the add icon with a translucent
        // filter, is tagged false, and is visible only when the previous slot is filled, so slots
        // fill left to right. Example: with two photos, slots 1 and 2 show images, slot 3 shows
        // the add icon and slot 4 is hidden.
        if (photo1View != null)
        {
            if (photoFiles.size() > 0)
            {
                photo1View.setVisibility(View.VISIBLE);
                File photoFile = photoFiles.get(0);
                if (photoFile != null && photoFile.exists() && photoFile.canRead())
                {
                    int width = App.getRes().getDimensionPixelSize(R.dimen.btn_add_photo_width);
                    int height = App.getRes().getDimensionPixelSize(R.dimen.btn_add_photo_height);
                    Bitmap photoBitmap = UtilsStatic.decodeScaledBitmap(photoFile.getPath(), width, height);
                    photo1View.setImageBitmap(photoBitmap);
                    photo1View.setColorFilter(null);
                    photo1View.setTag(Boolean.TRUE);
                }
            }
            else
            {
                photo1View.setImageResource(R.mipmap.add_photo);
                photo1View.setColorFilter(ContextCompat.getColor(getActivity(), R.color.clWhiteTrans_38));
                photo1View.setTag(Boolean.FALSE);
            }
        }
        if (photo2View != null)
        {
            if (photoFiles.size() > 1)
            {
                photo2View.setVisibility(View.VISIBLE);
                File photoFile = photoFiles.get(1);
                if (photoFile != null && photoFile.exists() && photoFile.canRead())
                {
                    int width = App.getRes().getDimensionPixelSize(R.dimen.btn_add_photo_width);
                    int height = App.getRes().getDimensionPixelSize(R.dimen.btn_add_photo_height);
                    Bitmap photoBitmap = UtilsStatic.decodeScaledBitmap(photoFile.getPath(), width, height);
                    photo2View.setImageBitmap(photoBitmap);
                    photo2View.setColorFilter(null);
                    photo2View.setTag(Boolean.TRUE);
                }
            }
            else
            {
                photo2View.setImageResource(R.mipmap.add_photo);
                photo2View.setColorFilter(ContextCompat.getColor(getActivity(), R.color.clWhiteTrans_38));
                photo2View.setTag(Boolean.FALSE);
                // Следующая кнопка видна только при заполненной предыдущей
                photo2View.setVisibility(photo1View != null && (Boolean) photo1View.getTag() ? View.VISIBLE : View.GONE);
            }
        }
        if (photo3View != null)
        {
            if (photoFiles.size() > 2)
            {
                photo3View.setVisibility(View.VISIBLE);
                File photoFile = photoFiles.get(2);
                if (photoFile != null && photoFile.exists() && photoFile.canRead())
                {
                    int width = App.getRes().getDimensionPixelSize(R.dimen.btn_add_photo_width);
                    int height = App.getRes().getDimensionPixelSize(R.dimen.btn_add_photo_height);
                    Bitmap photoBitmap = UtilsStatic.decodeScaledBitmap(photoFile.getPath(), width, height);
                    photo3View.setImageBitmap(photoBitmap);
                    photo3View.setColorFilter(null);
                    photo3View.setTag(Boolean.TRUE);
                }
            }
            else
            {
                photo3View.setImageResource(R.mipmap.add_photo);
                photo3View.setColorFilter(ContextCompat.getColor(getActivity(), R.color.clWhiteTrans_38));
                photo3View.setTag(Boolean.FALSE);
                photo3View.setVisibility(photo2View != null && (Boolean) photo2View.getTag() ? View.VISIBLE : View.GONE);
            }
        }
        if (photo4View != null)
        {
            if (photoFiles.size() > 3)
            {
                photo4View.setVisibility(View.VISIBLE);
                File photoFile = photoFiles.get(3);
                if (photoFile != null && photoFile.exists() && photoFile.canRead())
                {
                    int width = App.getRes().getDimensionPixelSize(R.dimen.btn_add_photo_width);
                    int height = App.getRes().getDimensionPixelSize(R.dimen.btn_add_photo_height);
                    Bitmap photoBitmap = UtilsStatic.decodeScaledBitmap(photoFile.getPath(), width, height);
                    photo4View.setImageBitmap(photoBitmap);
                    photo4View.setColorFilter(null);
                    photo4View.setTag(Boolean.TRUE);
                }
            }
            else
            {
                photo4View.setImageResource(R.mipmap.add_photo);
                photo4View.setColorFilter(ContextCompat.getColor(getActivity(), R.color.clWhiteTrans_38));
                photo4View.setTag(Boolean.FALSE);
                photo4View.setVisibility(photo3View == null || !(Boolean) photo3View.getTag() ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * Последовательно загружает фотографии товара, начиная с указанного номера
     */
    private void downloadPhotos(final int index)
    {
        // Downloads run one after another, each started from the previous callback. The chain
        // stops at index 4 or at the first empty URL, then refreshes once. A failed download skips
        // ahead, so later photos shift down: URLs at 0, 1 and 2 with 1 failing end up as files in
        // slots 0 and 1.
        if (index < 4 && !TextUtils.isEmpty(product.getPhotoUrl(index)))
        {
            // Each image is requested at 640 by 640.
            UtilsHttpHelper.downloadImage(product.getPhotoUrl(index), 640, 640, new UtilsHttpHelper.ResponseImage()
            {
                @Override
                public void onError(String reason)
                {
                    UtilsLog.error(TAG, reason);
                    downloadPhotos(index + 1);
                }

                @Override
                public void onSuccess(File file)
                {
                    // Files are appended in download order, not stored at the URL's index.
                    photoFiles.add(file);
                    downloadPhotos(index + 1);
                }
            });
        }
        else
        {
            refreshPhotos();
        }
    }

    /**
     * Builds a new BottomSheetDialog on each call, inflates the layout for the given id, and wires
     * its views. Unknown ids leave sheetView null, and nothing is shown.
     */
    private void showBottomSheet(int id)
    {
        View sheetView = null;
        Activity activity = getActivity();
        if (activity != null)
        {
            BottomSheetDialog dialog = new BottomSheetDialog(this, R.style.BSDialogStyle);
            // Shared listener bound to this dialog. Every view wired to it ends in onSheetClick,
            // which dismisses the sheet.
            OnClickListener clkListener = (v) -> onSheetClick(dialog, v);
            LayoutInflater li = activity.getLayoutInflater();
            int displayHeight = App.getDisplayMetrics().heightPixels;
            switch (id)
            {
                case R.id.ll_bs_photo_product_add_only:
                    sheetView = li.inflate(R.layout.bottom_sheet_photo_product_add_only, null, false);
                    sheetView.findViewById(R.id.ll_bsPhoto).setOnClickListener(clkListener);
                    sheetView.findViewById(R.id.ll_bsLibrary).setOnClickListener(clkListener);
                    break;
                case R.id.ll_bs_photo_product_view:
                    sheetView = li.inflate(R.layout.bottom_sheet_photo_product_view, null, false);
                    sheetView.findViewById(R.id.ll_bsView).setOnClickListener(clkListener);
                    sheetView.findViewById(R.id.ll_bsPhoto).setOnClickListener(clkListener);
                    sheetView.findViewById(R.id.ll_bsLibrary).setOnClickListener(clkListener);
                    sheetView.findViewById(R.id.ll_bsClear).setOnClickListener(clkListener);
                    break;
                case R.id.ll_bs_product_desc:
                    sheetView = li.inflate(R.layout.bottom_sheet_product_desc, null, false);
                    AppCompatEditText descEdit = sheetView.findViewById(R.id.et_desc);
                    descEdit.setText(product.getDescription());
                    // Установка действия на кнопку Ok
                    sheetView.findViewById(R.id.btn_ok).setOnClickListener((v) -> onDescriptionConfirm(descEdit, dialog, v));
                    break;
                case R.id.ll_bs_product_discount_percent:
                    sheetView = getLayoutInflater().inflate(R.layout.bottom_sheet_product_discount_percent, null, false);
                    HintExtendedEditText discPercentEdit = sheetView.findViewById(R.id.et_discount_percent);
                    if (discPercentEdit != null)
                    {
                        // Both text and hint start at the current discount, formatted to two
                        // decimals.
                        discPercentEdit.setText(UtilsConverter.formatDecimal(discountView.getProduct().getDiscount(), 2));
                        discPercentEdit.setHint(UtilsConverter.formatDecimal(discountView.getProduct().getDiscount(), 2));
                        discPercentEdit.setOnEditorActionListener((v, actionId, event) -> onDiscountEditorAction(discPercentEdit, clkListener, v, actionId, event));
                    }
                    // Установка действия на кнопку Ok
                    sheetView.findViewById(R.id.btn_ok).setOnClickListener((v) -> onDiscountConfirm(discPercentEdit, clkListener, v));
                    // Быстрая установка значения скидки
                    OnClickListener onDefClickListener = (v) -> setDiscountFromTag(discPercentEdit, v);
                    ArrayList<Button> defBtnArray = new ArrayList<>();
                    Button defBtn;
                    // All five preset buttons are hidden first and shown again only for values
                    // found in the "discounts" setting. Example: "[5, 10]" shows the first two
                    // buttons, tagged 5.0 and 10.0; values past the fifth are ignored.
                    defBtn = sheetView.findViewById(R.id.btn_dis_default1);
                    if (defBtn != null)
                    {
                        defBtn.setVisibility(View.GONE);
                        defBtn.setOnClickListener(onDefClickListener);
                        defBtnArray.add(defBtn);
                    }
                    defBtn = sheetView.findViewById(R.id.btn_dis_default2);
                    if (defBtn != null)
                    {
                        defBtn.setVisibility(View.GONE);
                        defBtn.setOnClickListener(onDefClickListener);
                        defBtnArray.add(defBtn);
                    }
                    defBtn = sheetView.findViewById(R.id.btn_dis_default3);
                    if (defBtn != null)
                    {
                        defBtn.setVisibility(View.GONE);
                        defBtn.setOnClickListener(onDefClickListener);
                        defBtnArray.add(defBtn);
                    }
                    defBtn = sheetView.findViewById(R.id.btn_dis_default4);
                    if (defBtn != null)
                    {
                        defBtn.setVisibility(View.GONE);
                        defBtn.setOnClickListener(onDefClickListener);
                        defBtnArray.add(defBtn);
                    }
                    defBtn = sheetView.findViewById(R.id.btn_dis_default5);
                    if (defBtn != null)
                    {
                        defBtn.setVisibility(View.GONE);
                        defBtn.setOnClickListener(onDefClickListener);
                        defBtnArray.add(defBtn);
                    }
                    // Перебираем и отображаем только те,
                    // у которых приcвоен значения из настроек
                    String jsArrStr = App.getSetting("discounts");
                    // A missing setting leaves every preset hidden, and a malformed one stops at
                    // the parse error.
                    if (!TextUtils.isEmpty(jsArrStr))
                    {
                        try
                        {
                            JSONArray jArr = new JSONArray(jsArrStr);
                            int length = jArr.length();
                            int btnLength = defBtnArray.size();
                            for (int j = 0; j < length; j++)
                            {
                                if (j < btnLength)
                                {
                                    defBtn = defBtnArray.get(j);
                                    defBtn.setVisibility(View.VISIBLE);
                                    defBtn.setTag(jArr.optDouble(j, 0));
                                    defBtn.setText(UtilsConverter.formatWithSuffix(((Double) defBtn.getTag()).doubleValue(), 2, "%"));
                                }
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    break;
                case R.id.ll_bs_product_marking_type_ukr:
                    sheetView = li.inflate(R.layout.bottom_sheet_product_marking_type_ukr, null, false);
                    AppCompatEditText markingEdit = sheetView.findViewById(R.id.et_marking);
                    markingEdit.setText(product.getMarkingUkr());
                    markingEdit.setOnEditorActionListener((v, actionId, event) -> onMarkingEditorAction(markingEdit, dialog, v, actionId, event));
                    sheetView.findViewById(R.id.btn_ok).setOnClickListener((v) -> onMarkingConfirm(markingEdit, dialog, v));
                    break;
                case R.id.ll_bs_product_sno:
                    sheetView = li.inflate(R.layout.bottom_sheet_product_sno, null, false);
                    sheetView.findViewById(R.id.ll_bs_sno_not).setOnClickListener(clkListener);
                    sheetView.findViewById(R.id.ll_bs_sno_01).setOnClickListener(clkListener);
                    sheetView.findViewById(R.id.ll_bs_sno_02).setOnClickListener(clkListener);
                    sheetView.findViewById(R.id.ll_bs_sno_03).setOnClickListener(clkListener);
                    sheetView.findViewById(R.id.ll_bs_sno_04).setOnClickListener(clkListener);
                    sheetView.findViewById(R.id.ll_bs_sno_05).setOnClickListener(clkListener);
                    break;
                case R.id.ll_bs_product_ua_enterprise_id:
                    sheetView = li.inflate(R.layout.bottom_sheet_product_ua_enterprise_id, null, false);
                    AppCompatEditText enterpriseEdit = sheetView.findViewById(R.id.et_enterprise_id);
                    // An id of 0 leaves the field blank so its hint shows.
                    if (product.getEnterpriseId() != 0)
                    {
                        enterpriseEdit.setText(String.valueOf(product.getEnterpriseId()));
                    }
                    enterpriseEdit.setOnEditorActionListener((v, actionId, event) -> onEnterpriseIdAction(enterpriseEdit, dialog, v, actionId, event));
                    sheetView.findViewById(R.id.btn_ok).setOnClickListener((v) -> onEnterpriseIdConfirm(enterpriseEdit, dialog, v));
                    break;
                case R.id.ll_bs_taxes_list:
                    // Selections start from the product's current taxes and live only in this set
                    // until OK. Closing the sheet without OK therefore leaves the product
                    // unchanged.
                    HashSet<String> selectedTaxes = new HashSet<>();
                    for (V4ItemTax tax : product.getTaxes())
                    {
                        selectedTaxes.add(tax.getId());
                    }
                    sheetView = getLayoutInflater().inflate(R.layout.bottom_sheet_taxes_list, null, false);
                    TextView infoView = sheetView.findViewById(R.id.tv_info);
                    if (infoView != null)
                    {
                        infoView.setText(R.string.dtl_taxes_info_goods);
                        Drawable infoIco = UtilsStatic.getDrawable(App.getContext(), R.drawable.choose_icon_info);
                        infoView.setCompoundDrawablesWithIntrinsicBounds(infoIco, null, null, null);
                    }
                    ViewGroup listContainer = sheetView.findViewById(R.id.ll_list);
                    ArrayList<CheckedTextView> viewItems = new ArrayList<>();
                    View listItemView;
                    // Ставка НДС не применяется
                    listItemView = getLayoutInflater().inflate(R.layout.cst_elem_switcher, listContainer, false);
                    // The first row holds the tax-free switch; the tax rows follow in taxList
                    // order.
                    SwitchCompat switchView = listItemView.findViewById(R.id.sw_tax_free);
                    switchView.setChecked(product.isTaxFree());
                    listItemView.setOnClickListener((v) -> toggleSwitch(switchView, v));
                    switchView.setOnCheckedChangeListener((buttonView, isChecked) -> onTaxFreeChanged(selectedTaxes, viewItems, buttonView, isChecked));
                    listContainer.addView(listItemView);
                    // Добавляем список доступных налогов и отмечаем
                    // ставку НДС, который задан для товара или услуги
                    for (V4ItemTax tax : taxList)
                    {
                        listItemView = getLayoutInflater().inflate(R.layout.cst_list_item_multi_select, listContainer, false);
                        CheckedTextView itemView = listItemView.findViewById(R.id.tv_name);
                        viewItems.add(itemView);
                        // Rows start disabled while the product is tax-free, matching what
                        // onTaxFreeChanged does when the switch is toggled.
                        itemView.setEnabled(!product.isTaxFree());
                        itemView.setOnClickListener((v) -> onTaxToggle(selectedTaxes, tax, itemView, v));
                        itemView.setText(tax.getName() + " / " + UtilsConverter.formatWithSuffix(tax.getRate(), 2, "%"));
                        if (selectedTaxes.contains(tax.getId()))
                            itemView.setChecked(true);
                        listContainer.addView(listItemView);
                    }
                    // Установка действия на кнопку Ok
                    sheetView.findViewById(R.id.btn_ok).setOnClickListener((v) -> onTaxesConfirm(switchView, selectedTaxes, clkListener, v));
                    break;
            }
            // Sets the content first, because BottomSheetBehavior is found on the parent that
            // setContentView gives the sheet view.
            if (sheetView != null)
            {
                dialog.setContentView(sheetView);
                // A peek height equal to the display height makes the sheet open fully expanded.
                BottomSheetBehavior.from((View) sheetView.getParent()).setHideable(true);
                BottomSheetBehavior.from((View) sheetView.getParent()).setPeekHeight(displayHeight);
                dialog.setOnShowListener((dialogIface) -> onSheetShow(dialog, dialogIface));
                // Making the sheet container transparent lets the layout's own background show.
                dialog.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
                dialog.show();
            }
        }
    }

    @Override
    public void onLoadError(int actionId)
    {
        UtilsLog.trace();
    }

    @Override
    public void onDialogResult(int dialogId, int which, Bundle tag)
    {
        // A null tag is replaced so the cases below can read from it safely.
        if (tag == null)
            tag = new Bundle();
        switch (dialogId)
        {
            case R.id.dlg_alert:
                break;
            case R.id.dlg_breake_alert:
                // Обработка нажатия в окне подтверждения выхода
                if (which == Dialog.BUTTON_POSITIVE)
                    finish();
                break;
            case R.id.dlg_bs_marking_type:
                break;
            case R.id.dlg_edit_qty:
                if (which == Dialog.BUTTON_POSITIVE)
                {
                    // This local variable shadows the product field, so the working product is
                    // reached through this.product.
                    CstObjProductToKit product = null;
                    try
                    {
                        product = (CstObjProductToKit) tag.getSerializable("ARG.product");
                    }
                    catch (Exception exc)
                    {
                        exc.printStackTrace();
                    }
                    if (product != null)
                    {
                        // A quantity of 0 removes the item; any other quantity adds or replaces it
                        // under its id.
                        if (product.getQty() != 0)
                        {
                            // Количество не ноль, изменяем/добавляем в набор
                            this.product.getKitContents().put(product.getId(), product);
                        }
                        else
                        {
                            // Значение количества ноль, удаляем из набора
                            this.product.getKitContents().remove(product.getId());
                        }
                        // The sale price is rebuilt as the sum of the item sums; for example, sums
                        // of 20 and 15 give 35. An emptied kit gives 0 and clears the price field.
                        double price = 0;
                        for (CstObjProductToKit kit : this.product.getKitContents().values())
                        {
                            price += kit.getSum();
                        }
                        if (containView != null)
                            containView.setProduct(this.product);
                        this.product.setSalePrice(price);
                        // Изменяем цену, пишем об этом пользователю
                        if (salePriceEdit != null)
                        {
                            if (this.product.getSalePrice() > 0)
                                salePriceEdit.setText(UtilsConverter.formatPrice(this.product.getSalePrice(), 2));
                            else
                                salePriceEdit.setText("");
                        }
                        try
                        {
                            Toast.makeText(this, R.string.toast_sprice_changed_by_kit, Toast.LENGTH_LONG).show();
                        }
                        catch (Exception exc)
                        {
                            exc.printStackTrace();
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onSelectConfirmed(int requestCode, TypeSelect select)
    {
        // Пока метод не используем
    }

    @Override
    public void openDialog(int dialogId, Bundle args)
    {
        // The dialog id is added to the arguments, and its string form becomes the fragment tag.
        if (args == null)
            args = new Bundle();

        args.putInt("dialog_id", dialogId);
        final String tag = String.valueOf(dialogId);

        DialogFragment fDialog;
        switch (dialogId)
        {
            case R.id.dlg_alert:
                fDialog = CSAlertDialog.newInstance(args);
                break;
            case R.id.dlg_breake_alert:
                fDialog = CSAlertDialog2.newInstance(args);
                break;
            case R.id.dlg_bs_marking_type:
                fDialog = BSInnerMarkingType.newInstance(args, (int which, Bundle result) -> onMarkingTypeChosen(which, result));
                break;
            case R.id.dlg_edit_qty:
                fDialog = ProductQtyToKitDialog.newInstance(args);
                break;
            default:
                // Any dialog id not listed here throws RuntimeException.
                throw new RuntimeException("Был вызван метод openDialog, но id диалога (" + dialogId + ") не был обработан в switch.");
        }
        FragmentManager mgr = getSupportFragmentManager();
        // Skipping the show when a fragment with the same tag already exists keeps a repeated tap
        // from stacking two copies of the same dialog.
        if (mgr.findFragmentByTag(tag) == null)
        {
            fDialog.show(mgr, tag);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        // Focus loss is ignored, and on that path the superclass call below is skipped.
        if (!hasFocus)
            return;
        // Shows a tap-target prompt on the OK action while the stored flag is still true, and only
        // once per instance.
        if (App.getPrefs().getBoolean("prompt_create_product", true) && showPrompt)
        {
            // Cleared before the prompt is built so later focus gains do not build it again.
            showPrompt = false;
            new MaterialTapTargetPrompt.Builder(getActivity())
                .setTarget(R.id.ac_ok)
                .setIconDrawable(DrawableCompat.wrap(UtilsStatic.getDrawable(this, R.drawable.ic_done_white_24dp)))
                .setPrimaryText(getString(R.string.prompt_create_product_title))
                .setSecondaryText(getString(R.string.prompt_create_product_text))
                .setPromptStateChangeListener((MaterialTapTargetPrompt prompt, int state) -> markPromptShown(prompt, state))
                .show();
            
        }
        super.onWindowFocusChanged(hasFocus);
    }
}
