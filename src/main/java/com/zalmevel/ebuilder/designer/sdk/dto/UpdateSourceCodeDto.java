/*
 * Lombok @Data bean that carries one layout's source code plus what is needed to store it: page,
 * layout, terminal type, e-code id, owning module, user and tenant. The nine-argument constructor
 * sets every field except ignoreECodeCheck and updatePageVersion. Those two keep their initial
 * values, false and true, unless set afterwards.
 */
package com.zalmevel.ebuilder.designer.sdk.dto;

import com.zalmevel.ebuilder.common.enums.BelongModule;
import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import lombok.Data;
import lombok.NoArgsConstructor;

/** Source code of one page layout to store in its e-code project. */
@Data
@NoArgsConstructor
public class UpdateSourceCodeDto {

    private Long pageId;

    private String sourceCode;

    private TerminalType terminalType;

    private Long layoutId;

    /**
     * A boxed Long, so it can be null, unlike the primitive asyncPublishFlag, which defaults to
     * false.
     */
    private Long ecodeId;

    private boolean asyncPublishFlag;

    private BelongModule belongModule;

    private Long userId;

    private String tenantKey;

    private Boolean ignoreECodeCheck = false;

    /** The page version is raised when the source code changes. */
    private Boolean updatePageVersion = true;

    public UpdateSourceCodeDto(Long pageId, String sourceCode, TerminalType terminalType, Long layoutId, Long ecodeId,
                               boolean asyncPublishFlag, BelongModule belongModule, Long userId, String tenantKey) {
        this.pageId = pageId;
        this.sourceCode = sourceCode;
        this.terminalType = terminalType;
        this.layoutId = layoutId;
        this.ecodeId = ecodeId;
        this.asyncPublishFlag = asyncPublishFlag;
        this.belongModule = belongModule;
        this.userId = userId;
        this.tenantKey = tenantKey;
    }
}
