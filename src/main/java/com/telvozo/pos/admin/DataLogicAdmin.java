package com.telvozo.pos.admin;

import com.telvozo.basic.BasicException;

import java.sql.Connection;
import java.util.List;

/**
 * Donnees de la gestion des utilisateurs : utilisateurs, roles et permissions.
 */
public class DataLogicAdmin {

    private static final String TODO = "issue 5: User management";

    private final Connection m_con;

    public DataLogicAdmin(Connection con) {
        m_con = con;
    }

    public List<User> getAllUsers() throws BasicException {
        throw new UnsupportedOperationException(TODO);
    }

    public List<User> getUsers() throws BasicException {
        throw new UnsupportedOperationException(TODO);
    }

    public List<RoleInfo> getAllRoles() throws BasicException {
        throw new UnsupportedOperationException(TODO);
    }

    public List<RoleInfo> getRoles() throws BasicException {
        throw new UnsupportedOperationException(TODO);
    }

    public List<Permission> getPermissionByUser(String userId) throws BasicException {
        throw new UnsupportedOperationException(TODO);
    }

    public void addUser(User user, List<Permission> permissions, String byUserId) throws BasicException {
        throw new UnsupportedOperationException(TODO);
    }

    public void updateUser(User user, List<Permission> permissions, String byUserId) throws BasicException {
        throw new UnsupportedOperationException(TODO);
    }

    public void deleteUser(String userId) throws BasicException {
        throw new UnsupportedOperationException(TODO);
    }
}
