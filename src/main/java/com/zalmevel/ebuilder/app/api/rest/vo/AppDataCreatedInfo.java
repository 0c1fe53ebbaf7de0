/*
 * Serializable pair of an app id and a table id, filled either through setters or through a small
 * hand-written builder.
 */
package com.zalmevel.ebuilder.app.api.rest.vo;

import java.io.Serializable;

public class AppDataCreatedInfo implements Serializable {
    private Long appId;
    private Long tableId;

    public AppDataCreatedInfo() {
    }

    public Long getAppId() {
        return appId;
    }

    public Long getTableId() {
        return tableId;
    }

    public void setAppId(Long appId) {
        this.appId = appId;
    }

    public void setTableId(Long tableId) {
        this.tableId = tableId;
    }

    public static AppDataCreatedInfoBuilder builder() {
        return new AppDataCreatedInfoBuilder();
    }

    /**
     * The builder creates one instance up front, and each call sets a field on it. build returns
     * that same instance, so a second build call, or later builder calls, change the object
     * already returned.
     */
    public static final class AppDataCreatedInfoBuilder {
        private final AppDataCreatedInfo appDataCreatedInfo;

        private AppDataCreatedInfoBuilder() {
            appDataCreatedInfo = new AppDataCreatedInfo();
        }

        public AppDataCreatedInfoBuilder appId(Long appId) {
            appDataCreatedInfo.setAppId(appId);
            return this;
        }

        public AppDataCreatedInfoBuilder tableId(Long tableId) {
            appDataCreatedInfo.setTableId(tableId);
            return this;
        }

        public AppDataCreatedInfo build() {
            return appDataCreatedInfo;
        }
    }
}
