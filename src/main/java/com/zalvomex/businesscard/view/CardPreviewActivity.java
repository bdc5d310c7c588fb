/*
 * Shows one business card as a scaled design preview, with a detail section whose checkboxes pick
 * which extra fields (about, address, office phone, three social links) are shared, and acts on
 * it: edit, customize, share a link, save to the in-app wallet or phone contacts, call, email and
 * open links. The activity is the passive view of a CardPreviewPresenter: onCreate builds the
 * presenter, binds the views, reads the card id from the intent or saved state and asks the
 * presenter to loadUi, after which the presenter pushes data back through the set/hide/show
 * callbacks. Child screens return through onActivityResult, which raises updateInfo so that
 * onResume reloads the card. pendingChanges gathers unsaved edits and is checked before leaving
 * through back or the up button.
 */
package com.zalvomex.businesscard.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.Guideline;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zalvomex.businesscard.R;
import com.zalvomex.businesscard.core.Constants;
import com.zalvomex.businesscard.core.GlideApp;
import com.zalvomex.businesscard.core.MessagesUI;
import com.zalvomex.businesscard.core.PermissionUtil;
import com.zalvomex.businesscard.core.Utils;
import com.zalvomex.businesscard.core.customview.LabelTextView;
import com.zalvomex.businesscard.core.customview.LabelWithIconView;
import com.zalvomex.businesscard.db.model.Elem;
import com.zalvomex.businesscard.interfaces.CardPreview;
import com.zalvomex.businesscard.presenter.CardPreviewPresenter;
import com.zalvomex.businesscard.view.profile.EditProfileActivity;

import java.io.File;
import java.util.regex.Pattern;

public class CardPreviewActivity extends AppCompatActivity implements CardPreview.ViewCardPreview, View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Request codes for startActivityForResult; onActivityResult switches on them, so each must
     * stay distinct.
     */
    private static final int RC_LOGIN_USER = 200;
    private static final int RC_UPDATE_INFO_BCARD = 300;
    private static final int RC_CUSTOM_BCARD = 400;
    /**
     * Set when a child screen reports a change or a share checkbox moves off the presenter's
     * stored value; validateLocalChanges reads it to decide whether to ask before leaving.
     */
    private boolean pendingChanges;
    /**
     * Set by the "save in both" menu item before the wallet insert; successInsertBCardToWallet
     * clears it and then also saves to phone contacts. If the insert goes through login first, the
     * flag survives until that later success.
     */
    private boolean saveInBoth;
    private Button btnCustomizeBusinessCard;
    private FloatingActionButton btnShare;
    private ImageView btnUserFacebook,
            btnUserTwitter,
            btnUserLinkedIn,btnSendWhatsApp,btnSendMessageUser,btnCallUser,btnUserWebSite;
    private LabelWithIconView llEmail,llWebsite;
    private LabelWithIconView llWhatsApp;
    private TextView tvCompanyName, tvCompanyLocation, tvAboutMe, tvOfficePhone, tvTwitter, tvFacebook, tvLinkedin;
    private LabelTextView tvName, tvWorkPosition, tvCompany;
    private TextView tvSocialMedia;
    private CheckBox cbAbout, cbCompanyLocation, cbOfficePhone, cbFacebookLink, cbTwitterLink, cbLinkedInLink;
    private ImageView ivCardLogo,ivCardBack;
    private View llChecksSocialMedia,llButtonsSocialMedia;
    private Menu menu;
    /** The menu option set while menu was still null. */
    private int menuOption;
    /**
     * bCardOfWallet comes from the intent and marks a card already in the wallet; updateInfo asks
     * onResume for one reload; updateImgOfBCard chooses between a screenshot save and a plain
     * update on the save action.
     */
    private boolean bCardOfWallet,updateInfo,updateImgOfBCard;
    private ProgressDialog progressDialog;
    /**
     * Card id, taken from the intent, replaced by saved state after recreation and by the
     * customize screen's result.
     */
    private String bcard_id;
    private PermissionUtil permissionUtil;
    private View llCompanyName,llBusinessInfo, llAboutMe, llCompanyInfo,llSocialMedia,llTitleAboutMe, llCompanyLocation, llOfficePhone, llTwitterLink, llFacebookLink, llLinkedInLink;
    private View cardViewRoot;
    private Guideline glhName, glvName,glhWorkPosition,glvWorkPosition,glvLogo,glhLogo,glvWhatsApp,glhWhatsApp,glvEmail,glhEmail,glvWebSite,glhWebSite,glhCompany,glvCompany;
    /**
     * Pixel size of the card preview, filled in setUpView; every Elem height or width percentage
     * is turned into pixels against these.
     */
    private float cardHeight, cardWidth;
    private CardPreview.PresenterCardPreview presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_preview);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The presenter exists before setUpView and parseBundle, but it only touches views once
        // loadUi runs at the end of onCreate.
        presenter = new CardPreviewPresenter(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        setUpView();
        parseBundle();
        // The saved id takes precedence over the intent's, since the customize screen may have
        // replaced it before recreation.
        if (savedInstanceState != null)
            bcard_id = savedInstanceState.getString("BCard_ID");
        // The first argument tells the presenter whether this is a recreation, so it can reload
        // what onSaveInstanceState stored through updateBCardInDB.
        presenter.loadUi(savedInstanceState != null, bcard_id, bCardOfWallet);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.card_preview_edit_menu, menu);
        // Kept so setMenuOptions can show items later; until this runs menu is null and
        // setMenuOptions only keeps the option it was given.
        this.menu = menu;
        // The presenter is told the menu exists so it can now call setMenuOptions; an option set
        // before this point is applied after it.
        presenter.readyLoadMenuOptions();
        if (menuOption != 0) setMenuOptions(menuOption);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // validateLocalChanges returns false while its dialog is up, and the dialog
                // finishes the activity itself if confirmed.
                if (validateLocalChanges()) finish();
                break;
            case R.id.action_edit:
                // The current checkbox state is handed to the presenter before the edit screen
                // opens, so the editor and the later reload see the same data.
                presenter.updateBCardInDB();
                Intent intent = new Intent(this, EditProfileActivity.class);
                intent.putExtra(Constants.EditBCardFlag, true);
                intent.putExtra("BCard_ID", presenter.getIdBCard());
                startActivityForResult(intent, RC_UPDATE_INFO_BCARD);
                break;
            case R.id.save_in_contacts_app:
                saveInBoth = false;
                presenter.insertBCardToWallet();
                break;
            case R.id.save_in_contacts_phone:
                presenter.saveUserInContacts(presenter.getIdBCard());
                break;
            case R.id.save_in_both:
                // The flag is raised before the insert so the success callback knows to also write
                // to phone contacts.
                saveInBoth = true;
                presenter.insertBCardToWallet();
                break;
            case R.id.action_accept:
                presenter.selectThisDesign();
                break;
            case R.id.action_save:
                // A changed image means the rendered card must be captured; screenShot saves it
                // through presenter.saveBCard, otherwise only the data is updated.
                if (updateImgOfBCard)
                    screenShot();
                else
                    presenter.updateBCard();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void setUpView() {
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            // The display width goes through Utils.convertPixelsToDp, loses 48 and goes back
            // through Utils.dpToPx; if no WindowManager is returned both sizes stay 0 and every
            // element scaled from them gets 0 size.
            cardWidth = Utils.dpToPx(Utils.convertPixelsToDp(windowManager.getDefaultDisplay().getWidth(), this) - 48, this);
            // Card height keeps a 9:5 ratio to width, for example a width of 900 gives a height of
            // 500.
            cardHeight = cardWidth / 9f * 5f;
        }
        btnCustomizeBusinessCard = findViewById(R.id.DefaultBusinessCard_btnCustomizeBusinessCard);
        btnShare = findViewById(R.id.DefaultBusinessCard_btnFab);
        llBusinessInfo = findViewById(R.id.DefaultBusinessCard_llBusinessInfo);
        llAboutMe = findViewById(R.id.DefaultBusinessCard_llAboutMe);
        llTitleAboutMe = findViewById(R.id.DefaultBusinessCard_llTitleAboutMe);
        llCompanyInfo = findViewById(R.id.DefaultBusinessCard_llCompanyInfo);
        tvAboutMe = findViewById(R.id.DefaultBusinessCard_tvAboutMe);
        cbAbout = findViewById(R.id.DefaultBusinessCard_cbAbout);
        llCompanyName = findViewById(R.id.DefaultBusinessCard_llCompanyName);
        tvCompanyName = findViewById(R.id.DefaultBusinessCard_tvCompanyName);
        tvSocialMedia = findViewById(R.id.DefaultBusinessCard_tvSocialMedia);
        llCompanyLocation = findViewById(R.id.DefaultBusinessCard_llCompanyLocation);
        tvCompanyLocation = findViewById(R.id.DefaultBusinessCard_tvCompanyLocation);
        cbCompanyLocation = findViewById(R.id.DefaultBusinessCard_cbCompanyLocation);
        llOfficePhone = findViewById(R.id.DefaultBusinessCard_llOfficePhone);
        tvOfficePhone = findViewById(R.id.DefaultBusinessCard_tvOfficePhone);
        cbOfficePhone = findViewById(R.id.DefaultBusinessCard_cbOfficePhone);
        llSocialMedia = findViewById(R.id.DefaultBusinessCard_llSocialMedia);
        llTwitterLink = findViewById(R.id.DefaultBusinessCard_llTwitterLink);
        cbTwitterLink = findViewById(R.id.DefaultBusinessCard_cbTwitterLink);
        llFacebookLink = findViewById(R.id.DefaultBusinessCard_llFacebookLink);
        cbFacebookLink = findViewById(R.id.DefaultBusinessCard_cbFacebookLink);
        llLinkedInLink = findViewById(R.id.DefaultBusinessCard_llLinkedInLink);
        cbLinkedInLink = findViewById(R.id.DefaultBusinessCard_cbLinkedInLink);
        tvFacebook = findViewById(R.id.DefaultBusinessCard_tvFacebookLink);
        tvTwitter = findViewById(R.id.DefaultBusinessCard_tvTwitterLink);
        tvLinkedin = findViewById(R.id.DefaultBusinessCard_tvLinkedInLink);
        cardViewRoot = findViewById(R.id.DesignCard_rlRoot);
        ivCardLogo = findViewById(R.id.DesignCard_ivLogo);
        ivCardBack = findViewById(R.id.DesignCard_ivBackgroundCard);
        tvCompany = findViewById(R.id.DesignCard_tvCompany);
        tvName = findViewById(R.id.DesignCard_tvName);
        tvWorkPosition = findViewById(R.id.DesignCard_tvWorkPosition);
        llWhatsApp = findViewById(R.id.DesignCard_llWhatsApp);
        llEmail = findViewById(R.id.DesignCard_llEmail);
        llWebsite = findViewById(R.id.DesignCard_llWebsite);
        glhLogo = findViewById(R.id.DesignCard_glhLogo);
        glvLogo = findViewById(R.id.DesignCard_glvLogo);
        glhCompany = findViewById(R.id.DesignCard_glhCompany);
        glvCompany = findViewById(R.id.DesignCard_glvCompany);
        glhName = findViewById(R.id.DesignCard_glhName);
        glvName = findViewById(R.id.DesignCard_glvName);
        glhWorkPosition = findViewById(R.id.DesignCard_glhWorkPosition);
        glvWorkPosition = findViewById(R.id.DesignCard_glvWorkPosition);
        glhWhatsApp = findViewById(R.id.DesignCard_glhWhatsApp);
        glvWhatsApp = findViewById(R.id.DesignCard_glvWhatsApp);
        glhEmail = findViewById(R.id.DesignCard_glhEmail);
        glvEmail = findViewById(R.id.DesignCard_glvEmail);
        glhWebSite= findViewById(R.id.DesignCard_glhWebSite);
        glvWebSite= findViewById(R.id.DesignCard_glvWebSite);
        llChecksSocialMedia = findViewById(R.id.DefaultBusinessCard_container_social_media_checks);
        llButtonsSocialMedia = findViewById(R.id.DefaultBusinessCard_container_social_media_buttons);
        btnUserFacebook = findViewById(R.id.DefaultBusinessCard_button_facebook);
        btnUserTwitter = findViewById(R.id.DefaultBusinessCard_button_twitter);
        btnUserLinkedIn = findViewById(R.id.DefaultBusinessCard_button_linkedin);
        btnSendWhatsApp=findViewById(R.id.btn_whatsApp);
        // Every clickable view sends its clicks to this activity's onClick and every checkbox to
        // onCheckedChanged, which tell them apart by view id.
        btnSendWhatsApp.setOnClickListener(this);
        btnSendMessageUser=findViewById(R.id.btn_email);
        btnSendMessageUser.setOnClickListener(this);
        btnCallUser=findViewById(R.id.btn_call);
        btnCallUser.setOnClickListener(this);
        btnUserWebSite=findViewById(R.id.btn_website);
        btnUserWebSite.setOnClickListener(this);
        btnCustomizeBusinessCard.setOnClickListener(this);
        btnUserFacebook.setOnClickListener(this);
        btnUserTwitter.setOnClickListener(this);
        btnUserLinkedIn.setOnClickListener(this);
        cbAbout.setOnCheckedChangeListener(this);
        cbCompanyLocation.setOnCheckedChangeListener(this);
        cbOfficePhone.setOnCheckedChangeListener(this);
        cbFacebookLink.setOnCheckedChangeListener(this);
        cbTwitterLink.setOnCheckedChangeListener(this);
        btnShare.setOnClickListener(this);
        cbLinkedInLink.setOnCheckedChangeListener(this);
        // The address and office phone texts are clickable too, opening a map search and a call.
        tvCompanyLocation.setOnClickListener(this);
        tvOfficePhone.setOnClickListener(this);
    }

    private void parseBundle() {
        // Without extras bcard_id stays null and bCardOfWallet false, and loadUi receives those
        // values.
        Bundle data = getIntent().getExtras();
        if (data != null) {
            bcard_id = data.getString("BCard_ID");
            bCardOfWallet = data.getBoolean("BCard_Of_Wallet",false);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // onActivityResult runs before onResume, so the updateInfo flag set here is seen by the
        // onResume that follows.
        switch (requestCode) {
            case RC_UPDATE_INFO_BCARD:
                if (resultCode == RESULT_OK) {
                    updateInfo= true;
                    pendingChanges = true;
                    // The editor reports through UPDATE_IMAGE_BCARD whether the card's look
                    // changed, which routes the next save through screenShot; an earlier change
                    // still counts.
                    updateImgOfBCard |= data.getBooleanExtra("UPDATE_IMAGE_BCARD",false);
                }
                break;
                case RC_LOGIN_USER:
                if (resultCode == RESULT_OK) {
                    // After a successful login the session user is reloaded and the wallet insert
                    // that needed it is tried again; saveInBoth, if set, still applies.
                    presenter.getUserInSession();
                    presenter.insertBCardToWallet();
                }
                break;
            case RC_CUSTOM_BCARD:
                if (resultCode == RESULT_OK) {
                    updateInfo= true;
                    pendingChanges = true;
                    updateImgOfBCard |= data.getBooleanExtra("UPDATE_IMAGE_BCARD",false);
                    // The customize screen may return a different card id, which the reload in
                    // onResume then uses.
                    bcard_id= data.getStringExtra("BCard_ID");
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The id is stored so onCreate can restore it, and the presenter writes the current state
        // so the reload after recreation reads it.
        outState.putString("BCard_ID", bcard_id);
        presenter.updateBCardInDB();
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (updateInfo) {
            // Reloads with the recreation flag set after a child screen changed the card, then
            // clears the flag so later resumes don't reload again.
            presenter.loadUi(true, bcard_id, bCardOfWallet);
            updateInfo = false;
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving is held back while the unsaved-changes dialog is shown.
        if (validateLocalChanges())
            super.onBackPressed();
    }

    @Override
    public void setBackgroundCard(String backgroundCard) {
        // An empty value leaves the current background; otherwise it is tried as a URL, then six
        // hex digits, then an existing file path, and anything else changes nothing.
        if (!TextUtils.isEmpty(backgroundCard)) {
            if (URLUtil.isValidUrl(backgroundCard)) {
                // Glide loads into a SimpleTarget and the drawable is set as the view's
                // background, not as its image source.
                GlideApp.with(this).load(backgroundCard).into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        ivCardBack.setBackground(resource);
                    }
                });
            } else if (backgroundCard.matches("([0-9]|[A-Fa-f]){6}")) {
                int intColor= Utils.parseStringColor(backgroundCard);
                ColorDrawable colorDrawable= new ColorDrawable();
                colorDrawable.setColor(intColor);
                GlideApp.with(CardPreviewActivity.this).load(colorDrawable).into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        ivCardBack.setBackground(resource);
                    }
                });
            } else if (new File(backgroundCard).exists()) {
                GlideApp.with(this).load(backgroundCard).into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        ivCardBack.setBackground(resource);
                    }
                });
            }
        }
    }

    @Override
    public void setAboutMe(String aboutMe) {
        // An empty text disables both views and unchecks the box, so an unavailable field can't be
        // shared; unchecking here also reaches onCheckedChanged when the state actually changes.
        boolean isEmpty = TextUtils.isEmpty(aboutMe);
        cbAbout.setEnabled(!isEmpty);
        tvAboutMe.setEnabled(!isEmpty);
        if (isEmpty) {
            tvAboutMe.setText(R.string.not_available);
            cbAbout.setChecked(false);
        } else {
            tvAboutMe.setText(aboutMe);
        }
    }

    @Override
    public void setCompanyName(String nameCompany) {
        // Company name has no share checkbox, only an enabled or disabled text.
        boolean isEmpty = TextUtils.isEmpty(nameCompany);
        tvCompanyName.setEnabled(!isEmpty);
        if (isEmpty) {
            tvCompanyName.setText(R.string.not_available);
        } else {
            tvCompanyName.setText(nameCompany);
        }
    }

    @Override
    public void setCompanyAddress(String companyAddress) {
        // Same pattern as setAboutMe: empty input disables, unchecks and shows the not-available
        // text.
        boolean isEmpty = TextUtils.isEmpty(companyAddress);
        cbCompanyLocation.setEnabled(!isEmpty);
        tvCompanyLocation.setEnabled(!isEmpty);
        if (isEmpty) {
            cbCompanyLocation.setChecked(false);
            tvCompanyLocation.setText(R.string.not_available);
        } else {
            tvCompanyLocation.setText(companyAddress);
        }
    }

    @Override
    public void setCompanyPhone(String companyPhone) {
        boolean isEmpty = TextUtils.isEmpty(companyPhone);
        cbOfficePhone.setEnabled(!isEmpty);
        tvOfficePhone.setEnabled(!isEmpty);
        if (isEmpty) {
            cbOfficePhone.setChecked(false);
            tvOfficePhone.setText(R.string.not_available);
        } else {
            tvOfficePhone.setText(companyPhone);
        }

    }

    @Override
    public void setFacebook(String companyFacebook) {
        boolean isEmpty = TextUtils.isEmpty(companyFacebook.replace("https://www.facebook.com/", ""));
        cbFacebookLink.setEnabled(!isEmpty);
        tvFacebook.setEnabled(!isEmpty);
        if (isEmpty) {
            cbFacebookLink.setChecked(false);
            tvFacebook.setText(getResources().getString(R.string.not_available));
        } else {
            tvFacebook.setText(getResources().getString(R.string.facebook_account));
        }
    }

    @Override
    public void setTwitter(String companyTwitter) {
        // As in setFacebook, a value that is only the prefix counts as empty.
        boolean isEmpty = TextUtils.isEmpty(companyTwitter.replace("https://www.twitter.com/", ""));
        cbTwitterLink.setEnabled(!isEmpty);
        tvTwitter.setEnabled(!isEmpty);
        if (isEmpty) {
            cbTwitterLink.setChecked(false);
            tvTwitter.setText(getResources().getString(R.string.not_available));
        } else {
            tvTwitter.setText(getResources().getString(R.string.twitter_account));
        }
    }

    @Override
    public void setLinkedin(String companyLinkedin) {
        // As in setFacebook, a value that is only the prefix counts as empty.
        boolean isEmpty = TextUtils.isEmpty(companyLinkedin.replace("https://www.linkedin.com/", ""));
        cbLinkedInLink.setEnabled(!isEmpty);
        tvLinkedin.setEnabled(!isEmpty);
        if (isEmpty) {
            cbLinkedInLink.setChecked(false);
            tvLinkedin.setText(getResources().getString(R.string.not_available));
        } else {
            tvLinkedin.setText(getResources().getString(R.string.linkedin_account));
        }
    }

    @Override
    public void hideButtonCustomBCard() {
        btnCustomizeBusinessCard.setVisibility(View.GONE);
    }

    @Override
    public void hideAllCheckBox() {
        // Hides the share checkboxes and their headings, used where choosing fields makes no
        // sense.
        llTitleAboutMe.setVisibility(View.GONE);
        llBusinessInfo.setVisibility(View.GONE);
        cbAbout.setVisibility(View.GONE);
        cbCompanyLocation.setVisibility(View.GONE);
        cbOfficePhone.setVisibility(View.GONE);
        cbFacebookLink.setVisibility(View.GONE);
        cbTwitterLink.setVisibility(View.GONE);
        cbLinkedInLink.setVisibility(View.GONE);
    }

    @Override
    public void hideSocialMedia(boolean checkBox, boolean textSocial) {
        // Exactly one of the two containers is hidden on each call: checkBox true hides the
        // checkbox list, false hides the link buttons; textSocial also hides the section title.
        if (checkBox) {
            llChecksSocialMedia.setVisibility(View.GONE);
        } else {
            llButtonsSocialMedia.setVisibility(View.GONE);
        }
        if (textSocial)
            tvSocialMedia.setVisibility(View.GONE);
    }

    @Override
    public void hideShare() {
        btnShare.setVisibility(View.GONE);
    }

    @Override
    public void setMenuOptions(int option) {
        // A call that arrives before onCreateOptionsMenu (a card loaded first, or read back from
        // the local store on recreation) is kept and applied once the menu exists.
        if (menu == null) {
            menuOption = option;
            return;
        }
        switch (option) {
            // 1 shows accept, 2 shows edit and save, 3 shows the save-contact submenu; other
            // values change nothing and items are only ever made visible here.
            case 1:
                menu.findItem(R.id.action_accept).setVisible(true);
                break;
            case 2:
                menu.findItem(R.id.action_edit).setVisible(true);
                menu.findItem(R.id.action_save).setVisible(true);
                break;
            case 3:
                menu.findItem(R.id.action_save_contact).setVisible(true);
                // A card already in the wallet keeps only the phone-contacts choices.
                if (bCardOfWallet) menu.findItem(R.id.save_in_contacts_app).setVisible(false);
                break;
        }
    }

    @Override
    public void setUserImageInCard(Elem imgLogo) {
        // A missing logo or one with zero height clears any Glide load tied to the view and hides
        // it.
        if (imgLogo == null || imgLogo.getHeight() == 0) {
            Glide.with(this).clear(ivCardLogo);
            ivCardLogo.setVisibility(View.GONE);
        } else {
            ivCardLogo.setVisibility(View.VISIBLE);
            // Positions are percentages of the card, for example a yPosition of 25 puts the
            // guideline at 0.25.
            glhLogo.setGuidelinePercent(imgLogo.getyPosition()/100f);
            glvLogo.setGuidelinePercent(imgLogo.getxPosition()/100f);
            // The cast applies to the product before the division, for example a cardHeight of 500
            // and a height of 20 gives (int)10000/100 = 100 px.
            ivCardLogo.getLayoutParams().height = (int) (cardHeight * (imgLogo.getHeight())) / 100;
            ivCardLogo.getLayoutParams().width = (int) (cardWidth * (imgLogo.getWidth())) / 100;
            ivCardLogo.requestLayout();
            ivCardLogo.invalidate();
            ivCardLogo.setRotation(imgLogo.getAngle());
            if (!TextUtils.isEmpty(imgLogo.getThumbnail())) {
                // Any earlier load on the view is cleared first so a slower old request is less
                // likely to replace the new thumbnail.
                GlideApp.with(this).clear(ivCardLogo);
                GlideApp.with(this).load(imgLogo.getThumbnail()).into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        ivCardLogo.setImageDrawable(resource);
                    }
                });
            } else {
                // A sized logo without a thumbnail is still hidden.
                ivCardLogo.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setCompanyNameInCard(Elem elem) {
        // A zero height means the element is not placed on this design, so it is hidden; only
        // height is scaled here and setElement receives the rest of the Elem.
        if (elem.getHeight() == 0) {
            tvCompany.setVisibility(View.GONE);
        } else {
            tvCompany.setVisibility(View.VISIBLE);
            glhCompany.setGuidelinePercent(elem.getyPosition()/100f);
            glvCompany.setGuidelinePercent(elem.getxPosition()/100f);
            tvCompany.getLayoutParams().height = (int) (cardHeight * (elem.getHeight())) / 100;
            tvCompany.requestLayout();
            tvCompany.invalidate();
            // setElement on the custom view gets the whole Elem after the size change.
            tvCompany.setElement(elem);
            tvCompany.setRotation(elem.getAngle());
        }
    }

    @Override
    public void setUserNameInCard(Elem elem) {
        if (elem.getHeight() == 0) {
            tvName.setVisibility(View.GONE);
        } else {
            tvName.setVisibility(View.VISIBLE);
            glhName.setGuidelinePercent(elem.getyPosition()/100f);
            glvName.setGuidelinePercent(elem.getxPosition()/100f);
            tvName.getLayoutParams().height = (int) (cardHeight * (elem.getHeight())) / 100;
            tvName.requestLayout();
            tvName.invalidate();
            tvName.setElement(elem);
            tvName.setRotation(elem.getAngle());
        }
    }

    @Override
    public void setUserWorkPositionInCard(Elem elem) {
        if (elem.getHeight() == 0) {
            tvWorkPosition.setVisibility(View.GONE);
        } else {
            tvWorkPosition.setVisibility(View.VISIBLE);
            glhWorkPosition.setGuidelinePercent(elem.getyPosition()/100f);
            glvWorkPosition.setGuidelinePercent(elem.getxPosition()/100f);
            tvWorkPosition.getLayoutParams().height = (int) (cardHeight * (elem.getHeight())) / 100;
            tvWorkPosition.requestLayout();
            tvWorkPosition.invalidate();
            tvWorkPosition.setElement(elem);
            tvWorkPosition.setRotation(elem.getAngle());
        }
    }

    @Override
    public void setUserWebsiteInCard(Elem elem) {
        if (elem == null || elem.getHeight() == 0 || TextUtils.isEmpty(elem.getText()) || Pattern.matches("https{0,1}:\\/\\/",elem.getText()))
            llWebsite.setVisibility(View.GONE);
        else {
            llWebsite.setVisibility(View.VISIBLE);
            glhWebSite.setGuidelinePercent(elem.getyPosition()/100f);
            glvWebSite.setGuidelinePercent(elem.getxPosition()/100f);
            llWebsite.getLayoutParams().height = (int) (cardHeight * (elem.getHeight())) / 100;
            llWebsite.requestLayout();
            llWebsite.invalidate();
            llWebsite.setElement(elem);
            llWebsite.setRotation(elem.getAngle());
        }
    }

    @Override
    public void setUserEmailInCard(Elem elem) {
        if (elem.getHeight() == 0) {
            llEmail.setVisibility(View.GONE);
        } else {
            llEmail.setVisibility(View.VISIBLE);
            glhEmail.setGuidelinePercent(elem.getyPosition()/100f);
            glvEmail.setGuidelinePercent(elem.getxPosition()/100f);
            llEmail.getLayoutParams().height = (int) (cardHeight * (elem.getHeight())) / 100;
            llEmail.requestLayout();
            llEmail.invalidate();
            llEmail.setElement(elem);
            llEmail.setRotation(elem.getAngle());
        }
    }

    @Override
    public void setUserWhatsAppInCard(Elem elem) {
        if (elem.getHeight() == 0) {
            llWhatsApp.setVisibility(View.GONE);
        } else {
            llWhatsApp.setVisibility(View.VISIBLE);
            // Unlike the other elements the size is set before the guidelines, but both are
            // applied before the next layout pass.
            llWhatsApp.getLayoutParams().height = (int) (cardHeight * (elem.getHeight())) / 100;
            llWhatsApp.requestLayout();
            llWhatsApp.invalidate();
            llWhatsApp.setElement(elem);
            llWhatsApp.setRotation(elem.getAngle());
            glhWhatsApp.setGuidelinePercent(elem.getyPosition()/100f);
            glvWhatsApp.setGuidelinePercent(elem.getxPosition()/100f);
        }
    }

    @Override
    public boolean getIsCheckedAbout() {
        return cbAbout.isChecked();
    }

    @Override
    public boolean getIsCheckedCompanyPhone() {
        return cbOfficePhone.isChecked();
    }

    @Override
    public boolean getIsCheckedCompanyAddress() {
        return cbCompanyLocation.isChecked();
    }

    @Override
    public boolean getIsCheckedFacebook() {
        return cbFacebookLink.isChecked();
    }

    @Override
    public boolean getIsCheckedTwitter() {
        return cbTwitterLink.isChecked();
    }

    @Override
    public boolean getIsCheckedLinkedin() {
        return cbLinkedInLink.isChecked();
    }

    @Override
    public void setCheckedAbout(boolean isChecked) {
        // A disabled box belongs to an empty field and stays unchecked whatever the presenter
        // stored.
        if (cbAbout.isEnabled())
            cbAbout.setChecked(isChecked);
    }

    @Override
    public void setCheckedCompanyPhone(boolean isChecked) {
        if (cbOfficePhone.isEnabled())
            cbOfficePhone.setChecked(isChecked);
    }

    @Override
    public void setCheckedCompanyAddress(boolean isChecked) {
        if (cbCompanyLocation.isEnabled())
            cbCompanyLocation.setChecked(isChecked);
    }

    @Override
    public void setCheckedFacebook(boolean isChecked) {
        if (cbFacebookLink.isEnabled())
            cbFacebookLink.setChecked(isChecked);
    }

    @Override
    public void setCheckedTwitter(boolean isChecked) {
        if (cbTwitterLink.isEnabled()) cbTwitterLink.setChecked(isChecked);
    }

    @Override
    public void setCheckedLinkedIn(boolean isChecked) {
        if (cbLinkedInLink.isEnabled()) cbLinkedInLink.setChecked(isChecked);
    }

    @Override
    public void showProgress(boolean show, int message) {
        if (show) {
            // The message is a string resource id.
            if (getString(message) != null)
                progressDialog.setMessage(getString(message));
            progressDialog.show();
        } else {
            progressDialog.dismiss();
        }
    }

    @Override
    public void finishActivity() {
        // An empty intent with RESULT_OK tells the caller the card flow finished successfully.
        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    public void launchLoginUser() {
        Intent intent= new Intent(this,LogInActivity.class);
        // The extra tells the login screen it was opened from the wallet-insert flow;
        // RC_LOGIN_USER brings the result back to retry the insert.
        intent.putExtra("In_Process_Add_BCard_To_Wallet",true);
        startActivityForResult(intent,RC_LOGIN_USER);
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onClick(View view) {
        // One ACTION_VIEW intent is built up front and filled in by whichever branch opens a URL;
        // the phone number is read on every click, whichever view was tapped.
        Intent googleChromeIntent = new Intent(Intent.ACTION_VIEW);
        String phoneNumber= presenter.getUserPhoneNumber();
        switch (view.getId()){
            case R.id.DefaultBusinessCard_btnCustomizeBusinessCard:
                // Current checkbox state is written first so the design screen starts from it;
                // RC_CUSTOM_BCARD brings back the possibly new id.
                presenter.updateBCardInDB();
                Intent intent= new Intent(this, DesignCardActivity.class);
                intent.putExtra(Constants.EditBCardFlag, true);
                intent.putExtra("BCard_ID", presenter.getIdBCard());
                startActivityForResult(intent,RC_CUSTOM_BCARD);
                break;
            case R.id.DefaultBusinessCard_btnFab:
                Intent sendIntent =new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // The id is parsed with Long.valueOf, so a null or non-numeric id throws here
                // before any chooser is shown.
                sendIntent.putExtra(Intent.EXTRA_TEXT,Utils.createShareLink(Long.valueOf(presenter.getIdBCard())));
                startActivity(Intent.createChooser(sendIntent, ""));
                break;
            case R.id.DefaultBusinessCard_button_facebook:
                String facebook = "https://www.facebook.com/";
                String checkFacebook= presenter.getFacebook();
                // Same prefix-strip test as setFacebook: only a URL with something after the
                // prefix is opened.
                if (checkFacebook.replace(facebook, "").isEmpty()) {
                    Toast.makeText(getContext(), R.string.website_not_available, Toast.LENGTH_LONG).show();
                } else {
                    googleChromeIntent.setData(Uri.parse(presenter.getFacebook()));
                    startActivity(googleChromeIntent);
                }
                break;
            case R.id.DefaultBusinessCard_button_twitter:
                String twitter = "https://www.twitter.com/";
                String checkTwitter= presenter.getTwitter();
                if (checkTwitter.replace(twitter, "").isEmpty()) {
                    Toast.makeText(getContext(), R.string.website_not_available, Toast.LENGTH_LONG).show();
                } else {
                    googleChromeIntent.setData(Uri.parse(presenter.getTwitter()));
                    startActivity(googleChromeIntent);
                }
                break;
            case R.id.DefaultBusinessCard_button_linkedin:
                String linkedIn = "https://www.linkedin.com/";
                String checkLinkedIn= presenter.getLinkedIn();
                if (checkLinkedIn.replace(linkedIn, "").isEmpty()) {
                    Toast.makeText(getContext(), R.string.website_not_available, Toast.LENGTH_LONG).show();
                } else {
                    googleChromeIntent.setData(Uri.parse(presenter.getLinkedIn()));
                    startActivity(googleChromeIntent);
                }
                break;
            case R.id.DefaultBusinessCard_tvCompanyLocation:
                String addressCompany =presenter.getAddress();
                if (addressCompany.isEmpty()) {
                    Toast.makeText(getContext(), R.string.address_not_available, Toast.LENGTH_LONG).show();
                } else {
                    // The address is URL-encoded into a map search query, so spaces and commas
                    // survive.
                    googleChromeIntent.setData(Uri.parse("https://maps.google.com/?q=" +Uri.encode(presenter.getAddress())));
                    startActivity(googleChromeIntent);
                }
                break;
            case R.id.DefaultBusinessCard_tvOfficePhone:
                String companyNumber= presenter.getCompanyNumber();
                // Both the office number here and the user's number below go through call, which
                // checks the CALL_PHONE permission first.
                if (companyNumber.isEmpty()) Toast.makeText(getContext(), R.string.phone_number_not_available, Toast.LENGTH_LONG).show();
                else call(presenter.getCompanyNumber());
                break;
            case R.id.btn_call:
                if(TextUtils.isEmpty(phoneNumber)){
                    Toast.makeText(getContext(),R.string.phone_number_not_available, Toast.LENGTH_LONG).show();
                }else{
                    call(phoneNumber);
                }
                break;
            case R.id.btn_email:
               if(TextUtils.isEmpty(presenter.getEmail())){
                    Toast.makeText(getContext(),R.string.email_not_available, Toast.LENGTH_LONG).show();
                    }
                else{
                startActivity(Intent.createChooser(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"+presenter.getEmail())),getString(R.string.chooser_title_send_email)));}
                break;
            case R.id.btn_whatsApp:
                if(TextUtils.isEmpty(phoneNumber)){
                    Toast.makeText(getContext(),R.string.phone_number_not_available, Toast.LENGTH_LONG).show();
                }
                else{
                    // The number is appended as is to the wa.me path; no formatting is applied
                    // here.
                    googleChromeIntent.setData(Uri.parse("https://wa.me/"+phoneNumber));
                    startActivity(googleChromeIntent);
                }
                break;
            case R.id.btn_website:
                try{
                    if(presenter.getUserWebSite().isEmpty()){
                        Toast.makeText(getContext(),R.string.website_not_available, Toast.LENGTH_LONG).show();
                    }else{
                        // URLUtil.guessUrl adds a scheme when missing, so "example.com" becomes an
                        // http URL.
                        googleChromeIntent.setData(Uri.parse(URLUtil.guessUrl(presenter.getUserWebSite())));
                        // The opened page runs as a separate task and document without staying in
                        // history.
                        googleChromeIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                        googleChromeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        startActivity(Intent.createChooser(googleChromeIntent,getString(R.string.select_one)));
                    }
                }catch (Exception e){
                    Toast.makeText(getContext(),R.string.website_not_valid, Toast.LENGTH_LONG).show();
                }
                break;
        }

    }

    @Override
    public void onError(int messageId) {
        AlertDialog.Builder builder= new AlertDialog.Builder(this);
        // Errors are modal and cannot be cancelled; confirming closes the activity, so callers
        // should treat it as final.
        builder.setMessage(getString(messageId)).setCancelable(false)
                .setPositiveButton(android.R.string.yes,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        }).show();

    }

    @SuppressLint("MissingPermission")
    private void call(final String numberPhone) {
        final String[] permission = new String[]{Manifest.permission.CALL_PHONE};
        // Created on first use and shared with openVFC; onRequestPermissionsResult skips results
        // while it is unset.
        if (permissionUtil == null)
            permissionUtil = new PermissionUtil(this);
        permissionUtil.validate(permission, new PermissionUtil.Callback() {
            @Override
            public void accepted() {
                // ACTION_CALL dials at once instead of opening the dialer, which is why the
                // permission is validated first.
                Intent intent = new Intent(
                        Intent.ACTION_CALL,
                        Uri.parse("tel:" + numberPhone)
                );
                startActivity(intent);
            }

            @Override
            public void refused(int status, String[] permissions) {
                // The two refusal codes lead to different dialogs: messagePermissionDenied
                // receives the permissions again, messagePermissionDisabled does not.
                switch (status) {
                    case PermissionUtil.DENIED:
                        MessagesUI.messagePermissionDenied(CardPreviewActivity.this, "Sin el permiso para acceder al tel\u00e9fono no se podr\u00e1 realizar la llamada. \u00bfEst\u00e1 seguro de denegar este permiso?", permissions, false);
                        break;
                    case PermissionUtil.DISABLED:
                        MessagesUI.messagePermissionDisabled(CardPreviewActivity.this, "El permiso para acceder al tel\u00e9fono no se otorg\u00f3. Para hacerlo es necesario ir a la configuraci\u00f3n del sistema y activarla manualmente. \u00bfDesea abrir la pantalla de configuraci\u00f3n?", false);
                        break;
                }
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean value) {
        // Each box maps to a fixed presenter index: 1 about, 2 address, 3 office phone, 4
        // Facebook, 5 Twitter, 6 LinkedIn; changing one side means changing the other.
        switch (compoundButton.getId()) {
            case R.id.DefaultBusinessCard_cbAbout:
                // A change is only pending when the new state differs from what the presenter
                // holds, for example a box already stored as checked being checked again does not
                // count.
                if (value != presenter.getVisibilityChecks(1)) {
                    pendingChanges = true;
                }
                // The presenter is called even when the values matched, so both sides stay in step
                // whatever it does with the index.
                presenter.updateVisibilityChecks(1);
                break;
            case R.id.DefaultBusinessCard_cbCompanyLocation:
                if (value != presenter.getVisibilityChecks(2)) {
                    pendingChanges = true;
                }
                presenter.updateVisibilityChecks(2);
                break;
            case R.id.DefaultBusinessCard_cbFacebookLink:
                if (value != presenter.getVisibilityChecks(4)) {
                    pendingChanges = true;
                }
                presenter.updateVisibilityChecks(4);
                break;
            case R.id.DefaultBusinessCard_cbLinkedInLink:
                if (value != presenter.getVisibilityChecks(6)) {
                    pendingChanges = true;
                }
                presenter.updateVisibilityChecks(6);
                break;
            case R.id.DefaultBusinessCard_cbOfficePhone:
                if (value != presenter.getVisibilityChecks(3)) {
                    pendingChanges = true;
                }
                presenter.updateVisibilityChecks(3);
                break;
            case R.id.DefaultBusinessCard_cbTwitterLink:
                if (value != presenter.getVisibilityChecks(5)) {
                    pendingChanges = true;
                }
                presenter.updateVisibilityChecks(5);
                break;
        }
    }

    @Override
    public void openVFC(final String vcf) {
        final String[] permission = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (permissionUtil == null)
            permissionUtil = new PermissionUtil(this);
        permissionUtil.validate(permission, new PermissionUtil.Callback() {
            @Override
            public void accepted() {
                // Utils.createVCard returns null on failure, and then the flow ends silently
                // without a message.
                File file = Utils.createVCard(vcf);
                if (file == null) {
                    return;
                }
                // The authority is the package name plus ".provider", so it has to match the
                // FileProvider declared for the app or getUriForFile throws.
                Uri uri = FileProvider.getUriForFile(CardPreviewActivity.this, getApplicationContext().getPackageName() + ".provider", file);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "text/vcard");
                // The viewer app gets read access to the content URI only through this flag.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
            }

            @Override
            public void refused(int status, String[] permissions) {
                switch (status) {
                    case PermissionUtil.DENIED:
                        MessagesUI.messagePermissionDenied(CardPreviewActivity.this, "Sin el permiso para acceder al almacenamiento  externo no se podr\u00e1 guardar su archivo en el dispositivo. \u00bfEst\u00e1 seguro de denegar este permiso?", permissions, false);
                        break;
                    case PermissionUtil.DISABLED:
                        MessagesUI.messagePermissionDisabled(CardPreviewActivity.this, "El permiso para acceder al almacenamiento  externo no se otorg\u00f3. Para hacerlo es necesario ir a la configuraci\u00f3n del sistema y activarla manualmente. \u00bfDesea abrir la pantalla de configuraci\u00f3n?", false);
                        break;
                }
            }
        });
    }

    @Override
    public void successInsertBCardToWallet() {
        Toast.makeText(this, R.string.contact_save, Toast.LENGTH_LONG).show();
        // The flag is cleared before the contacts save, so a later plain wallet insert won't also
        // write contacts.
        if (saveInBoth) {
            saveInBoth = false;
            presenter.saveUserInContacts(presenter.getIdBCard());
        }
    }

    @Override
    public void setVisibilityAbout(boolean value) {
        // These setters only ever hide a section; a later true does not show it again within the
        // same activity.
        if (!value)
            llAboutMe.setVisibility(View.GONE);
    }

    @Override
    public void setVisibilityCompanyAddress(boolean value) {
        if (!value)
            llCompanyLocation.setVisibility(View.GONE);
    }

    @Override
    public void setVisibilityCompanyPhone(boolean value) {
        if (!value)
            llOfficePhone.setVisibility(View.GONE);
    }

    @Override
    public void setVisibilityFacebook(boolean value) {
        if (!value)
            btnUserFacebook.setVisibility(View.GONE);
    }

    @Override
    public void setVisibilityTwitter(boolean value) {
        if (!value)
            btnUserTwitter.setVisibility(View.GONE);
    }

    @Override
    public void setVisibilityLinkedIn(boolean value) {
        if (!value)
            btnUserLinkedIn.setVisibility(View.GONE);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void showAddConflictCardToast() {
        Toast.makeText(this, R.string.this_card_own_you, Toast.LENGTH_LONG).show();
    }

    @Override
    public void screenShot() {
        progressDialog.setMessage(getString(R.string.wait_moment));
        progressDialog.show();
        final Context context= this;
        // Posting defers the capture to a later pass of the main looper, after the progress dialog
        // has been shown.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // The bitmap is taken at the root's current on-screen size, so the root must
                // already be laid out.
                Bitmap bitmap = Utils.loadBitmapFromView(cardViewRoot, cardViewRoot.getWidth(), cardViewRoot.getHeight());
                String imagePath= Utils.saveBitmap(bitmap,context,"card");
                // presenter.saveBCard only runs when Utils.saveBitmap returns a non-empty path;
                // otherwise the progress dialog is closed.
                if (!TextUtils.isEmpty(imagePath))
                    presenter.saveBCard(imagePath);
                else
                    progressDialog.dismiss();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results are handed to PermissionUtil, which calls the accepted or refused
        // callback given to validate; an activity recreated while the request was pending has none.
        if (permissionUtil != null)
            permissionUtil.onPermissionsResult(requestCode, permissions, grantResults);
    }

    private boolean validateLocalChanges() {
        // Returns true at once when nothing is pending; otherwise it shows the dialog and returns
        // false so the caller doesn't finish, and the dialog's yes button finishes while no keeps
        // the user here.
        if (pendingChanges) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.save_changes)
                    .setMessage(R.string.confirm_save_changes)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
            return false;
        }
        return true;
    }
}
