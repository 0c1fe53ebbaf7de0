/*
 * Holds a SQL function expression with an alias and two flags. Lombok @Data generates the
 * accessors. sqlFunctionParse returns the expression unchanged.
 */
package com.zalmevel.ebuilder.datasource.api.query.dto.dw;

import java.io.Serializable;

import lombok.Data;
import org.apache.commons.lang3.StringUtils;

/**
 * sql函数表达式
 *
 */
@Data
public class SqlFunctionDto implements Serializable {
    private String sqlFunction;
    private Boolean needParse;
    private String fieldAlias;
    /**
     * 是否为扩展字段
     */
    private Boolean extendField = false;//默认为非扩展字段

    private Boolean existTeantKey = false;//默认sql里不存在platform_tenant_key

    /**
     * 公式解析的方法
     */
    public String sqlFunctionParse() {
        return sqlFunction;
    }

    public String getFieldName() {
        // StringUtils.isEmpty treats null and "" alike but not blanks. A null or empty alias gives
        // sqlFunctionField, while an alias of one space is returned as is.
        return StringUtils.isEmpty(fieldAlias) ? "sqlFunctionField" : fieldAlias;
    }

}
