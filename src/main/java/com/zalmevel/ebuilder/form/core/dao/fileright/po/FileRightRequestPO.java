/*
 * Maps a file right request to ebdf_file_right_request: the file, a reference id, the user, extra
 * parameters as text and the right result text.
 */
package com.zalmevel.ebuilder.form.core.dao.fileright.po;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import com.baomidou.mybatisplus.annotation.TableName;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@TableName("ebdf_file_right_request")
public class FileRightRequestPO extends EBBaseEntity {

    /**
     * All three ids are written to JSON as strings, so JavaScript keeps them exact.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long fileId;
    private String otherParam;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long refId;
    private String rightResult;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long userId;
}
