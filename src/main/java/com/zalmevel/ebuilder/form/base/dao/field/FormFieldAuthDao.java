/*
 * MyBatis mapper for form field permission records: insert, update by id or target id, and list by
 * target id and type, whose two arguments have no @Param names.
 */
package com.zalmevel.ebuilder.form.base.dao.field;

import com.zalmevel.ebuilder.form.common.entity.field.FormFieldAuth;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;

/**
 *表单字段权限dao
 */
@Mapper
public interface FormFieldAuthDao {

    void add(FormFieldAuth formFieldAuth);

    void updateById(FormFieldAuth formFieldAuth);

    void updateByTargetId(FormFieldAuth formFieldAuth);

    List<FormFieldAuth> getByTargetIdAndType(Long targetId,String type);

}
