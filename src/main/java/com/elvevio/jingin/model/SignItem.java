/*
 * Serializable holder for one attendance sign record. It keeps a time id, the on and off sign
 * times with their rule times, the two sign addresses, and the four state flags. Values go in
 * through setters and come out through getters with no checks or conversion. Nothing here derives
 * isLate or isEarly from the times, so whoever fills the object must set them. Serializable lets
 * the object be written through Java serialization, for example as an Intent or Bundle extra.
 */
package com.elvevio.jingin.model;

import java.io.Serializable;

/**
 * 签到信息实体类
 */
public class SignItem implements Serializable {
    /**
     * Primitive, so it reads 0 until set.
     */
    private long timeId;
    /**
     * The four flags default to false until a setter is called.
     */
    private boolean isOnSign;
    private boolean isOffSign;
    private boolean isLate;
    private boolean isEarly;
    /**
     * Times are kept as strings in whatever format the caller supplies; no parsing or comparison
     * happens here.
     */
    private String onSignTime;
    private String onRuleTime;
    private String offSignTime;
    private String offRuleTime;
    /**
     * Addresses are free text, null until set.
     */
    private String onSignAddress;
    private String offSignAddress;

    public long getTimeId() {
        return this.timeId;
    }

    public String getOnRuleTime() {
        return this.onRuleTime;
    }

    public String getOffRuleTime() {
        return this.offRuleTime;
    }

    public String getOnSignTime() {
        return this.onSignTime;
    }

    public String getOffSignTime() {
        return this.offSignTime;
    }

    public boolean isOnSign() {
        return this.isOnSign;
    }

    public boolean isOffSign() {
        return this.isOffSign;
    }

    public String getOnSignAddress() {
        return this.onSignAddress;
    }

    public String getOffSignAddress() {
        return this.offSignAddress;
    }

    public boolean isLate() {
        return this.isLate;
    }

    public boolean isEarly() {
        return this.isEarly;
    }

    public void setTimeId(long timeId) {
        this.timeId = timeId;
    }

    public void setOnRuleTime(String onRuleTime) {
        this.onRuleTime = onRuleTime;
    }

    public void setOffRuleTime(String offRuleTime) {
        this.offRuleTime = offRuleTime;
    }

    public void setOnSignTime(String onSignTime) {
        this.onSignTime = onSignTime;
    }

    public void setOffSignTime(String offSignTime) {
        this.offSignTime = offSignTime;
    }

    /**
     * Setters carry an Is prefix while the matching getters are isOnSign(), isOffSign(), isLate()
     * and isEarly().
     */
    public void setIsOnSign(boolean isOnSign) {
        this.isOnSign = isOnSign;
    }

    public void setIsOffSign(boolean isOffSign) {
        this.isOffSign = isOffSign;
    }

    public void setOnSignAddress(String onSignAddress) {
        this.onSignAddress = onSignAddress;
    }

    public void setOffSignAddress(String offSignAddress) {
        this.offSignAddress = offSignAddress;
    }

    public void setIsLate(boolean isLate) {
        this.isLate = isLate;
    }

    public void setIsEarly(boolean isEarly) {
        this.isEarly = isEarly;
    }
}
