/*
 * Loads the card named by the "BCard_ID" extra, draws it on a preview frame sized to the screen
 * width at 9:5, and lets three lists and two dialogs edit it. Every background, element and font
 * callback changes bCard and then redraws the whole preview through showCard, so showCard is the
 * one place that maps the card onto views. Own images come back from CropImageActivity as a file
 * Uri, and the file's absolute path becomes the background. accept hands the card to updateCard
 * and returns the id. A missing or unknown id finishes with RESULT_CANCELED before any view is set
 * up.
 */
package com.zalvomex.businesscard.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zalvomex.businesscard.R;
import com.zalvomex.businesscard.adapter.BackgroundCardAdapter;
import com.zalvomex.businesscard.adapter.CardElementAdapter;
import com.zalvomex.businesscard.adapter.FontDemoAdapter;
import com.zalvomex.businesscard.core.Constants;
import com.zalvomex.businesscard.core.ElementHelper;
import com.zalvomex.businesscard.core.FontEnum;
import com.zalvomex.businesscard.core.GlideApp;
import com.zalvomex.businesscard.core.Utils;
import com.zalvomex.businesscard.core.customview.LabelTextView;
import com.zalvomex.businesscard.core.customview.LabelWithIconView;
import com.zalvomex.businesscard.db.controller.RealmInstance;
import com.zalvomex.businesscard.db.model.BCard;
import com.zalvomex.businesscard.db.model.Elem;
import com.zalvomex.businesscard.db.model.FontDemo;
import com.zalvomex.businesscard.interfaces.DesignCard;
import com.zalvomex.businesscard.interfaces.ElementListener;
import com.zalvomex.businesscard.interfaces.FontListener;

import java.io.File;
import java.util.ArrayList;

/**
 * Customizes the design of the card that CardPreviewActivity stored locally: background (from the
 * list, a colour or an own image cropped at 9:5), which elements are shown, and the font of the
 * texts. Accept stores the card locally and returns RESULT_OK with "UPDATE_IMAGE_BCARD" and
 * "BCard_ID"; back discards the changes.
 */
public class DesignCardActivity extends AppCompatActivity implements DesignCard.ViewDesignCard, ElementListener, FontListener {

    /**
     * Request code that lets onActivityResult pick out the CropImageActivity result.
     */
    private static final int RC_CROP_IMAGE = 100;
    /**
     * Colours offered by the palette entry, in the order of R.array.design_color_names; stored as
     * six hex digits without '#', the form CardPreviewActivity.setBackgroundCard reads.
     */
    private static final String[] COLORS = {"FFFFFF", "000000", "9D9D9D", "3C4451", "1298B2", "C62828", "2E7D32", "F9A825"};

    /**
     * Card being edited; every callback changes this object and then redraws the preview from it.
     */
    private BCard bCard;
    /**
     * Id kept in the form it arrived in, so accept can send the same string back under "BCard_ID".
     */
    private String bcardId;
    /**
     * Elements as listed by the adapter, whose show flags are kept in step with the card.
     */
    private final ArrayList<Elem> listedElems = new ArrayList<>();
    /**
     * Font picked last, or null until one is picked; onElementShow applies it to a text element
     * that is shown again, so that element matches the others.
     */
    private FontDemo selectedFont;
    /**
     * Pixel size of the preview frame, set once in onCreate; every element percentage is resolved
     * against these floats.
     */
    private float cardWidth, cardHeight;
    private ImageView ivBackground, ivLogo;
    private LabelTextView tvCompany, tvName, tvWorkPosition;
    private LabelWithIconView llWhatsApp, llEmail, llWebsite;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_design_card);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);

        // The id arrives as a string and is parsed to the long key of the store. Every later
        // method reads bCard without a null check, so a missing id or a missing card ends the
        // screen here.
        bcardId = getIntent().getStringExtra("BCard_ID");
        bCard = bcardId == null ? null : RealmInstance.getInstance().getBCardById(Long.parseLong(bcardId));
        if (bCard == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        View card = findViewById(R.id.DesignCard_flCard);
        // The frame spans the screen width less 32dp, and its height keeps 9:5. For example,
        // 1080px at density 2.625 gives 1080 - 84 = 996 wide and 553.33 high; the layout gets 553,
        // but the float keeps the fraction for placing elements.
        cardWidth = getResources().getDisplayMetrics().widthPixels - Utils.dpToPx(32, this);
        cardHeight = cardWidth / 9f * 5f;
        card.getLayoutParams().width = (int) cardWidth;
        card.getLayoutParams().height = (int) cardHeight;
        ivBackground = findViewById(R.id.DesignCard_ivBackgroundCard);
        ivLogo = findViewById(R.id.DesignCard_ivLogo);
        tvCompany = findViewById(R.id.DesignCard_tvCompany);
        tvName = findViewById(R.id.DesignCard_tvName);
        tvWorkPosition = findViewById(R.id.DesignCard_tvWorkPosition);
        llWhatsApp = findViewById(R.id.DesignCard_llWhatsApp);
        llEmail = findViewById(R.id.DesignCard_llEmail);
        llWebsite = findViewById(R.id.DesignCard_llWebsite);
        findViewById(R.id.DesignCard_btnAccept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accept();
            }
        });

        BackgroundCardAdapter backgroundAdapter = new BackgroundCardAdapter(this);
        backgroundAdapter.addItems(RealmInstance.getInstance().getCardBackgrounds());
        setUpList(R.id.DesignCard_rvBackgrounds, backgroundAdapter, LinearLayoutManager.HORIZONTAL);

        // Types 1 to 7 are the ones getElem knows; a type whose element is null is left out, so
        // the adapter lists only elements the card has.
        for (int type = 1; type <= 7; type++) {
            Elem elem = getElem(type);
            if (elem != null) listedElems.add(elem);
        }
        CardElementAdapter elementAdapter = new CardElementAdapter(this);
        elementAdapter.addElements(listedElems);
        setUpList(R.id.DesignCard_rvElements, elementAdapter, LinearLayoutManager.VERTICAL);

        ArrayList<FontDemo> fonts = new ArrayList<>();
        // One demo entry is built for each FontEnum constant, in declaration order.
        for (FontEnum fontEnum : FontEnum.values()) fonts.add(new FontDemo(fontEnum, this));
        FontDemoAdapter fontAdapter = new FontDemoAdapter(this);
        fontAdapter.add(fonts);
        setUpList(R.id.DesignCard_rvFonts, fontAdapter, LinearLayoutManager.HORIZONTAL);

        // First draw, made after every view field has been looked up.
        showCard();
    }

    /**
     * Shared setup for the three lists: a linear layout in the given orientation, not reversed,
     * with nested scrolling off.
     */
    private void setUpList(int id, RecyclerView.Adapter adapter, int orientation) {
        RecyclerView recyclerView = findViewById(id);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, orientation, false));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Element of the card for a type: 1 logo, 2 company, 3 name, 4 work position, 5 WhatsApp,
     * 6 email, 7 website.
     */
    private Elem getElem(int type) {
        switch (type) {
            case 1: return bCard.getLogo();
            case 2: return bCard.getCompanyName();
            case 3: return bCard.getName();
            case 4: return bCard.getWorkPosition();
            case 5: return bCard.getWhatsApp();
            case 6: return bCard.getEmail();
            case 7: return bCard.getWebSite();
            default: return null;
        }
    }

    /**
     * Inverse of getElem, with the same type numbers; any other type is ignored, just as getElem
     * returns null for it.
     */
    private void setElem(int type, Elem elem) {
        switch (type) {
            case 1: bCard.setLogo(elem); break;
            case 2: bCard.setCompanyName(elem); break;
            case 3: bCard.setName(elem); break;
            case 4: bCard.setWorkPosition(elem); break;
            case 5: bCard.setWhatsApp(elem); break;
            case 6: bCard.setEmail(elem); break;
            case 7: bCard.setWebSite(elem); break;
        }
    }

    /**
     * Draws the card as CardPreviewActivity does: positions and sizes are percentages of the card
     * and a height of 0 hides the element.
     */
    private void showCard() {
        // The background is either six hex digits, a colour from COLORS, or any other string,
        // which goes to Glide, such as a cropped file path or a value from the background list. An
        // empty value leaves whatever the view already shows.
        String background = bCard.getBackgroundImage();
        if (!TextUtils.isEmpty(background)) {
            // Exactly six hex characters and nothing else, so "1298B2" becomes a colour drawable
            // while a file path is loaded as an image.
            if (background.matches("([0-9]|[A-Fa-f]){6}")) {
                ivBackground.setImageDrawable(new ColorDrawable(Utils.parseStringColor(background)));
            } else {
                GlideApp.with(this).load(background).centerCrop().into(ivBackground);
            }
        }
        Elem logo = bCard.getLogo();
        // The logo width must be set after placeElement, which resets width to WRAP_CONTENT. The
        // width is a percentage of the card width; for example, 20 on a 996px card gives 199px. A
        // logo without a thumbnail stays hidden even when placed.
        if (placeElement(ivLogo, logo) && !TextUtils.isEmpty(logo.getThumbnail())) {
            ivLogo.getLayoutParams().width = (int) (cardWidth * logo.getWidth()) / 100;
            GlideApp.with(this).load(logo.getThumbnail()).fitCenter().into(ivLogo);
        } else {
            ivLogo.setVisibility(View.GONE);
        }
        // Each text element is placed first, then takes its text and style from the card's
        // element.
        if (placeElement(tvCompany, bCard.getCompanyName())) tvCompany.setElement(bCard.getCompanyName());
        if (placeElement(tvName, bCard.getName())) tvName.setElement(bCard.getName());
        if (placeElement(tvWorkPosition, bCard.getWorkPosition())) tvWorkPosition.setElement(bCard.getWorkPosition());
        if (placeElement(llWhatsApp, bCard.getWhatsApp())) {
            // As in the preview, WhatsApp shows the country code before the number.
            Elem whatsApp = new Elem(bCard.getWhatsApp());
            // The prefixed text goes on a new Elem built from the card's element, not on the
            // element the card holds; a null country code adds nothing.
            whatsApp.setText((bCard.getCountryCode() == null ? "" : bCard.getCountryCode()) + whatsApp.getText());
            llWhatsApp.setElement(whatsApp);
        }
        if (placeElement(llEmail, bCard.getEmail())) llEmail.setElement(bCard.getEmail());
        if (placeElement(llWebsite, bCard.getWebSite())) llWebsite.setElement(bCard.getWebSite());
    }

    /**
     * Hides the view for a missing or zero-height element, otherwise places and sizes it on the
     * card; returns whether it is shown.
     */
    private boolean placeElement(View view, Elem elem) {
        // A height of 0 is how onElementShow marks an element as hidden.
        if (elem == null || elem.getHeight() == 0) {
            view.setVisibility(View.GONE);
            return false;
        }
        view.setVisibility(View.VISIBLE);
        // The cast assumes every element view sits directly in a FrameLayout.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        // Margins are divided as floats, then truncated. For example, x 10 and y 40 on 996 x
        // 553.33 give 99 and 221.
        params.leftMargin = (int) (cardWidth * elem.getxPosition() / 100f);
        params.topMargin = (int) (cardHeight * elem.getyPosition() / 100f);
        // Here the product is truncated before an integer division. For example, height 15 gives
        // (int)(553.33 * 15) = 8300, and 8300 / 100 = 83.
        params.height = (int) (cardHeight * elem.getHeight()) / 100;
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        view.setLayoutParams(params);
        view.setRotation(elem.getAngle());
        return true;
    }

    @Override
    public void onChangeBackgroundCard(String name) {
        // Shared by the background list, the colour dialog and the crop result; the value only
        // needs to fit one of the two forms showCard reads.
        bCard.setBackgroundImage(name);
        showCard();
    }

    @Override
    public void displayOptionsImage() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.select_one)
                .setItems(R.array.design_image_options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 0 camera (origin 2), 1 gallery (origin 1), cropped at the card's 9:5.
                        Intent intent = new Intent(DesignCardActivity.this, CropImageActivity.class);
                        intent.putExtra(Constants.OriginImage, which == 0 ? 2 : 1);
                        intent.putExtra(Constants.RatioX, 9);
                        intent.putExtra(Constants.RatioY, 5);
                        // The chosen image comes back to onActivityResult under RC_CROP_IMAGE.
                        startActivityForResult(intent, RC_CROP_IMAGE);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @Override
    public void openBottomCard() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.design_choose_color)
                .setItems(R.array.design_color_names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which indexes COLORS directly, so R.array.design_color_names must keep
                        // the same order and have no more entries.
                        onChangeBackgroundCard(COLORS[which]);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @Override
    public Context getAppContext() {
        return getApplicationContext();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful crop that carries extras changes anything; a cancelled crop leaves the
        // background as it was.
        if (requestCode == RC_CROP_IMAGE && resultCode == RESULT_OK && data != null && data.getExtras() != null) {
            Uri uri = data.getExtras().getParcelable("URI");
            if (uri != null) {
                // The crop library helper turns the Uri into a File. Its absolute path is stored,
                // and showCard loads it through Glide because it is not six hex digits.
                File file = com.isseiaoki.simplecropview.util.Utils.getFileFromUri(getApplicationContext(), uri);
                if (file != null) onChangeBackgroundCard(file.getAbsolutePath());
            }
        }
    }

    @Override
    public void onElementShow(boolean isVisible, int elementType) {
        // The adapter's copies are updated first, so the list keeps the new show flag.
        for (Elem listed : listedElems) {
            if (listed.getElementType() == elementType) listed.setShow(isVisible);
        }
        Elem elem = getElem(elementType);
        if (elem == null) return;
        // Hiding sets the height to 0, which placeElement treats as hidden. Showing rebuilds the
        // element only when its height is 0, so an element that is still placed keeps its position
        // and size.
        if (!isVisible) {
            elem.setShow(false);
            elem.setHeight(0);
        } else if (elem.getHeight() == 0) {
            // Shown again at its default place; the logo keeps its image, the others their text.
            Elem shown = Utils.getDefaultByElementType(elementType == 1 ? elem.getThumbnail() : elem.getText(), elementType);
            if (shown == null) return;
            // Type 1 is the logo and takes no font.
            if (elementType != 1 && selectedFont != null) new ElementHelper(shown).setElementFontFamily(selectedFont);
            setElem(elementType, shown);
        }
        showCard();
    }

    @Override
    public void onFontSelect(FontDemo fontDemo) {
        selectedFont = fontDemo;
        // Only the text types 2 to 7 get the font; the logo, type 1, is skipped.
        for (int type = 2; type <= 7; type++) {
            Elem elem = getElem(type);
            if (elem != null) new ElementHelper(elem).setElementFontFamily(fontDemo);
        }
        showCard();
    }

    private void accept() {
        // The card goes to the store only here; the back button and the home button never reach
        // this.
        RealmInstance.getInstance().updateCard(bCard);
        Intent intent = new Intent();
        intent.putExtra("UPDATE_IMAGE_BCARD", true);
        // The caller gets the flag and the same id string it sent.
        intent.putExtra("BCard_ID", bcardId);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home button takes the same path as the back button, so it also ends with
            // RESULT_CANCELED.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Set before finishing, so leaving this way returns no card id.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }
}
