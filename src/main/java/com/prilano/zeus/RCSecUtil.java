/*
 * Provides repeating-key XOR on byte arrays with Base64 wrappers, and checks a package name
 * against the partner list in RCSKManager and a built-in default list. Null data or a null key
 * makes each transform return null.
 */
package com.prilano.zeus;

import android.util.Base64;

final class RCSecUtil {
    
    /**
     * Accepted in addition to RCSKManager.kAcceptedPackageNames, and consulted only after that
     * list finds no match.
     */
    private final static String[] kDefaultAcceptedPackageNames = {
        "com.prilano.example.zeustestdummy",
        "com.prilano.example.mipdemo"
    };
    
    public static String xorEncryptBase64(byte[] data, byte[] key) {
        String result = null;
        
        if (data != null && key != null) {
            // Base64.DEFAULT output wraps long lines and ends with a newline; xorDecryptBase64
            // decodes it with the same flag.
            result = Base64.encodeToString(xor(data,key), Base64.DEFAULT);
        }
        
        return result;
    }
    
    public static byte[] xorDecryptBase64(String base64, byte[] key) {
        byte[] result = null;
        
        if (base64 != null && key != null) {
            byte[] cipher = Base64.decode(base64, Base64.DEFAULT);
            // XOR with the same key undoes itself, so this returns the bytes originally passed to
            // xorEncryptBase64.
            result = xor(cipher, key);
        }
        
        return result;
    }
    
    public static byte[] xor(byte[] data, byte[] key) {
        byte[] result = null;
        
        if (data != null && key != null) {
            int dataLen = data.length;
            int keyLen = key.length;
            result = new byte[dataLen];
            
            for (int i = 0; i < dataLen; i++) {
                // The key repeats cyclically: with a 3-byte key, data byte 4 is combined with
                // key[1], and the output is always as long as the data.
                result[i] = (byte)(data[i] ^ key[i % keyLen]);
            }
        }
        
        return result;
    }
    
    public static boolean checkPackageName(String pkgname) {
        boolean result = false;
        int i;
        if (pkgname != null) {
            for (i = 0; i < RCSKManager.kAcceptedPackageNames.length; i++) {
                if (pkgname.equals(RCSKManager.kAcceptedPackageNames[i])) {
                    result = true;
                    break;
                }
            }
            
            if (!result) {
                for (i = 0; i < kDefaultAcceptedPackageNames.length; i++) {
                    if (pkgname.equals(kDefaultAcceptedPackageNames[i])) {
                        result = true;
                        break;
                    }
                }
            }
            
            if (!result) {
                // Only names that match neither list are logged; a null name returns false without
                // logging.
                RCLog.logPrivate("zeus.log.normal", "unknown package name: " + pkgname);
            }
        }
        
        return result;
    }
}
