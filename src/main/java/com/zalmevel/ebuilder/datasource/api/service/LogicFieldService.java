package com.zalmevel.ebuilder.datasource.api.service;

import java.util.Map;
import java.util.List;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryDto;
import com.zalmevel.ebuilder.datasource.api.entity.SelectConvertEntity;
import com.zalmevel.ebuilder.datasource.api.entity.LogicField;
import com.zalmevel.ebuilder.datasource.api.dto.FieldOptionQueryDto;
public interface LogicFieldService {

    Object batchSelectConvertFinal(List<SelectConvertEntity> list);

    Object getFieldOption(FieldOptionQueryDto fieldOptionQueryDto);

    void parseBrowserData(List<Map<String, Object>> list, List<LogicField> list1);

    void parseCustomField(List<Map<String, Object>> list, String arg1);

    void perHandleData(List<Map<String, Object>> list, List<LogicField> list1, QueryDto queryDto);

    void postHandleData(List<Map<String, Object>> list, List<LogicField> list1, QueryDto queryDto);
}
