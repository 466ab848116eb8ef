package com.hihonor.rcs.exception;

import java.io.FileNotFoundException;

/**
 * Thrown by the RCS providers when the file behind a content URI cannot be opened.
 */
public class RCSFileNotFoundException extends FileNotFoundException {
    private static final long serialVersionUID = 1L;

    public RCSFileNotFoundException() {
        super();
    }
}
