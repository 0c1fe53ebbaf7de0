/*
 * Entity for a generic browser button field. It overrides ModuleField's browser type and module
 * accessors to read and write its own two fields.
 */
package com.zalmevel.ebuilder.form.entity;

import com.zalmevel.ebuilder.form.client.entity.field.ModuleField;

/**
 * 通用浏览按钮实体
 *
 */
public class CustomBrowserMoudle extends ModuleField {

    /**
     * Backing field for the overridden type accessors; the module value below is handled the same
     * way.
     */
    private String browserType;
    private String browserModule;


    @Override
    public String getBrowserType() {
        return browserType;
    }

    @Override
    public void setBrowserType(String browserType) {
        this.browserType = browserType;
    }

    @Override
    public String getBrowserModule() {
        return browserModule;
    }

    @Override
    public void setBrowserModule(String browserModule) {
        this.browserModule = browserModule;
    }
}
