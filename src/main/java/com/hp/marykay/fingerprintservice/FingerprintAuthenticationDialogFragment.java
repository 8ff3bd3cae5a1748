/*
 * Shows a fingerprint prompt and reports the outcome through the public result_ field rather than
 * a callback. onCreateView builds the FingerprintUiHelper that onResume starts and onPause stops,
 * so the sensor is watched only while the dialog is in front. The helper reports back through the
 * Callback methods: result stores a code, onAuthenticated closes the dialog, and onError marks
 * failure and closes it.
 */
package com.hp.marykay.fingerprintservice;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hp.marykay.R;

/**
 * Asks for a fingerprint while shown. result_ is 0 while waiting, above 0 once a fingerprint is
 * recognised and below 0 after an error or a cancel; FingerprintService reads it.
 */
public class FingerprintAuthenticationDialogFragment extends DialogFragment implements FingerprintUiHelper.Callback {

    public enum Stage {
        FINGERPRINT
    }

    public int result_ = 0;
    private Stage mStage = Stage.FINGERPRINT;
    /**
     * Handed to the helper each time listening starts, so it has to be set before the dialog
     * resumes to take effect.
     */
    private FingerprintManager.CryptoObject mCryptoObject;
    private FingerprintUiHelper mFingerprintUiHelper;

    public void setCryptoObject(FingerprintManager.CryptoObject cryptoObject) {
        mCryptoObject = cryptoObject;
    }

    public void setStage(Stage stage) {
        mStage = stage;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(R.string.fingerprint_title);
        View v = inflater.inflate(R.layout.fingerprint_dialog, container, false);
        mFingerprintUiHelper = new FingerprintUiHelper(getActivity().getSystemService(FingerprintManager.class),
                (ImageView) v.findViewById(R.id.fingerprint_icon), (TextView) v.findViewById(R.id.fingerprint_status), this);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mStage == Stage.FINGERPRINT) {
            mFingerprintUiHelper.startListening(mCryptoObject);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping on every pause releases the sensor when another window covers the dialog;
        // onResume starts it again with the same crypto object.
        mFingerprintUiHelper.stopListening();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Only a cancel while still waiting counts as failure, so a code already stored by
        // result() is not overwritten when the dialog is cancelled.
        if (result_ == 0) {
            result_ = -1;
        }
    }

    @Override
    public void onAuthenticated() {
        // dismissAllowingStateLoss lets the dialog close even after the activity has saved its
        // state; result_ keeps whatever result() stored.
        dismissAllowingStateLoss();
    }

    @Override
    public void result(int code) {
        result_ = code;
    }

    @Override
    public void onError() {
        // The failure is recorded before dismissing so that the reader sees -1 once the dialog is
        // gone.
        result_ = -1;
        dismissAllowingStateLoss();
    }
}
