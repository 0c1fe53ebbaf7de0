/*
 * Carries an employee id and tenant key as a serializable query object, filled either through
 * setters or through the nested builder, which writes every value straight into one instance and
 * hands that same instance back from build.
 */
package com.zalmevel.ebuilder.common.api.dto;

import java.io.Serializable;

public class FieldsQueryDto implements Serializable {
    private Long employeeId;

    private String tenantKey;

    public static FieldsQueryDtoBuilder builder() {
        return new FieldsQueryDtoBuilder(new FieldsQueryDto());
    }

    public Long getEmployeeId() {
        return this.employeeId;
    }

    public String getTenantKey() {
        return this.tenantKey;
    }

    public void setEmployeeId(final Long employeeId) {
        this.employeeId = employeeId;
    }

    public void setTenantKey(final String tenantKey) {
        this.tenantKey = tenantKey;
    }

    public static final class FieldsQueryDtoBuilder {
        private final FieldsQueryDto fieldsQueryDto;

        /**
         * Wraps the object it is given rather than copying it, so each builder call changes that
         * caller-supplied instance directly.
         */
        public FieldsQueryDtoBuilder(FieldsQueryDto fieldsQueryDto) {
            this.fieldsQueryDto = fieldsQueryDto;
        }

        public FieldsQueryDtoBuilder employeeId(Long employeeId) {
            fieldsQueryDto.setEmployeeId(employeeId);
            return this;
        }

        public FieldsQueryDtoBuilder tenantKey(String tenantKey) {
            this.fieldsQueryDto.setTenantKey(tenantKey);
            return this;
        }

        /**
         * Returns the instance the builder has been changing, so builder calls made after build
         * still alter the object already returned.
         */
        public FieldsQueryDto build() {
            return this.fieldsQueryDto;
        }
    }
}
