/*
 * Serializable request for a watermark lookup, carrying the target, application, scope, config
 * type, form and requesting employee. Lombok generates the accessors, the builder and both
 * constructors. Its own toString replaces the whole employee object with only that employee's id.
 */
package com.zalmevel.ebuilder.form.client.service.watermark;

import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

/**
 * @className: GetWatermarkReq
 * @packageName: com.zalmevel.ebuilder.form.client.service.watermark
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class GetWatermarkReq implements Serializable {
    /**
     * 目标id
     */
    private Long targetId;

    /**
     * 应用id
     */
    private Long appId;

    /**
     * 应用范围
     */
    private String scope;

    /**
     * 配置类型
     */
    private String type;

    /**
     * 表单ID
     */
    private Long formId;

    /**
     * user
     */
    private SimpleEmployee simpleEmployee;

    @Override
    public String toString() {
        // A missing employee prints as null; otherwise only Util.null2String of its employee id is
        // printed.
        return "GetWatermarkReq{" +
                "targetId=" + targetId +
                ", appId=" + appId +
                ", scope='" + scope + '\'' +
                ", type='" + type + '\'' +
                ", formId=" + formId +
                ", simpleEmployee=" + (simpleEmployee == null ? "null" : Util.null2String(simpleEmployee.getEmployeeId())) +
                '}';
    }
}
