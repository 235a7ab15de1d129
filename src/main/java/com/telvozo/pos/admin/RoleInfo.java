/*
 * Immutable role with an id and a name; toString returns the name, which is what Swing lists and
 * combo boxes display.
 */
package com.telvozo.pos.admin;

public class RoleInfo {

    private final String m_sID;
    private final String m_sName;

    public RoleInfo(String id, String name) {
        m_sID = id;
        m_sName = name;
    }

    public String getID() {
        return m_sID;
    }

    @Override
    public String toString() {
        return m_sName;
    }
}
