/*
 * Carries the identity fields every log record shares: device, company and user ids and names, app
 * version code and name, OS type and version, device name and a pda flag. Subclasses add the
 * fields of their own record kind and inherit this equality by class and id.
 */
package com.tortarel.JustErp.lib.logic.model.log;

/**
 * Device and user fields shared by every uploaded log record; id is the local AppLog row id.
 * Two records are equal when they are the same kind with the same id.
 */
public class BaseModel {
    /**
     * Stays 0 until set, so unsaved records of the same class all compare equal to each other.
     */
    private int id;
    private String device_id;
    private String co_id;
    private String co_name;
    private String u_id;
    private String u_name;
    private String version_code;
    private String version_name;
    private String os_type;
    private String os_version;
    private String device_name;
    private boolean pda;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getCo_id() {
        return co_id;
    }

    public void setCo_id(String co_id) {
        this.co_id = co_id;
    }

    public String getCo_name() {
        return co_name;
    }

    public void setCo_name(String co_name) {
        this.co_name = co_name;
    }

    public String getU_id() {
        return u_id;
    }

    public void setU_id(String u_id) {
        this.u_id = u_id;
    }

    public String getU_name() {
        return u_name;
    }

    public void setU_name(String u_name) {
        this.u_name = u_name;
    }

    public String getVersion_code() {
        return version_code;
    }

    public void setVersion_code(String version_code) {
        this.version_code = version_code;
    }

    public String getVersion_name() {
        return version_name;
    }

    public void setVersion_name(String version_name) {
        this.version_name = version_name;
    }

    public String getOs_type() {
        return os_type;
    }

    public void setOs_type(String os_type) {
        this.os_type = os_type;
    }

    public String getOs_version() {
        return os_version;
    }

    public void setOs_version(String os_version) {
        this.os_version = os_version;
    }

    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public boolean isPda() {
        return pda;
    }

    public void setPda(boolean pda) {
        this.pda = pda;
    }

    @Override
    public boolean equals(Object o) {
        // Compares exact classes rather than using instanceof, so a CrashModel and a StartModel
        // with id 5 differ and a subclass never equals its parent. No other field takes part, so
        // two records with id 7 but different users are equal.
        return o != null && o.getClass() == getClass() && ((BaseModel) o).id == id;
    }

    @Override
    public int hashCode() {
        // Returns id itself, which agrees with equals because equal records share an id; records
        // of different classes with the same id share a hash but still differ.
        return id;
    }
}
