/*
 * Carries a user's profile as plain fields for both Realm and Gson, with no logic beyond getters
 * and setters. LogInPresenter stores the user from a UserResponse as the session through the
 * model. When the server answers NOT_EXISTS, it stores the user built from the log-in form
 * instead, so sign-up can start from it. location links a GeoPt Realm object, and industryCode
 * holds a SectorItem code.
 */
package com.zalvomex.businesscard.db.model;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

/**
 * The signed-in user, kept in Realm as the session and sent to and from the server as JSON; the
 * password travels as its md5.
 */
public class User extends RealmObject {

    //region Atributes

    @SerializedName("id")
    private Long id;

    @SerializedName("name")
    private String name;

    @SerializedName("lastName")
    private String lastName;

    @SerializedName("email")
    private String email;

    /**
     * Holds the md5 when the user is sent to sign in. The NOT_EXISTS branch of
     * LogInPresenter.signInWithPassword saves the typed text instead, so a stored user may hold
     * either form.
     */
    @SerializedName("password")
    private String password;

    @SerializedName("whatsApp")
    private String whatsApp;

    @SerializedName("countryCode")
    private String countryCode;

    @SerializedName("about")
    private String about;

    @SerializedName("companyName")
    private String companyName;

    @SerializedName("companyAddress")
    private String companyAddress;

    @SerializedName("companyPhone")
    private String companyPhone;

    @SerializedName("workPosition")
    private String workPosition;

    @SerializedName("website")
    private String website;

    @SerializedName("facebook")
    private String facebook;

    @SerializedName("twitter")
    private String twitter;

    @SerializedName("linkedin")
    private String linkedin;

    @SerializedName("urlLogo")
    private String urlLogo;

    @SerializedName("urlLogoThumbnail")
    private String urlLogoThumbnail;

    /**
     * Location of the company address.
     */
    @SerializedName("location")
    private GeoPt location;

    /**
     * Sector code from the sector picker; null when none was chosen.
     */
    @SerializedName("industryCode")
    private Integer industryCode;

    /**
     * Added to the stored schema by the first migration step; nothing reads it.
     */
    @SerializedName("companyType")
    private String companyType;

    //endregion

    public User() {
    }

    //region Getters and Setters

    public Long getId() {
        // Boxed, so it is null when the JSON had no id or the user was built from a form; unboxing
        // it to a long would then throw.
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * On a User that Realm manages, these setters must run inside a Realm write transaction.
     */
    public void setName(String name) {
        this.name = name;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    /**
     * On the password path, LogInPresenter writes the trimmed email back here before validating,
     * so a user saved from that path has no surrounding spaces.
     */
    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getWhatsApp() {
        return whatsApp;
    }

    public void setWhatsApp(String whatsApp) {
        this.whatsApp = whatsApp;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getCompanyAddress() {
        return companyAddress;
    }

    public void setCompanyAddress(String companyAddress) {
        this.companyAddress = companyAddress;
    }

    public String getCompanyPhone() {
        return companyPhone;
    }

    public void setCompanyPhone(String companyPhone) {
        this.companyPhone = companyPhone;
    }

    public String getWorkPosition() {
        return workPosition;
    }

    public void setWorkPosition(String workPosition) {
        this.workPosition = workPosition;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getFacebook() {
        return facebook;
    }

    public void setFacebook(String facebook) {
        this.facebook = facebook;
    }

    public String getTwitter() {
        return twitter;
    }

    public void setTwitter(String twitter) {
        this.twitter = twitter;
    }

    public String getLinkedin() {
        return linkedin;
    }

    public void setLinkedin(String linkedin) {
        this.linkedin = linkedin;
    }

    public String getUrlLogo() {
        return urlLogo;
    }

    public void setUrlLogo(String urlLogo) {
        this.urlLogo = urlLogo;
    }

    public String getUrlLogoThumbnail() {
        return urlLogoThumbnail;
    }

    public void setUrlLogoThumbnail(String urlLogoThumbnail) {
        this.urlLogoThumbnail = urlLogoThumbnail;
    }

    public GeoPt getLocation() {
        return location;
    }

    public void setLocation(GeoPt location) {
        this.location = location;
    }

    public Integer getIndustryCode() {
        return industryCode;
    }

    /**
     * Passing null clears the sector, which the boxed Integer allows and an int could not.
     */
    public void setIndustryCode(Integer industryCode) {
        this.industryCode = industryCode;
    }

    //endregion
}
