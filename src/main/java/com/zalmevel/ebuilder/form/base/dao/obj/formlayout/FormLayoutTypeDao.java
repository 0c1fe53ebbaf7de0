package com.zalmevel.ebuilder.form.base.dao.obj.formlayout;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface FormLayoutTypeDao {
}
