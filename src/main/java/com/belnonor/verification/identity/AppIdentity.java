package com.belnonor.verification.identity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Base64;

import java.security.MessageDigest;

/**
 * The app's own identity: its package name as app id, and from its signing certificate the app
 * signature (Base64 SHA-256 of the certificate) and the checksum key (app id and signature).
 * Signature and key are null when the package shows no signing certificate.
 */
public class AppIdentity {

  /**
   * Static, yet set by every constructor: the latest AppIdentity wins, and the static getters give
   * null until one is built.
   */
  private static String appSignature;
  private static String checksumKey;
  private String appId;

  public AppIdentity(Context context) {
    appId = context.getPackageName();
    appSignature = readSignature(context);
    // The app id, a colon, then the signature: app id "a.b" gives "a.b:" followed by the Base64
    // digest.
    checksumKey = appSignature == null ? null : appId + ":" + appSignature;
  }

  private static String readSignature(Context context) {
    try {
      PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
      if (info.signatures == null || info.signatures.length == 0) {
        return null;
      }
      // Only the first signing certificate is hashed; any others are ignored.
      byte[] digest = MessageDigest.getInstance("SHA-256").digest(info.signatures[0].toByteArray());
      return Base64.encodeToString(digest, Base64.NO_WRAP);
    } catch (Exception exc) {
      return null;
    }
  }

  public String getAppId() {
    return appId;
  }

  public static String getAppSignature() {
    return appSignature;
  }

  public static String getChecksumKey() {
    return checksumKey;
  }
}
