package com.zalmevel.ebuilder.datasource.api.service;

import com.zalmevel.ebuilder.datasource.api.dto.FieldOptionQueryDto;
import com.zalmevel.ebuilder.datasource.api.entity.CustomBrowserEntity;
import com.zalmevel.ebuilder.datasource.api.entity.FieldOption;
import com.zalmevel.ebuilder.datasource.api.entity.LogicField;
import com.zalmevel.ebuilder.datasource.api.entity.ParseBrowserParams;
import com.zalmevel.ebuilder.datasource.api.entity.SelectConvertEntity;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryDto;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.List;
import java.util.Map;

/**
 * Field values of the logic tables of a service: options, display values of browser and custom
 * fields, and the hooks before and after data is read. Served by the service owning the tables
 * (bean named by its prefix).
 */
public interface LogicFieldService {

    /**
     * Option names by table and field: key "tableId_field", then option id to name.
     */
    Map<String, Map<String, String>> batchSelectConvertFinal(List<SelectConvertEntity> selectConvertEntities);

    List<FieldOption> getFieldOption(FieldOptionQueryDto fieldOptionQueryDto);

    List<CustomBrowserEntity> parseBrowserData(List<ParseBrowserParams> params, SimpleEmployee user);

    /**
     * Returns nothing, unlike the batch form above, so whatever it resolves has to land in the
     * given rows.
     */
    void parseBrowserData(List<Map<String, Object>> dataList, List<LogicField> fields);

    void parseCustomField(List<Map<String, Object>> dataList, String tableId);

    void perHandleData(List<Map<String, Object>> dataList, List<LogicField> fields, QueryDto queryDto);

    void postHandleData(List<Map<String, Object>> dataList, List<LogicField> fields, QueryDto queryDto);
}
