package com.dalmetra.miguo.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Cipher of the info parameter and of the server's replies: AES/CBC/PKCS5 under the shared key,
 * carried as Base64 text. The server compiles this same class.
 */
public final class EncryptUtil {

    private static final byte[] KEY = "miguo.info.key16".getBytes(StandardCharsets.UTF_8);
    private static final byte[] IV = "miguo.info.iv.16".getBytes(StandardCharsets.UTF_8);

    private EncryptUtil() {
    }

    public static String encrypt(String plain) {
        try {
            byte[] data = cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(data);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * @throws IllegalArgumentException when the text is not a ciphertext of this key
     */
    public static String decrypt(String encrypted) {
        try {
            byte[] data = Base64.getDecoder().decode(encrypted.trim());
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(data), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        return cipher;
    }
}
