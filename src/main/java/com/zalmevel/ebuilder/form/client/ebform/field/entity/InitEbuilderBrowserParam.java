package com.zalmevel.ebuilder.form.client.ebform.field.entity;

import com.zalmevel.ebuilder.form.client.entity.list.SimpleItem;
import lombok.Data;

import java.io.Serializable;
import java.util.Map;

/**
 * 初始化web表单ebuilder字段 类型为*ebuilder的联想选择字段展示名称
 */
@Data
public class InitEbuilderBrowserParam implements Serializable {

    /**
     * 字段主键
     */
    private Long fieldId;
    /**
     * 需要初始化的字段数据 主键值
     */
    private String primaryKey;
    /**
     * 表单id映射
     */
    private Map<SimpleItem, SimpleItem> sformIdMapping;
    /**
     * 浏览按钮数据 名称映射
     */
    private Map<String, String> dataTitleMapping;

    /**
     * 浏览按钮 选择器配置 排序column
     */
    private Map<String, String> ffOrderContentMapping;

    /**
     * 浏览按钮展示列映射
     */
    private Map<SimpleItem, SimpleItem> ffDisplayColumnsMapping;

    /**
     * 字段映射
     */
    private Map<SimpleItem, SimpleItem> fieldsMapping;
}
