package com.telvozo.data.user;

/**
 * Indique qu'une saisie a ete modifiee.
 */
public class DirtyManager {

    private boolean m_bDirty;

    public void setDirty(boolean dirty) {
        m_bDirty = dirty;
    }
}
