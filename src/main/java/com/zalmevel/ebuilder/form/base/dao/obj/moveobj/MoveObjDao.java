package com.zalmevel.ebuilder.form.base.dao.obj.moveobj;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface MoveObjDao {
}
