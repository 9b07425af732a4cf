package com.velvedex.ncw.datasource.utils;

/**
 * A simple data struct utility class to hold the security information
 * (serial, owner user id and owner group id) of a row.
 */
public class NCWRowSecurityInformation {

    public NCWRowSecurityInformation() {
    }


    /**
     * debugging toString method
     * @return String
     */
    public String toString() {
        return new StringBuffer().append("NCWRowSecurityInformation(").append("serial=").append(getSerial()).append(",").append("userID=").append(getUserID()).append(",").append("groupID=").
                append(getGroupID()).append(")").toString();
    }

    /** default uninitialised serial
     *
     */
    protected int _serial = -1;

    protected int _userID = -1;

    protected int _groupID = -1;

    public int getSerial() {
        return _serial;
    }

    public void setSerial(int serial) {
        _serial = serial;
    }

    public int getUserID() {
        return _userID;
    }

    public void setUserID(int userID) {
        _userID = userID;
    }

    public int getGroupID() {
        return _groupID;
    }

    public void setGroupID(int groupID) {
        _groupID = groupID;
    }


}
