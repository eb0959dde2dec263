/*
 * RSA with PKCS#1 padding over Base64 text. new RSA() is this device's own key pair, kept in a
 * file under OcrSettings.WORKING_DIR and created on first use, so that a license saved earlier
 * still decrypts; new RSA(serverKey) encrypts to the server. Text longer than one block is
 * handled block by block.
 */
package com.velritia.android.license_library.license;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;

import javax.crypto.Cipher;

class RSA {
    private static final String ALGORITHM = "RSA";
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    /**
     * A 2048-bit modulus is 256 bytes, which fixes every block size computed in doFinal.
     */
    private static final int KEY_SIZE = 2048;
    /** PKCS#1 padding takes 11 bytes of every encrypted block. */
    private static final int PADDING_SIZE = 11;

    /**
     * Both keys are set once in a constructor. privateKey stays null for an instance built from a
     * server key, so only no-argument instances can decrypt.
     */
    private final PublicKey publicKey;
    private final PrivateKey privateKey;

    RSA() {
        try {
            // The key pair is stored at WORKING_DIR/rsa/device.key, and the same path is used for
            // both writing and reading.
            File keyFile = new File(OcrSettings.WORKING_DIR + File.separator + "rsa", "device.key");
            // Only existence is checked, so an existing file is read as it stands and a new pair
            // is written once and then read back.
            if (!keyFile.exists()) saveKeyPair(keyFile);
            List<String> lines = Files.readAllLines(keyFile.toPath());
            KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
            publicKey = keyFactory.generatePublic(new X509EncodedKeySpec(Base64.decode(lines.get(0), Base64.NO_WRAP)));
            privateKey = keyFactory.generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(lines.get(1), Base64.NO_WRAP)));
        } catch (GeneralSecurityException | IOException e) {
            // Any key or file failure surfaces as an unchecked IllegalStateException carrying the
            // cause.
            throw new IllegalStateException(e);
        }
    }

    RSA(PublicKey serverKey) {
        publicKey = serverKey;
        privateKey = null;
    }

    private static void saveKeyPair(File keyFile) throws GeneralSecurityException, IOException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance(ALGORITHM);
        generator.initialize(KEY_SIZE);
        KeyPair keyPair = generator.generateKeyPair();
        // The rsa directory must exist first, because PrintWriter(File) cannot create missing
        // parent directories.
        keyFile.getParentFile().mkdirs();
        PrintWriter out = new PrintWriter(keyFile);
        out.println(Base64.encodeToString(keyPair.getPublic().getEncoded(), Base64.NO_WRAP));
        out.println(Base64.encodeToString(keyPair.getPrivate().getEncoded(), Base64.NO_WRAP));
        out.close();
    }

    String getPublicKeyBase64() {
        return Base64.encodeToString(publicKey.getEncoded(), Base64.NO_WRAP);
    }

    String encrypt(String text) {
        byte[] encrypted = doFinal(Cipher.ENCRYPT_MODE, publicKey, text.getBytes(StandardCharsets.UTF_8), PADDING_SIZE);
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    String decrypt(String text) {
        byte[] decrypted = doFinal(Cipher.DECRYPT_MODE, privateKey, Base64.decode(text, Base64.NO_WRAP), 0);
        return new String(decrypted, StandardCharsets.UTF_8);
    }

    private static byte[] doFinal(int mode, Key key, byte[] input, int padding) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(mode, key);
            // With 2048 bits, (2048+7)/8 = 256, so encryption takes 245-byte chunks and each
            // yields a 256-byte block. Decryption uses padding 0 and reads 256-byte blocks. A
            // 300-byte text splits into chunks of 245 and 55, giving 512 bytes of ciphertext.
            int blockSize = (((RSAKey) key).getModulus().bitLength() + 7) / 8 - padding;
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            // Empty input skips the loop and returns an empty array, so encrypt("") and
            // decrypt("") both give an empty string.
            for (int offset = 0; offset < input.length; offset += blockSize) {
                // Each doFinal resets the cipher, so one instance serves every block.
                output.write(cipher.doFinal(input, offset, Math.min(blockSize, input.length - offset)));
            }
            return output.toByteArray();
        } catch (GeneralSecurityException | IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
