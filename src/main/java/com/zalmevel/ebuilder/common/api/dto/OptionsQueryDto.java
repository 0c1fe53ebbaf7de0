/*
 * Carries a list of field names plus tenant key and employee id as a serializable query object. It
 * is built through setters or a builder whose private constructor makes one fresh object per
 * builder() call. The builder returns that same object from build.
 */
package com.zalmevel.ebuilder.common.api.dto;

import java.io.Serializable;
import java.util.List;

public class OptionsQueryDto implements Serializable {

    /**
     * Setter and builder store the caller's list reference as is, so later changes to that list
     * show through this object; null is kept as null.
     */
    private List<String> fieldNames;

    private String tenantKey;

    private Long employeeId;

    public static OptionsQueryDtoBuilder builder() {
        return new OptionsQueryDtoBuilder();
    }

    public List<String> getFieldNames() {
        return this.fieldNames;
    }

    public String getTenantKey() {
        return this.tenantKey;
    }

    public Long getEmployeeId() {
        return this.employeeId;
    }

    public void setFieldNames(final List<String> fieldNames) {
        this.fieldNames = fieldNames;
    }

    public void setTenantKey(final String tenantKey) {
        this.tenantKey = tenantKey;
    }

    public void setEmployeeId(final Long employeeId) {
        this.employeeId = employeeId;
    }

    public static final class OptionsQueryDtoBuilder {
        private final OptionsQueryDto optionsQueryDto;

        /**
         * Private, so a builder can only come from builder(), and no two builders share an object.
         */
        private OptionsQueryDtoBuilder() {
            this.optionsQueryDto = new OptionsQueryDto();
        }

        public OptionsQueryDtoBuilder fieldNames(List<String> fieldNames) {
            optionsQueryDto.setFieldNames(fieldNames);
            return this;
        }

        public OptionsQueryDtoBuilder tenantKey(String tenantKey) {
            optionsQueryDto.setTenantKey(tenantKey);
            return this;
        }

        public OptionsQueryDtoBuilder employeeId(Long employeeId) {
            optionsQueryDto.setEmployeeId(employeeId);
            return this;
        }

        /**
         * Gives back the same object on every call rather than a copy.
         */
        public OptionsQueryDto build() {
            return optionsQueryDto;
        }
    }
}
