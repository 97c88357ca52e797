/*
 * Maps four languages to their codes and finds the one that matches the device locale.
 */
package nl.teltevex.topogps.mapinfo.legend;

import java.util.Locale;

/** A language of official legend translations, with its ISO 639-1 code. */
public enum LanguageCode {
    ENGLISH("en"), DUTCH("nl"), FRENCH("fr"), GERMAN("de");

    private final String code;

    LanguageCode(String code) {
        this.code = code;
    }

    /** The device's language, or null when no legend is translated into it. */
    public static LanguageCode deviceLanguageCode() {
        String language = Locale.getDefault().getLanguage();
        for (LanguageCode languageCode : values()) {
            // Compares only the language part, ignoring case and region: a device locale nl_BE
            // gives DUTCH, es_ES gives null.
            if (languageCode.code.equalsIgnoreCase(language)) return languageCode;
        }
        return null;
    }
}
