package com.zalmevel.ebuilder.designer.sdk.dto;

import com.zalmevel.ebuilder.common.module.designer.entity.PageLayoutEntity;
import com.zalmevel.ebuilder.designer.sdk.function.Invoker;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * Parameters of a layout create/update. When returnRpcInvocation is true the source-code step is
 * not run but handed back in afterMethodRpcInvoker.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class PageLayoutUpdateDto {

    private Long pageId;

    private List<PageLayoutEntity> pageLayouts;

    private boolean revert;

    private String tenantKey;

    private Long userId;

    private boolean isCopy;

    private Long oldPageId;

    @Builder.Default
    private Boolean asyncPublishFlag = false;

    @Builder.Default
    private Boolean returnRpcInvocation = false;

    @Builder.Default
    private Boolean ignoreECodeCheck = false;

    /**
     * This is filled when returnRpcInvocation is true, and the caller then invokes it.
     */
    private Invoker afterMethodRpcInvoker;
}
