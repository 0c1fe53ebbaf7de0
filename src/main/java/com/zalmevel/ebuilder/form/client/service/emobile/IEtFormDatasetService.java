package com.zalmevel.ebuilder.form.client.service.emobile;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.ebuilder.datasource.api.entity.SqlPermissionEntity;
import java.util.List;
import java.util.Map;

/**
 * Form data served to the page components (buttons, export, browser search, likes); an RPC
 * service of the form server, looked up per application.
 */
public interface IEtFormDatasetService {

    List<Map<String, Object>> getFormButtons(Long objId, Boolean isView);

    /**
     * withDisabled is the only difference from the two-argument overload above.
     */
    List<Map<String, Object>> getFormButtons(Long objId, Boolean isView, Boolean withDisabled);

    Map<String, Object> checkPermissionData(SqlPermissionEntity sqlPermissionEntity);

    /**
     * Returns fastjson's JSONObject, so callers depend on fastjson for the result type.
     */
    JSONObject getExportDatas(Long objId, String dataTable, String query, String extraParam, String exportParams);

    List<Map<String, Object>> addButtonAsFields(Long objId, List<Map<String, Object>> datas);

    List<Map<String, Object>> countLikeAndDisLike(Long objId, List<Map<String, Object>> datas);

    Map<String, Object> browserAutoComplete(Map<String, Object> params);
}
