/*
 * Lazily created single instance, guarded by a synchronized getInstance, that resolves application
 * file paths against the user.home system property of the running JVM.
 */
package com.telvozo.pos.util;

import java.io.File;

/**
 * Fichiers de l'application (images...), sous le dossier de l'utilisateur.
 */
public class FilerUtils {

    private static FilerUtils instance;

    public static synchronized FilerUtils getInstance() {
        if (instance == null) {
            instance = new FilerUtils();
        }
        return instance;
    }

    public File getFileFullPath(String relativePath) {
        return new File(new File(System.getProperty("user.home")), relativePath);
    }
}
