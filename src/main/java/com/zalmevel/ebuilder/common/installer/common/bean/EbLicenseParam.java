/*
 * Bundles five values with plain, unvalidated getters and setters: a path and a name as Strings,
 * the client and view types as enums, and a boxed Long id, so every field is null on a new
 * instance.
 */
package com.zalmevel.ebuilder.common.installer.common.bean;

import com.zalmevel.ebuilder.common.installer.common.enmus.ClientTypeEnum;
import com.zalmevel.ebuilder.common.installer.common.enmus.ViewTypeEnum;

import java.io.Serializable;

public class EbLicenseParam implements Serializable {
    /**
     * Fixed explicitly, so streams written before a field is added still deserialize, with the new
     * field left null; changing this value makes older streams fail to load.
     */
    private static final long serialVersionUID = -5400736286776138491L;
    /**
     * license路径
     */
    private String path;

    /**
     * license 名称
     */
    private String license;

    /**
     * 客户端类型
     */
    private ClientTypeEnum clientType;

    /**
     * 视图类型
     */
    private ViewTypeEnum viewType;

    /**
     * 应用id
     */
    private Long appId;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getLicense() {
        return license;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public ClientTypeEnum getClientType() {
        return clientType;
    }

    public void setClientType(ClientTypeEnum clientType) {
        this.clientType = clientType;
    }

    public ViewTypeEnum getViewType() {
        return viewType;
    }

    public void setViewType(ViewTypeEnum viewType) {
        this.viewType = viewType;
    }

    public Long getAppId() {
        return appId;
    }

    public void setAppId(Long appId) {
        this.appId = appId;
    }
}
