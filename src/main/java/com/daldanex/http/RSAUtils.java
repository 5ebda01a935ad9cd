package com.daldanex.http;

import java.io.ByteArrayOutputStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA-1024 with the server's public key (Base64 of the X.509 SubjectPublicKeyInfo DER), PKCS#1 v1.5,
 * block by block: requests are encrypted with it, replies (encrypted with the private key) decrypted.
 */
public class RSAUtils {

    private static final String ALGORITHM = "RSA";
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    private static final int MAX_ENCRYPT_BLOCK = 117;
    private static final int MAX_DECRYPT_BLOCK = 128;

    /** Encrypts data in blocks of at most 117 bytes and returns the joined blocks in Base64. */
    public static String encryptByPublicKey(byte[] data, String publicKey) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, toKey(publicKey));
        return Base64Utils.encode(doBlocks(cipher, data, MAX_ENCRYPT_BLOCK));
    }

    /** Decrypts 128-byte blocks with the public key and joins the plain blocks. */
    public static byte[] decryptByPublicKey(byte[] data, String publicKey) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, toKey(publicKey));
        return doBlocks(cipher, data, MAX_DECRYPT_BLOCK);
    }

    private static Key toKey(String publicKey) throws Exception {
        byte[] keyBytes = Base64Utils.decode(publicKey);
        return KeyFactory.getInstance(ALGORITHM).generatePublic(new X509EncodedKeySpec(keyBytes));
    }

    private static byte[] doBlocks(Cipher cipher, byte[] data, int blockSize) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < data.length; offset += blockSize) {
            int len = Math.min(blockSize, data.length - offset);
            out.write(cipher.doFinal(data, offset, len));
        }
        return out.toByteArray();
    }
}
