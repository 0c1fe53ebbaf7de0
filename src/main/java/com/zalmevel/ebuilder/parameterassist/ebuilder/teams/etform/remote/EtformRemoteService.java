/*
 * Each lookup returns an id taken from its arguments as a string, without querying forms or data.
 * Most methods wrap a Long in Optional, so a null id yields null instead of an exception. getDatas
 * and filterOutVirtualEbuilderFields instead catch NullPointerException and return null. The
 * FieldLayout overload of getEbuilderValueByNames reads sformId from the layout's JSON detail and
 * falls back to the field id. getApps alone returns the fixed long constant.
 */
package com.zalmevel.ebuilder.parameterassist.ebuilder.teams.etform.remote;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.form.layout.FieldLayout;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.teams.etform.base.query.SimpleBrowserParam;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public class EtformRemoteService {



    public static String getApps(SimpleEmployee emp) {
        return String.valueOf(10000000000000000L);
    }

    public static String getObjs(String tenantKey, Long appId, Integer pageNo, Integer pageSize) {
        // The paging arguments and tenantKey are not read; an appId of 42 gives "42", and a null
        // appId gives null.
        return Optional.ofNullable(appId).map(Object::toString).orElse(null);
    }

    public static String getFormId(String tenantKey, Long objId) {
        return Optional.ofNullable(objId).map(Object::toString).orElse(null);
    }

    public static String getObjs(String tenantKey, Long appId, String keyword, Integer pageNo, Integer pageSize) {
        return Optional.ofNullable(appId).map(Object::toString).orElse(null);
    }

    public static String getDatasByIds(String tenantKey, Long employeeId, Long objId, List<Long> dataIds) {
        return Optional.ofNullable(objId).map(Object::toString).orElse(null);
    }

    public static String getDatas(SimpleBrowserParam simpleBrowserParam) {
        // A null parameter or a null objId raises NullPointerException inside the try, which turns
        // into a null return.
        try {
            return simpleBrowserParam.getObjId().toString();
        } catch (NullPointerException nullPointerException) {
            return null;
        }
    }

    /** 获取数据 */
    public static String getData(String tenantKey, Long employeeId, Long dataId) {
        return Optional.ofNullable(dataId).map(Object::toString).orElse(null);
    }

    public static String getEbuilderValueByNames(Set<String> names, Long fieldId, SimpleEmployee employee) {
        // The names set and the employee are ignored; only the field id is turned into text.
        return Optional.ofNullable(fieldId).map(Object::toString).orElse(null);
    }

    public static String getEbuilderValueByNames(Set<String> names, FieldLayout layout, SimpleEmployee employee) {
        try {
            // layoutDetail is parsed as JSON and config.sformId is returned. If config is absent,
            // getJSONObject yields null and getString throws NullPointerException, sending control
            // to the field-id fallback. An absent sformId inside config returns null without
            // falling back.
            return JSONObject.parseObject(layout.getLayoutDetail()).getJSONObject("config").getString("sformId");
        } catch (NullPointerException nullPointerException) {
            // The fallback also dereferences layout, so a null layout still throws here.
            return layout.getFieldId().toString();
        }
    }

    public static String getVirtualFormFields(Long objId, SimpleEmployee employee) {
        return Optional.ofNullable(objId).map(Object::toString).orElse(null);
    }

    public static String getVirtualFormFieldsForFilter(Long objId, SimpleEmployee employee) {
        return Optional.ofNullable(objId).map(Object::toString).orElse(null);
    }

    public static String getVirtualFormFieldsForRelateConfig(Long objId, SimpleEmployee employee) {
        return Optional.ofNullable(objId).map(Object::toString).orElse(null);
    }

    public static String filterOutVirtualEbuilderFields(List<FormField> fieldList, SimpleEmployee employee) {
        try {
            // Ids are converted with StringUtils.toString and joined by commas. A null list or a
            // null element throws NullPointerException, which is caught and makes the whole result
            // null, while an empty list gives an empty string.
            return fieldList.stream().map(e -> StringUtils.toString(e.getId())).collect(Collectors.joining(","));
        } catch (NullPointerException nullPointerException) {
            return null;
        }
    }
}
