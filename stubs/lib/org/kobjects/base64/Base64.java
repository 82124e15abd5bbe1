// Replacement for the kobjects Base64 helper (not served): encode and decode of Base64 text,
// handed on to java.util.Base64. Decoding tolerates line breaks in the text.
package org.kobjects.base64;

public class Base64 {

    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    public static byte[] decode(String text) {
        return java.util.Base64.getMimeDecoder().decode(text);
    }
}
