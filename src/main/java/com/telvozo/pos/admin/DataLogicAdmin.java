package com.telvozo.pos.admin;

import com.telvozo.basic.BasicException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Donnees de la gestion des utilisateurs : utilisateurs, roles et permissions.
 */
public class DataLogicAdmin {

    private final Connection m_con;

    public DataLogicAdmin(Connection con) {
        m_con = con;
    }

    /**
     * @return tous les utilisateurs, super administrateurs compris
     */
    public List<User> getAllUsers() throws BasicException {
        return selectUsers("SELECT id, name, password, email, role FROM people ORDER BY name");
    }

    /**
     * @return les utilisateurs sans les super administrateurs (role "0")
     */
    public List<User> getUsers() throws BasicException {
        return selectUsers("SELECT id, name, password, email, role FROM people WHERE role <> '0' ORDER BY name");
    }

    public List<RoleInfo> getAllRoles() throws BasicException {
        return selectRoles("SELECT id, name FROM roles ORDER BY id");
    }

    public List<RoleInfo> getRoles() throws BasicException {
        return selectRoles("SELECT id, name FROM roles WHERE id <> '0' ORDER BY id");
    }

    public List<Permission> getPermissionByUser(String userId) throws BasicException {
        List<Permission> permissions = new ArrayList<>();
        try (PreparedStatement ps = m_con.prepareStatement("SELECT p.id, p.name FROM people_permissions pp "
                + "JOIN permissions p ON p.id = pp.permission_id WHERE pp.people_id = ? ORDER BY p.id")) {
            ps.setString(1, userId);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    permissions.add(new Permission(rs.getString(1), rs.getString(2)));
                }
            }
        } catch (SQLException ex) {
            throw new BasicException(ex);
        }
        return permissions;
    }

    /**
     * Ajoute l'utilisateur et ses permissions ; byUserId est celui qui fait l'ajout.
     */
    public void addUser(User user, List<Permission> permissions, String byUserId) throws BasicException {
        try (PreparedStatement ps = m_con.prepareStatement(
                "INSERT INTO people (name, password, email, role, updated_by, id) VALUES (?, ?, ?, ?, ?, ?)")) {
            setUser(ps, user, byUserId);
            ps.executeUpdate();
            insertPermissions(user.getId(), permissions);
        } catch (SQLException ex) {
            throw new BasicException(ex);
        }
    }

    /**
     * Modifie l'utilisateur et remplace ses permissions ; byUserId est celui qui fait la modification.
     */
    public void updateUser(User user, List<Permission> permissions, String byUserId) throws BasicException {
        try (PreparedStatement ps = m_con.prepareStatement(
                "UPDATE people SET name = ?, password = ?, email = ?, role = ?, updated_by = ? WHERE id = ?");
                PreparedStatement del = m_con.prepareStatement("DELETE FROM people_permissions WHERE people_id = ?")) {
            setUser(ps, user, byUserId);
            ps.executeUpdate();
            del.setString(1, user.getId());
            del.executeUpdate();
            insertPermissions(user.getId(), permissions);
        } catch (SQLException ex) {
            throw new BasicException(ex);
        }
    }

    /**
     * Supprime l'utilisateur (ses permissions partent avec lui).
     */
    public void deleteUser(String userId) throws BasicException {
        try (PreparedStatement ps = m_con.prepareStatement("DELETE FROM people WHERE id = ?")) {
            ps.setString(1, userId);
            ps.executeUpdate();
        } catch (SQLException ex) {
            throw new BasicException(ex);
        }
    }

    private List<User> selectUsers(String sql) throws BasicException {
        List<User> users = new ArrayList<>();
        try (PreparedStatement ps = m_con.prepareStatement(sql); ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                User user = new User();
                user.setId(rs.getString(1));
                user.setName(rs.getString(2));
                user.setPassword(rs.getString(3));
                user.setEmail(rs.getString(4));
                user.setRole(rs.getString(5));
                users.add(user);
            }
        } catch (SQLException ex) {
            throw new BasicException(ex);
        }
        return users;
    }

    private List<RoleInfo> selectRoles(String sql) throws BasicException {
        List<RoleInfo> roles = new ArrayList<>();
        try (PreparedStatement ps = m_con.prepareStatement(sql); ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                roles.add(new RoleInfo(rs.getString(1), rs.getString(2)));
            }
        } catch (SQLException ex) {
            throw new BasicException(ex);
        }
        return roles;
    }

    private static void setUser(PreparedStatement ps, User user, String byUserId) throws SQLException {
        ps.setString(1, user.getName());
        ps.setString(2, user.getPassword());
        ps.setString(3, user.getEmail());
        ps.setString(4, user.getRole());
        ps.setString(5, byUserId);
        ps.setString(6, user.getId());
    }

    private void insertPermissions(String userId, List<Permission> permissions) throws SQLException {
        try (PreparedStatement ps = m_con.prepareStatement("INSERT INTO people_permissions (people_id, permission_id) VALUES (?, ?)")) {
            for (Permission permission : permissions) {
                ps.setString(1, userId);
                ps.setString(2, permission.getId());
                ps.executeUpdate();
            }
        }
    }
}
