/*
 * Links fingerprint authentication with a stored password and returns Lua-facing string results.
 * start creates an AES/CBC/PKCS7 key in the Android Keystore, initialises a cipher with it and
 * shows a FingerprintAuthenticationDialogFragment bound to that cipher. That fragment's result_
 * field then drives result, passReady and getPass. setPass stores the password in an
 * AccountManager account, and getPass returns it only after the fragment reports a positive
 * result. Results are strings such as "true", "false", a number or "nil", and failures are caught
 * and turned into those strings.
 */
package com.hp.marykay.fingerprintservice;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Log;

import com.hp.eos.android.context.RuntimeContext;
import com.hp.eos.android.event.notification.AbstractLuaTableCompatible;
import com.hp.eos.android.service.IService;
import com.hp.marykay.R;

import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.Hashtable;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class FingerprintService extends AbstractLuaTableCompatible implements
        IService{

    private static String TAG = "fingerprintService";
    /**
     * Static, so each constructor call replaces the context used by every instance.
     */
    private static Context context;
    private static String KEY_NAME = "fingerprint_key";
    private static String STORAGE_FILE_NAME = "fingerprint";
    private static String ANDROID_KEY_STORE = "AndroidKeyStore";
    /**
     * Replaced on each start. It is null before the first start, so result returns "0" and
     * passReady and getPass report nothing ready.
     */
    public FingerprintAuthenticationDialogFragment fragment;

    public FingerprintService(Context context) {
        this.context = context;
    }

    @Override
    public boolean singleton() {
        return true;
    }

    public String result()
    {
        return ""+(fragment == null ? 0 : fragment.result_);
    }

    /**
     * Returns "true" only when hardware is present and at least one fingerprint is enrolled. A
     * null manager or a failing call is caught as a Throwable and gives "false".
     */
    public String isTouchIDAvailable() {
        try {
                FingerprintManager fingerprintManager = context.getSystemService(FingerprintManager.class);
                Log.i(TAG,"fingerprint detected = "+fingerprintManager.isHardwareDetected());
                Log.i(TAG,"fingerprint has fingerprints = "+fingerprintManager.hasEnrolledFingerprints());
                if (fingerprintManager.isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints())
                    return "true";
        } catch (Throwable t){Log.e(TAG,""+t);}
        return "false";
    }

    /**
     * The key is limited to CBC with PKCS7 padding, which must match the cipher transformation in
     * start, or cipher.init rejects the key.
     */
    private SecretKey generateKey(String key_name) throws NoSuchAlgorithmException, NoSuchProviderException, InvalidAlgorithmParameterException {
        KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEY_STORE);
        keyGenerator.init(new KeyGenParameterSpec.Builder(key_name, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                .setUserAuthenticationRequired(false)
                .setUserAuthenticationValidityDurationSeconds(10 * 60)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                .build());
        return keyGenerator.generateKey();
    }

    public String start() {
        Log.e(TAG, "Fingerprint start");
        try {
                boolean detected=false;
                FingerprintManager fingerprintManager = context.getSystemService(FingerprintManager.class);
                detected = fingerprintManager.isHardwareDetected();

            if (detected) {
                // Builds the transformation "AES/CBC/PKCS7Padding".
                Cipher cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7);
                SecretKey key = generateKey(KEY_NAME);
                // The cipher is initialised before it is wrapped in the CryptoObject that the
                // fragment passes on for authentication.
                cipher.init(Cipher.ENCRYPT_MODE, key);
                fragment = new FingerprintAuthenticationDialogFragment();
                FingerprintManager.CryptoObject cryptoObj = new FingerprintManager.CryptoObject(cipher);

                fragment.setCryptoObject(cryptoObj);
                fragment.setStage(FingerprintAuthenticationDialogFragment.Stage.FINGERPRINT);
                // Returns "true" as soon as the dialog is shown, before any scan; the scan outcome
                // shows up later in fragment.result_.
                fragment.show(RuntimeContext.getCurrentActivity().getFragmentManager(), "myFragment");
            } else {
                return "false";
            }
        } catch (Throwable t) {
            Log.e(TAG, "FingerprintManager error " + t);
            return "false";
        }
        return "true";
    }

    /**
     * On first use this creates an account whose name is the app_name string and whose type is the
     * package_name string, passing pass as its password. It then sets the password on the first
     * account of that type. Returns "false" when creation is refused or any call throws.
     */
    public String setPass(String pass)
    {
        Account[] accounts=null;

        try {
            AccountManager am = AccountManager.get(context);
            accounts=am.getAccountsByType(
                    context.getString(R.string.package_name));
            if (accounts.length == 0) {
                if (!am.addAccountExplicitly(new Account(
                                context.getString(R.string.app_name),
                                context.getString(R.string.package_name)
                        ), pass, null))
                    return "false";
                accounts=am.getAccountsByType(
                        context.getString(R.string.package_name));
            }
            am.setPassword(accounts[0],pass);
        } catch (Throwable t) {Log.e(TAG,""+t); return "false";}
        return "true";
    }

    public String getPass(String arg)
    {
        // The password is returned only for a positive result_. If no account of the type exists,
        // accounts[0] throws, which is caught, and "nil" is returned.
        if (fragment != null && fragment.result_>0) {

        Account[]  accounts = null;
            try {
                AccountManager am = AccountManager.get(
                        context);

                accounts = am.getAccountsByType(
                        context.getString(R.string.package_name));

                    return  am.getPassword(accounts[0]);
            } catch (Throwable t) {
                Log.e(TAG,""+t);
            }
        }

        return  "nil";
    }

    public String passReady()
    {
        // Any non-zero result_, negative included, counts as ready, so passReady can be "true"
        // while getPass still returns "nil".
        if (fragment!=null && fragment.result_!=0)
            return "true";
        return "false";
    }

    /**
     * Copies the map into a Hashtable, or returns null for a null or empty map.
     */
    private Hashtable<String, Object> wrap(Map<String, Object> in) {
        if (in == null || in.isEmpty()) {
            return null;
        }
        return new Hashtable<String, Object>(in);
    }
}
