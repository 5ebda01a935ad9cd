/*
 * Jackson fills a new ApplyInfo from the server's JSON through the setters, whose names such as
 * setApply_id match the underscored keys, and it skips any key with no matching property. A key
 * missing from the reply leaves its field null. Every scalar value, ids and status included, is
 * kept as a String, so callers compare text, for example "3".equals(getStatus()) for a rejected
 * application, not numbers. The nested sendway object is mapped into its own SendWayBean.
 */
package com.daldanex.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A shipper application as the server holds it. apply_id "0" means none yet; status 1 is under
 * review, 3 rejected (remark gives the reason). The image fields are URLs.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ApplyInfo {
    private String apply_id;
    /**
     * Held as text, so a numeric check such as status == 1 has to parse it first; a null status
     * means the key was absent.
     */
    private String status;
    private String remark;
    private String realname;
    private String contact;
    private String phone;
    private String idcard;
    private String idcard_front;
    private String idcard_back;
    private String vehicle_license;
    private String driver_license;
    /**
     * Null when the reply has no sendway object, so callers must check it before reading its
     * fields.
     */
    private SendWayBean sendway;

    public String getApply_id() {
        return apply_id;
    }

    public void setApply_id(String apply_id) {
        this.apply_id = apply_id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getIdcard() {
        return idcard;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }

    public String getIdcard_front() {
        return idcard_front;
    }

    public void setIdcard_front(String idcard_front) {
        this.idcard_front = idcard_front;
    }

    public String getIdcard_back() {
        return idcard_back;
    }

    public void setIdcard_back(String idcard_back) {
        this.idcard_back = idcard_back;
    }

    public String getVehicle_license() {
        return vehicle_license;
    }

    public void setVehicle_license(String vehicle_license) {
        this.vehicle_license = vehicle_license;
    }

    public String getDriver_license() {
        return driver_license;
    }

    public void setDriver_license(String driver_license) {
        this.driver_license = driver_license;
    }

    public SendWayBean getSendway() {
        return sendway;
    }

    public void setSendway(SendWayBean sendway) {
        this.sendway = sendway;
    }
}
