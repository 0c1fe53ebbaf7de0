/*
 * Browser row data extended with classification fields: a secret level kept as text, flags for
 * whether the resource is in use and whether the row is disabled, a title and two link URLs.
 */
package com.zalmevel.ebuilder.form.datasecurity.classfication;

import com.zalmevel.common.hrm.entity.BrowserData;

public class BrowserDataExpand extends BrowserData {
    private String secretLevel;
    /**
     * These flags are primitive booleans, so both read false until set and can never be null.
     */
    private boolean resourceUsed;
    private boolean disabled;
    private String linkUrl;
    private String appLinkUrl;
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSecretLevel() {
        return secretLevel;
    }

    public void setSecretLevel(String secretLevel) {
        this.secretLevel = secretLevel;
    }

    public boolean getResourceUsed() {
        return resourceUsed;
    }

    public void setResourceUsed(boolean resourceUsed) {
        this.resourceUsed = resourceUsed;
    }

    public boolean getDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getAppLinkUrl() {
        return appLinkUrl;
    }

    public void setAppLinkUrl(String appLinkUrl) {
        this.appLinkUrl = appLinkUrl;
    }
}
