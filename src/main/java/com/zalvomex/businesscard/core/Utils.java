/*
 * Gathers stateless static helpers for the card screens: file copying and saving, unit conversion,
 * default card elements, country and font lookups, colour and hash strings, QR and vCard output,
 * and map coordinates. Element positions and sizes are kept as percentages of a base view, and the
 * MeasureItemView, Elem and View methods convert between those percentages and pixels. Few methods
 * depend on each other: dpToSp goes through dpToPx, and getLogoElementByCustomImage starts from
 * the type 1 element of getDefaultByElementType. No method keeps state between calls.
 */
package com.zalvomex.businesscard.core;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v4.content.res.ResourcesCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.zalvomex.businesscard.R;
import com.zalvomex.businesscard.db.model.BCard;
import com.zalvomex.businesscard.db.model.Elem;
import com.zalvomex.businesscard.db.model.GeoPt;
import com.zalvomex.businesscard.db.model.MeasureBaseView;
import com.zalvomex.businesscard.db.model.MeasureElement;
import com.zalvomex.businesscard.db.model.MeasureItemView;
import com.zalvomex.businesscard.db.model.builders.BCardBuilder;
import com.zalvomex.businesscard.db.model.builders.ElemBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;


/**
 * Clase utilerias
 */
public class Utils {

    /**
     * Copies a file in 1 KB chunks. On IOException it only logs; the streams opened before the
     * failure are closed.
     */
    public static void copiarArchivos( String entradaArchivo, String salidaArchivo ) {
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            File lee = new File(entradaArchivo);
            File graba = new File(salidaArchivo);

            in = new FileInputStream(lee);
            out = new FileOutputStream(graba);

            int leer;
            byte[] buf = new byte[1024];

            // read returns -1 at end of file; each write copies only the bytes actually read,
            // which can be fewer than 1024 on the last chunk.
            while ((leer = in.read(buf)) != -1) {
                out.write(buf, 0, leer);
            }

            out.flush();
            in.close();
            out.close();
        } catch ( IOException e ) {
            Log.e("Utils.class", "Hubo un error de entrada/salida!!!" );
        } finally {
            // The finally block covers paths where an exception skipped the closes above; closing
            // a stream that is already closed does nothing.
            try {
                if (in != null) in.close();
            } catch ( IOException e ) {
            }
            try {
                if (out != null) out.close();
            } catch ( IOException e ) {
            }
        }
    }

    /**
     * Uses the default locale's symbols but forces '.' as decimal separator and ',' for grouping,
     * so the output does not change with locale. Example: pattern "#,##0.00" formats 1234.5 as
     * 1,234.50.
     */
    public static DecimalFormat getCustomDecimalFormat(String format) {
        DecimalFormatSymbols unusualSymbols = new DecimalFormatSymbols(Locale.getDefault());
        unusualSymbols.setDecimalSeparator('.');
        unusualSymbols.setGroupingSeparator(',');
        return new DecimalFormat(format, unusualSymbols);
    }

    public static Uri getUriFromFile(Context context, File file) {
        // The authority is the package name plus ".provider" and must match a FileProvider
        // declared for the app, or getUriForFile throws IllegalArgumentException.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
    }

    /**
     * Percent to pixels. X and width are scaled by the base width, and Y and height by the base
     * height. Example: x=10 on a base width of 500 gives 50.
     */
    public static MeasureItemView getPositionFromPercent(MeasureItemView itemPercentview, MeasureBaseView baseView){
        // Values go to the constructor in the order x, y, height, width, the same order the
        // inverse method uses.
        return new MeasureItemView(
                (itemPercentview.getX()*baseView.getWidht())/100,
                (itemPercentview.getY()*baseView.getHeigth())/100,
                (itemPercentview.getHeigth()*baseView.getHeigth())/100,
                (itemPercentview.getWidht()*baseView.getWidht())/100);
    }

    /**
     * Inverse of the method above: pixels become percentages of the base width or height. Example:
     * x = 50 on a base width of 500 gives 10.
     */
    public static MeasureItemView getPercentFromPosition(MeasureItemView itemPositionview, MeasureBaseView baseView){
        return new MeasureItemView(
                (itemPositionview.getX()*100)/baseView.getWidht(),
                (itemPositionview.getY()*100)/baseView.getHeigth(),
                (itemPositionview.getHeigth()*100)/baseView.getHeigth(),
                (itemPositionview.getWidht()*100)/baseView.getWidht());
    }

    /**
     * Changes and returns the same Elem rather than a copy, so converting one Elem twice scales it
     * twice. Either argument null gives null.
     */
    public static Elem getPositionFromPercent(Elem item, MeasureBaseView baseView){
        if (baseView != null && item != null) {
            item.setxPosition((item.getxPosition() * baseView.getWidht()) / 100);
            item.setyPosition((item.getyPosition() * baseView.getHeigth()) / 100);
            item.setHeight((item.getHeight() * baseView.getHeigth()) / 100);
            item.setWidth((item.getWidth() * baseView.getWidht()) / 100);
            return item;
        } else {
            return null;
        }
    }

    /**
     * Same in-place rule as the overload above, in the reverse direction; either argument null
     * gives null.
     */
    public static Elem getPercentFromPosition(Elem item, MeasureBaseView baseView){
        if (baseView == null || item == null) {
            return null;
        }
        item.setxPosition((item.getxPosition()*100)/baseView.getWidht());
        item.setyPosition((item.getyPosition()*100)/baseView.getHeigth());
        item.setHeight((item.getHeight()*100)/baseView.getHeigth());
        item.setWidth((item.getWidth()*100)/baseView.getWidht());

        return item;
    }

    public static String saveBitmap(Bitmap image, Context context, String name){
        OutputStream fOutputStream = null;
        try {
            // createTempFile adds random characters to name, so each call makes a new file in the
            // cache directory, and it requires name to have at least three characters. PNG is
            // lossless, so the quality of 100 has no effect. An I/O failure returns an empty
            // string instead of a path.
            File file = File.createTempFile(name, ".png", context.getCacheDir());
            fOutputStream = new FileOutputStream(file);
            image.compress(Bitmap.CompressFormat.PNG, 100, fOutputStream);
            fOutputStream.flush();
            fOutputStream.close();
            return file.getAbsolutePath();
        } catch (IOException e) {
            return "";
        } finally {
            try {
                if (fOutputStream != null) fOutputStream.close();
            } catch (IOException e) {
            }
        }
    }
    public static boolean deleteFile(String path){
        File fdelete = new File(path);
        // Returns false when the file is missing or cannot be removed; no exception is thrown for
        // a missing path.
        return fdelete.delete();
    }

    /**
     * Renders the view at twice its size: the bitmap is width*2 by height*2 and the canvas is
     * scaled by 2 before drawing. Example: 300 by 200 gives a 600 by 400 bitmap. The view needs to
     * be laid out already for draw to produce content.
     */
    public static Bitmap loadBitmapFromView(View v, int width, int height) {
        final float BMP_SCALE = 2;
        Bitmap b = Bitmap.createBitmap(width * (int) BMP_SCALE, height * (int) BMP_SCALE, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.scale(BMP_SCALE, BMP_SCALE);
        v.draw(c);
        return b;
    }

    public static BCard.MyBCard emptyBCard(){
        // Card with id 0 and an empty thumbnail; every other field keeps the default of MyBCard.
        BCard.MyBCard mbc = new BCard.MyBCard();
        mbc.setId((long)0);
        mbc.setCardThumbnail("");
        return mbc;
    }

    public static int dpToSp(float dp, Context context) {
        // Converts to whole pixels first, then divides by scaledDensity and truncates again.
        // Example: density 2 and scaledDensity 2.4 turn 10 dp into 20 px, then 8.33, returned as
        // 8.
        return (int) (dpToPx(dp, context) / context.getResources().getDisplayMetrics().scaledDensity);
    }

    public static int spToPx(float sp, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    public static int dpToPx(float dp, Context context) {
        // applyDimension multiplies by the display density; the cast truncates rather than rounds.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Uses densityDpi over 160 instead of the density field. Example: 480 dpi gives a factor
        // of 3, so 10 dp becomes 30 px.
        return dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }
    public static float convertPixelsToDp(float px, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Inverse of convertDpToPixel: 30 px at 480 dpi gives 10 dp.
        return px / ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }
    public static float pixelsToSp(Context context, float px) {
        // Unlike dpToSp, this keeps the fraction.
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        return px/scaledDensity;
    }

    public static BCardBuilder createDefaultBCard() {
        // The values are percentages of the card, as in the Elem conversions above: x and width
        // relative to its width, y and height to its height. Name and logo share the same box. The
        // builder itself is returned, so the caller can set more fields before building.
        return new BCardBuilder()
                .setName(new ElemBuilder().setxPosition(6.16f).setyPosition(10.66f).setWidth(25.18f).setHeight(45.33f).setFont("").createElem())
                .setEmail(new ElemBuilder().setxPosition(6.16f).setyPosition(72.6f).setHeight(5.95f).setWidth(87.63f).createElem())
                .setWhatsApp(new ElemBuilder().setyPosition(63.11f).setxPosition(6.16f).setHeight(5.95f).setWidth(87.63f).createElem())
                .setCompanyName(new ElemBuilder().setyPosition(37.07f).setxPosition(33.02f).setHeight(5.53f).setWidth(60.72f).setBold(true).setFont("").createElem())
                .setWebSite(new ElemBuilder().setxPosition(6.16f).setyPosition(82.90f).setHeight(5.95f).setWidth(87.63f).createElem())
                .setWorkPosition(new ElemBuilder().setxPosition(33.02f).setyPosition(46.06f).setHeight(3.12f).setWidth(60.72f).setFont("").createElem())
                .setLogo(new ElemBuilder().setxPosition(6.16f).setyPosition(10.66f).setWidth(25.18f).setHeight(45.33f).createElem());
    }

    /**
     * value becomes the thumbnail for type 1 and the text for types 2 to 7, and every element
     * built here is shown. Only type 1 sets a width; types 5 to 7 add icon types 1 to 3. Any other
     * type returns null.
     */
    public static Elem getDefaultByElementType(String value, int type){
        Elem elem = null;
        switch (type){
            case 1:
                elem = new ElemBuilder()
                        .setThumbnail(value).setxPosition(6.16f).setyPosition(10.58f)
                        .setWidth(25.18f).setHeight(45.33f).setElementType(1)
                        .setShow(true).createElem();
                break;
            case 2:
                elem = new ElemBuilder().setText(value).setxPosition(33.56f).setyPosition(37.11f)
                        .setHeight(9f).setBold(true).setFont("7").setColor("3C4451")
                        .setElementType(2)
                        .setShow(true).createElem();

                break;
            case 3:
                elem = new ElemBuilder().setText(value).setxPosition(33.56f).setyPosition(46.13f)
                        .setHeight(7.2f).setFont("7").setColor("9D9D9D")
                        .setElementType(3)
                        .setShow(true).createElem();
                break;
            case 4:
                elem = new ElemBuilder().setText(value).setxPosition(33.56f).setyPosition(53.26f)
                        .setHeight(5.6f).setFont("7").setColor("9D9D9D")
                        .setElementType(4)
                        .setShow(true).createElem();
                break;
            case 5:
                elem = new ElemBuilder().setText(value).setxPosition(6.16f).setyPosition(62.9f)
                        .setHeight(5.6f).setFont("7").setColor("9D9D9D")
                        .setIconType(1).setIconColor("1298b2")
                        .setElementType(5)
                        .setShow(true).createElem();
                break;
            case 6:
                elem = new ElemBuilder().setText(value).setxPosition(6.16f).setyPosition(72.38f)
                        .setHeight(5.6f).setFont("7").setColor("9D9D9D")
                        .setIconType(2).setIconColor("1298b2")
                        .setElementType(6)
                        .setShow(true).createElem();
                break;
            case 7:
                elem = new ElemBuilder().setText(value).setxPosition(6.16f).setyPosition(81.83f)
                        .setHeight(5.6f).setFont("7").setColor("9D9D9D")
                        .setIconType(3).setIconColor("1298b2")
                        .setElementType(7)
                        .setShow(true).createElem();
                break;
            default:
                break;
        }
        return elem;
    }

    public static String getCountryName(Context context, String number){
        String[] values = context.getResources().getStringArray(R.array.CountryCodesNumbers);
        String[] names = context.getResources().getStringArray(R.array.CountryCodes);

        String country = "";
        // The two arrays are read as parallel lists, so the names array must be at least as long
        // as the numbers array and in the same order. The last match wins, and no match gives an
        // empty string.
        for(int i=0; i<values.length; i++){
            if(values[i].equals(number)){
                country = names[i];
            }
        }

        return country;
    }

    public static Integer getCountryZipCodeFromSim(Context context, String value, boolean isCountryShort){
        String[] values;
        if (isCountryShort) {
            values = context.getResources().getStringArray(R.array.CountryCodesStrings);
        } else {
            values = context.getResources().getStringArray(R.array.CountryCodes);
        }
        String[] codes = context.getResources().getStringArray(R.array.CountryCodesNumbers);

        int country = 0;
        // Looks value up in the short-code or the name array and parses the number at the same
        // index. No match returns 0, the last match wins, and a non-numeric entry throws
        // NumberFormatException.
        for(int i=0; i<values.length; i++){
            if(values[i].equals(value)){
                country = Integer.parseInt(codes[i]);
            }
        }

        return country;
    }

    public static String getSimCountry(Context context){
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        // "MX" is returned only when the telephony service is unavailable; otherwise the SIM
        // country code is uppercased.
        return tm != null ? tm.getSimCountryIso().toUpperCase() : "MX";
    }

    /**
     * Ids 0 to 8 map to bundled font resources, except 7, which is the system sans-serif face. Any
     * other id returns null. ResourcesCompat.getFont loads the font synchronously.
     */
    public static Typeface getFontFromId (int fontId, Context context) {
        Typeface typeface = null;
        switch (fontId) {
            case 0:
                typeface = ResourcesCompat.getFont(context, R.font.arial);
                break;
            case 1:
                typeface = ResourcesCompat.getFont(context, R.font.gandhi_sans);
                break;
            case 2:
                typeface = ResourcesCompat.getFont(context, R.font.baskerville);
                break;
            case 3:
                typeface =  ResourcesCompat.getFont(context, R.font.gill_sans);
                break;
            case 4:
                typeface =  ResourcesCompat.getFont(context, R.font.gotham);
                break;
            case 5:
                typeface =  ResourcesCompat.getFont(context, R.font.helvetica);
                break;
            case 6:
                typeface =  ResourcesCompat.getFont(context, R.font.optima);
                break;
            case 7:
                typeface = Typeface.SANS_SERIF;
                break;
            case 8:
                typeface = ResourcesCompat.getFont(context, R.font.times_new_roman);
                break;
        }
        return typeface;
    }

    /**
     * Measures a view in percent of a base view while allowing for scale. getX and getY ignore
     * scale, and scaling around a centre pivot moves the visible edge by half the size lost.
     * Example: width 200 at scaleX 0.5 moves x right by (200 - 100) / 2 = 50. The offset holds
     * only for a pivot at the centre.
     */
    public static MeasureElement getPercentFromPosition(View view, View viewBase, Context ctx){

        MeasureElement measureItemView = new MeasureElement();

        float x = view.getX();
        float y = view.getY();
        float correctX;
        float correctY;

        if (view.getScaleX() == 1) {
            correctX = x;
        } else {
            correctX = view.getX() + (view.getWidth() - view.getWidth() * view.getScaleX()) / 2;
        }

        if (view.getScaleY() == 1) {
            correctY = y;
        } else {
            correctY = view.getY() + (view.getHeight() - view.getHeight() * view.getScaleY()) / 2;
        }

        measureItemView.setX((correctX*100)/viewBase.getWidth());
        measureItemView.setY((correctY*100)/viewBase.getHeight());
        // Height and width use the scaled size, so they describe what is visible on screen.
        measureItemView.setHeight(((view.getHeight() * view.getScaleY())*100)/(viewBase.getHeight()));
        measureItemView.setWidth(((view.getWidth() * view.getScaleX())*100)/(viewBase.getWidth()));

        return measureItemView;
    }

    public static String parseIntColor(int icolor){
        // Formats as uppercase hex with at least six digits. A value with an alpha byte gives
        // eight digits, and the first two are dropped. Example: 0xFF102030 gives "FF102030",
        // returned as "102030". A seven-digit result is returned unchanged.
        String color = String.format("%06X", icolor);
        if(color.length() == 8){
            return color.substring(2);
        }else{
            return color;
        }
    }

    public static int parseStringColor(String color){
        // null or empty input falls back to "000000". Any other malformed string makes
        // Color.parseColor throw IllegalArgumentException.
        return Color.parseColor("#"+ (TextUtils.isEmpty(color) ? "000000" : color));
    }

    public static File createVCard(String fullVcard){
        FileWriter fw = null;
        try {
            // The file is always contact.vcf in the public Downloads directory, so each call
            // overwrites the previous one. An I/O failure returns null.
            File file = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS), "contact.vcf");
            fw = new FileWriter(file);
            fw.append(fullVcard);
            fw.flush();
            fw.close();
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (fw != null) fw.close();
            } catch (IOException e) {
            }
        }
    }

    public static String md5(final String s) {
        final String MD5 = "MD5";
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance(MD5);
            digest.update(s.getBytes());
            // BigInteger drops leading zeros, so the loop pads the hex to 32 characters. Example:
            // a digest whose first byte is 0x0a prints 31 characters before padding. getBytes uses
            // the platform default charset.
            String strHash = new BigInteger(1, digest.digest()).toString(16);
            while (strHash.length() < 32) {
                strHash = "0" + strHash;
            }
            return strHash;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when the MD5 algorithm is unavailable.
        return null;
    }

    /**
     * Null or empty content returns null instead of a bitmap. Other content becomes a 700 by 700
     * QR code using UTF-8 and the highest error-correction level; encode throws WriterException
     * when the content does not fit.
     */
    public static Bitmap textToImageEncode(String content) throws WriterException {
        if(TextUtils.isEmpty(content)){
            return null;
        }
        MultiFormatWriter writer = new MultiFormatWriter();
        Map<EncodeHintType, Object> hintsMap = new HashMap<EncodeHintType, Object>();
        hintsMap.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hintsMap.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        hintsMap.put(EncodeHintType.PDF417_COMPACT, true);
        BitMatrix matrix = writer.encode(content, BarcodeFormat.QR_CODE, 700, 700, hintsMap);
        BarcodeEncoder encoder = new BarcodeEncoder();
        return encoder.createBitmap(matrix);
    }

    public static String createShareLink(Long id){
        // A random number from 0 to 9999 is added as the query string, so two links for the same
        // id usually differ.
        final int secondary_id = new SecureRandom().nextInt(10000);
        return "https://cards.example/card/" + id + "?" + secondary_id;
    }

    /**
     * Orders entries by value. Both key and value lists are sorted; then, for each value in order,
     * the first remaining key with an equal value is taken and removed, so equal values go to
     * different keys, lowest key first. Example: {3=a, 1=b, 2=a} gives {2=a, 3=a, 1=b}. A null
     * value throws when the values are sorted.
     */
    public static LinkedHashMap<Integer, String> sortHashMapByValues(
            HashMap<Integer, String> passedMap) {
        List<Integer> mapKeys = new ArrayList<>(passedMap.keySet());
        List<String> mapValues = new ArrayList<>(passedMap.values());
        Collections.sort(mapValues);
        Collections.sort(mapKeys);

        LinkedHashMap<Integer, String> sortedMap =
                new LinkedHashMap<>();

        Iterator<String> valueIt = mapValues.iterator();
        while (valueIt.hasNext()) {
            String val = valueIt.next();
            Iterator<Integer> keyIt = mapKeys.iterator();

            while (keyIt.hasNext()) {
                Integer key = keyIt.next();
                String comp1 = passedMap.get(key);

                if (comp1.equals(val)) {
                    keyIt.remove();
                    sortedMap.put(key, val);
                    break;
                }
            }
        }
        return sortedMap;
    }

    public static String getSectorName(Context context, int position) {
        // Turns a 1-based position into an array index and skips one more slot for positions above
        // 2. Example: 1 gives 0, 2 and 3 both give 1, 4 gives 2. A position of 0 or less throws
        // ArrayIndexOutOfBoundsException.
        int correctPosition = position - 1;
        if (correctPosition > 1) {
            correctPosition--;
        }
        return context.getResources().getStringArray(R.array.Sector)[correctPosition];
    }

    public static String removeAccentFromString(String str) {
        // NFD splits accented letters into a base letter plus combining marks, and the regex
        // removes those marks. Example: "café" becomes "cafe".
        return Normalizer.normalize(str, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+","");
    }

    /**
     * cardId becomes the thumbnail of the type 1 default box. One side is then shrunk to keep the
     * image's aspect ratio: a tall image narrows the width, a wide one lowers the height. Example:
     * 400 by 800 gives 0.5, so width 25.18 becomes 12.59.
     */
    public static Elem getLogoElementByCustomImage(String path, String cardId) {
        Elem el = getDefaultByElementType(cardId, 1);
        el.setShow(true);
        // Se obtiene la información de la imagen.  Esta no es volcada en memoria,
        // es decir, no la carga
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // Se ajusta el tamaño según la proporción de la imagen
        float valueAltWidth = (float)options.outWidth / (float)options.outHeight;

        if (valueAltWidth == 1) {
            return el;
        } else if (valueAltWidth < 1) {
            el.setWidth(el.getWidth()*valueAltWidth);
        } else if (valueAltWidth > 1) {
            el.setHeight(el.getHeight()/valueAltWidth);
        }

        return el;
    }

    /**
     * Narrowing to float keeps about seven significant digits of each coordinate. A null LatLng
     * gives null.
     */
    public static GeoPt getGeoPt(LatLng latLng) {
        if (latLng == null) {
            return null;
        } else {
            GeoPt geoPt = new GeoPt();
            geoPt.setLatitude((float) latLng.latitude);
            geoPt.setLongitude((float) latLng.longitude);
            return geoPt;
        }
    }

}
