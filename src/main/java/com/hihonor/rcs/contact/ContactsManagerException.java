package com.hihonor.rcs.contact;

/**
 * Contacts manager exception
 */
public class ContactsManagerException extends Exception {
    /**
     * Generated serial version ID
     */
    public static final long serialVersionUID = 1L;

    /*
     * Constructor
     *
     * @param msg Error message
     */
    public ContactsManagerException(String msg) {
        // The message goes to Exception, so getMessage() returns it unchanged.
        super(msg);
    }
}
