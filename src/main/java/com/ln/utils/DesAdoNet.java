/*
 * Encrypts and decrypts strings with DES in CBC mode with PKCS5 padding, and carries the
 * ciphertext as Base64 text. The same key string supplies both the DES key and the IV. A value
 * encrypted by EncryptAsDoNet can therefore be read back by DecryptDoNet only with that same key
 * string.
 */
package com.ln.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DesAdoNet {
    public static String EncryptAsDoNet(String content,String key) throws Exception
    {
        Cipher dcipher=Cipher.getInstance("DES/CBC/PKCS5Padding");
        DESKeySpec desKeySpec = new DESKeySpec(key.getBytes("UTF-8"));
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey secureKey = keyFactory.generateSecret(desKeySpec);

        // DESKeySpec reads the first 8 key bytes and rejects fewer than 8. This IV reuses the
        // whole UTF-8 key array, and CBC needs an 8-byte IV, so the key must encode to exactly 8
        // bytes or init throws.
        IvParameterSpec iv = new IvParameterSpec(key.getBytes("UTF-8"));
        dcipher.init(Cipher.ENCRYPT_MODE, secureKey, iv);

        // Plaintext bytes come from the default charset, which DecryptDoNet also uses when it
        // rebuilds the string.
        byte[] clearText = content.getBytes();

        byte[] cipherText = dcipher.doFinal(clearText);
        return new String(Base64.encode(cipherText, Base64.DEFAULT));

    }
    public static String DecryptDoNet(String content,String key) throws Exception
    {
        byte[] decodedValue = Base64.decode(content.getBytes(), Base64.DEFAULT);

        Cipher dcipher=Cipher.getInstance("DES/CBC/PKCS5Padding");
        DESKeySpec desKeySpec = new DESKeySpec(key.getBytes("UTF-8"));
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey secureKey = keyFactory.generateSecret(desKeySpec);

        IvParameterSpec iv = new IvParameterSpec(key.getBytes("UTF-8"));
        dcipher.init(Cipher.DECRYPT_MODE, secureKey, iv);

        byte[] decryptedValue = dcipher.doFinal(decodedValue);

        return new String(decryptedValue);
    }
}
