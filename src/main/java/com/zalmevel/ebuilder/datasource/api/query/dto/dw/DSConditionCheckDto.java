package com.zalmevel.ebuilder.datasource.api.query.dto.dw;

import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import lombok.Data;

import java.io.Serializable;

/**
 * 条件校验对象
 *
 */

@Data
public class DSConditionCheckDto implements Serializable {
    /**
     * 条件
     */
    private String conditionStr;
    /**
     * 数据源id
     */
    private String datasourceId;
    /**
     * sourceType
     */
    private SourceType sourceType;
    /**
     * 分组id
     */
    private String groupId;
    /**
     * appid
     */
    private String appId;
    /**
     * 过滤条件类型
     */
    private Integer filterConditionType;

}
