package com.zalmevel.ebuilder.form.bean.filter;

import lombok.Data;

import java.io.Serializable;

/**
 * listSearch 自定义维度，需要根据sql查询增加where条件.
 */
@Data
public class ListSearchGroupCustomSetSqlDto implements Serializable {

    /**
     * 自定义维度
     */
    private ListSearchGroupCustomSetEnum groupSet;

    /**
     * 子查询 where中的sql语句.
     */
    private String sql;

}
