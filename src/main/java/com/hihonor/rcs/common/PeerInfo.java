package com.hihonor.rcs.common;

import java.io.Serializable;

/**
 * A chat or call peer: display name, number and SIP URI, and the group manage type of a group
 * member. Serializable, so that lists of peers travel in intents and bundles.
 */
public class PeerInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private String number;
    private String uri;
    private int grpManageType;

    public PeerInfo(String number) {
        this.number = number;
    }

    public PeerInfo(String name, String number) {
        this.name = name;
        this.number = number;
    }

    public PeerInfo(String name, String number, String uri) {
        this.name = name;
        this.number = number;
        this.uri = uri;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public int getGrpManageType() {
        return grpManageType;
    }

    public void setGrpManageType(int grpManageType) {
        this.grpManageType = grpManageType;
    }
}
