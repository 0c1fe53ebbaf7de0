package com.zalmevel.ebuilder.form.core.dao.fileright.po;

import com.baomidou.mybatisplus.annotation.TableName;
import com.zalmevel.common.base.entity.base.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@TableName("ebdf_file_right_request")
public class FileRightRequestPO extends BaseEntity {
}
