/*
 * Models one node of a filter condition tree that is deserialized from a map, combined with other
 * trees through merge and handed to ConverterUtil to become a ConditionTreeDto. A node with
 * isParent true is a group whose children in datas are joined by relationship. Any other node is a
 * leaf holding a field Condition in conditions or a SQL/HTTP condition in data. merge relies on
 * isEmpty to drop empty operands, and getAndDeduplicatePlaceholder walks groups recursively to
 * prune repeated placeholder leaves.
 */
package com.zalmevel.ebuilder.coms.sdk.core.dto.query;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.coms.sdk.core.condition.converter.util.ConverterUtil;
import com.zalmevel.ebuilder.coms.sdk.core.dto.config.common.Dataset;
import com.zalmevel.ebuilder.coms.sdk.core.enums.FilterFrom;
import com.zalmevel.ebuilder.coms.sdk.enums.DataConditionFilterType;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.ConditionTreeDto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.Getter;
import lombok.Setter;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;

@Getter
@Setter
public class FilterTree implements Serializable {

    private FilterFrom filterFrom;

    private Map<String, Object> customParams;

    /**
     * Key that children point to through parentNode; groups built by merge get a generated one.
     */
    private String key;


    /**
     * 字段连接 1：and 2：or
     */
    private String relationship;


    /**
     * 是否是组
     */
    private Boolean isParent;

    /**
     * 是否主字段
     */
    private Boolean mainField;

    /**
     * 字段别名
     */
    private String fieldAlias;

    /**
     * 字段值别名
     */
    private String fieldValueAlias;


    /**
     * 父节点
     */
    private String parentNode;

    /**
     * 值。 如果是子条件，这个值为空
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private List<FilterTree> datas;

    /**
     * SQL/HTTP settings of a leaf; isEmpty reads url for http type and condition for sql_where
     * type.
     */
    private SqlHttpCondition data;

    private String id;

    private String fieldName;

    private String fieldType;

    private String text;

    /**
     * 字段类型 [ datetime: 日期时间, date: 日期， time: 时间, number: 数值]
     */
    private String formatType;


    /**
     * 筛选类型
     */
    private String type;

    private String objId;

    /**
     * 字段控件类型
     */
    private String compType;

    /**
     * 是否可多选。 0:不可多选 1:可多选
     */
    private String multiSelect;


    /**
     * 是否为空
     */
    private Boolean isNull;

    /**
     * Any non-null value makes a non-group node non-empty.
     */
    private Condition conditions;

    private String shortKey;

    private List<String> childrenFields;

    /**
     * 数据表格相关
     */
    private Boolean tableFieldMainField;
    // 筛选器本身的isNull
    private Boolean filterIsNull;


    /*
     * 前端浏览按钮type
     * */
    private Object originBrowserType;

    private String formType;

    private String customId;

    /**
     * 条件筛选器：业务模块地址
     */
    private String businessModule;


    /**
     * 表格筛选字段：关联表单筛选字段：可选表单列表
     */
    private List<Map<String, Object>> tableList;

    /**
     * 从可观测性中心解析并嵌入的筛选条件
     */
    private Boolean isEsb;

    /**
     * A pluginAdvice node is never empty. Any other node is non-empty if it is an esb filter, a
     * group with children, a leaf with conditions, an http leaf with a url or a sql_where leaf
     * with condition text. So a group with null or empty datas counts as empty.
     */
    public boolean isEmpty() {
        if (DataConditionFilterType.resolve(type) == DataConditionFilterType.pluginAdvice) {
            return false;
        }
        boolean esbFilter = BooleanUtils.isTrue(this.isEsb);
        boolean isParent = BooleanUtils.isTrue(this.isParent) && CollectionUtils.isNotEmpty(datas);
        boolean isCondition = BooleanUtils.isNotTrue(this.isParent) && conditions != null;
        // The return expression tests this before data.getUrl() or getCondition(), so those calls
        // run only when data is non-null.
        boolean isSqlHttpCondition = isSqlHttpCondition();
        boolean sql = DataConditionFilterType.sql_where.name().equals(this.getType());
        boolean http = DataConditionFilterType.http.name().equals(this.getType());
        //满足任一条件则为真： 可观测性中心的筛选条件 or 有子节点 or 普通筛选条件 or sql筛选条件里，数据不为空 or http筛选条件里，url不为空
        return !(esbFilter || isParent || isCondition || isSqlHttpCondition && ((http && Util.isNotEmpty(data.getUrl())) || (sql && Util.isNotEmpty(data.getCondition()))));
    }

    /**
     * Null isParent counts as a leaf; a leaf whose type resolves to condition returns false even
     * with data set.
     */
    public boolean isSqlHttpCondition() {
        return BooleanUtils.isNotTrue(this.isParent) && DataConditionFilterType.resolve(this.type) != DataConditionFilterType.condition && this.data != null;
    }


    /**
     * 默认是用“1”
     *
     * @param filterTree
     * @return
     */
    public FilterTree merge(FilterTree filterTree) {
        return this.merge(filterTree, "1");
    }


    /**
     * 合并之后返回父条件；待合并条件为空时返回自身
     *
     * @param filterTree
     * @return
     */
    public FilterTree merge(FilterTree filterTree, String relationship) {
        // A null or empty operand leaves this tree unchanged.
        if (filterTree == null || filterTree.isEmpty()) {
            return this;
        }
        // If this node is already a group with the requested relationship (null meaning "1"), the
        // operand is appended in place, which keeps same-operator chains flat.
        if (Boolean.TRUE.equals(this.isParent) && Util.null2String(this.relationship).equals(Util.null2String(relationship, "1"))) {
            if (Util.isEmpty(this.datas)) {
                this.datas = new ArrayList<>();
            }
            this.datas.add(filterTree);
            return this;
        } else {
            // Otherwise a new group wraps both, and this node joins only if non-empty. Example:
            // leaf A merged with leaf B under "2" returns a group with relationship 2 and datas
            // [A, B]; an empty A yields a group holding only B.
            FilterTree parent = FilterTree.newParentFilter(relationship);
            filterTree.setParentNode(parent.getKey());
            if (!this.isEmpty()) {
                parent.getDatas().add(this);
            }
            parent.getDatas().add(filterTree);
            return parent;
        }
    }


    /**
     * An empty map gives null.
     */
    public static FilterTree from(Map<String, Object> filter) {
        if (Util.isEmpty(filter)) {
            return null;
        }
        return JSONUtil.convertMapToBean(filter, FilterTree.class);
    }


    public static FilterTree from(Map<String, Object> filter, Boolean filterIsNull) {
        FilterTree from = FilterTree.from(filter);
        if (from != null) {
            from.setFilterIsNull(filterIsNull);
        }
        return from;
    }

    public ConditionTreeDto toConditionTreeDto(Dataset dataset) {
        return ConverterUtil.toConditionTreeDto(dataset, this);
    }

    /**
     * datas starts as a mutable list so merge can append to it.
     */
    private static FilterTree newParentFilter(String relationship) {
        FilterTree filterTree = new FilterTree();
        filterTree.setKey(Util.null2String(IdGenerator.generate()));
        filterTree.setRelationship(Util.null2String(relationship, "1"));
        filterTree.setParentNode("");
        filterTree.setIsParent(true);
        filterTree.setDatas(new ArrayList<>());
        return filterTree;
    }

    /**
     * Depth-first in child order, so for each fieldName the first Placeholder leaf is kept and
     * later ones are dropped. fieldNames must be mutable because newly seen names are added to it.
     * Groups survive even when all their children are pruned, with datas replaced by a new list.
     */
    public static FilterTree getAndDeduplicatePlaceholder(List<String> fieldNames, FilterTree filterTree) {
        if (filterTree == null) {
            return filterTree;
        }
        if (BooleanUtils.isTrue(filterTree.isParent)) {
            List<FilterTree> children = new ArrayList<>();
            List<FilterTree> datas = Optional.ofNullable(filterTree.datas).orElse(Collections.emptyList());
            for (FilterTree filter : datas) {
                FilterTree child = getAndDeduplicatePlaceholder(fieldNames, filter);
                if (child == null) {
                    continue;
                }
                children.add(child);
            }
            filterTree.setDatas(children);
            return filterTree;
        } else {
            // The type match ignores case, and non-placeholder leaves pass through unchanged.
            if ("Placeholder".equalsIgnoreCase(filterTree.getFieldType())) {
                if (fieldNames.contains(filterTree.getFieldName())) {
                    return null;
                }
                fieldNames.add(filterTree.getFieldName());
            }
            return filterTree;
        }
    }

    @Override
    public String toString() {
        return JSONUtil.stringify(this);
    }
}
