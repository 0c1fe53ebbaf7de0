package com.zalmevel.ebuilder.coms.sdk.core.dto.request;

import lombok.Data;

import java.util.HashMap;
import java.util.Map;

/** Request params of a component query; plugins extend it (see {@code @PluginEntity}). */
@Data
public class RequestParams {

    private Long pageId;

    private String compId;

    private Long employeeId;

    private String tenantKey;

    /** Resource package of the plugin that serves the query. */
    private String pluginPack;

    private String appId;

    /**
     * Boxed, so it is null when the request leaves it out.
     */
    private Integer pageNo;

    private Integer pageSize;

    /**
     * Starts empty so plugins can add keys without a null check; a JSON body may still set it to
     * null.
     */
    private Map<String, Object> extParams = new HashMap<>();
}
