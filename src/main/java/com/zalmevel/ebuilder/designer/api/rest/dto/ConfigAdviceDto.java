/*
 * Carries a page id, tenant key, employee id, module and a list of ConfigDto entries as one
 * serializable request object, filled either through setters or through the nested builder. The
 * builder writes straight into a single instance it creates up front, so build() hands out that
 * same object rather than a new one. toString renders the whole object through JSONUtil.stringify
 * instead of joining fields by hand, so its format follows that helper.
 */
package com.zalmevel.ebuilder.designer.api.rest.dto;

import com.zalmevel.ebuilder.common.enums.BelongModule;
import com.zalmevel.ebuilder.common.util.JSONUtil;

import java.io.Serializable;
import java.util.List;

public class ConfigAdviceDto implements Serializable {

    /**
     * UID
     */
    private static final long serialVersionUID = 6945162243675377888L;

    /**
     * 所属页面id
     */
    private Long pageId;
    /**
     * 运行时租户标识
     */
    private String tenantKey;
    /**
     * 运行时操作人id
     */
    private Long employeeId;

    /**
     * Module the configs belong to; it has no default, so it stays null unless a setter or the
     * builder sets it.
     */
    private BelongModule belongModule;

    /**
     * Kept by reference exactly as passed in, so later changes the caller makes to that list show
     * through getRawConfigs.
     */
    private List<ConfigDto> rawConfigs;

    public static ConfigAdviceDtoBuilder builder() {
        return new ConfigAdviceDtoBuilder();
    }

    @Override
    public String toString() {
        // Delegates the whole rendering to JSONUtil, so how null fields and the nested ConfigDto
        // list appear in logs follows that helper's rules.
        return JSONUtil.stringify(this);
    }

    public Long getPageId() {
        return pageId;
    }

    public String getTenantKey() {
        return tenantKey;
    }

    public Long getEmployeeId() {
        return employeeId;
    }

    public BelongModule getBelongModule() {
        return belongModule;
    }

    public List<ConfigDto> getRawConfigs() {
        return rawConfigs;
    }

    public void setPageId(final Long pageId) {
        this.pageId = pageId;
    }

    public void setTenantKey(final String tenantKey) {
        this.tenantKey = tenantKey;
    }

    public void setEmployeeId(final Long employeeId) {
        this.employeeId = employeeId;
    }

    public void setBelongModule(final BelongModule belongModule) {
        this.belongModule = belongModule;
    }

    public void setRawConfigs(final List<ConfigDto> rawConfigs) {
        this.rawConfigs = rawConfigs;
    }


    public ConfigAdviceDto() {
    }

    public static class ConfigAdviceDtoBuilder {
        /**
         * The one instance every builder method writes into; calling build() twice returns the
         * same object, and builder calls made after build() still change it.
         */
        private final ConfigAdviceDto configAdviceDto = new ConfigAdviceDto();

        public ConfigAdviceDtoBuilder pageId(Long pageId) {
            configAdviceDto.setPageId(pageId);
            return this;
        }

        public ConfigAdviceDtoBuilder tenantKey(String tenantKey) {
            configAdviceDto.setTenantKey(tenantKey);
            return this;
        }

        public ConfigAdviceDtoBuilder employeeId(Long employeeId) {
            configAdviceDto.setEmployeeId(employeeId);
            return this;
        }

        public ConfigAdviceDtoBuilder belongModule(BelongModule belongModule) {
            configAdviceDto.setBelongModule(belongModule);
            return this;
        }

        public ConfigAdviceDtoBuilder rawConfigs(List<ConfigDto> rawConfigs) {
            configAdviceDto.setRawConfigs(rawConfigs);
            return this;
        }

        public ConfigAdviceDto build() {
            return configAdviceDto;
        }
    }
}
