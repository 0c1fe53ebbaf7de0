/*
 * Describes one join to another query: the joined QueryDto, the join type, the list of join
 * conditions, and an alias for each side. All fields are stored and returned as given, with no
 * checks between them.
 */
package com.zalmevel.ebuilder.datasource.api.query.dto.dw;

import com.zalmevel.ebuilder.datasource.api.enums.JoinTypeEnum;

import java.io.Serializable;
import java.util.List;

/**
 * @Description 连接对象
 **/
public class JoinDto implements Serializable {
    /*被连接的查询语句*/
    private QueryDto queryDto;
    /*连接方式*/
    private JoinTypeEnum joinType;
    /*连接条件*/
    private List<JoinCondition> joinCondition;

    private String mainTableNameAlias;

    /**
     * Paired with mainTableNameAlias; either one may stay null, since nothing here requires it.
     */
    private String sunTableNameAlias;

    public QueryDto getQueryDto() {
        return queryDto;
    }

    public void setQueryDto(QueryDto queryDto) {
        this.queryDto = queryDto;
    }

    public JoinTypeEnum getJoinType() {
        return joinType;
    }

    public void setJoinType(JoinTypeEnum joinType) {
        this.joinType = joinType;
    }

    public List<JoinCondition> getJoinCondition() {
        return joinCondition;
    }

    public void setJoinCondition(List<JoinCondition> joinCondition) {
        this.joinCondition = joinCondition;
    }

    public String getMainTableNameAlias() {
        return mainTableNameAlias;
    }

    public void setMainTableNameAlias(String mainTableNameAlias) {
        this.mainTableNameAlias = mainTableNameAlias;
    }

    public String getSunTableNameAlias() {
        return sunTableNameAlias;
    }

    public void setSunTableNameAlias(String sunTableNameAlias) {
        this.sunTableNameAlias = sunTableNameAlias;
    }

    @Override
    public String toString() {
        // Prints the nested query, the join type and the conditions; the two alias fields do not
        // appear in this text.
        return "JoinDto{" +
                "queryDto=" + queryDto +
                ", joinType=" + joinType +
                ", joinCondition=" + joinCondition +
                '}';
    }
}
