/*
 * Plain holder for one contact's search entry. It keeps id, phone, sort key and name, the briSp,
 * fulSp and nameToNum strings with their ToNum forms, the pingyin and pyNumber lists, a highlight
 * index list and count, start and end indexes, a photo id and three flags. Values arrive through
 * one of two constructors or the setters and come back unchanged. Nothing here is checked or
 * derived.
 */
package com.hihonor.rcs.contact;

import java.util.List;

public class ContactsInfo {
    private String briSpToNum;
    private String briSp_info;
    private String fulSpToNum;
    private String fulSp_info;
    /**
     * Stored by reference, like pingyin and pyNumber: the getters return the caller's own list
     * objects, so edits made on either side are shared.
     */
    private List<Integer> hlIndex;
    private int hlTimes;
    private long id_info;
    private boolean isChinese;
    private boolean isMark;
    private boolean isPhone;
    private int eIndex;
    private String nameToNum;
    private String name_info;
    private String phone_info;
    /**
     * An int here, while ContactSummary keeps its photo id as a long.
     */
    private int photoid_info;
    private List<String> pingyin;
    private List<String> pyNumber;
    /**
     * No check ties sIndex to eIndex or to the length of any string; both are plain ints set by
     * the caller.
     */
    private int sIndex;
    private String sortkey_info;

    /**
     * Assigns all nineteen parameters one to one in the order given; the three lists are kept as
     * passed, including null.
     */
    public ContactsInfo(long id_info, String phone_info, String sortkey_info, String name_info,
            String nameToNum, String fulSp_info, String fulSpToNum, String briSp_info,
            String briSpToNum, int sIndex, int eIndex, int hlTimes, int photoid_info,
            boolean isMark, boolean isPhone, boolean isChinese, List<String> pingyin,
            List<String> pyNumber, List<Integer> hlIndex) {
        this.id_info = id_info;
        this.phone_info = phone_info;
        this.sortkey_info = sortkey_info;
        this.name_info = name_info;
        this.nameToNum = nameToNum;
        this.fulSp_info = fulSp_info;
        this.fulSpToNum = fulSpToNum;
        this.briSp_info = briSp_info;
        this.briSpToNum = briSpToNum;
        this.sIndex = sIndex;
        this.eIndex = eIndex;
        this.hlTimes = hlTimes;
        this.photoid_info = photoid_info;
        this.isMark = isMark;
        this.isPhone = isPhone;
        this.isChinese = isChinese;
        this.pingyin = pingyin;
        this.pyNumber = pyNumber;
        this.hlIndex = hlIndex;
    }

    /**
     * Sets only id, phone, sort key, name and photo id. The other fourteen fields keep Java
     * defaults until setters fill them: null for strings and lists, 0 for the indexes and count,
     * false for the flags.
     */
    public ContactsInfo(long id_info, String phone_info, String sortkey_info, String name_info,
            int photoid_info) {
        this.id_info = id_info;
        this.phone_info = phone_info;
        this.sortkey_info = sortkey_info;
        this.name_info = name_info;
        this.photoid_info = photoid_info;
    }

    public String getBriSpToNum() {
        return briSpToNum;
    }

    public String getBriSp_info() {
        return briSp_info;
    }

    public String getFulSpToNum() {
        return fulSpToNum;
    }

    public String getFulSp_info() {
        return fulSp_info;
    }

    public List<Integer> getHlIndex() {
        return hlIndex;
    }

    public int getHlTimes() {
        return hlTimes;
    }

    public long getId_info() {
        return id_info;
    }

    public String getNameToNum() {
        return nameToNum;
    }

    public String getName_info() {
        return name_info;
    }

    public String getPhone_info() {
        return phone_info;
    }

    public int getPhotoid_info() {
        return photoid_info;
    }

    public List<String> getPingyin() {
        return pingyin;
    }

    public List<String> getPyNumber() {
        return pyNumber;
    }

    public String getSortkey_info() {
        return sortkey_info;
    }

    public int geteIndex() {
        return eIndex;
    }

    public int getsIndex() {
        return sIndex;
    }

    public boolean isChinese() {
        return isChinese;
    }

    public boolean isMark() {
        return isMark;
    }

    public boolean isPhone() {
        return isPhone;
    }

    public void setBriSpToNum(String briSpToNum) {
        this.briSpToNum = briSpToNum;
    }

    public void setBriSp_info(String briSp_info) {
        this.briSp_info = briSp_info;
    }

    /**
     * The boolean setters drop the "is" prefix: setChinese writes isChinese, and setMark and
     * setPhone do the same for isMark and isPhone.
     */
    public void setChinese(boolean isChinese) {
        this.isChinese = isChinese;
    }

    public void setFulSpToNum(String fulSpToNum) {
        this.fulSpToNum = fulSpToNum;
    }

    public void setFulSp_info(String fulSp_info) {
        this.fulSp_info = fulSp_info;
    }

    public void setHlIndex(List<Integer> hlIndex) {
        this.hlIndex = hlIndex;
    }

    public void setHlTimes(int hlTimes) {
        this.hlTimes = hlTimes;
    }

    public void setId_info(long id_info) {
        this.id_info = id_info;
    }

    public void setMark(boolean isMark) {
        this.isMark = isMark;
    }

    public void setNameToNum(String nameToNum) {
        this.nameToNum = nameToNum;
    }

    public void setName_info(String name_info) {
        this.name_info = name_info;
    }

    public void setPhone(boolean isPhone) {
        this.isPhone = isPhone;
    }

    public void setPhone_info(String phone_info) {
        this.phone_info = phone_info;
    }

    public void setPhotoid_info(int photoid_info) {
        this.photoid_info = photoid_info;
    }

    public void setPingyin(List<String> pingyin) {
        this.pingyin = pingyin;
    }

    public void setPyNumber(List<String> pyNumber) {
        this.pyNumber = pyNumber;
    }

    public void setSortkey_info(String sortkey_info) {
        this.sortkey_info = sortkey_info;
    }

    public void seteIndex(int eIndex) {
        this.eIndex = eIndex;
    }

    public void setsIndex(int sIndex) {
        this.sIndex = sIndex;
    }
}
