package com.zalvomex.businesscard.core;

/**
 * Intent extra keys shared by the screens, and the two thumbnail markers of the special background
 * entries.
 */
public class Constants {

    //region Intent keys

    public static final String PendingCardFlag = "PendingCardFlag";
    public static final String SignUpFlag = "SignUpFlag";
    public static final String UpdatePasswordFlag = "UpdatePasswordFlag";
    public static final String AddNewBCardFlag = "AddNewBCardFlag";
    public static final String EditBCardFlag = "EditBCardFlag";
    public static final String EditProfileFlag = "EditProfileFlag";

    /**
     * Crop screen extras: OriginImage is 1 for the gallery and 2 for the camera; RatioX:RatioY is
     * the crop ratio.
     */
    public static final String OriginImage = "OriginImage";
    public static final String RatioX = "RatioX";
    public static final String RatioY = "RatioY";

    //endregion

    //region Background markers

    public static final String ColorPalette = "ColorPalette";
    public static final String CustomImage = "CustomImage";

    //endregion
}
