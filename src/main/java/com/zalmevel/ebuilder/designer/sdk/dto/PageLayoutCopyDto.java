package com.zalmevel.ebuilder.designer.sdk.dto;

import com.zalmevel.ebuilder.common.enums.BelongModule;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.HashMap;
import java.util.Map;

/** Copy of the layouts of one page onto a target page. */
@Data
@NoArgsConstructor
public class PageLayoutCopyDto {

    private Long pageId;

    private Long targetId;

    private boolean noTenantPage;

    private BelongModule targetBelongModule;

    private Long employeeId;

    private String tenantKey;

    /**
     * The map is empty by default, but the Lombok setter can still put null here.
     */
    private Map<String, Object> params = new HashMap<>();

    /** Chart component ids inside scene configs are renamed along with the copy. */
    private boolean needUpdateSceneCompId;

    private Boolean ignoreECodeCheck = false;

    /**
     * params stays empty, and needUpdateSceneCompId and ignoreECodeCheck stay false.
     */
    public PageLayoutCopyDto(Long pageId, Long targetId, boolean noTenantPage, BelongModule targetBelongModule,
                             Long employeeId, String tenantKey) {
        this.pageId = pageId;
        this.targetId = targetId;
        this.noTenantPage = noTenantPage;
        this.targetBelongModule = targetBelongModule;
        this.employeeId = employeeId;
        this.tenantKey = tenantKey;
    }
}
