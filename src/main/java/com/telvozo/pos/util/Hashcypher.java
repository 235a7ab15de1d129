package com.telvozo.pos.util;

import java.awt.Component;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Empreinte des mots de passe (SHA-256).
 */
public class Hashcypher {

    public static String hashString(String password) {
        try {
            StringBuilder hash = new StringBuilder("sha256:");
            for (byte b : MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8))) {
                hash.append(String.format("%02x", b));
            }
            return hash.toString();
        } catch (NoSuchAlgorithmException ex) {
            throw new IllegalStateException(ex);
        }
    }

    public static boolean authenticate(String password, String hash) {
        return hash != null && password != null && hash.equals(hashString(password));
    }

    /**
     * Demande deux fois le nouveau mot de passe.
     * @return son empreinte, ou null si les saisies different ou sont annulees
     */
    public static String changePassword(Component parent) {
        throw new UnsupportedOperationException("issue 5: User management");
    }
}
