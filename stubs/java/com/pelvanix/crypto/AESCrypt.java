package com.pelvanix.crypto;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the maker's crypto library: AES decryption of Base64 input with the given
 * algorithm (for example AES/ECB/PKCS5Padding) and key bytes.
 */
public class AESCrypt {

    private final String algorithm;
    private final SecretKeySpec key;

    public AESCrypt(String algorithm, byte[] key) {
        this.algorithm = algorithm;
        this.key = new SecretKeySpec(key, "AES");
    }

    public byte[] decodeAndDecrypt(byte[] encoded) throws Exception {
        Cipher cipher = Cipher.getInstance(algorithm);
        cipher.init(Cipher.DECRYPT_MODE, key);
        return cipher.doFinal(Base64.getMimeDecoder().decode(encoded));
    }
}
