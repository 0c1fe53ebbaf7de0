/*
 * Groups list statistics by the query that computes them. One SQL entity holds the distinct query,
 * the main query and its bind values. A list of field entities holds the statistic settings for
 * each field and the resulting value. The two-argument constructor leaves distinctFieldNames null.
 */
package com.zalmevel.ebuilder.form.view.list.dto;

import com.zalmevel.ebuilder.form.common.entity.list.Statistics.ListStatistics;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.math.BigDecimal;
import java.util.List;

@Data
@NoArgsConstructor
public class EbCommonListStatisticsValueQueryEntity {

    private List<ListStatisticsValueFieldEntity> statEntities;
    private ListStatisticsValueSqlEntity sqlEntity;
    private List<String> distinctFieldNames;

    public EbCommonListStatisticsValueQueryEntity(List<ListStatisticsValueFieldEntity> statEntities, ListStatisticsValueSqlEntity sqlEntity) {
        this.statEntities = statEntities;
        this.sqlEntity = sqlEntity;
    }

    /**
     * The two-argument constructor sets only statisticsType and fieldName. statisticsValue,
     * decimalPlaces, statistics and showUnitName stay null, and both booleans stay false until
     * set.
     */
    @Data
    @NoArgsConstructor
    public static class ListStatisticsValueFieldEntity {
        /**
         * 统计类型
         */
        private String statisticsType;
        /**
         * 字段名称
         */
        private String fieldName;
        /**
         * 是否要求字段匹配
         */
        private boolean requiredMatch;
        /**
         * 统计方式
         */
        private ListStatistics statistics;
        /**
         * 统计值
         */
        private BigDecimal statisticsValue;

        private String showUnitName;
        /**
         * 小数位数
         */
        private Integer decimalPlaces;
        /**
         * 保留末尾0
         */
        private boolean keepLastZero;

        public ListStatisticsValueFieldEntity(final String statisticsType, final String fieldName) {
            this.statisticsType = statisticsType;
            this.fieldName = fieldName;
        }
    }

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class ListStatisticsValueSqlEntity {
        /**
         * 去重sql
         */
        private String distinctSql;
        /**
         * 正式sql
         */
        private String realSql;
        /**
         * 正式sql参数
         */
        private List<Object> realParams;

    }
}
