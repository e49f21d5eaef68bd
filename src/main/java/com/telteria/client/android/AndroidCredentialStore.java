/*
 * Persists credentials in one private SharedPreferences file, one string entry per pair of
 * telteria id and session id; each store or clear commits synchronously and returns whether the
 * write succeeded.
 */
package com.telteria.client.android;

import android.content.Context;
import android.content.SharedPreferences;

import com.telteria.client.CredentialStore;

public class AndroidCredentialStore implements CredentialStore {

  private static final String PREFS_NAME = "com.telteria.authentication.credentials";

  private final SharedPreferences prefs;

  public AndroidCredentialStore(Context ctx) {
    // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
    this.prefs = ctx.getSharedPreferences(PREFS_NAME, 0);
  }

  /**
   * Joins both ids with a slash: telteriaId "a" and sessionId "b" give key "a/b".
   */
  private String credentialKey(String telteriaId, String sessionId) {
    return telteriaId + "/" + sessionId;
  }

  @Override
  public String loadCredential(String telteriaId, String sessionId) {
    return prefs.getString(credentialKey(telteriaId, sessionId), null);
  }

  @Override
  public boolean storeCredential(String telteriaId, String sessionId, String credential) {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString(credentialKey(telteriaId, sessionId), credential);
    return editor.commit();
  }

  @Override
  public boolean clearCredential(String telteriaId, String sessionId) {
    SharedPreferences.Editor editor = prefs.edit();
    editor.remove(credentialKey(telteriaId, sessionId));
    return editor.commit();
  }

}
