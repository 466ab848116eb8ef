/*
 * Mutable holder for a service's identity and connection strings, an int state and a Context.
 * Setters and getters only assign and return references; nothing is validated or stored.
 */
package app.common;

import android.content.Context;

public class ServiceConfig {

    public Context context;
    public String address;
    /**
     * state and extra have setters but no getters, so callers read them through the public fields.
     */
    public int state;
    public String token;
    public String extra;
    public String path;
    public String version;
    public String serviceId;
    public String name;
    public String label;

    /**
     * Leaves every String and context null and state 0 until the setters run.
     */
    public ServiceConfig() {
    }


    public String getAddress() {
        return this.address;
    }

    public Context getContext() {
        return this.context;
    }

    public String getPath() {
        return this.path;
    }

    public String getServiceId() {
        return this.serviceId;
    }

    public String getVersion() {
        return this.version;
    }

    public String getName() {
        return this.name;
    }

    public String getLabel() {
        return this.label;
    }

    public String getToken() {
        return this.token;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * Stores the Context reference exactly as passed.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
