package com.quanenia.model;

/**
 * Holds a role of the current user.
 */
public class RoleInfo {


    /**
     * mName and mRoleName are separate fields with separate setters. Setting one never fills the
     * other, and each stays null until set.
     */
    private String mName;//role name of user
    private String mCode;//role code of user
    private String mRoleName;//display name of the role

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public String getCode() {
        return mCode;
    }

    public void setCode(String mCode) {
        this.mCode = mCode;
    }

    public String getRoleName() {
        return mRoleName;
    }

    public void setRoleName(String mRoleName) {
        this.mRoleName = mRoleName;
    }

}
