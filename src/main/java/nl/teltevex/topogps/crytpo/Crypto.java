/*
 * Two static string helpers: a SHA-1 hex digest, and random lower-case strings drawn from one
 * SecureRandom shared by all calls.
 */
package nl.teltevex.topogps.crytpo;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class Crypto {

    private static final SecureRandom random = new SecureRandom();

    // Lower-case hex SHA-1 of the UTF-8 bytes of text (40 characters).
    public static String sha1(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            // Masking with 0xff turns the signed byte into 0 to 255, so a byte of -1 prints as ff
            // and every byte gives exactly two digits.
            for (byte b : digest) hex.append(String.format("%02x", b & 0xff));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // length random letters a-z.
    public static String randomLowerCaseStringOfLength(int length) {
        char[] chars = new char[length];
        // nextInt(26) gives 0 to 25, which offsets 'a' up to 'z'.
        for (int i = 0; i < length; i++) chars[i] = (char) ('a' + random.nextInt(26));
        return new String(chars);
    }
}
