/*
 * Implements EbuilderDataRemoteService with methods that ignore every argument and return null,
 * including those declared to return a List, Page, Map, String, Boolean or entity. It holds no
 * fields and no method calls another, so calls need no order and leave nothing changed. Code
 * reaching it through the interface must treat null as the result instead of an empty list, page
 * or map.
 */
package com.zalmevel.ebuilder.form.client.service.data;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.common.form.data.FormDataMultiLangSet;
import com.zalmevel.common.form.dto.data.FormDataMultiLangSetDto;
import com.zalmevel.common.hrm.entity.BrowserData;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.entity.list.SimpleItem;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.service.entity.EbGetOccupyResourceReq;
import com.zalmevel.ebuilder.form.common.entity.list.ListField;
import com.zalmevel.ebuilder.form.common.entity.obj.virtualform.Virtualform;
import com.zalmevel.ebuilder.form.common.entity.viewdesigner.SearchFilterEntity;
import com.zalmevel.ebuilder.form.entity.view.occupy.EbuilderData;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;
import java.util.Map;

public class DefaultEbuilderDataRemoteServiceImpl implements EbuilderDataRemoteService {
    @Override
    public List<SimpleItem> getListByIds(Long sFormId, List<Long> ebuilderIds, SimpleEmployee user, JSONObject formParam) {
        // Returns null rather than an empty list even for a non-empty ebuilderIds, so looping over
        // the result without a null check throws NullPointerException.
        return null;
    }

    @Override
    public List<SimpleItem> getListByNames(Long sFormId, List<String> ebuilderNames, SimpleEmployee user, JSONObject formParam) {
        return null;
    }

    @Override
    public Obj getObjById(Long objId, SimpleEmployee user) {
        // No Obj is looked up; the result is null for any objId.
        return null;
    }

    @Override
    public Virtualform getVirtualformByObjId(Long objId, SimpleEmployee user) {
        return null;
    }

    @Override
    public List<Field> getFieldsByObjIds(List<Long> objIds, List<Long> fieldIds, SimpleEmployee user) {
        return null;
    }

    @Override
    public String getSqlFrom(Long objId, String tenantKey, Long employeeId, String tableName) {
        // No FROM clause is built; if a caller concatenates this null into SQL text, Java inserts
        // the word null.
        return null;
    }

    @Override
    public String getVirtualFormSqlFrom(String tenantKey, Long employeeId, Virtualform virtualform, String forFilter) {
        return null;
    }

    @Override
    public List<BrowserData> getRemoteOptions(Long objId, Page<Map<String, Object>> page, String searchValue, Long fieldId, String tenantKey, Long employeeId) {
        // The page and searchValue are not read, so no options come back: the result is null, not
        // an empty list.
        return null;
    }

    @Override
    public Page<EbuilderData> getEbuilderValues(Field resourceField, Long objId, List<String> showFieldIds, Map<String, Object> searchParamData, SimpleEmployee user, List<ListField> mainComboSelectFields, boolean isPhysical, Map<String, Object> otherParams, Page<EbuilderData> page, SearchFilterEntity searchFilterEntity) {
        // The page passed in is neither filled nor returned; the caller receives null instead of
        // that Page.
        return null;
    }

    @Override
    public List<EbuilderData> getEbuilderValues(Field resourceField, Long objId, List<String> showFieldIds, Map<String, Object> searchParamData, SimpleEmployee user, List<ListField> mainComboSelectFields, boolean isPhysical, Map<String, Object> otherParams, SearchFilterEntity searchFilterEntity) {
        return null;
    }

    @Override
    public Page<EbuilderData> getEbuilderValues(Field resourceField, Long objId, List<String> showFieldIds, String searchName, SimpleEmployee user, List<ListField> mainComboSelectFields, boolean isPhysical, Map<String, Object> otherParams, Page<EbuilderData> page) {
        return null;
    }

    @Override
    public List<EbuilderData> getEbuilderValues(Field resourceField, Long objId, List<String> showFieldIds, String searchName, SimpleEmployee user, List<ListField> mainComboSelectFields, boolean isPhysical, Map<String, Object> otherParams) {
        // Both search-name overloads without a page also return null whatever searchName holds.
        return null;
    }

    @Override
    public List<EbuilderData> getEbuilderValues(Field resourceField, Long objId, List<String> showFieldIds, String searchName, SimpleEmployee user, List<ListField> mainComboSelectFields, boolean isPhysical) {
        return null;
    }

    @Override
    public List<Map<String, Object>> getDatasByIds(List<String> backFields, String ebid, List<Long> dataIds) {
        return null;
    }

    @Override
    public Map<String, String> getPhysicalTableInfoByDataId(Long dataId) {
        return null;
    }

    @Override
    public Boolean checkObExists(String tenantKey, Long filterId, String name) {
        // The Boolean result is null, so unboxing it, as in an if condition or a boolean
        // assignment, throws NullPointerException.
        return null;
    }

    @Override
    public Field getFieldById(Long id, SimpleEmployee user) {
        return null;
    }

    @Override
    public List<EbuilderData> getEbuilderValues(Field resourceField, Long objId, List<String> showFieldIds, Map<String, Object> searchParamData, SimpleEmployee user, List<ListField> mainComboSelectFields, boolean isPhysical, Map<String, Object> otherParams, Page<EbuilderData> page, SearchFilterEntity searchFilterEntity, EbGetOccupyResourceReq req) {
        // The occupy-resource req is ignored along with the other arguments, and the result is
        // null.
        return null;
    }

    @Override
    public List<SimpleItem> convertMultiLanguageItems(Long appId, List<Long> labelIds,SimpleEmployee user) {
        return null;
    }

    @Override
    public List<FormDataMultiLangSet> saveFormDataMultiLangSet(List<FormDataMultiLangSet> formDataMultiLangSets, SimpleEmployee employee) {
        // Nothing is saved and the given list is not handed back; the result is null.
        return null;
    }

    @Override
    public FormDataMultiLangSetDto saveFormDataMultiLangSet(FormDataMultiLangSetDto formDataMultiLangSetDto, SimpleEmployee user) {
        // This DTO overload also returns null; a call passing a bare null literal as the first
        // argument cannot compile because both overloads match.
        return null;
    }
}
