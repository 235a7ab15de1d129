/*
 * Creates and checks password hashes as self-describing strings. hashString always writes the
 * "pbkdf2:iterations:salt:key" form. authenticate reads the iteration count and salt back from the
 * stored string, so hashes made with an older ITERATIONS value still verify, and any string not in
 * that four-part form is compared with the "sha256:" hex form. changePassword ties hashing to two
 * Swing password prompts.
 */
package com.telvozo.pos.util;

import java.awt.Component;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

/**
 * Empreinte des mots de passe : PBKDF2 (HMAC-SHA256), avec un sel tire pour chaque mot de passe.
 * Les empreintes "sha256:" des bases creees avant restent lues.
 */
public class Hashcypher {

    private static final int ITERATIONS = 100000;

    public static String hashString(String password) {
        // Sixteen random bytes are drawn on each call, so hashing the same password twice gives
        // different strings; authenticate can verify them only because the salt is stored in the
        // result.
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        // Without padding, the 16 salt bytes encode to 22 characters and the 32-byte key to 43, so
        // the whole string is 7 + 6 + 1 + 22 + 1 + 43 = 80 characters.
        return "pbkdf2:" + ITERATIONS + ":" + Base64.getEncoder().withoutPadding().encodeToString(salt) + ":"
                + Base64.getEncoder().withoutPadding().encodeToString(pbkdf2(password, salt, ITERATIONS)); // tient dans people.password (100)
    }

    private static byte[] pbkdf2(String password, byte[] salt, int iterations) {
        try {
            // A key length of 256 bits makes getEncoded return 32 bytes; the checked security
            // exception is rethrown unchecked.
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(new PBEKeySpec(password.toCharArray(), salt, iterations, 256)).getEncoded();
        } catch (GeneralSecurityException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private static String sha256(String password) {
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
        if (hash == null || password == null) {
            return false;
        }
        String[] parts = hash.split(":");
        // The four parts are the prefix, iteration count, salt and key. Integer.parseInt and the
        // Base64 decoder throw on malformed text rather than returning false.
        if (parts.length == 4 && parts[0].equals("pbkdf2")) {
            return MessageDigest.isEqual(Base64.getDecoder().decode(parts[3]), pbkdf2(password, Base64.getDecoder().decode(parts[2]), Integer.parseInt(parts[1])));
        }
        // Any other form, including a two-part "sha256:..." string, is checked by recomputing the
        // hex digest and comparing the strings.
        return hash.equals(sha256(password));
    }

    /**
     * Demande deux fois le nouveau mot de passe.
     * @return son empreinte, ou null si les saisies different ou sont annulees
     */
    public static String changePassword(Component parent) {
        String sPassword = askPassword(parent, "Nouveau mot de passe");
        if (sPassword != null) {
            String sPassword2 = askPassword(parent, "Confirmer le mot de passe");
            if (sPassword2 != null) {
                // A mismatch shows a warning and returns null. A cancel at either prompt also
                // returns null, but with no message.
                if (sPassword.equals(sPassword2)) {
                    return hashString(sPassword);
                }
                JOptionPane.showMessageDialog(parent, "Les mots de passe sont diff\u00e9rents.", "Mot de passe", JOptionPane.WARNING_MESSAGE);
            }
        }
        return null;
    }

    private static String askPassword(Component parent, String title) {
        JPasswordField field = new JPasswordField(15);
        // Cancelling or closing the dialog both count as not OK and yield null, which lets
        // changePassword tell a cancel apart from an entry.
        if (JOptionPane.showConfirmDialog(parent, new Object[] {title, field}, "Mot de passe", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) {
            return null;
        }
        return new String(field.getPassword());
    }
}
