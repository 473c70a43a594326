/*
 * Provides reversible string encoding, hashing and encryption helpers built on the SALT constant.
 * encode maps each character to two SALT characters through a rotating copy of SALT and pads them
 * with random characters that never occur in SALT. decode keeps only the SALT characters and
 * reverses that mapping. encodeOriginal shifts characters by SALT characters and Base64-encodes
 * the result, sha256 returns a lowercase hex digest, and AES encrypts bytes using SALT's bytes as
 * the key.
 */
package com.ixvalio.antecipadosdk.Utils;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptionDefault {
    private static final Random random = new Random();
    private static final String CODES64 = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz+/";
    private static final String SALT = "/z8niKfqbXvTw9xe";

    /**
     * Each chosen character is cut out of c, so no character repeats within one call.
     */
    private static String makeRandomString(String codes, int size) {
        StringBuilder result = new StringBuilder();
        String c = codes;

        for (int i = 0; i < size; i++) {
            int randNum = random.nextInt(c.length() - 1);
            result.append(c.charAt(c.length() - (randNum + 1)));
            c = c.substring(0, c.length() - (randNum + 1)) + c.substring(c.length() - randNum);
        }

        return result.toString();
    }

    public static String encodeOriginal(String value) {
        byte[] stringBytes = new byte[value.length()];

        for (int i = 0; i < value.length(); i++) {
            // The salt index is offset by one and wraps around the salt length.
            char chr = SALT.charAt((i + 1) % SALT.length());
            // The sum is cast to byte, so only its low 8 bits are kept.
            stringBytes[i] = (byte) (value.charAt(i) + chr);
        }

        return Base64.encodeToString(stringBytes, Base64.NO_WRAP);
    }

    public static String encode(String arg) {
        return encode(arg, 0, 5);
    }

    public static String encodeForUrl(String value) {
        // Swaps the two Base64 characters that are special in URLs for "-" and "_"; this builds on
        // encodeOriginal, not on encode.
        return encodeOriginal(value).replace("+","-").replace("/","_");
    }

    private static String encode(String arg, int minRandomLength, int maxRandomLength) {
        // Swapped bounds are put back in order, then clamped to 0 below and 100 above.
        if (minRandomLength > maxRandomLength) {
            int tmp = maxRandomLength;
            maxRandomLength = minRandomLength;
            minRandomLength = tmp;
        }

        minRandomLength = minRandomLength < 0 ? 0 : minRandomLength;
        maxRandomLength = maxRandomLength > 100 ? 100 : maxRandomLength;

        // These checks require SALT to have at least 16 characters, all distinct and all from
        // CODES64; otherwise encode returns null.
        if (SALT.length() < 16) {
            return null;
        }

        for (int i = 0; i < SALT.length(); i++) {
            if (SALT.substring(i + 1).contains(Character.toString(SALT.charAt(i)))) {
                return null;
            }

            if (!CODES64.contains(Character.toString(SALT.charAt(i)))) {
                return null;
            }
        }

        // Removing every SALT character from the filler alphabet is what lets decode separate
        // payload from padding by membership in SALT alone.
        String codes = CODES64;

        for (int i = 0; i < SALT.length(); i++) {
            int idx = codes.indexOf(Character.toString(SALT.charAt(i)));

            if (idx != -1) {
                if (idx == 64) {
                    codes = codes.substring(0, idx);
                } else {
                    codes = codes.substring(0, idx) + codes.substring(idx + 1);
                }
            }
        }

        StringBuilder x = new StringBuilder();
        String xor = SALT;
        // Each character becomes two SALT characters: first the one at its value modulo 16, then,
        // after xor is rotated right by one, the one at its value divided by 16. A further
        // rotation follows, so equal characters encode differently at different positions.
        // Example: 'A' (65) uses positions 1 and then 4.
        for (int i = 0; i < arg.length(); i++) {
            x.append(xor.charAt(arg.charAt(i) % 16));
            xor = xor.substring(xor.length() - 1) + xor.substring(0, xor.length() - 1);
            x.append(xor.charAt(arg.charAt(i) / 16));
            xor = xor.substring(xor.length() - 1) + xor.substring(0, xor.length() - 1);
        }

        // With the defaults 0 and 5, range is 4, so the leading filler has 1 to 4 characters and
        // the filler after each payload character has 0 to 3.
        int range = maxRandomLength - minRandomLength - 1;
        StringBuilder result = new StringBuilder(makeRandomString(codes, random.nextInt(range) + minRandomLength + 1));

        for (int i = 0; i < x.length(); i++) {
            result.append(x.charAt(i));
            result.append(makeRandomString(codes, random.nextInt(range) + minRandomLength));
        }

        return result.toString();
    }

    public static String decode(String arg) {
        if (SALT.length() < 16) {
            return null;
        }

        for (int i = 0; i < SALT.length(); i++) {
            if (SALT.substring(i + 1).contains(Character.toString(SALT.charAt(i)))) {
                return null;
            }

            if (!CODES64.contains(Character.toString(SALT.charAt(i)))) {
                return null;
            }
        }

        // Filler never contains SALT characters, so keeping only SALT characters recovers the
        // payload pairs; an odd count returns null.
        StringBuilder x = new StringBuilder();
        for (int i = 0; i < arg.length(); i++) {
            if (SALT.contains(Character.toString(arg.charAt(i)))) {
                x.append(arg.charAt(i));
            }
        }

        StringBuilder result = new StringBuilder();
        if (x.length() % 2 != 0) {
            return null;
        }

        String xor = SALT;

        for (int i = 0; i <= (x.length() / 2) - 1; i++) {

            // The first character of a pair holds the value modulo 16 and the second the value
            // divided by 16, looked up through the same rotations encode used. For 'A', indices 1
            // and 4 give 1 + 4 * 16 = 65.
            int indexHigh = xor.indexOf(Character.toString(x.charAt(i * 2)));
            if (indexHigh < 0) {
                return null;
            }

            xor = xor.substring(xor.length() - 1) + xor.substring(0, xor.length() - 1);

            int indexLow = xor.indexOf(Character.toString(x.charAt(i * 2 + 1)));
            if (indexLow < 0) {
                return null;
            }

            result.append((char) (indexHigh + indexLow * 16));

            xor = xor.substring(xor.length() - 1) + xor.substring(0, xor.length() - 1);
        }

        return result.toString();
    }

    /**
     * Packs each char into two bytes, high byte first.
     */
    private static byte[] stringToBytesUTFCustom(String str) {
        byte[] b = new byte[str.length() << 1];

        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            b[i << 1] = (byte) ((c & 0xFF00) >> 8);
            b[(i << 1) + 1] = (byte) (c & 0x00FF);
        }

        return b;
    }

    /**
     * getBytes uses the platform default charset. Each digest byte becomes two lowercase hex
     * digits, zero-padded, so the 32-byte digest yields 64 characters.
     */
    public static String sha256(String base) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");

        digest.update(base.getBytes());
        byte[] hash = digest.digest();

        StringBuffer hexString = new StringBuffer();

        for (byte aHash : hash) {
            String hex = Integer.toHexString(0xff & aHash);

            if (hex.length() == 1)
                hexString.append('0');

            hexString.append(hex);
        }

        return hexString.toString();
    }

    /**
     * Encrypts with AES in CBC mode with PKCS7 padding, using SALT's bytes as the key and the
     * 16-byte local key array as the IV. The output is Base64 without line breaks, and any
     * exception is printed and null returned.
     */
    public static String AES(byte[] bytes){

        try {
            byte[] key = new byte[16];

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");

            SecretKeySpec keySpec = new SecretKeySpec(SALT.getBytes(),"AES");

            byte[] myIV = new byte[16];

            System.arraycopy(key,0,myIV,0, key.length <= 16 ? key.length : 16);


            cipher.init(Cipher.ENCRYPT_MODE,keySpec,new IvParameterSpec(myIV));

            byte[] encrypted = cipher.doFinal(bytes);

            return Base64.encodeToString(encrypted,Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
