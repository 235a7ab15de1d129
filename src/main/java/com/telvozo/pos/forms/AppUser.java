/*
 * Immutable user as returned by the password login, keeping id, name and role code exactly as
 * given, with no validation.
 */
package com.telvozo.pos.forms;

/**
 * Utilisateur connecté (role "0" = super admin, "1" = manager).
 */
public class AppUser {

    private final String m_sId;
    private final String m_sName;
    private final String m_sRole;

    public AppUser(String id, String name, String role) {
        m_sId = id;
        m_sName = name;
        m_sRole = role;
    }

    public String getId() {
        return m_sId;
    }

    public String getName() {
        return m_sName;
    }

    public String getRole() {
        return m_sRole;
    }
}
