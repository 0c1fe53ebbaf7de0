package com.zalmevel.ebuilder.coms.sdk.core.dto;

import com.zalmevel.ebuilder.coms.sdk.core.dto.request.RequestParams;
import com.zalmevel.ebuilder.coms.sdk.core.enums.DataUsage;
import lombok.Data;

/** What a component query executor starts from besides the component config. */
@Data
public class InitialParams {

    /**
     * Starts as an empty request, so it is not null unless a caller sets it so.
     */
    private HttpRequest httpRequest = new HttpRequest();

    /** Request params given by the caller; null: built by the component's plugins. */
    private RequestParams requestParams;

    /**
     * SHOW applies when the caller sets no usage.
     */
    private DataUsage dataUsage = DataUsage.SHOW;

    private Boolean remoteInvocation;

    private Long appid;
}
