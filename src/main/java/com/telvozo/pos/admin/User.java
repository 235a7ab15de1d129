/*
 * Mutable user record with id, name, password, email and role, each read and written through plain
 * accessors. Nothing is checked or derived, so every field stays null until its setter is called.
 */
package com.telvozo.pos.admin;

public class User {

    private String id;
    private String name;
    private String password;
    private String email;
    private String role;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }
}
