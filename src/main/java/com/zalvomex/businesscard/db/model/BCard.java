/*
 * Holds one business card both as a Realm-stored object and as a Gson-mapped JSON shape, with each
 * serialized name equal to its field name. Pairs of showX booleans and string values sit side by
 * side, while name, email and six more entries use the Elem type. RealmInstance looks cards up by
 * the column named in Id, and RealmMigration added dynamicLink, industryCode and countryCode in
 * later schema versions. A nested MyBCard class maps a smaller three-field JSON shape that is not
 * a Realm object.
 */
package com.zalvomex.businesscard.db.model;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

public class BCard extends RealmObject {


    public static final String Card="card";

    //region Atributes

    public static final String Id="id";

    /**
     * The Id constant above must equal this field's name, since RealmInstance passes it to equalTo
     * queries. A Long, so a card parsed without an id holds null. No primary key is declared here,
     * so uniqueness rests on RealmInstance deleting matches before inserting.
     */
    @SerializedName("id")
    private Long id;

    /**
     * Nullable like id.
     */
    @SerializedName("userId")
    private Long userId;

    /**
     * Each showX flag is a primitive, so it reads false when the JSON omits it; each is paired by
     * name with the string field that follows it.
     */
    @SerializedName("showAbout")
    private boolean showAbout;

    @SerializedName("about")
    private String about;

    @SerializedName("showCompanyAddress")
    private boolean showCompanyAddress;

    @SerializedName("companyAddress")
    private String companyAddress;

    @SerializedName("showCompanyPhone")
    private boolean showCompanyPhone;

    @SerializedName("companyPhone")
    private String companyPhone;

    @SerializedName("showFacebook")
    private boolean showFacebook;

    @SerializedName("facebook")
    private String facebook;

    @SerializedName("showTwitter")
    private boolean showTwitter;

    @SerializedName("twitter")
    private String twitter;

    @SerializedName("showLinkedin")
    private boolean showLinkedin;

    @SerializedName("linkedin")
    private String linkedin;

    @SerializedName("backgroundImage")
    private String backgroundImage;

    @SerializedName("cardUrl")
    private String cardUrl;

    @SerializedName("cardThumbnail")
    private String cardThumbnail;

    /**
     * Stored as a linked object of type GeoPt, which must itself be a Realm model class for this
     * field to be saved.
     */
    @SerializedName("location")
    private GeoPt location;

    /**
     * This and the next seven fields use the Elem type rather than String.
     */
    @SerializedName("name")
    private Elem name;

    @SerializedName("email")
    private Elem email;

    @SerializedName("lastName")
    private Elem lastName;

    @SerializedName("whatsApp")
    private Elem whatsApp;

    @SerializedName("companyName")
    private Elem companyName;

    @SerializedName("webSite")
    private Elem webSite;

    @SerializedName("workPosition")
    private Elem workPosition;

    @SerializedName("logo")
    private Elem logo;

    /**
     * Column added by migration case 0.
     */
    @SerializedName("dynamicLink")
    private String dynamicLink;

    /**
     * Integer rather than int so it can be null, matching the Integer.class column that migration
     * case 1 adds.
     */
    @SerializedName("industryCode")
    private Integer industryCode;

    /**
     * Column added by migration case 2 as a String.
     */
    @SerializedName("countryCode")
    private String countryCode;

    //endregion

    public BCard() {
    }

    /**
     * Sets all 29 fields as given, with no checks. Arguments must come in this exact order, since
     * many neighbours share a type, such as the eight Elem values from name to logo. The empty
     * constructor above is kept for Realm, which needs a no-argument constructor.
     */
    public BCard(Long id, Long userId, boolean showAbout, String about, boolean showCompanyAddress, String companyAddress, boolean showCompanyPhone, String companyPhone, boolean showFacebook, String facebook, boolean showTwitter, String twitter, boolean showLinkedin, String linkedin, String backgroundImage, String cardUrl, String cardThumbnail, GeoPt location, Elem name, Elem email, Elem lastName, Elem whatsApp, Elem companyName, Elem webSite, Elem workPosition, Elem logo, String dynamicLink, Integer industryCode, String countryCode) {
        this.id = id;
        this.userId = userId;
        this.showAbout = showAbout;
        this.about = about;
        this.showCompanyAddress = showCompanyAddress;
        this.companyAddress = companyAddress;
        this.showCompanyPhone = showCompanyPhone;
        this.companyPhone = companyPhone;
        this.showFacebook = showFacebook;
        this.facebook = facebook;
        this.showTwitter = showTwitter;
        this.twitter = twitter;
        this.showLinkedin = showLinkedin;
        this.linkedin = linkedin;
        this.backgroundImage = backgroundImage;
        this.cardUrl = cardUrl;
        this.cardThumbnail = cardThumbnail;
        this.location = location;
        this.name = name;
        this.email = email;
        this.lastName = lastName;
        this.whatsApp = whatsApp;
        this.companyName = companyName;
        this.webSite = webSite;
        this.workPosition = workPosition;
        this.logo = logo;
        this.dynamicLink = dynamicLink;
        this.industryCode = industryCode;
        this.countryCode = countryCode;
    }

    //region Getters and Setters

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public boolean isShowAbout() {
        return showAbout;
    }

    public void setShowAbout(boolean showAbout) {
        this.showAbout = showAbout;
    }

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public boolean isShowCompanyAddress() {
        return showCompanyAddress;
    }

    public void setShowCompanyAddress(boolean showCompanyAddress) {
        this.showCompanyAddress = showCompanyAddress;
    }

    public String getCompanyAddress() {
        return companyAddress;
    }

    public void setCompanyAddress(String companyAddress) {
        this.companyAddress = companyAddress;
    }

    public boolean isShowCompanyPhone() {
        return showCompanyPhone;
    }

    public void setShowCompanyPhone(boolean showCompanyPhone) {
        this.showCompanyPhone = showCompanyPhone;
    }

    public String getCompanyPhone() {
        return companyPhone;
    }

    public void setCompanyPhone(String companyPhone) {
        this.companyPhone = companyPhone;
    }

    public boolean isShowFacebook() {
        return showFacebook;
    }

    public void setShowFacebook(boolean showFacebook) {
        this.showFacebook = showFacebook;
    }

    public String getFacebook() {
        return facebook;
    }

    public void setFacebook(String facebook) {
        this.facebook = facebook;
    }

    public boolean isShowTwitter() {
        return showTwitter;
    }

    public void setShowTwitter(boolean showTwitter) {
        this.showTwitter = showTwitter;
    }

    public String getTwitter() {
        return twitter;
    }

    public void setTwitter(String twitter) {
        this.twitter = twitter;
    }

    public boolean isShowLinkedin() {
        return showLinkedin;
    }

    public void setShowLinkedin(boolean showLinkedin) {
        this.showLinkedin = showLinkedin;
    }

    public String getLinkedin() {
        return linkedin;
    }

    public void setLinkedin(String linkedin) {
        this.linkedin = linkedin;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public void setBackgroundImage(String backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    public String getCardUrl() {
        return cardUrl;
    }

    public void setCardUrl(String cardUrl) {
        this.cardUrl = cardUrl;
    }

    public String getCardThumbnail() {
        return cardThumbnail;
    }

    public void setCardThumbnail(String cardThumbnail) {
        this.cardThumbnail = cardThumbnail;
    }

    public GeoPt getLocation() {
        return location;
    }

    public void setLocation(GeoPt location) {
        this.location = location;
    }

    public Elem getName() {
        return name;
    }

    public void setName(Elem name) {
        this.name = name;
    }

    public Elem getEmail() {
        return email;
    }

    public void setEmail(Elem email) {
        this.email = email;
    }

    public Elem getLastName() {
        return lastName;
    }

    public void setLastName(Elem lastName) {
        this.lastName = lastName;
    }

    public Elem getWhatsApp() {
        return whatsApp;
    }

    public void setWhatsApp(Elem whatsApp) {
        this.whatsApp = whatsApp;
    }

    public Elem getCompanyName() {
        return companyName;
    }

    public void setCompanyName(Elem companyName) {
        this.companyName = companyName;
    }

    public Elem getWebSite() {
        return webSite;
    }

    public void setWebSite(Elem webSite) {
        this.webSite = webSite;
    }

    public Elem getWorkPosition() {
        return workPosition;
    }

    public void setWorkPosition(Elem workPosition) {
        this.workPosition = workPosition;
    }

    public Elem getLogo() {
        return logo;
    }

    public void setLogo(Elem logo) {
        this.logo = logo;
    }

    public String getDynamicLink() {
        return dynamicLink;
    }

    public void setDynamicLink(String dynamicLink) {
        this.dynamicLink = dynamicLink;
    }

    public Integer getIndustryCode() {
        return industryCode;
    }

    public void setIndustryCode(Integer industryCode) {
        this.industryCode = industryCode;
    }



    //endregion

    public static BCard getEmptyBCard(){

        // Builds a card with only the id set, to -1; every object field stays null and every flag
        // false.
        BCard temp=new BCard();
        temp.setId(-1L);

        return temp;
    }


    /**
     * Not a RealmObject, so Realm never stores it. Gson fills it from JSON carrying just
     * cardThumbnail, id and companyName, where companyName is a plain String rather than an Elem
     * as in BCard.
     */
    public static class MyBCard{

        @SerializedName("cardThumbnail")
        private String cardThumbnail;
        @SerializedName("id")
        private Long id;
        @SerializedName("companyName")
        private String companyName;

        public String getCardThumbnail() {
            return cardThumbnail;
        }

        public void setCardThumbnail(String cardThumbnail) {
            this.cardThumbnail = cardThumbnail;
        }

        public Long getId() {
            return id;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public String getCompanyName() {
            return companyName;
        }

        public void setCompanyName(String companyName) {
            this.companyName = companyName;
        }
    }



}
