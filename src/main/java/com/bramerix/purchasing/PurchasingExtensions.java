package com.bramerix.purchasing;

import android.content.res.Configuration;

import com.unity3d.player.UnityPlayer;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Locale-based helpers; a locale set through SetLocale replaces the device locale.
 */
public class PurchasingExtensions {

    private static Locale m_CustomLocale;

    /**
     * Returns null when no locale can be found. Otherwise the price is formatted with that
     * locale's currency symbol and separators.
     */
    private static String FormatCurrencyString(double price) {
        String formattedPrice = null;
        Locale thisLocale = GetLocale();
        if (thisLocale != null) {
            NumberFormat format = NumberFormat.getCurrencyInstance(thisLocale);
            if (format != null) {
                formattedPrice = format.format(price);
            }
        }
        return formattedPrice;
    }

    private static String GetCountryCode() {
        String countryCode = null;
        Locale thisLocale = GetLocale();
        if (thisLocale != null) {
            countryCode = thisLocale.getCountry();
        }
        return countryCode;
    }

    /**
     * Falls back to the application's configured locale, which requires
     * UnityPlayer.currentActivity to be set.
     */
    private static Locale GetLocale() {
        Locale locale = null;
        if (m_CustomLocale != null) {
            locale = m_CustomLocale;
        } else {
            Configuration config = UnityPlayer.currentActivity.getApplicationContext().getResources().getConfiguration();
            if (config != null) {
                locale = config.locale;
            }
        }
        return locale;
    }

    /**
     * Passing null returns to the device locale.
     */
    public static void SetLocale(Locale locale) {
        m_CustomLocale = locale;
    }

}
