/*
 * Encrypts and decrypts strings with DES in CBC mode with PKCS5 padding, and carries the
 * ciphertext as Base64 text. The same key string supplies both the DES key and the IV, so a value
 * only round-trips when both methods get the same key.
 */
package com.ln.android.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * 加解密方法，与.net进行交互
 */
public class DesAdoNet {

    /**
     * Des Ado.net加密方法
     * @throws Exception 
     */
    public static String EncryptAsDoNet(String value, String key) throws Exception{
    	// The key's UTF-8 bytes serve as both key and IV, so they must be exactly 8 bytes.
    	// DESKeySpec reads the first 8 and rejects fewer, and DES CBC rejects an IV of any other
    	// length.
    	Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");  
        DESKeySpec desKeySpec = new DESKeySpec(key.getBytes("UTF-8"));  
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");  
        SecretKey secretKey = keyFactory.generateSecret(desKeySpec);  
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(key.getBytes("UTF-8")));  
        // The plaintext is encoded with the platform default charset. Base64.DEFAULT splits the
        // output into lines and ends it with a newline.
        byte[] doFinal = cipher.doFinal(value.getBytes());  
        return new String(Base64.encode(doFinal, Base64.DEFAULT));
    }
    
    /**
     * Des Ado.net解密方法
     * @throws Exception 
     */
    public static String DecryptDoNet(String value, String key) throws Exception{
    	byte[] byteMi = Base64.decode(value.getBytes(), Base64.DEFAULT);  
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");  
        DESKeySpec desKeySpec = new DESKeySpec(key.getBytes("UTF-8"));  
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");  
        SecretKey secretKey = keyFactory.generateSecret(desKeySpec);  
        IvParameterSpec iv = new IvParameterSpec(key.getBytes("UTF-8"));  
        cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);  
        byte[] doFinal = cipher.doFinal(byteMi);  
        // The plaintext is decoded with the default charset, matching how EncryptAsDoNet encoded
        // it. A wrong key or corrupted input throws from doFinal.
        return new String(doFinal);  
    }
}
