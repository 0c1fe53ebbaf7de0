/*
 * Request body for changing a page layout: components to add grouped per terminal type, and one
 * component setting given as component id, config key and new value.
 */
package com.zalmevel.ebuilder.designer.api.rest.dto;

import com.zalmevel.ebuilder.common.dto.BaseDto;
import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;
import lombok.Getter;
import lombok.Setter;

import java.util.List;
import java.util.Map;

@Getter
@Setter
public class PageLayoutUpdateWithAIDto extends BaseDto {
    private Long pageId;
    private Long themeId;
    private Map<TerminalType, List<LayoutComponentEntity>> addComponents;
    //组件ID
    private String componentId;
    //需要修改的配置项
    private String componentConfigKey;
    //修改后配置值
    private String componentConfigValue;
    public PageLayoutUpdateWithAIDto() {
        // Passes -1 as the employee id and a null tenant key to BaseDto.
        super(-1L, null);
    }
    public PageLayoutUpdateWithAIDto(Long employeeId,String tenantKey) {
        super(employeeId,tenantKey);
    }

    public Object buildEntity() {
        return null;
    }
}
