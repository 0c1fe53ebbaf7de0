/*
 * Request carrying search condition settings for a page component, as a serializable traceable DTO
 * with Lombok accessors. The no-argument constructor passes true to TraceableDto, while the second
 * constructor lets the caller choose createStopWatch.
 */
package com.zalmevel.ebuilder.coms.dev.base.dto;

import com.zalmevel.ebuilder.common.dto.TraceableDto;
import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;

import java.io.Serializable;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

@Setter
@Getter
public class SearchConditionDto extends TraceableDto implements Serializable {

    private Long pageId;
    private String compId;
    private TerminalType terminalType;
    private String filtersName;

    private Boolean forceToAdvance; // 是否为高级查询
    private Map<String, Object>      config;
    private Map<String, String> labelMap;
    /**
     * This is boxed, so an unset value is null rather than false.
     */
    private Boolean containDetailFields;
    private Map<String, String> fieldFilter; // 搜索条件筛选



    public SearchConditionDto() {
        super(true);
    }

    public SearchConditionDto(boolean createStopWatch) {
        super(createStopWatch);
    }

}
