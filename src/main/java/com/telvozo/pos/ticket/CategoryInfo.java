/*
 * Immutable category pair of an integer id and a name, fixed by the constructor and exposed only
 * through getters.
 */
package com.telvozo.pos.ticket;

public class CategoryInfo {

    private final int m_iID;
    private final String m_sName;

    public CategoryInfo(int id, String name) {
        m_iID = id;
        m_sName = name;
    }

    public int getID() {
        return m_iID;
    }

    public String getName() {
        return m_sName;
    }
}
