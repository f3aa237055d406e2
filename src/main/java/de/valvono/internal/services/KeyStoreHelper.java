/*
 * Encrypts and decrypts short strings with an RSA key pair kept in the Android key store under an
 * alias the caller chooses, using PKCS#1 padding. encryptValue creates the key pair the first time
 * an alias is used and returns Base64 text; decryptValue reverses this with the alias's private
 * key. Both methods catch exceptions and return an empty string instead of throwing, so callers
 * must treat an empty result as failure or as no value.
 */
package de.valvono.internal.services;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;

public class KeyStoreHelper {
    private static String KEYSTORE_PROVIDER = "AndroidKeyStore";
    private static String CIPHER_TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    private static String KEY_ALGORITHM = "RSA";

    /**
     * Generating inside the AndroidKeyStore provider stores the pair under the alias, where later
     * calls find it by name.
     */
    private KeyPair generateKeyPair(String alias) throws InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException {
        KeyPairGenerator kpg;

        kpg = KeyPairGenerator.getInstance(KEY_ALGORITHM, KEYSTORE_PROVIDER);
        initKeyGenerator(kpg, alias);

        return kpg.generateKeyPair();
    }

    private void initKeyGenerator(KeyPairGenerator keyGenerator, String alias) throws InvalidAlgorithmParameterException {
        // The key is authorized for encrypting and decrypting with ECB mode and PKCS1 padding,
        // which matches CIPHER_TRANSFORMATION; a key store key refuses to initialise a cipher
        // whose mode or padding it was not authorized for.
        KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT);
        builder.setBlockModes(KeyProperties.BLOCK_MODE_ECB);
        builder.setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1);
        keyGenerator.initialize(builder.build());
    }

    public String decryptValue(String value, String alias) {
        KeyStore keyStore = null;
        try {
            keyStore = KeyStore.getInstance(KEYSTORE_PROVIDER);
            // load(null) initialises the AndroidKeyStore, which needs no stream or password.
            keyStore.load(null);
        } catch (KeyStoreException | CertificateException | IOException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        try {
            Key key = keyStore.getKey(alias, null);
            Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);

            // An unknown alias gives a null key and falls through to the empty result.
            if (key != null) {
                cipher.init(Cipher.DECRYPT_MODE, key);
                // The same Base64 flags as encryptValue.
                byte[] decrypt = cipher.doFinal(Base64.decode(value, Base64.DEFAULT));
                // The bytes become a String in the platform default charset, the same one getBytes
                // uses in encryptValue.
                return new String(decrypt);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  "";
    }

    public String encryptValue(String value, String alias, Context context) {
        try {
            KeyStore keyStore = KeyStore.getInstance(KEYSTORE_PROVIDER);
            keyStore.load(null);
            // The alias's key pair is made once, so values encrypted under it earlier stay readable.
            PublicKey pub = keyStore.containsAlias(alias) ? keyStore.getCertificate(alias).getPublicKey() : generateKeyPair(alias).getPublic();

            if(pub != null) {
                Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
                cipher.init(Cipher.ENCRYPT_MODE, pub);
                // With PKCS1 padding, the input may be at most the key's modulus length in bytes
                // minus 11; longer values throw, and the method returns an empty string.
                byte[] encrypt = cipher.doFinal(value.getBytes());
                return Base64.encodeToString(encrypt, Base64.DEFAULT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

}
