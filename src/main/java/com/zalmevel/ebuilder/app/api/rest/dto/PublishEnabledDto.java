/*
 * Carries one enable-or-disable change for an app between services.
 */
package com.zalmevel.ebuilder.app.api.rest.dto;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

@Builder
@Getter
@Setter
public class PublishEnabledDto implements Serializable {

    private Long appId;

    private int type;
    /**
     * 是否启用
     */
    private int switchNumber;

    private Long userId;

    private String tenantKey;

    /**
     * 同步的是否是esb应用
     */
    private List<Map<String, Object>> esbList;
    /**
     * 同步的可分配应用，这里还可以遍历出不可分配应用
     */
    private List<Map<String, Object>> ecodeList;

}
