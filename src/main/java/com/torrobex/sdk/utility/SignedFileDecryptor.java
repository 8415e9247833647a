package com.torrobex.sdk.utility;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * The output is written only if the signature over the encrypted bytes verifies. Any exception
 * yields false.
 */
public class SignedFileDecryptor {
    public static boolean verifyAndDecrypt(String key, File encryptedFile, String signatureString, File output) {
        boolean success = false;
        try {
            // The whole file is read into memory, with its length cast to int.
            byte[] encryptedData = new byte[(int)encryptedFile.length()];
            DataInputStream dis = new DataInputStream(new FileInputStream(encryptedFile));
            dis.readFully(encryptedData);
            dis.close();

            // Two hex characters per byte. A null string throws, and that is caught and returned
            // as false.
            byte[] signature = SignedFileDecryptor.hexToBytes(signatureString);
            boolean verified = SignedFileDecryptor.verifySignature(signature, encryptedData);
            if (verified) {
                byte[]decryptedData = SignedFileDecryptor.decryptAes(key.getBytes(), encryptedData);

                FileOutputStream fos = new FileOutputStream(output);
                fos.write(decryptedData);
                fos.close();

                success = true;
            }
        } catch (Exception e) {
            Logger.error(e);
        }

        return success;
    }

    /**
     * For example, "0aff" becomes {0x0a, (byte)0xff}. A trailing odd character is ignored.
     */
    private static byte[] hexToBytes(String str) {
        byte[] bytes = new byte[str.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte)Integer.parseInt(str.substring(2 * i, 2 * i + 2), 16);
        }

        return bytes;
    }

    /**
     * The key is a DER X.509 SubjectPublicKeyInfo stored as hex.
     */
    private static PublicKey loadPublicKey() throws NoSuchAlgorithmException, InvalidKeySpecException {
        String publicKeyStr = "30819f300d06092a864886f70d010101050003818d0030818902818100a84f535e7f4531973c4f966e2f0cac1594057ce2618bb7031ec46933638e03f6b8d08e2ef0a18d61605b13347f8648c2729596683dec96efb17c74635a4a3a0a71410ba42bdfcba51051e6213f7110926c16d4f40d570e4cc9d96a380a48d84a4aba9feffcf86f26434e20b55076eed4a8fcd67af3266f4453ec7cd72e47d1270203010001";
        byte[] publicKeyBytes = hexToBytes(publicKeyStr);

        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PublicKey publicKey = keyFactory.generatePublic(new X509EncodedKeySpec(publicKeyBytes));

        return publicKey;
    }

    private static boolean verifySignature(byte[] signature, byte[] data) {
        boolean verified = false;

        try {
            Signature s = Signature.getInstance("SHA1withRSA");
            s.initVerify(loadPublicKey());
            s.update(data);
            verified = s.verify(signature);
        } catch (Exception e) {
            Logger.error(e);
        }

        return verified;
    }

    private static byte[] decryptAes(byte[] key, byte[] data)
            throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        MessageDigest md = MessageDigest.getInstance("MD5");
        // The MD5 digest of the key bytes is always 16 bytes, giving an AES-128 key.
        SecretKeySpec keySpec = new SecretKeySpec(md.digest(key), "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, keySpec);
        // A wrong key or corrupt data throws BadPaddingException here, and verifyAndDecrypt turns
        // that into false.
        byte[] plainData = cipher.doFinal(data);

        return plainData;
    }
}
