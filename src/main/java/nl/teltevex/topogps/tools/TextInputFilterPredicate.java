/*
 * Builds Predicate objects that check text while it is typed. A regular expression decides the
 * shape, and then, once digits are present, the parsed value is compared with the bounds.
 */
package nl.teltevex.topogps.tools;

import java.util.regex.Pattern;

import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.tools.functional.Predicate;

/**
 * Predicates for text that is still being typed: each accepts every prefix that can still grow into
 * a valid value (e.g. "-" or "12." for a signed decimal).
 */
public class TextInputFilterPredicate {

    private static final Pattern UNSIGNED_INTEGER = Pattern.compile("\\d+");

    /** A signed decimal with '.' or ',' and at most maxDecimals decimals, between min and max. */
    public static Predicate<String> doublePredicate(double min, double max, int maxDecimals) {
        // The pattern accepts '', '-', '12.' and ',5'. maxDecimals caps the digits after the
        // separator, so with 2, '1.234' fails.
        Pattern pattern = Pattern.compile("-?\\d*([.,]\\d{0," + maxDecimals + "})?");
        return text -> {
            if (text == null || !pattern.matcher(text).matches()) return false;
            // A minus sign is refused outright when min is not negative.
            if (text.startsWith("-") && min >= 0) return false;
            String digits = text.replace(',', '.');
            // Text without digits, such as '-' or '.', passes without a range check because it
            // cannot be parsed yet.
            if (digits.replace("-", "").replace(".", "").isEmpty()) return true;
            double value = Double.parseDouble(digits);
            return value >= min && value <= max;
        };
    }

    public static Predicate<String> unsignedIntegerPredicate(long max) {
        return unsignedIntegerPredicate(0, max);
    }

    /** Digits only, with a value from min to max. */
    public static Predicate<String> unsignedIntegerPredicate(long min, long max) {
        return text -> {
            // The empty string fails the pattern. The 18-digit cap keeps Long.parseLong from
            // overflowing, since every 18-digit number is below Long.MAX_VALUE.
            if (text == null || !UNSIGNED_INTEGER.matcher(text).matches() || text.length() > 18) return false;
            long value = Long.parseLong(text);
            return value >= min && value <= max;
        };
    }

    /** An unsigned decimal with '.' or ',' and at most maxDecimals decimals, below maxExclusive. */
    public static Predicate<String> unsignedDoublePredicateExclusive(double maxExclusive, int maxDecimals) {
        Pattern pattern = Pattern.compile("\\d*([.,]\\d{0," + maxDecimals + "})?");
        return text -> {
            if (text == null || !pattern.matcher(text).matches()) return false;
            String digits = text.replace(',', '.');
            // Empty text or a lone separator passes, and '12,' is read as 12.0 once the comma is
            // replaced.
            return digits.replace(".", "").isEmpty() || Double.parseDouble(digits) < maxExclusive;
        };
    }

    public static Predicate<String> maxLengthPredicate(int maxLength) {
        return text -> text != null && text.length() <= maxLength;
    }

    /** At most one character per entry of the list, character i being one of the characters of entry i. */
    public static Predicate<String> characterPredicate(FList<String> allowedCharactersPerPosition) {
        return text -> {
            if (text == null || text.length() > allowedCharactersPerPosition.size()) return false;
            for (int i = 0; i < text.length(); i++) {
                // With entries 'ABC' and '0123456789', 'B5' passes but '5' fails, because position
                // 0 allows only A, B or C.
                if (allowedCharactersPerPosition.get(i).indexOf(text.charAt(i)) < 0) return false;
            }
            return true;
        };
    }
}
