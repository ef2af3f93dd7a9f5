/*
 * Mutable holder for one credential record: an id, the credential's name, type and status, and a
 * staff name. Each field has a plain getter and setter with no validation, so any value, including
 * null, is stored as given.
 */
package com.elvevio.jingin.model;

/**
 * 证件信息实体类
 */
public class CredentialsItem {
    /**
     * Boxed Long, so it stays null until set.
     */
    private Long id;
    private String cre_name;
    private String cre_type;
    private String cre_status;
    private String staff_name;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCre_name() {
        return cre_name;
    }

    public void setCre_name(String cre_name) {
        this.cre_name = cre_name;
    }

    public String getCre_type() {
        return cre_type;
    }

    public void setCre_type(String cre_type) {
        this.cre_type = cre_type;
    }

    public String getCre_status() {
        return cre_status;
    }

    public void setCre_status(String cre_status) {
        this.cre_status = cre_status;
    }

    public String getStaff_name() {
        return staff_name;
    }

    public void setStaff_name(String staff_name) {
        this.staff_name = staff_name;
    }
}
