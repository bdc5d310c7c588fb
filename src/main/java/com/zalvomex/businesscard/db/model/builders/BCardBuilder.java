/*
 * Collects business card field values through chained setters and passes all of them to the BCard
 * constructor in createBCard. builderWithThisBCard overwrites every field from an existing BCard,
 * so a caller can load a card, change a few values and build a new one. Fields never set keep Java
 * defaults: null for object fields and false for the boolean show flags. createBCard does not
 * clear the builder, so calling it twice without other calls yields two cards built from the same
 * values.
 */
package com.zalvomex.businesscard.db.model.builders;

import com.zalvomex.businesscard.db.model.BCard;
import com.zalvomex.businesscard.db.model.Elem;
import com.zalvomex.businesscard.db.model.GeoPt;

/**
 * Builder class of "Business Card" entity.
 * It helps the creation of new instances according to the information provided.
 */
public class BCardBuilder {

    /**
     * Boxed Long, so an id that was never set reaches the BCard constructor as null rather than 0.
     */
    private Long id;
    private Long userId;
    /**
     * Each show flag pairs with the text field after it, such as showAbout with about. The flag is
     * a primitive and starts false, so a section counts as not shown unless set to true.
     */
    private boolean showAbout;
    private String about;
    private boolean showCompanyAddress;
    private String companyAddress;
    private boolean showCompanyPhone;
    private String companyPhone;
    private boolean showFacebook;
    private String facebook;
    private boolean showTwitter;
    private String twitter;
    private boolean showLinkedin;
    private String linkedin;
    private String backgroundImage;
    private String cardUrl;
    private String cardThumbnail;
    /**
     * Left null unless setLocation or builderWithThisBCard supplies a value.
     */
    private GeoPt location;
    /**
     * Eight Elem fields declared together. Five have setters further down, after the getters, and
     * builderWithThisBCard sets all eight.
     */
    private Elem name, email, lastName, whatsApp, companyName, webSite, workPosition, logo;
    private String dynamicLink;
    /**
     * Boxed Integer, so an unset industry code stays null instead of 0.
     */
    private Integer industryCode;
    private String countryCode;

    /**
     * Each setter stores its argument unchanged, with no checks, and returns this so calls can be
     * chained, for example new BCardBuilder().setId(5L).setUserId(9L).createBCard().
     */
    public BCardBuilder setId(Long id) {
        this.id = id;
        return this;
    }

    public BCardBuilder setUserId(Long userId) {
        this.userId = userId;
        return this;
    }

    /**
     * Sets only the flag. The about text is set separately with setAbout, and the builder does not
     * require both.
     */
    public BCardBuilder setShowAbout(boolean showAbout) {
        this.showAbout = showAbout;
        return this;
    }

    public BCardBuilder setAbout(String about) {
        this.about = about;
        return this;
    }

    public BCardBuilder setShowCompanyAddress(boolean showCompanyAddress) {
        this.showCompanyAddress = showCompanyAddress;
        return this;
    }

    public BCardBuilder setCompanyAddress(String companyAddress) {
        this.companyAddress = companyAddress;
        return this;
    }

    public BCardBuilder setShowCompanyPhone(boolean showCompanyPhone) {
        this.showCompanyPhone = showCompanyPhone;
        return this;
    }

    public BCardBuilder setCompanyPhone(String companyPhone) {
        this.companyPhone = companyPhone;
        return this;
    }

    public BCardBuilder setShowFacebook(boolean showFacebook) {
        this.showFacebook = showFacebook;
        return this;
    }

    public BCardBuilder setFacebook(String facebook) {
        this.facebook = facebook;
        return this;
    }

    public BCardBuilder setShowTwitter(boolean showTwitter) {
        this.showTwitter = showTwitter;
        return this;
    }

    public BCardBuilder setTwitter(String twitter) {
        this.twitter = twitter;
        return this;
    }

    public BCardBuilder setShowLinkedin(boolean showLinkedin) {
        this.showLinkedin = showLinkedin;
        return this;
    }

    public BCardBuilder setLinkedin(String linkedin) {
        this.linkedin = linkedin;
        return this;
    }

    public BCardBuilder setBackgroundImage(String backgroundImage) {
        this.backgroundImage = backgroundImage;
        return this;
    }

    public BCardBuilder setCardUrl(String cardUrl) {
        this.cardUrl = cardUrl;
        return this;
    }

    public BCardBuilder setCardThumbnail(String cardThumbnail) {
        this.cardThumbnail = cardThumbnail;
        return this;
    }

    public BCardBuilder setLocation(GeoPt location) {
        this.location = location;
        return this;
    }

    public BCardBuilder setName(Elem name) {
        this.name = name;
        return this;
    }

    public BCardBuilder setEmail(Elem email) {
        this.email = email;
        return this;
    }

    public BCardBuilder setCountryCode(String countryCode) {
        this.countryCode = countryCode;
        return this;
    }

    //>>>>>>>>>>>>>>> Getters <<<<<<<<<<<<<<<<<<<<<<<<<<

    public Long getId() {
        // The getters return the builder's current values, which are exactly what createBCard
        // would pass on at that moment.
        return id;
    }

    public Long getUserId() {
        return userId;
    }

    public boolean isShowAbout() {
        return showAbout;
    }

    public String getAbout() {
        return about;
    }

    public boolean isShowCompanyAddress() {
        return showCompanyAddress;
    }

    public String getCompanyAddress() {
        return companyAddress;
    }

    public boolean isShowCompanyPhone() {
        return showCompanyPhone;
    }

    public String getCompanyPhone() {
        return companyPhone;
    }

    public boolean isShowFacebook() {
        return showFacebook;
    }

    public String getFacebook() {
        return facebook;
    }

    public boolean isShowTwitter() {
        return showTwitter;
    }

    public String getTwitter() {
        return twitter;
    }

    public boolean isShowLinkedin() {
        return showLinkedin;
    }

    public String getLinkedin() {
        return linkedin;
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public String getCardUrl() {
        return cardUrl;
    }

    public String getCardThumbnail() {
        return cardThumbnail;
    }

    public GeoPt getLocation() {
        return location;
    }

    public Elem getName() {
        return name;
    }

    public Elem getEmail() {
        return email;
    }

    public Elem getLastName() {
        return lastName;
    }

    public Elem getWhatsApp() {
        return whatsApp;
    }

    public Elem getCompanyName() {
        return companyName;
    }

    public Elem getWebSite() {
        return webSite;
    }

    public Elem getWorkPosition() {
        return workPosition;
    }

    public Elem getLogo() {
        return logo;
    }

    public String getDynamicLink() {
        return dynamicLink;
    }

    public Integer getIndustryCode() {
        return industryCode;
    }

    public String getCountryCode() {
        return countryCode;
    }

    /**
     * These setters follow the same store-and-return-this rule as the ones above.
     */
    public BCardBuilder setLastName(Elem lastName) {
        this.lastName = lastName;
        return this;
    }

    public BCardBuilder setWhatsApp(Elem whatsApp) {
        this.whatsApp = whatsApp;
        return this;
    }

    public BCardBuilder setCompanyName(Elem companyName) {
        this.companyName = companyName;
        return this;
    }

    public BCardBuilder setWebSite(Elem webSite) {
        this.webSite = webSite;
        return this;
    }

    public BCardBuilder setWorkPosition(Elem workPosition) {
        this.workPosition = workPosition;
        return this;
    }

    public BCardBuilder setLogo(Elem logo) {
        this.logo = logo;
        return this;
    }

    public BCardBuilder setDynamicLink(String dynamicLink) {
        this.dynamicLink = dynamicLink;
        return this;
    }

    public BCardBuilder setIndustryCode(Integer industryCode) {
        this.industryCode = industryCode;
        return this;
    }

    /**
     * @return new instance of {@link BCard}
     */
    public BCard createBCard(){
        // The arguments must follow the parameter order of the BCard constructor. Many neighbours
        // share a type, such as the boolean and String pairs and the run of eight Elem values, so
        // swapping two would still compile but would store values in the wrong fields.
        return new BCard(id, userId, showAbout, about, showCompanyAddress, companyAddress, showCompanyPhone,
                companyPhone, showFacebook, facebook, showTwitter, twitter, showLinkedin, linkedin,
                backgroundImage, cardUrl, cardThumbnail, location, name, email, lastName, whatsApp,
                companyName, webSite, workPosition, logo, dynamicLink, industryCode, countryCode);
    }

    /**
     * Load instance with some business card properties
     * @param bCard is the business card to set to the instance
     * @return "this" object with the information of the "bcard" parameter
     */
    public BCardBuilder builderWithThisBCard(BCard bCard){
        // bCard must not be null, or the first getter call throws NullPointerException. All 29
        // fields are overwritten, including any set earlier on this builder.
        this.id = bCard.getId();
        this.userId = bCard.getUserId();
        this.showAbout = bCard.isShowAbout();
        this.about = bCard.getAbout();
        this.showCompanyAddress = bCard.isShowCompanyAddress();
        this.companyAddress = bCard.getCompanyAddress();
        this.showCompanyPhone = bCard.isShowCompanyPhone();
        this.companyPhone = bCard.getCompanyPhone();
        this.showFacebook = bCard.isShowFacebook();
        this.facebook = bCard.getFacebook();
        this.showTwitter = bCard.isShowTwitter();
        this.twitter = bCard.getTwitter();
        this.showLinkedin = bCard.isShowLinkedin();
        this.linkedin = bCard.getLinkedin();
        this.backgroundImage = bCard.getBackgroundImage();
        this.cardUrl = bCard.getCardUrl();
        this.cardThumbnail = bCard.getCardThumbnail();
        this.location = bCard.getLocation();
        this.name = bCard.getName();
        this.email = bCard.getEmail();
        this.lastName = bCard.getLastName();
        this.whatsApp = bCard.getWhatsApp();
        this.companyName = bCard.getCompanyName();
        this.webSite = bCard.getWebSite();
        this.workPosition = bCard.getWorkPosition();
        this.logo = bCard.getLogo();
        this.dynamicLink = bCard.getDynamicLink();
        this.industryCode = bCard.getIndustryCode();
        this.countryCode = bCard.getCountryCode();
        // Returning this allows builder.builderWithThisBCard(card).setAbout("new").createBCard(),
        // which gives a card that differs from card only in about.
        return this;
    }
}
