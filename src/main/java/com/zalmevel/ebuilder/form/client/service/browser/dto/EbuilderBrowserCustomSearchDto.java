/*
 * Holds the inputs of a custom browse-button query: tenant and current employee, paging, the table
 * and fields to show, the keyword and per-field search values, raw SQL where/order fragments,
 * primary-key ids, and the adviser bean name and query scenario. Lombok @Data supplies getters for
 * every field, setters only for the non-final ones, and value-based equals/hashCode and toString.
 * Page size and number are kept as strings.
 */
package com.zalmevel.ebuilder.form.client.service.browser.dto;

import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryFieldDto;
import com.zalmevel.ebuilder.form.client.entity.browser.enums.BrowserActionType;
import com.zalmevel.ebuilder.form.client.entity.field.ModuleField;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 自定义浏览按钮查询参数
 */
@Data
@ToString
@EqualsAndHashCode
public class EbuilderBrowserCustomSearchDto implements Serializable {

    /**
     * 租户
     */
    private final String tenantKey;

    /**
     * 当前登录人
     */
    private final Long employeeId;

    /**
     * 分页大小
     */
    private String pageSize;

    /**
     * 分页页码
     */
    private String pageNum;

    /**
     * 需要显示的字段详情
     */
    private List<ModuleField> showFieldMaps;

    /**
     * 表名
     */
    private String tableName;

    /**
     * 表id
     */
    private Long objId;

    /**
     * 查询关键字
     */
    private String searchKey;

    /**
     * 自定义field
     */
    private String queryField;

    /**
     * 主键字段
     */
    private String primarykeyFiled;

    /**
     * 自定义查询sql条件
     */
    private String sqlWhere;

    /**
     * 自定义查询sql排序
     */
    private String sqlOrder;

    /**
     * 主键查询条件
     */
    private List<String> ids;

    /**
     * 查询条件值
     */
    private Map<String, Object> searchParams;

    /**
     * 显示列字段
     */
    private List<Map<String, Object>> fields;

    /**
     * 查询条件类型
     */
    private String conditiontype;

    /**
     * 字段名和字段Id对应信息
     */
    private Map<String, String> fieldDbNameMap;

    /**
     * 排序字段
     */
    private String orderFiled;

    /**
     * 是否正序
     */
    private boolean asc;

    /**
     * 浏览按钮过滤条件
     */
    private String filterParams;

    /**
     * 浏览按钮场景下查询结果要显示的列
     */
    private List<QueryFieldDto> queryShowFields;

    /**
     * 适配器beanName
     */
    private final String adviceBeanName;

    /**
     * dubbo组
     */
    private String dubboGroup;

    /**
     * 浏览按钮查询场景
     */
    private final BrowserActionType browserActionType;


    /**
     * Only the four final fields can be set, and only here, so tenant, employee, adviser bean and
     * scenario stay fixed for the object's life. All other reference fields start null and asc
     * starts false until a setter runs. Nothing here checks the arguments, so null values are
     * stored as given.
     */
    public EbuilderBrowserCustomSearchDto(String tenantKey, Long employeeId, String adviceBeanName, BrowserActionType browserActionType) {
        this.tenantKey = tenantKey;
        this.employeeId = employeeId;
        this.adviceBeanName = adviceBeanName;
        this.browserActionType = browserActionType;
    }
}
