/*
 * Encrypts and decrypts text with AES in CBC mode and returns a result object that holds either
 * the output or the exception's message. encrypt draws a fresh IV on each call and puts it in
 * front of the cipher text before Base64. decrypt takes the first 16 decoded bytes as that IV, so
 * it reads only what encrypt produced with the same key. Both methods catch every exception, so
 * callers check hasError before using getData, which is null on failure.
 */
package com.example.root.photolist2;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (CBC, PKCS5 padding) of an object's XML. The encrypted form is Base64 of a random 16-byte IV
 * followed by the cipher text; the key is the UTF-8 bytes of a 16, 24 or 32 character string.
 */
public class AesCipher {

    private final String data;
    private final String error;

    private AesCipher(String data, String error) {
        this.data = data;
        this.error = error;
    }

    public String getData() {
        return data;
    }

    public boolean hasError() {
        return error != null;
    }

    public static AesCipher encrypt(String key, String text) {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            byte[] enc = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(text.getBytes(StandardCharsets.UTF_8));
            // Copies the IV into a longer array and then the cipher text after it. For example, a
            // 5-byte text pads to one 16-byte block, which gives 32 bytes in all.
            byte[] all = Arrays.copyOf(iv, iv.length + enc.length);
            System.arraycopy(enc, 0, all, iv.length, enc.length);
            return new AesCipher(Base64.encodeToString(all, Base64.DEFAULT), null);
        } catch (Exception e) {
            return new AesCipher(null, e.getMessage());
        }
    }

    public static AesCipher decrypt(String key, String text) {
        try {
            // trim drops the line break that Base64.DEFAULT adds at the end of its output.
            byte[] all = Base64.decode(text.trim(), Base64.DEFAULT);
            byte[] plain = cipher(Cipher.DECRYPT_MODE, key, Arrays.copyOf(all, 16))
                    .doFinal(all, 16, all.length - 16);
            return new AesCipher(new String(plain, StandardCharsets.UTF_8), null);
        } catch (Exception e) {
            return new AesCipher(null, e.getMessage());
        }
    }

    private static Cipher cipher(int mode, String key, byte[] iv) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(iv));
        return c;
    }
}
