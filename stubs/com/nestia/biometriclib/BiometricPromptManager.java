// Stand-in for BiometricPromptManager (com.nestia.biometriclib, a local library no registry serves): fingerprint login through FingerprintManager.
package com.nestia.biometriclib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

public class BiometricPromptManager {
    private final Activity mActivity;
    private final FingerprintManager mFingerprintManager;

    public interface OnBiometricIdentifyCallback {
        void onUsePassword();

        void onSucceeded();

        void onFailed();

        void onError(int code, String reason);

        void onCancel();
    }

    private BiometricPromptManager(Activity activity) {
        mActivity = activity;
        mFingerprintManager = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? (FingerprintManager) activity.getSystemService(Context.FINGERPRINT_SERVICE) : null;
    }

    public static BiometricPromptManager from(Activity activity) {
        return new BiometricPromptManager(activity);
    }

    /** True when the device has fingerprint hardware and a fingerprint enrolled. */
    public boolean isBiometricPromptEnable() {
        return mFingerprintManager != null && mFingerprintManager.isHardwareDetected()
                && mFingerprintManager.hasEnrolledFingerprints();
    }

    /** Listens for a finger while a dialog offers "使用密码" (use the password) and "取消" (cancel). */
    public void authenticate(final OnBiometricIdentifyCallback callback) {
        final CancellationSignal cancel = new CancellationSignal();
        final AlertDialog dialog = new AlertDialog.Builder(mActivity).setTitle("指纹验证").setMessage("请验证已有指纹")
                .setCancelable(false)
                .setPositiveButton("使用密码", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        cancel.cancel();
                        callback.onUsePassword();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        cancel.cancel();
                        callback.onCancel();
                    }
                }).show();
        mFingerprintManager.authenticate(null, cancel, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                dialog.dismiss();
                callback.onSucceeded();
            }

            @Override
            public void onAuthenticationFailed() {
                callback.onFailed();
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                if (cancel.isCanceled())
                    return;
                dialog.dismiss();
                callback.onError(errorCode, String.valueOf(errString));
            }
        }, null);
    }
}
