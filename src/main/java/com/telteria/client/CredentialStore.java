package com.telteria.client;

/**
 * Keeps one credential per pair of telteria id and session id.
 */
public interface CredentialStore {

    String loadCredential(String telteriaId, String sessionId);

    boolean storeCredential(String telteriaId, String sessionId, String credential);

    boolean clearCredential(String telteriaId, String sessionId);

}
