package com.telvozo.pos.util;

import java.awt.Component;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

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
        String sPassword = askPassword(parent, "Nouveau mot de passe");
        if (sPassword != null) {
            String sPassword2 = askPassword(parent, "Confirmer le mot de passe");
            if (sPassword2 != null) {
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
        if (JOptionPane.showConfirmDialog(parent, new Object[] {title, field}, "Mot de passe", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) {
            return null;
        }
        return new String(field.getPassword());
    }
}
