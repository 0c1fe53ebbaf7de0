/*
 * A serializable bean for the line-wrap setting of one list field, which may sit under a sub-form
 * identified by id and name. Jackson writes its three Long ids as JSON strings.
 */
package com.zalmevel.ebuilder.form.base.entity.list;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import lombok.Data;

import java.io.Serializable;

@Data
public class ListPersonalWrapEntity implements Serializable {
    /**
     * 列表ID
     */
    @JsonSerialize(using= ToStringSerializer.class)
    private Long listId;
    /**
     * 列表字段ID
     */

    @JsonSerialize(using= ToStringSerializer.class)
    private Long listFieldId;

    /**
     * 换行设置
     */
    private String wrapSetting;

    /**
     * 列表字段名
     */
    private String listFieldName;

    /**
     * 子表ID
     */

    @JsonSerialize(using= ToStringSerializer.class)
    private Long subFormId;

    /**
     * 子表名
     */
    private String subFormName;
}
