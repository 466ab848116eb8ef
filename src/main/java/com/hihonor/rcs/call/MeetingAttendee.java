package com.hihonor.rcs.call;

import java.io.Serializable;

/**
 * The MeetingAttendee indicates attendee information object.
 */
public class MeetingAttendee implements Serializable {
    /**
     * A fixed serialVersionUID keeps attendees serialized earlier readable. Change it only when
     * the field layout changes incompatibly.
     */
    private static final long serialVersionUID = -304850759145193361L;
    /**
     * Participanet name.
     */
    private String name;

    /**
     * Phone number.
     */
    private String number;

    /**
     * Mobile number which supports RCS.
     */
    private String smsNumber;

    /**
     * Email which supports RCS.
     */
    private String email;

    /**
     * IM account which supports RCS.
     */
    private String accountId;

    /**
     * Attendee role.
     */
    private int role;

    /**
     * RCS pin code.
     */
    private String pinCode;

    /**
     * Rcs pin code right number.
     */
    private String rightNumber;

    /**
     * Rcs pin code left number.
     */
    private String leftNumber;

    /**
     * This leaves every string field null and role at 0. The setters fill them in.
     */
    public MeetingAttendee() {
    }

    /**
     * Gets the account Id.
     *
     * @return accountId
     */
    public String getAccountId() {
        return accountId;
    }

    /**
     * Gets the email.
     *
     * @return email
     */
    public String getEmail() {
        return email;
    }

    /**
     * Gets the left number.
     *
     * @return leftNumber the first digits in the pin code of attending
     *         conference.
     */
    public String getLeftNumber() {
        // leftNumber, rightNumber and pinCode are stored separately, so setting one never updates
        // the others.
        return leftNumber;
    }

    /**
     * Gets the name.
     *
     * @return name
     */
    public String getName() {
        return name;
    }

    /**
     * Gets the number.
     *
     * @return number
     */
    public String getNumber() {
        return number;
    }

    /**
     * Gets the pin code.
     *
     * @return pinCode the pin code of attending conference.
     */
    public String getPinCode() {
        return pinCode;
    }

    /**
     * Gets the right number.
     *
     * @return rightNumber the next digits in the pin code of attending
     *         conference.
     */
    public String getRightNumber() {
        return rightNumber;
    }

    /**
     * Gets the role.
     *
     * @return role
     */
    public int getRole() {
        return role;
    }

    /**
     * Gets the sms number.
     *
     * @return smsNumber
     */
    public String getSmsNumber() {
        return smsNumber;
    }

    /**
     * Sets the account id which supports RCS.
     *
     * @param accountId
     *            Attendee's account id.
     */
    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    /**
     * Sets the email which supports RCS.
     *
     * @param email
     *            Attendee's email.
     */
    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Sets the left number.
     *
     * @param leftNumber
     *            the first digits of the pin code of attending
     *            conference.
     */
    public void setLeftNumber(String leftNumber) {
        this.leftNumber = leftNumber;
    }

    /**
     * Sets the name.
     *
     * @param name
     *            Attendee's name.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Sets the number.
     *
     * @param number
     *            Attendee's number.
     */
    public void setNumber(String number) {
        this.number = number;
    }

    /**
     * Sets the pin code.
     *
     * @param pinCode
     *            Attendee's pin code.
     */
    public void setPinCode(String pinCode) {
        this.pinCode = pinCode;
    }

    /**
     * Sets the right number.
     *
     * @param rightNumber
     *            the next digits of the pin code of attending
     *            conference.
     */
    public void setRightNumber(String rightNumber) {
        this.rightNumber = rightNumber;
    }

    /**
     * Sets the role.
     *
     * @param role
     *            Attendee's role.
     */
    public void setRole(int role) {
        // The role is stored as given, with no range check.
        this.role = role;
    }

    /**
     * Sets the sms number which supports RCS.
     *
     * @param smsNumber
     *            Attendee's sms number.
     */
    public void setSmsNumber(String smsNumber) {
        this.smsNumber = smsNumber;
    }

    /**
     * MeetingAttendee.
     * @param name name
     * @param number number
     * @param smsNumber smsnumber
     * @param email email
     * @param accountId account id
     * @param role attendee's role
     * @hide
     */
    public MeetingAttendee(String name, String number, String smsNumber, String email,
            String accountId, int role) {
        // pinCode, leftNumber and rightNumber stay null with this constructor.
        this.name = name;
        this.number = number;
        this.smsNumber = smsNumber;
        this.email = email;
        this.accountId = accountId;
        this.role = role;
    }

    /**
     * MeetingAttendee.
     * @param name name
     * @param number number
     * @param smsNumber smsNumber
     * @param email email
     * @param accountId accountId
     * @param pinCode pinCode
     * @param role role
     * @hide
     */
    public MeetingAttendee(String name, String number, String smsNumber, String email,
            String accountId, String pinCode, int role) {
        // This is the six-argument form plus pinCode, placed before role. leftNumber and
        // rightNumber still stay null.
        this.name = name;
        this.number = number;
        this.smsNumber = smsNumber;
        this.email = email;
        this.accountId = accountId;
        this.pinCode = pinCode;
        this.role = role;
    }
}
