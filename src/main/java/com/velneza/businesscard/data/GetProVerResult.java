/*
 * Extends Result with an update link, an update message and a version, all plain strings with no
 * default. Each reads null until set, and nothing here parses or compares the version.
 */
package com.velneza.businesscard.data;

public class GetProVerResult extends Result{

    private String updataUrl;
    private String updataMessage;
    private String version;

    public String getUpdataUrl() {
        return updataUrl;
    }

    public void setUpdataUrl(String updataUrl) {
        this.updataUrl = updataUrl;
    }

    public String getUpdataMessage() {
        return updataMessage;
    }

    public void setUpdataMessage(String updataMessage) {
        this.updataMessage = updataMessage;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
