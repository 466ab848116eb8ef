/*
 * Value object describing a data connection by network type, IP address, SSID and APN, with
 * field-by-field equality, a hash code built from the same fields, and a readable string form.
 */
package com.hihonor.rcs.system;

class PhoneDataConnectInfo {

    public PhoneDataConnectInfo(int iNetType, String sIpAddr, String sSsid, String sApn) {
        super();

        this.iNetType = iNetType;
        this.sIpAddr = sIpAddr;
        this.sSsid = sSsid;
        this.sApn = sApn;
    }

    private int iNetType;

    private String sIpAddr;

    private String sSsid;

    private String sApn;

    /**
     * Two instances are equal only when they are of exactly the same class and all four fields
     * match; a null string field matches only null. Using getClass rather than instanceof keeps
     * subclass instances unequal to this class.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        PhoneDataConnectInfo other = (PhoneDataConnectInfo) obj;
        if (iNetType != other.iNetType) {
            return false;
        }
        if (sApn == null) {
            if (other.sApn != null) {
                return false;
            }
        } else if (!sApn.equals(other.sApn)) {
            return false;
        }
        if (sIpAddr == null) {
            if (other.sIpAddr != null) {
                return false;
            }
        } else if (!sIpAddr.equals(other.sIpAddr)) {
            return false;
        }
        if (sSsid == null) {
            if (other.sSsid != null) {
                return false;
            }
        } else if (!sSsid.equals(other.sSsid)) {
            return false;
        }
        return true;
    }

    /**
     * Folds the four fields that equals compares into the result, multiplying by 31 each step and
     * counting a null string as 0. For example, type 1 with all strings null gives 31+1=32, then
     * 992, 30752, 953312.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + iNetType;
        result = prime * result + ((sApn == null) ? 0 : sApn.hashCode());
        result = prime * result + ((sIpAddr == null) ? 0 : sIpAddr.hashCode());
        result = prime * result + ((sSsid == null) ? 0 : sSsid.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Null fields print as "null".
        StringBuffer buffer = new StringBuffer();
        buffer.append("PhoneDataConnectInfo [iNetType=")
                .append(iNetType)
                .append(", sIpAddr=")
                .append(sIpAddr)
                .append(", sSsid=")
                .append(sSsid)
                .append(", sApn=")
                .append(sApn)
                .append("]");
        return buffer.toString();
    }
}
