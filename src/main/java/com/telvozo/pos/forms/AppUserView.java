package com.telvozo.pos.forms;

/**
 * JRootApp implements this itself; getUser stays null until a login succeeds.
 */
public interface AppUserView {

    /**
     * @return l'utilisateur connecté
     */
    AppUser getUser();
}
