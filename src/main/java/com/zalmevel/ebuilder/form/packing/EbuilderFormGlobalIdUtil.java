/*
 * Scans the rows of a form package, held in the context's data map keyed by table name, and turns
 * each stored reference to another record into an IeLinkIdDTO link entry naming the row, the
 * column, and the table, service and root app the value points to. handle first gathers object and
 * field ids from the tables and resolves their owning app ids in two bulk lookups. It also builds
 * maps from list, association and button ids to object ids, and only then emits entries, so those
 * maps must be filled before any emission loop runs. URL columns go through dealUrl, which uses
 * getLongIdValues and getRootIdsByIds to find ids inside the text and the apps that own them.
 * Entries are buffered in a local list and appended to the context's customLinkIds only at the
 * end, so the context is untouched if an earlier step throws.
 */
package com.zalmevel.ebuilder.form.packing;

import com.alibaba.fastjson.JSONArray;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.ei.bean.IeLinkIdDTO;
import com.zalmevel.common.ei.bean.IeLinkIdDetailDTO;
import com.zalmevel.common.ei.bean.IeSpecialLink;
import com.zalmevel.ebuilder.common.installer.handle.enums.EbInstallerHandleServiceEnum;
import com.zalmevel.ebuilder.common.installer.utils.ImportUtils;
import com.zalmevel.ebuilder.common.module.page.entity.PageEntity;
import com.zalmevel.ebuilder.common.installer.common.enmus.PurchaseModuleEnum;
import com.zalmevel.ebuilder.common.packing.handle.context.EbPostPackingServiceContext;
import com.zalmevel.ebuilder.form.bean.ebform.entity.obj.ObjParam;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.core.ebform.dao.obj.po.ObjPO;
import com.zalmevel.ebuilder.form.core.ebform.service.obj.ObjBaseService;
import com.zalmevel.ebuilder.form.packing.dao.EbformPackingDao;
import com.zalmevel.ebuilder.form.packing.entity.EbPackingIdToAppIdPO;
import com.zalmevel.ebuilder.form.rpc.PageRestRPCService;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring component whose only fields are three injected collaborators and a static logger; handle
 * keeps all its working state in local variables, so no per-call data is stored on the instance
 * between calls.
 */
@Component
public class EbuilderFormGlobalIdUtil {

    /**
     * Called at most once per handle call to load ObjPO rows for the gathered object ids;
     * objIdToAppIdMap is built from the result.
     */
    @Autowired
    private ObjBaseService objBaseService;

    /**
     * Supplies id-to-app rows scoped by tenant key. handle uses only the field lookup, while
     * getRootIdsByIds runs the object, list, field and layout lookups on the same id list.
     */
    @Autowired
    private EbformPackingDao ebformPackingDao;

    /**
     * Used by getRootIdsByIds to load pages by the ids found in a URL; the app ids of those pages
     * become extra roots.
     */
    @Autowired
    private PageRestRPCService pageRestRPCService;

    /**
     * Writes the context's link list as JSON before and after handle appends its entries, so the
     * two log lines show exactly what this step added.
     */
    private static Logger logger = LoggerFactory.getLogger(EbuilderFormGlobalIdUtil.class);

    /**
     * Reads the package rows from the context, where each key is a table name and each value is
     * that table's rows as column-to-value maps, and appends link entries for the references
     * found. Entry ids are always the row's own id column as a string. Tables absent from the map
     * are replaced by empty lists through Util.emptyOr, so a context without form data adds no
     * entries, although the field lookup at the DAO is still made with an empty id list.
     */
    public void handle(EbPostPackingServiceContext ebPostPackingServiceContext) {
        // The employee carries only an id and the tenant key; it is passed to the object service
        // and to dealUrl, and its tenant key scopes every DAO query made here.
        SimpleEmployee simpleEmployee = new SimpleEmployee();
        simpleEmployee.setId(ebPostPackingServiceContext.getEmployeeId());
        simpleEmployee.setTenantKey(ebPostPackingServiceContext.getTenantKey());
        Map<String, List<Map<String, Object>>> dataMap = Util.emptyOr(ebPostPackingServiceContext.getDataMap(), new HashMap<>());
        List<IeLinkIdDTO> customLinkIds = new ArrayList<>();
        // objIds feeds objIdToAppIdMap and fieldIds feeds fieldIdToAppIdMap. Both may hold the
        // same id several times, because one id can appear in several tables, and neither list is
        // deduplicated before the lookups.
        List<Long> objIds = new ArrayList<>();
        List<Long> fieldIds = new ArrayList<>();
        // Each collection loop adds only non-empty values, so a row with a blank reference adds
        // nothing to the lookups but is still visited by the emission loops further down.
        List<Map<String, Object>> ebdfListStatistics = Util.emptyOr(dataMap.get("ebdf_list_statistics"), new ArrayList<>());
        for (Map<String, Object> listStatic : ebdfListStatistics) {
            String joinObjId = Util.null2String(listStatic.get("join_obj_id"));
            if (Util.isNotEmpty(joinObjId)) {
                objIds.add(Util.getLongValue(joinObjId));
            }
        }
        // field2 is the column of a statistics join row that holds a field id; it is emitted later
        // as a form_field link rooted at the app that owns that field.
        List<Map<String, Object>> ebdfListStatisticsJoins =  Util.emptyOr(dataMap.get("ebdf_list_statistics_join"), new ArrayList<>());
        for (Map<String, Object> listStaticJoin : ebdfListStatisticsJoins) {
            String field2 = Util.null2String(listStaticJoin.get("field2"));
            if (Util.isNotEmpty(field2)) {
                fieldIds.add(Util.getLongValue(field2));
            }
        }
        for (Map<String, Object> listStatic : ebdfListStatistics) {
            String fieldId = Util.null2String(listStatic.get("field_id"));
            if (Util.isNotEmpty(fieldId)) {
                fieldIds.add(Util.getLongValue(fieldId));
            }
        }
        List<Map<String, Object>> ebdfListFilters =  Util.emptyOr(dataMap.get("ebdf_list_filter"), new ArrayList<>());
        for (Map<String, Object> ebdfListFilter : ebdfListFilters) {
            String fieldId = Util.null2String(ebdfListFilter.get("field_id"));
            if (Util.isNotEmpty(fieldId)) {
                fieldIds.add(Util.getLongValue(fieldId));
            }
        }
        List<Map<String, Object>> ebdfListFields =  Util.emptyOr(dataMap.get("ebdf_list_field"), new ArrayList<>());
        for (Map<String, Object> ebdfListField : ebdfListFields) {
            String fieldId = Util.null2String(ebdfListField.get("field_id"));
            if (Util.isNotEmpty(fieldId)) {
                fieldIds.add(Util.getLongValue(fieldId));
            }
        }
        // Order rows carry two field references, field_id and cover_field_id, so both are gathered
        // here; the emission loop later builds a separate entry for each.
        List<Map<String, Object>> ebdfListOrders =  Util.emptyOr(dataMap.get("ebdf_list_order"), new ArrayList<>());
        for (Map<String, Object> ebdfListOrder : ebdfListOrders) {
            String fieldId = Util.null2String(ebdfListOrder.get("field_id"));
            if (Util.isNotEmpty(fieldId)) {
                fieldIds.add(Util.getLongValue(fieldId));
            }
            String coverFieldId = Util.null2String(ebdfListOrder.get("cover_field_id"));
            if (Util.isNotEmpty(coverFieldId)) {
                fieldIds.add(Util.getLongValue(coverFieldId));
            }
        }
        // Group rows keep their field id in group_field and, in the emission loop, their list id
        // in a column spelled listid, unlike the other list child tables, which use list_id.
        List<Map<String, Object>> ebdfGroups =  Util.emptyOr(dataMap.get("ebdf_group"), new ArrayList<>());
        for (Map<String, Object> ebdfGroup : ebdfGroups) {
            String fieldId = Util.null2String(ebdfGroup.get("group_field"));
            if (Util.isNotEmpty(fieldId)) {
                fieldIds.add(Util.getLongValue(fieldId));
            }
        }
        List<Map<String, Object>> ebdfExportFileFields =  Util.emptyOr(dataMap.get("ebdf_export_file_field"), new ArrayList<>());
        for (Map<String, Object> ebdfExportFileField : ebdfExportFileFields) {
            String fieldId = Util.null2String(ebdfExportFileField.get("field_id"));
            if (Util.isNotEmpty(fieldId)) {
                fieldIds.add(Util.getLongValue(fieldId));
            }
        }
        List<Map<String, Object>> ebdfObjs =  Util.emptyOr(dataMap.get("ebdf_obj"), new ArrayList<>());
        // Maps each qualifying virtual object id to its source object id. Its key set is the
        // filter most emission loops use: a row is emitted only if the object it belongs to is a
        // key here. Example: ebdf_obj row {id 20, vform_source_type FORM, vform_source_id 30}
        // gives 20→30, and objIds gains both 20 and 30.
        Map<Long, Long> vformObjIdToSourceIdMap = new HashMap<>();
        for (Map<String, Object> ebdfObj : ebdfObjs) {
            // only virtual objects built on a form, or on a logic object of this service
            if (!("FORM".equals(ebdfObj.get("vform_source_type")) || "LOGIC".equals(ebdfObj.get("vform_source_type")) && "weaver-ebuilder-form-service".equals(ebdfObj.get("vform_group_id")))) {
                continue;
            }
            Long vformSourceId = Util.getLongValue(ebdfObj.get("vform_source_id"));
            Long id = Util.getLongValue(ebdfObj.get("id"));
            // The entry is stored even when the source id is not positive, so such an object still
            // passes the later containsKey tests; its app lookup by that source id then has no
            // match unless the same id was gathered elsewhere.
            vformObjIdToSourceIdMap.put(id, vformSourceId);
            objIds.add(id);
            if (Util.isNotEmpty(vformSourceId) && vformSourceId > 0) {
                objIds.add(vformSourceId);
            }
        }
        List<Map<String, Object>> ebdfPermissions =  Util.emptyOr(dataMap.get("ebdf_permission"), new ArrayList<>());
        for (Map<String, Object> ebdfPermission : ebdfPermissions) {
            // Only object-level permissions whose org type is a form object are followed; org_id
            // then holds an object id, which joins the app lookup and is emitted near the end of
            // handle.
            if ("obj".equals(ebdfPermission.get("belong")) && "ebuilder_form".equals(Util.null2String(ebdfPermission.get("org_type")))) {
                String objId = Util.null2String(ebdfPermission.get("org_id"));
                if (Util.isNotEmpty(objId)) {
                    objIds.add(Util.getLongValue(objId));
                }
            }
        }
        Map<Long, Long> objIdToAppIdMap = new HashMap<>();
        // The object service is called only when at least one object id was gathered; otherwise
        // objIdToAppIdMap stays an empty map and every app lookup from it finds nothing.
        if (objIds.size() > 0) {
            ObjParam objParam = new ObjParam();
            objParam.setIds(objIds);

            List<ObjPO> objPOS = objBaseService.getByObjParam(objParam, simpleEmployee);
            // Objects with a null app id are dropped first because Collectors.toMap rejects null
            // values; if the service returns the same id twice, the merge function keeps the later
            // row.
            objIdToAppIdMap = objPOS.stream().filter(e -> e.getAppId() != null).collect(Collectors.toMap(e -> e.getId(), e -> e.getAppId(), (k1, k2) -> k2));
        }
        Map<Long, Long> fieldIdToAppIdMap = new HashMap<>();
        // Unlike the object lookup, this DAO call is made even when fieldIds is empty; it is
        // scoped by the tenant key taken from the context.
        List<EbPackingIdToAppIdPO> fieldIdToAppId = ebformPackingDao.getFieldIdToAppId(fieldIds, simpleEmployee.getTenantKey());
        if (fieldIdToAppId != null && fieldIdToAppId.size() > 0) {
            // Same rules as the object map: null app ids are dropped before collecting, and a
            // repeated field id keeps the value of the later row.
            fieldIdToAppIdMap = fieldIdToAppId.stream().filter(e -> e.getAppId() != null).collect(Collectors.toMap(e -> e.getId(), e -> e.getAppId(), (k1, k2) -> k2));
        }
        // This map and the two that follow turn the parent ids stored on child rows into object
        // ids, so those rows can be tested against vformObjIdToSourceIdMap. A repeated id
        // overwrites the earlier entry. All three must be built before the emission loops that
        // read them.
        Map<Long, Long> listIdToObjIdMap = new HashMap<>();
        List<Map<String, Object>> ebdfLists =  Util.emptyOr(dataMap.get("ebdf_list"), new ArrayList<>());
        for (Map<String, Object> ebdfList : ebdfLists) {
            String id = Util.null2String(ebdfList.get("id"));
            String objId = Util.null2String(ebdfList.get("obj_id"));
            listIdToObjIdMap.put(Util.getLongValue(id), Util.getLongValue(objId));
        }
        List<Map<String, Object>> ebdfDataAssociations =  Util.emptyOr(dataMap.get("ebdf_data_association"), new ArrayList<>());
        // Read only by the association permission loop, whose rows store association_id rather
        // than an object id.
        Map<Long, Long> associationIdToObjIdMap = new HashMap<>();
        for (Map<String, Object> ebdfDataAssociation : ebdfDataAssociations) {
            String id = Util.null2String(ebdfDataAssociation.get("id"));
            String objId = Util.null2String(ebdfDataAssociation.get("obj_id"));
            associationIdToObjIdMap.put(Util.getLongValue(id), Util.getLongValue(objId));
        }
        List<Map<String, Object>> ebdfButtons =  Util.emptyOr(dataMap.get("ebdf_button"), new ArrayList<>());
        // Button permission rows hold button_id, so buttons are mapped to their objects here
        // before that loop runs.
        Map<Long, Long> buttonIdToObjIdMap = new HashMap<>();
        for (Map<String, Object> ebdfButton : ebdfButtons) {
            String id = Util.null2String(ebdfButton.get("id"));
            String objId = Util.null2String(ebdfButton.get("obj_id"));
            buttonIdToObjIdMap.put(Util.getLongValue(id), Util.getLongValue(objId));
        }

        // Field references of statistics rows on qualifying lists become direct form_field links.
        // The root is the app owning the field, not the app of the virtual object's source.
        // Example: statistic {id 5, list_id 10, field_id 77}, list 10 on object 20 (a key of the
        // vform map), field 77 in app 500 gives an ebdf_list_statistics.field_id entry with data
        // 77 and root 500.
        for (Map<String, Object> listStatic : ebdfListStatistics) {
            Long listId = Util.getLongValue(listStatic.get("list_id"));
            // A list id that is not in ebdf_list gives null here, and the row is skipped unless
            // the vform map holds a null key.
            Long objId = listIdToObjIdMap.get(listId);
            if (!vformObjIdToSourceIdMap.containsKey(objId)) {
                continue;
            }
            String fieldId = Util.null2String(listStatic.get("field_id"));
            // If the field has no app in fieldIdToAppIdMap, get returns null and the root becomes
            // whatever Util.null2String returns for null; the entry is still added.
            String appId = Util.null2String(fieldIdToAppIdMap.get(Util.getLongValue(fieldId)));
            IeLinkIdDTO ieLinkIdDTO = new IeLinkIdDTO();
            ieLinkIdDTO.setId(Util.null2String(listStatic.get("id")));
            ieLinkIdDTO.setServiceName(EbInstallerHandleServiceEnum.FORM_HANDLE_SERVICE.getApplicationName());
            ieLinkIdDTO.setTableName("ebdf_list_statistics");
            ieLinkIdDTO.setFieldName("field_id");
            List<IeLinkIdDetailDTO> ieLinkIdDetail = new ArrayList<>();
            // A detail states that the column value in data refers to the id column of the named
            // table in the named service, under the given root id.
            IeLinkIdDetailDTO ieLinkIdDetailDTO = new IeLinkIdDetailDTO();
            ieLinkIdDetailDTO.setData(fieldId);
            ieLinkIdDetailDTO.setRootId(appId);
            ieLinkIdDetailDTO.setLinkField("id");
            ieLinkIdDetailDTO.setLinkServiceName(EbInstallerHandleServiceEnum.FORM_HANDLE_SERVICE.getApplicationName());
            ieLinkIdDetailDTO.setLinkTableName("form_field");
            ieLinkIdDetail.add(ieLinkIdDetailDTO);
            ieLinkIdDTO.setIeLinkIdDetail(ieLinkIdDetail);
            customLinkIds.add(ieLinkIdDTO);
        }

        // For lists on qualifying objects, condition_data and hidden_fields_for_other are not
        // single ids, so they get special links that name candidate tables instead of a data
        // value. Their root is the app of the virtual object's source, found through the source
        // id. Example: a list on object 20 whose source is 30, with object 30 in app 600, gives
        // root 600.
        for (Map<String, Object> ebdfList : ebdfLists) {
            Long objId = Util.getLongValue(ebdfList.get("obj_id"));
            if (!vformObjIdToSourceIdMap.containsKey(objId)) {
                continue;
            }
            Long vformSourceId = vformObjIdToSourceIdMap.get(objId);
            String appId = Util.null2String(objIdToAppIdMap.get(vformSourceId));
            String conditionData = Util.null2String(ebdfList.get("condition_data"));
            // Each column gets its own entry only when non-empty; condition data may point to both
            // fields and objects, hidden fields only to fields.
            if (Util.isNotEmpty(conditionData)) {
                IeLinkIdDTO ieLinkIdDTO = new IeLinkIdDTO();
                ieLinkIdDTO.setId(Util.null2String(ebdfList.get("id")));
                ieLinkIdDTO.setServiceName(EbInstallerHandleServiceEnum.FORM_HANDLE_SERVICE.getApplicationName());
                ieLinkIdDTO.setTableName("ebdf_list");
                ieLinkIdDTO.setFieldName("condition_data");
                List<IeSpecialLink> ieSpecialLinkDetail = new ArrayList<>();
                IeSpecialLink ieSpecialLink_form = new IeSpecialLink();
                ieSpecialLink_form.setRootId(appId);
                ieSpecialLink_form.setServiceName(EbInstallerHandleServiceEnum.FORM_HANDLE_SERVICE.getApplicationName());
                ieSpecialLink_form.setTableName(Arrays.asList("form_field", "ebdf_obj"));
                ieSpecialLinkDetail.add(ieSpecialLink_form);
                ieLinkIdDTO.setIeSpecialLinks(ieSpecialLinkDetail);
                customLinkIds.add(ieLinkIdDTO);
            }
            String hiddenFieldsForOther = Util.null2String(ebdfList.get("hidden_fields_for_other"));
            if (Util.isNotEmpty(hiddenFieldsForOther)) {
                IeLinkIdDTO ieLinkIdDTO = new IeLinkIdDTO();
                ieLinkIdDTO.setId(Util.null2String(ebdfList.get("id")));
                ieLinkIdDTO.setServiceName(EbInstallerHandleServiceEnum.FORM_HANDLE_SERVICE.getApplicationName());
                ieLinkIdDTO.setTableName("ebdf_list");
                ieLinkIdDTO.setFieldName("hidden_fields_for_other");
                List<IeSpecialLink> ieSpecialLinkDetail = new ArrayList<>();
                IeSpecialLink ieSpecialLink_form = new IeSpecialLink();
                ieSpecialLink_form.setRootId(appId);
                ieSpecialLink_form.setServiceName(EbInstallerHandleServiceEnum.FORM_HANDLE_SERVICE.getApplicationName());
                ieSpecialLink_form.setTableName(Arrays.asList("form_field"));
                ieSpecialLinkDetail.add(ieSpecialLink_form);
                ieLinkIdDTO.setIeSpecialLinks(ieSpecialLinkDetail);
                customLinkIds.add(ieLinkIdDTO);
            }
        }

        // Filter rows are emitted without testing field_id for emptiness, whereas the list field
        // and order loops below test it first.
        for (Map<String, Object> ebdfListFilter : ebdfListFilters) {
            Long listId = Util.getLongValue(ebdfListFilter.get("list_id"));
            Long objId = listIdToObjIdMap.get(listId);
            if (!vformObjIdToSourceIdMap.containsKey(objId)) {
                continue;
            }
            String fieldId = Util.null2String(ebdfListFilter.get("field_id"));
            String appId = Util.null2String(fieldIdToAppIdMap.get(Util.getLongValue(fieldId)));
            IeLinkIdDTO ieLinkIdDTO = new IeLinkIdDTO();
            ieLinkIdDTO.setId(Util.null2String(ebdfListFilter.get("id")));
            ieLinkIdDTO.setServiceName(EbInstallerHandleServiceEnum.FORM_HANDLE_SERVICE.getApplicationName());
            ieLinkIdDTO.setTableName("ebdf_list_filter");
            ieLinkIdDTO.setFieldName("field_id");
            List<IeLinkIdDetailDTO> ieLinkIdDetail = new ArrayList<>();
            IeLinkIdDetailDTO ieLinkIdDetailDTO = new IeLinkIdDetailDTO();
            ieLinkIdDetailDTO.setData(fieldId);
            ieLinkIdDetailDTO.setRootId(appId);
            ieLinkIdDetailDTO.setLinkField("id");
            ieLinkIdDetailDTO.setLinkServiceName(EbInstallerHandleServiceEnum.FORM_HANDLE_SERVICE.getApplicationName());
            ieLinkIdDetailDTO.setLinkTableName("form_field");
            ieLinkIdDetail.add(ieLinkIdDetailDTO);
            ieLinkIdDTO.setIeLinkIdDetail(ieLinkIdDetail);
            customLinkIds.add(ieLinkIdDTO);
        }
        // A list field can yield two entries with the same row id: field_id linked to form_field
        // and sub_form_id linked to sub_form. Both take their root from the field_id lookup, so
        // the sub-form entry's root depends on the field column, not on the sub-form.
        for (Map<String, Object> ebdfListField : ebdfListFields) {
            Long listId = Util.getLongValue(ebdfListField.get("list_id"));
            Long objId = listIdToObjIdMap.get(listId);
            if (!vformObjIdToSourceIdMap.containsKey(objId)) {
                continue;
            }
            String fieldId = Util.null2String(ebdfListField.get("field_id"));
            String appId = Util.null2String(fieldIdToAppIdMap.get(Util.getLongValue(fieldId)));
            if (Util.isNotEmpty(fieldId)) {
                IeLinkIdDTO ieLinkIdDTO = new IeLinkIdDTO();
                ieLinkIdDTO.setId(Util.null2String(ebdfListField.get("id")));
                ieLinkIdDTO.setServiceName(EbInstallerHandleServiceEnum.FORM_HANDLE_SERVICE.getApplicationName());
                ieLinkIdDTO.setTableName("ebdf_list_field");
                ieLinkIdDTO.setFieldName("field_id");
                List<IeLinkIdDetailDTO> ieLinkIdDetail = new ArrayList<>();
                IeLinkIdDetailDTO ieLinkIdDetailDTO = new IeLinkIdDetailDTO();
                ieLinkIdDetailDTO.setData(fieldId);
                ieLinkIdDetailDTO.setRootId(appId);
                ieLinkIdDetailDTO.setLinkField("id");
                ieLinkIdDetailDTO.setLinkServiceName(EbInstallerHandleServiceEnum.FORM_HANDLE_SERVICE.getApplicationName());
                ieLinkIdDetailDTO.setLinkTableName("form_field");
                ieLinkIdDetail.add(ieLinkIdDetailDTO);
                ieLinkIdDTO.setIeLinkIdDetail(ieLinkIdDetail);
                customLinkIds.add(ieLinkIdDTO);
            }

            String subFormId = Util.null2String(ebdfListField.get("sub_form_id"));
            if (Util.isNotEmpty(subFormId)) {
                IeLinkIdDTO ieLinkIdDTO = new IeLinkIdDTO();
                ieLinkIdDTO.setId(Util.null2String(ebdfListField.get("id")));
                ieLinkIdDTO.setServiceName(EbInstallerHandleServiceEnum.FORM_HANDLE_SERVICE.getApplicationName());
                ieLinkIdDTO.setTableName("ebdf_list_field");
                ieLinkIdDTO.setFieldName("sub_form_id");
                List<IeLinkIdDetailDTO> ieLinkIdDetail = new ArrayList<>();
                IeLinkIdDetailDTO ieLinkIdDetailDTO = new IeLinkIdDetailDTO();
                ieLinkIdDetailDTO.setData(subFormId);
                ieLinkIdDetailDTO.setRootId(appId);
                ieLinkIdDetailDTO.setLinkField("id");
                ieLinkIdDetailDTO.setLinkServiceName(EbInstallerHandleServiceEnum.FORM_HANDLE_SERVICE.getApplicationName());
                ieLinkIdDetailDTO.setLinkTableName("sub_form");
                ieLinkIdDetail.add(ieLinkIdDetailDTO);
                ieLinkIdDTO.setIeLinkIdDetail(ieLinkIdDetail);
                customLinkIds.add(ieLinkIdDTO);
            }
        }
        // Order rows likewise yield up to two entries, for field_id and cover_field_id, and both
        // are rooted at the app of field_id, not at the app of the cover field.
        for (Map<String, Object> ebdfListOrder : ebdfListOrders) {
            Long listId = Util.getLongValue(ebdfListOrder.get("list_id"));
            Long objId = listIdToObjIdMap.get(listId);
            if (!vformObjIdToSourceIdMap.containsKey(objId)) {
                continue;
            }
            String fieldId = Util.null2String(ebdfListOrder.get("field_id"));
            String appId = Util.null2String(fieldIdToAppIdMap.get(Util.getLongValue(fieldId)));
            if (Util.isNotEmpty(fieldId)) {
                IeLinkIdDTO ieLinkIdDTO = new IeLinkIdDTO();
                ieLinkIdDTO.setId(Util.null2String(ebdfListOrder.get("id")));
                ieLinkIdDTO.setServiceName(EbInstallerHandleServiceEnum.FORM_HANDLE_SERVICE.getApplicationName());
                ieLinkIdDTO.setTableName("ebdf_list_order");
                ieLinkIdDTO.setFieldName("field_id");
                List<IeLinkIdDetailDTO> ieLinkIdDetail = new ArrayList<>();
                IeLinkIdDetailDTO ieLinkIdDetailDTO = new IeLinkIdDetailDTO();
                ieLinkIdDetailDTO.setData(fieldId);
                ieLinkIdDetailDTO.setRootId(appId);
                ieLinkIdDetailDTO.setLinkField("id");
                ieLinkIdDetailDTO.setLinkServiceName(EbInstallerHandleServiceEnum.FORM_HANDLE_SERVICE.getApplicationName());
                ieLinkIdDetailDTO.setLinkTableName("form_field");
                ieLinkIdDetail.add(ieLinkIdDetailDTO);
                ieLinkIdDTO.setIeLinkIdDetail(ieLinkIdDetail);
                customLinkIds.add(ieLinkIdDTO);
            }

            String coverFieldId = Util.null2String(ebdfListOrder.get("cover_field_id"));
            if (Util.isNotEmpty(coverFieldId)) {
                IeLinkIdDTO ieLinkIdDTO = new IeLinkIdDTO();
                ieLinkIdDTO.setId(Util.null2String(ebdfListOrder.get("id")));
                ieLinkIdDTO.setServiceName(EbInstallerHandleServiceEnum.FORM_HANDLE_SERVICE.getApplicationName());
                ieLinkIdDTO.setTableName("ebdf_list_order");
                ieLinkIdDTO.setFieldName("cover_field_id");
                List<IeLinkIdDetailDTO> ieLinkIdDetail = new ArrayList<>();
                IeLinkIdDetailDTO ieLinkIdDetailDTO = new IeLinkIdDetailDTO();
                ieLinkIdDetailDTO.setData(coverFieldId);
                ieLinkIdDetailDTO.setRootId(appId);
                ieLinkIdDetailDTO.setLinkField("id");
                ieLinkIdDetailDTO.setLinkServiceName(EbInstallerHandleServiceEnum.FORM_HANDLE_SERVICE.getApplicationName());
                ieLinkIdDetailDTO.setLinkTableName("form_field");
                ieLinkIdDetail.add(ieLinkIdDetailDTO);
                ieLinkIdDTO.setIeLinkIdDetail(ieLinkIdDetail);
                customLinkIds.add(ieLinkIdDTO);
            }
        }

        // Group rows are tied to their list through the listid column, then filtered by the list's
        // object like the other list children.
        for (Map<String, Object> ebdfGroup : ebdfGroups) {
            Long listId = Util.getLongValue(ebdfGroup.get("listid"));
            Long objId = listIdToObjIdMap.get(listId);
            if (!vformObjIdToSourceIdMap.containsKey(objId)) {
                continue;
            }
            String fieldId = Util.null2String(ebdfGroup.get("group_field"));
            String appId = Util.null2String(fieldIdToAppIdMap.get(Util.getLongValue(fieldId)));
            IeLinkIdDTO ieLinkIdDTO = new IeLinkIdDTO();
            ieLinkIdDTO.setId(Util.null2String(ebdfGroup.get("id")));
            ieLinkIdDTO.setServiceName(EbInstallerHandleServiceEnum.FORM_HANDLE_SERVICE.getApplicationName());
            ieLinkIdDTO.setTableName("ebdf_group");
            ieLinkIdDTO.setFieldName("group_field");
            List<IeLinkIdDetailDTO> ieLinkIdDetail = new ArrayList<>();
            IeLinkIdDetailDTO ieLinkIdDetailDTO = new IeLinkIdDetailDTO();
            ieLinkIdDetailDTO.setData(fieldId);
            ieLinkIdDetailDTO.setRootId(appId);
            ieLinkIdDetailDTO.setLinkField("id");
            ieLinkIdDetailDTO.setLinkServiceName(EbInstallerHandleServiceEnum.FORM_HANDLE_SERVICE.getApplicationName());
            ieLinkIdDetailDTO.setLinkTableName("form_field");
            ieLinkIdDetail.add(ieLinkIdDetailDTO);
            ieLinkIdDTO.setIeLinkIdDetail(ieLinkIdDetail);
            customLinkIds.add(ieLinkIdDTO);
        }
        // A second pass over statistics emits condition_data as a special link rooted at the
        // source object's app; it is kept apart from the field_id pass because its root comes from
        // objIdToAppIdMap instead of the field map.
        for (Map<String, Object> listStatic : ebdfListStatistics) {
            Long listId = Util.getLongValue(listStatic.get("list_id"));
            Long objId = listIdToObjIdMap.get(listId);
            if (!vformObjIdToSourceIdMap.containsKey(objId)) {
                continue;
            }
            Long vformSourceId = vformObjIdToSourceIdMap.get(objId);
            String appId = Util.null2String(objIdToAppIdMap.get(vformSourceId));
            String conditionData = Util.null2String(listStatic.get("condition_data"));
            if (Util.isNotEmpty(conditionData)) {
                IeLinkIdDTO ieLinkIdDTO = new IeLinkIdDTO();
                ieLinkIdDTO.setId(Util.null2String(listStatic.get("id")));
                ieLinkIdDTO.setServiceName(EbInstallerHandleServiceEnum.FORM_HANDLE_SERVICE.getApplicationName());
                ieLinkIdDTO.setTableName("ebdf_list_statistics");
                ieLinkIdDTO.setFieldName("condition_data");
                List<IeSpecialLink> ieSpecialLinkDetail = new ArrayList<>();
                IeSpecialLink ieSpecialLink_form = new IeSpecialLink();
                ieSpecialLink_form.setRootId(appId);
                ieSpecialLink_form.setServiceName(EbInstallerHandleServiceEnum.FORM_HANDLE_SERVICE.getApplicationName());
                ieSpecialLink_form.setTableName(Arrays.asList("form_field", "ebdf_obj"));
                ieSpecialLinkDetail.add(ieSpecialLink_form);
                ieLinkIdDTO.setIeSpecialLinks(ieSpecialLinkDetail);
                customLinkIds.add(ieLinkIdDTO);
            }
        }

        // Export file fields carry obj_id directly, so they are filtered without going through the
        // list map.
        for (Map<String, Object> ebdfExportFileField : ebdfExportFileFields) {
            Long objId = Util.getLongValue(ebdfExportFileField.get("obj_id"));
            if (!vformObjIdToSourceIdMap.containsKey(objId)) {
                continue;
            }
            String fieldId = Util.null2String(ebdfExportFileField.get("field_id"));
            String appId = Util.null2String(fieldIdToAppIdMap.get(Util.getLongValue(fieldId)));
            IeLinkIdDTO ieLinkIdDTO = new IeLinkIdDTO();
            ieLinkIdDTO.setId(Util.null2String(ebdfExportFileField.get("id")));
            ieLinkIdDTO.setServiceName(EbInstallerHandleServiceEnum.FORM_HANDLE_SERVICE.getApplicationName());
            ieLinkIdDTO.setTableName("ebdf_export_file_field");
            ieLinkIdDTO.setFieldName("field_id");
            List<IeLinkIdDetailDTO> ieLinkIdDetail = new ArrayList<>();
            IeLinkIdDetailDTO ieLinkIdDetailDTO = new IeLinkIdDetailDTO();
            ieLinkIdDetailDTO.setData(fieldId);
            ieLinkIdDetailDTO.setRootId(appId);
            ieLinkIdDetailDTO.setLinkField("id");
            ieLinkIdDetailDTO.setLinkServiceName(EbInstallerHandleServiceEnum.FORM_HANDLE_SERVICE.getApplicationName());
            ieLinkIdDetailDTO.setLinkTableName("form_field");
            ieLinkIdDetail.add(ieLinkIdDetailDTO);
            ieLinkIdDTO.setIeLinkIdDetail(ieLinkIdDetail);
            customLinkIds.add(ieLinkIdDTO);
        }

        // field_export_format is handled like condition data: one special link over form_field and
        // ebdf_obj, rooted at the app of the virtual object's source, added only when the column
        // is non-empty.
        List<Map<String, Object>> ebdfImportExportSettings =  Util.emptyOr(dataMap.get("ebdf_import_export_setting"), new ArrayList<>());
        for (Map<String, Object> ebdfImportExportSetting : ebdfImportExportSettings) {
            Long objId = Util.getLongValue(ebdfImportExportSetting.get("obj_id"));

            if (!vformObjIdToSourceIdMap.containsKey(objId)) {
                continue;
            }
            Long vformSourceId = vformObjIdToSourceIdMap.get(objId);
            String appId = Util.null2String(objIdToAppIdMap.get(vformSourceId));
            String fieldExportFormat = Util.null2String(ebdfImportExportSetting.get("field_export_format"));

            if (Util.isNotEmpty(fieldExportFormat)) {
                IeLinkIdDTO ieLinkIdDTO = new IeLinkIdDTO();
                ieLinkIdDTO.setId(Util.null2String(ebdfImportExportSetting.get("id")));
                ieLinkIdDTO.setServiceName(EbInstallerHandleServiceEnum.FORM_HANDLE_SERVICE.getApplicationName());
                ieLinkIdDTO.setTableName("ebdf_import_export_setting");
                ieLinkIdDTO.setFieldName("field_export_format");
                List<IeSpecialLink> ieSpecialLinkDetail = new ArrayList<>();
                IeSpecialLink ieSpecialLink_form = new IeSpecialLink();
                ieSpecialLink_form.setRootId(appId);
                ieSpecialLink_form.setServiceName(EbInstallerHandleServiceEnum.FORM_HANDLE_SERVICE.getApplicationName());
                ieSpecialLink_form.setTableName(Arrays.asList("form_field", "ebdf_obj"));
                ieSpecialLinkDetail.add(ieSpecialLink_form);
                ieLinkIdDTO.setIeSpecialLinks(ieSpecialLinkDetail);
                customLinkIds.add(ieLinkIdDTO);
            }
        }

        // Association permissions reach their object in two steps, association_id to obj_id
        // through associationIdToObjIdMap and then the vform filter; rows whose association is not
        // in ebdf_data_association look up a null object id.
        List<Map<String, Object>> ebdfAssociationPermissions = Util.emptyOr(dataMap.get("ebdf_association_permission"), new ArrayList<>());
        for (Map<String, Object> ebdfAssociationPermission : ebdfAssociationPermissions) {
            Long associationId = Util.getLongValue(ebdfAssociationPermission.get("association_id"));
            Long objId = associationIdToObjIdMap.get(associationId);
            if (!vformObjIdToSourceIdMap.containsKey(objId)) {
                continue;
            }
            Long vformSourceId = vformObjIdToSourceIdMap.get(objId);
            String appId = Util.null2String(objIdToAppIdMap.get(vformSourceId));
            String conditionData = Util.null2String(ebdfAssociationPermission.get("condition_data"));
            if (Util.isNotEmpty(conditionData)) {
                IeLinkIdDTO ieLinkIdDTO = new IeLinkIdDTO();
                ieLinkIdDTO.setId(Util.null2String(ebdfAssociationPermission.get("id")));
                ieLinkIdDTO.setServiceName(EbInstallerHandleServiceEnum.FORM_HANDLE_SERVICE.getApplicationName());
                ieLinkIdDTO.setTableName("ebdf_association_permission");
                ieLinkIdDTO.setFieldName("condition_data");
                List<IeSpecialLink> ieSpecialLinkDetail = new ArrayList<>();
                IeSpecialLink ieSpecialLink_form = new IeSpecialLink();
                ieSpecialLink_form.setRootId(appId);
                ieSpecialLink_form.setServiceName(EbInstallerHandleServiceEnum.FORM_HANDLE_SERVICE.getApplicationName());
                ieSpecialLink_form.setTableName(Arrays.asList("form_field", "ebdf_obj"));
                ieSpecialLinkDetail.add(ieSpecialLink_form);
                ieLinkIdDTO.setIeSpecialLinks(ieSpecialLinkDetail);
                customLinkIds.add(ieLinkIdDTO);
            }
        }

        // Buttons hold obj_id directly and need no intermediate map; only a non-empty
        // condition_data produces an entry.
        for (Map<String, Object> ebdfButton : ebdfButtons) {
            Long objId = Util.getLongValue(ebdfButton.get("obj_id"));
            if (!vformObjIdToSourceIdMap.containsKey(objId)) {
                continue;
            }
            Long vformSourceId = vformObjIdToSourceIdMap.get(objId);
            String appId = Util.null2String(objIdToAppIdMap.get(vformSourceId));
            String conditionData = Util.null2String(ebdfButton.get("condition_data"));
            if (Util.isNotEmpty(conditionData)) {
                IeLinkIdDTO ieLinkIdDTO = new IeLinkIdDTO();
                ieLinkIdDTO.setId(Util.null2String(ebdfButton.get("id")));
                ieLinkIdDTO.setServiceName(EbInstallerHandleServiceEnum.FORM_HANDLE_SERVICE.getApplicationName());
                ieLinkIdDTO.setTableName("ebdf_button");
                ieLinkIdDTO.setFieldName("condition_data");
                List<IeSpecialLink> ieSpecialLinkDetail = new ArrayList<>();
                IeSpecialLink ieSpecialLink_form = new IeSpecialLink();
                ieSpecialLink_form.setRootId(appId);
                ieSpecialLink_form.setServiceName(EbInstallerHandleServiceEnum.FORM_HANDLE_SERVICE.getApplicationName());
                ieSpecialLink_form.setTableName(Arrays.asList("form_field", "ebdf_obj"));
                ieSpecialLinkDetail.add(ieSpecialLink_form);
                ieLinkIdDTO.setIeSpecialLinks(ieSpecialLinkDetail);
                customLinkIds.add(ieLinkIdDTO);
            }
        }

        List<Map<String, Object>> ebdfButtonPermissions = Util.emptyOr(dataMap.get("ebdf_button_permission"), new ArrayList<>());
        for (Map<String, Object> ebdfButtonPermission : ebdfButtonPermissions) {
            Long buttonId = Util.getLongValue(ebdfButtonPermission.get("button_id"));
            // Permission rows whose button is not in ebdf_button get a null object id and are
            // skipped in the same way as rows on unknown lists.
            Long objId = buttonIdToObjIdMap.get(Util.getLongValue(buttonId));
            if (!vformObjIdToSourceIdMap.containsKey(objId)) {
                continue;
            }
            Long vformSourceId = vformObjIdToSourceIdMap.get(objId);
            String appId = Util.null2String(objIdToAppIdMap.get(vformSourceId));
            String conditionData = Util.null2String(ebdfButtonPermission.get("condition_data"));
            if (Util.isNotEmpty(conditionData)) {
                IeLinkIdDTO ieLinkIdDTO = new IeLinkIdDTO();
                ieLinkIdDTO.setId(Util.null2String(ebdfButtonPermission.get("id")));
                ieLinkIdDTO.setServiceName(EbInstallerHandleServiceEnum.FORM_HANDLE_SERVICE.getApplicationName());
                ieLinkIdDTO.setTableName("ebdf_button_permission");
                ieLinkIdDTO.setFieldName("condition_data");
                List<IeSpecialLink> ieSpecialLinkDetail = new ArrayList<>();
                IeSpecialLink ieSpecialLink_form = new IeSpecialLink();
                ieSpecialLink_form.setRootId(appId);
                ieSpecialLink_form.setServiceName(EbInstallerHandleServiceEnum.FORM_HANDLE_SERVICE.getApplicationName());
                ieSpecialLink_form.setTableName(Arrays.asList("form_field", "ebdf_obj"));
                ieSpecialLinkDetail.add(ieSpecialLink_form);
                ieLinkIdDTO.setIeSpecialLinks(ieSpecialLinkDetail);
                customLinkIds.add(ieLinkIdDTO);
            }
        }
        // Front association permissions carry obj_id directly and follow the same pattern as
        // buttons: filter by object, then one special link for non-empty condition data.
        List<Map<String, Object>> ebdfFrontAssPermissions = Util.emptyOr(dataMap.get("ebdf_front_ass_permission"), new ArrayList<>());
        for (Map<String, Object> ebdfFrontAssPermission : ebdfFrontAssPermissions) {
            Long objId = Util.getLongValue(ebdfFrontAssPermission.get("obj_id"));
            if (!vformObjIdToSourceIdMap.containsKey(objId)) {
                continue;
            }
            Long vformSourceId = vformObjIdToSourceIdMap.get(objId);
            String appId = Util.null2String(objIdToAppIdMap.get(vformSourceId));
            String conditionData = Util.null2String(ebdfFrontAssPermission.get("condition_data"));
            if (Util.isNotEmpty(conditionData)) {
                IeLinkIdDTO ieLinkIdDTO = new IeLinkIdDTO();
                ieLinkIdDTO.setId(Util.null2String(ebdfFrontAssPermission.get("id")));
                ieLinkIdDTO.setServiceName(EbInstallerHandleServiceEnum.FORM_HANDLE_SERVICE.getApplicationName());
                ieLinkIdDTO.setTableName("ebdf_front_ass_permission");
                ieLinkIdDTO.setFieldName("condition_data");
                List<IeSpecialLink> ieSpecialLinkDetail = new ArrayList<>();
                IeSpecialLink ieSpecialLink_form = new IeSpecialLink();
                ieSpecialLink_form.setRootId(appId);
                ieSpecialLink_form.setServiceName(EbInstallerHandleServiceEnum.FORM_HANDLE_SERVICE.getApplicationName());
                ieSpecialLink_form.setTableName(Arrays.asList("form_field", "ebdf_obj"));
                ieSpecialLinkDetail.add(ieSpecialLink_form);
                ieLinkIdDTO.setIeSpecialLinks(ieSpecialLinkDetail);
                customLinkIds.add(ieLinkIdDTO);
            }
        }

        // Group settings resolve their object through list_id, like statistics and filters, and
        // emit only non-empty condition data.
        List<Map<String, Object>> ebdfListGroupSets = Util.emptyOr(dataMap.get("ebdf_list_group_set"), new ArrayList<>());
        for (Map<String, Object> ebdfListGroupSet : ebdfListGroupSets) {
            Long listId = Util.getLongValue(ebdfListGroupSet.get("list_id"));
            Long objId = listIdToObjIdMap.get(listId);
            if (!vformObjIdToSourceIdMap.containsKey(objId)) {
                continue;
            }
            Long vformSourceId = vformObjIdToSourceIdMap.get(objId);
            String appId = Util.null2String(objIdToAppIdMap.get(vformSourceId));
            String conditionData = Util.null2String(ebdfListGroupSet.get("condition_data"));
            if (Util.isNotEmpty(conditionData)) {
                IeLinkIdDTO ieLinkIdDTO = new IeLinkIdDTO();
                ieLinkIdDTO.setId(Util.null2String(ebdfListGroupSet.get("id")));
                ieLinkIdDTO.setServiceName(EbInstallerHandleServiceEnum.FORM_HANDLE_SERVICE.getApplicationName());
                ieLinkIdDTO.setTableName("ebdf_list_group_set");
                ieLinkIdDTO.setFieldName("condition_data");
                List<IeSpecialLink> ieSpecialLinkDetail = new ArrayList<>();
                IeSpecialLink ieSpecialLink_form = new IeSpecialLink();
                ieSpecialLink_form.setRootId(appId);
                ieSpecialLink_form.setServiceName(EbInstallerHandleServiceEnum.FORM_HANDLE_SERVICE.getApplicationName());
                ieSpecialLink_form.setTableName(Arrays.asList("form_field", "ebdf_obj"));
                ieSpecialLinkDetail.add(ieSpecialLink_form);
                ieLinkIdDTO.setIeSpecialLinks(ieSpecialLinkDetail);
                customLinkIds.add(ieLinkIdDTO);
            }
        }

        // This pass and the two after it do not apply the vform filter: every statistics row gets
        // a join_obj_id link to ebdf_obj, even with a blank join_obj_id, rooted at the joined
        // object's app from objIdToAppIdMap.
        for (Map<String, Object> listStatic : ebdfListStatistics) {
            String joinObjId = Util.null2String(listStatic.get("join_obj_id"));

            String appId = Util.null2String(objIdToAppIdMap.get(Util.getLongValue(joinObjId)));
            IeLinkIdDTO ieLinkIdDTO = new IeLinkIdDTO();
            ieLinkIdDTO.setId(Util.null2String(listStatic.get("id")));
            ieLinkIdDTO.setServiceName(EbInstallerHandleServiceEnum.FORM_HANDLE_SERVICE.getApplicationName());
            ieLinkIdDTO.setTableName("ebdf_list_statistics");
            ieLinkIdDTO.setFieldName("join_obj_id");
            List<IeLinkIdDetailDTO> ieLinkIdDetail = new ArrayList<>();
            IeLinkIdDetailDTO ieLinkIdDetailDTO = new IeLinkIdDetailDTO();
            ieLinkIdDetailDTO.setData(joinObjId);
            ieLinkIdDetailDTO.setRootId(appId);
            ieLinkIdDetailDTO.setLinkField("id");
            ieLinkIdDetailDTO.setLinkServiceName(EbInstallerHandleServiceEnum.FORM_HANDLE_SERVICE.getApplicationName());
            ieLinkIdDetailDTO.setLinkTableName("ebdf_obj");
            ieLinkIdDetail.add(ieLinkIdDetailDTO);
            ieLinkIdDTO.setIeLinkIdDetail(ieLinkIdDetail);
            customLinkIds.add(ieLinkIdDTO);
        }
        // Every statistics row also gets a field_id link to form_field here, rooted at the joined
        // object's app; a statistics row on a qualifying list therefore carries two field_id
        // entries, the earlier one rooted at the field's own app.
        for (Map<String, Object> listStatic : ebdfListStatistics) {
            String fieldId = Util.null2String(listStatic.get("field_id"));
            String joinObjId = Util.null2String(listStatic.get("join_obj_id"));
            String appId = Util.null2String(objIdToAppIdMap.get(Util.getLongValue(joinObjId)));
            IeLinkIdDTO ieLinkIdDTO = new IeLinkIdDTO();
            ieLinkIdDTO.setId(Util.null2String(listStatic.get("id")));
            ieLinkIdDTO.setServiceName(EbInstallerHandleServiceEnum.FORM_HANDLE_SERVICE.getApplicationName());
            ieLinkIdDTO.setTableName("ebdf_list_statistics");
            ieLinkIdDTO.setFieldName("field_id");
            List<IeLinkIdDetailDTO> ieLinkIdDetail = new ArrayList<>();
            IeLinkIdDetailDTO ieLinkIdDetailDTO = new IeLinkIdDetailDTO();
            ieLinkIdDetailDTO.setData(fieldId);
            ieLinkIdDetailDTO.setRootId(appId);
            ieLinkIdDetailDTO.setLinkField("id");
            ieLinkIdDetailDTO.setLinkServiceName(EbInstallerHandleServiceEnum.FORM_HANDLE_SERVICE.getApplicationName());
            ieLinkIdDetailDTO.setLinkTableName("form_field");
            ieLinkIdDetail.add(ieLinkIdDetailDTO);
            ieLinkIdDTO.setIeLinkIdDetail(ieLinkIdDetail);
            customLinkIds.add(ieLinkIdDTO);
        }
        // Every statistics join row gets a field2 link to form_field, rooted at the app that owns
        // that field, whether or not field2 is blank.
        for (Map<String, Object> listStaticJoin : ebdfListStatisticsJoins) {
            String fieldId = Util.null2String(listStaticJoin.get("field2"));
            String appId = Util.null2String(fieldIdToAppIdMap.get(Util.getLongValue(fieldId)));
            IeLinkIdDTO ieLinkIdDTO = new IeLinkIdDTO();
            ieLinkIdDTO.setId(Util.null2String(listStaticJoin.get("id")));
            ieLinkIdDTO.setServiceName(EbInstallerHandleServiceEnum.FORM_HANDLE_SERVICE.getApplicationName());
            ieLinkIdDTO.setTableName("ebdf_list_statistics_join");
            ieLinkIdDTO.setFieldName("field2");
            List<IeLinkIdDetailDTO> ieLinkIdDetail = new ArrayList<>();
            IeLinkIdDetailDTO ieLinkIdDetailDTO = new IeLinkIdDetailDTO();
            ieLinkIdDetailDTO.setData(fieldId);
            ieLinkIdDetailDTO.setRootId(appId);
            ieLinkIdDetailDTO.setLinkField("id");
            ieLinkIdDetailDTO.setLinkServiceName(EbInstallerHandleServiceEnum.FORM_HANDLE_SERVICE.getApplicationName());
            ieLinkIdDetailDTO.setLinkTableName("form_field");
            ieLinkIdDetail.add(ieLinkIdDetailDTO);
            ieLinkIdDTO.setIeLinkIdDetail(ieLinkIdDetail);
            customLinkIds.add(ieLinkIdDTO);
        }
        // Same filter as the collection pass near the top of handle, so exactly the same objects
        // qualify here.
        for (Map<String, Object> ebdfObj : ebdfObjs) {
            if (!("FORM".equals(ebdfObj.get("vform_source_type")) || "LOGIC".equals(ebdfObj.get("vform_source_type")) && "weaver-ebuilder-form-service".equals(ebdfObj.get("vform_group_id")))) {
                continue;
            }
            String vformSourceId = Util.null2String(ebdfObj.get("vform_source_id"));
            // The source id is linked back to ebdf_obj, rooted at the source object's app; a blank
            // source id produces no entry.
            if (Util.isNotEmpty(vformSourceId)) {
                String appId = Util.null2String(objIdToAppIdMap.get(Util.getLongValue(vformSourceId)));
                IeLinkIdDTO ieLinkIdDTO = new IeLinkIdDTO();
                ieLinkIdDTO.setId(Util.null2String(ebdfObj.get("id")));
                ieLinkIdDTO.setServiceName(EbInstallerHandleServiceEnum.FORM_HANDLE_SERVICE.getApplicationName());
                ieLinkIdDTO.setTableName("ebdf_obj");
                ieLinkIdDTO.setFieldName("vform_source_id");
                List<IeLinkIdDetailDTO> ieLinkIdDetail = new ArrayList<>();
                IeLinkIdDetailDTO ieLinkIdDetailDTO = new IeLinkIdDetailDTO();
                ieLinkIdDetailDTO.setData(vformSourceId);
                ieLinkIdDetailDTO.setRootId(appId);
                ieLinkIdDetailDTO.setLinkField("id");
                ieLinkIdDetailDTO.setLinkServiceName(EbInstallerHandleServiceEnum.FORM_HANDLE_SERVICE.getApplicationName());
                ieLinkIdDetailDTO.setLinkTableName("ebdf_obj");
                ieLinkIdDetail.add(ieLinkIdDetailDTO);
                ieLinkIdDTO.setIeLinkIdDetail(ieLinkIdDetail);
                customLinkIds.add(ieLinkIdDTO);
            }
            String vformGroupId = Util.null2String(ebdfObj.get("vform_group_id"));
            // A group id other than this service's name is linked to ebda_app in the app service,
            // with the group id itself as root. A FORM object carrying this service's name, or any
            // LOGIC object (which needs that name to qualify), gets no group entry.
            if (Util.isNotEmpty(vformGroupId) && !"weaver-ebuilder-form-service".equals(vformGroupId)) {
                IeLinkIdDTO ieLinkIdDTO = new IeLinkIdDTO();
                ieLinkIdDTO.setId(Util.null2String(ebdfObj.get("id")));
                ieLinkIdDTO.setServiceName(EbInstallerHandleServiceEnum.FORM_HANDLE_SERVICE.getApplicationName());
                ieLinkIdDTO.setTableName("ebdf_obj");
                ieLinkIdDTO.setFieldName("vform_group_id");
                List<IeLinkIdDetailDTO> ieLinkIdDetail = new ArrayList<>();
                IeLinkIdDetailDTO ieLinkIdDetailDTO = new IeLinkIdDetailDTO();
                ieLinkIdDetailDTO.setData(vformGroupId);
                ieLinkIdDetailDTO.setRootId(vformGroupId);
                ieLinkIdDetailDTO.setLinkField("id");
                ieLinkIdDetailDTO.setLinkServiceName(EbInstallerHandleServiceEnum.APP_HANDLE_SERVICE.getApplicationName());
                ieLinkIdDetailDTO.setLinkTableName("ebda_app");
                ieLinkIdDetail.add(ieLinkIdDetailDTO);
                ieLinkIdDTO.setIeLinkIdDetail(ieLinkIdDetail);
                customLinkIds.add(ieLinkIdDTO);
            }
        }


        // URL columns of the four action tables go to dealUrl one row at a time. Each row with a
        // URL can cost four DAO queries and one page RPC, so the time grows with the number of
        // such rows.
        List<Map<String, Object>> ebdfButtonActions = Util.emptyOr(dataMap.get("ebdf_button_action"), new ArrayList<>());
        for (Map<String, Object> ebdfButtonAction : ebdfButtonActions) {
            String url = Util.null2String(ebdfButtonAction.get("url"));
            String id = Util.null2String(ebdfButtonAction.get("id"));
            String tableName = "ebdf_button_action";
            String fieldName = "url";
            dealUrl(url, id, tableName, fieldName, ebPostPackingServiceContext, customLinkIds, simpleEmployee);
        }
        List<Map<String, Object>> ebdfListFieldActions = Util.emptyOr(dataMap.get("ebdf_list_field_action"), new ArrayList<>());
        for (Map<String, Object> ebdfListFieldAction : ebdfListFieldActions) {
            String url = Util.null2String(ebdfListFieldAction.get("url"));
            String id = Util.null2String(ebdfListFieldAction.get("id"));
            String tableName = "ebdf_list_field_action";
            String fieldName = "url";
            dealUrl(url, id, tableName, fieldName, ebPostPackingServiceContext, customLinkIds, simpleEmployee);
        }
        List<Map<String, Object>> ebdfListLineActions = Util.emptyOr(dataMap.get("ebdf_list_line_action"), new ArrayList<>());
        for (Map<String, Object> ebdfListLineAction : ebdfListLineActions) {
            String url = Util.null2String(ebdfListLineAction.get("url"));
            String id = Util.null2String(ebdfListLineAction.get("id"));
            String tableName = "ebdf_list_line_action";
            String fieldName = "url";
            dealUrl(url, id, tableName, fieldName, ebPostPackingServiceContext, customLinkIds, simpleEmployee);
        }
        List<Map<String, Object>> ebdfAssociationActions = Util.emptyOr(dataMap.get("ebdf_association_action"), new ArrayList<>());
        for (Map<String, Object> ebdfAssociationAction : ebdfAssociationActions) {
            String url = Util.null2String(ebdfAssociationAction.get("url"));
            String id = Util.null2String(ebdfAssociationAction.get("id"));
            String tableName = "ebdf_association_action";
            String fieldName = "url";
            dealUrl(url, id, tableName, fieldName, ebPostPackingServiceContext, customLinkIds, simpleEmployee);
        }
        // Second pass over the permission rows selected during collection. Each gets three entries
        // sharing its row id: org_id as a direct ebdf_obj link, and matrix_condition_data and
        // matrix_value_relation as special links, all rooted at the app of the object in org_id.
        // Here the detail data is the raw org_id value rather than its string form, and no
        // emptiness test is made, so all three entries are added for every selected row.
        for (Map<String, Object> ebdfPermission : ebdfPermissions) {
            if ("obj".equals(ebdfPermission.get("belong")) && "ebuilder_form".equals(Util.null2String(ebdfPermission.get("org_type")))) {
                String objId = Util.null2String(ebdfPermission.get("org_id"));
                String appId = Util.null2String(objIdToAppIdMap.get(Util.getLongValue(objId)));
                IeLinkIdDTO ieLinkIdDTO = new IeLinkIdDTO();
                ieLinkIdDTO.setId(Util.null2String(ebdfPermission.get("id")));
                ieLinkIdDTO.setServiceName(EbInstallerHandleServiceEnum.FORM_HANDLE_SERVICE.getApplicationName());
                ieLinkIdDTO.setTableName("ebdf_permission");
                ieLinkIdDTO.setFieldName("org_id");
                List<IeLinkIdDetailDTO> ieLinkIdDetail = new ArrayList<>();
                IeLinkIdDetailDTO ieLinkIdDetailDTO = new IeLinkIdDetailDTO();
                ieLinkIdDetailDTO.setData(ebdfPermission.get("org_id"));
                ieLinkIdDetailDTO.setRootId(appId);
                ieLinkIdDetailDTO.setLinkField("id");
                ieLinkIdDetailDTO.setLinkServiceName(EbInstallerHandleServiceEnum.FORM_HANDLE_SERVICE.getApplicationName());
                ieLinkIdDetailDTO.setLinkTableName("ebdf_obj");
                ieLinkIdDetail.add(ieLinkIdDetailDTO);
                ieLinkIdDTO.setIeLinkIdDetail(ieLinkIdDetail);
                customLinkIds.add(ieLinkIdDTO);

                IeLinkIdDTO ieLinkIdDTO_mcd = new IeLinkIdDTO();
                ieLinkIdDTO_mcd.setId(Util.null2String(ebdfPermission.get("id")));
                ieLinkIdDTO_mcd.setServiceName(EbInstallerHandleServiceEnum.FORM_HANDLE_SERVICE.getApplicationName());
                ieLinkIdDTO_mcd.setTableName("ebdf_permission");
                ieLinkIdDTO_mcd.setFieldName("matrix_condition_data");
                List<IeSpecialLink> ieSpecialLinkDetail_mcd = new ArrayList<>();
                IeSpecialLink ieSpecialLink_mcd = new IeSpecialLink();
                ieSpecialLink_mcd.setRootId(appId);
                ieSpecialLink_mcd.setServiceName(EbInstallerHandleServiceEnum.FORM_HANDLE_SERVICE.getApplicationName());
                ieSpecialLink_mcd.setTableName(Arrays.asList("ebdf_obj", "form_field"));
                ieSpecialLinkDetail_mcd.add(ieSpecialLink_mcd);
                ieLinkIdDTO_mcd.setIeSpecialLinks(ieSpecialLinkDetail_mcd);
                customLinkIds.add(ieLinkIdDTO_mcd);

                IeLinkIdDTO ieLinkIdDTO_mvr = new IeLinkIdDTO();
                ieLinkIdDTO_mvr.setId(Util.null2String(ebdfPermission.get("id")));
                ieLinkIdDTO_mvr.setServiceName(EbInstallerHandleServiceEnum.FORM_HANDLE_SERVICE.getApplicationName());
                ieLinkIdDTO_mvr.setTableName("ebdf_permission");
                ieLinkIdDTO_mvr.setFieldName("matrix_value_relation");
                List<IeSpecialLink> ieSpecialLinkDetail_mvr = new ArrayList<>();
                IeSpecialLink ieSpecialLink_mvr = new IeSpecialLink();
                ieSpecialLink_mvr.setRootId(appId);
                ieSpecialLink_mvr.setServiceName(EbInstallerHandleServiceEnum.FORM_HANDLE_SERVICE.getApplicationName());
                ieSpecialLink_mvr.setTableName(Arrays.asList("form_field"));
                ieSpecialLinkDetail_mvr.add(ieSpecialLink_mvr);
                ieLinkIdDTO_mvr.setIeSpecialLinks(ieSpecialLinkDetail_mvr);
                customLinkIds.add(ieLinkIdDTO_mvr);
            }
        }

        // The context list may be null when no earlier step filled it; creating it lets addAll run
        // while keeping any entries earlier steps added.
        if (ebPostPackingServiceContext.getCustomLinkIds() == null) {
            ebPostPackingServiceContext.setCustomLinkIds(new ArrayList<>());
        }
        logger.error("EbuilderFormGlobalIdUtil#Handle1>>>customLinkIds>>>{}", JSONArray.toJSONString(ebPostPackingServiceContext.getCustomLinkIds()));
        // Entries are appended in the order the loops above produced them; nothing already in the
        // context is replaced or deduplicated.
        ebPostPackingServiceContext.getCustomLinkIds().addAll(customLinkIds);
        logger.error("EbuilderFormGlobalIdUtil#Handle2>>>customLinkIds>>>{}", JSONArray.toJSONString(ebPostPackingServiceContext.getCustomLinkIds()));
    }

    /**
     * Adds at most one entry for a URL column. ids are the positive numbers found in the text;
     * rootIds are the apps owning those ids as objects, lists, fields or layouts, other than the
     * context's app, plus the apps of pages with those ids. getRootIdsByIds returns an empty
     * string for an empty id list, so rootIds can be non-empty only when ids is, and the entry is
     * in effect added whenever at least one id is found.
     */
    public void dealUrl(String url, String id, String tableName, String fieldName, EbPostPackingServiceContext ebPostPackingServiceContext, List<IeLinkIdDTO> customLinkIds, SimpleEmployee simpleEmployee) {
        if (Util.isNotEmpty(url)) {
            String jsonStr = Util.null2String(url);
            Set<Long> ids = getLongIdValues(jsonStr);
            // The id set is copied into a list for the lookups; HashSet iteration order is
            // unspecified, so the order of ids inside every joined root built below can differ
            // between runs.
            String rootIds = getRootIdsByIds(ids.stream().collect(Collectors.toList()), ebPostPackingServiceContext.getAppId(), simpleEmployee.getTenantKey());
            if (ids.size() > 0 || Util.isNotEmpty(rootIds)) {
                IeLinkIdDTO ieLinkIdDTO = new IeLinkIdDTO();
                ieLinkIdDTO.setId(Util.null2String(id));
                ieLinkIdDTO.setServiceName(EbInstallerHandleServiceEnum.FORM_HANDLE_SERVICE.getApplicationName());
                ieLinkIdDTO.setTableName(tableName);
                ieLinkIdDTO.setFieldName(fieldName);
                List<IeSpecialLink> ieSpecialLinkDetail = new ArrayList<>();
                // App roots get two special links with the same comma-joined app ids, one over the
                // form service tables and one over the app service tables.
                if (Util.isNotEmpty(rootIds)) {
                    IeSpecialLink ieSpecialLink_form = new IeSpecialLink();
                    ieSpecialLink_form.setRootId(rootIds);
                    ieSpecialLink_form.setServiceName(EbInstallerHandleServiceEnum.FORM_HANDLE_SERVICE.getApplicationName());
                    ieSpecialLink_form.setTableName(Arrays.asList("ebdf_obj", "ebdf_list", "form_field", "form_layout_multiple"));
                    ieSpecialLinkDetail.add(ieSpecialLink_form);
                    IeSpecialLink ieSpecialLink_app = new IeSpecialLink();
                    ieSpecialLink_app.setRootId(rootIds);
                    ieSpecialLink_app.setServiceName(EbInstallerHandleServiceEnum.APP_HANDLE_SERVICE.getApplicationName());
                    ieSpecialLink_app.setTableName(Arrays.asList("ebda_app", "ebdp_page"));
                    ieSpecialLinkDetail.add(ieSpecialLink_app);
                }
                // The raw ids are also offered as roots to the workflow service and the custom app
                // service. Example: a URL holding ids 101 and 102 gives the root 101,102 or
                // 102,101 on both links.
                if (ids.size() > 0) {
                    IeSpecialLink ieSpecialLink_flow = new IeSpecialLink();
                    ieSpecialLink_flow.setRootId(ids.stream().map(e -> Util.null2String(e)).collect(Collectors.joining(",")));
                    ieSpecialLink_flow.setServiceName(EbInstallerHandleServiceEnum.WORKFLOW_HANDLE_SERVICE.getApplicationName());
                    ieSpecialLink_flow.setTableName(Arrays.asList("form", "wfp_base"));
                    ieSpecialLinkDetail.add(ieSpecialLink_flow);
                    IeSpecialLink ieSpecialLink_cusapp = new IeSpecialLink();
                    ieSpecialLink_cusapp.setRootId(ids.stream().map(e -> Util.null2String(e)).collect(Collectors.joining(",")));
                    ieSpecialLink_cusapp.setServiceName(PurchaseModuleEnum.WEAVER_CUSAPP.getService());
                    ieSpecialLink_cusapp.setTableName(Arrays.asList("t_cus_app_menu_comb"));
                    ieSpecialLinkDetail.add(ieSpecialLink_cusapp);
                }
                ieLinkIdDTO.setIeSpecialLinks(ieSpecialLinkDetail);
                customLinkIds.add(ieLinkIdDTO);
            }
        }
    }

    /**
     * Collects the values ImportUtils.matcherJsonId matches in the string and keeps each one that
     * converts to a positive long. As the result is a set, repeated ids collapse into one.
     * Example: matches 101, 101 and 0 give {101}.
     */
    public Set<Long> getLongIdValues(String str) {
		Set<Object> result = ImportUtils.matcherJsonId(str);
		Set<Long> resultData = new HashSet<Long>();
		for (Object ib : result) {
			Long id = Util.getLongValue(ib);
			// Zero and negative values are dropped here, so only positive ids ever reach the DAO
			// queries and the page RPC.
			if (id > 0) {
				resultData.add(id);
			}
		}
		return resultData;
	}

    /**
     * Looks the same ids up as object, list, field and layout ids in four tenant-scoped DAO
     * queries, since a URL id could name any of these, and keeps each owning app that differs from
     * currentAppId. Page ids are then resolved through the page RPC, and their app ids are added
     * without that comparison, so the current app can still appear through a page. Returns the
     * distinct app ids joined with commas, or an empty string for a null or empty list or when
     * nothing matched.
     */
    public String getRootIdsByIds(List<Long> ids, Long currentAppId, String tenantKey) {
        Set<String> rootIds = new HashSet<>();
        if (ids != null && ids.size() > 0) {
            List<EbPackingIdToAppIdPO> allResult = new ArrayList<>();
            List<EbPackingIdToAppIdPO> objIdToAppId = ebformPackingDao.getObjIdToAppId(ids, tenantKey);
            if (objIdToAppId != null && objIdToAppId.size() > 0) {
                allResult.addAll(objIdToAppId);
            }
            List<EbPackingIdToAppIdPO> listIdToAppId = ebformPackingDao.getListIdToAppId(ids, tenantKey);
            if (listIdToAppId != null && listIdToAppId.size() > 0) {
                allResult.addAll(listIdToAppId);
            }
            List<EbPackingIdToAppIdPO> fieldIdToAppId = ebformPackingDao.getFieldIdToAppId(ids, tenantKey);
            if (fieldIdToAppId != null && fieldIdToAppId.size() > 0) {
                allResult.addAll(fieldIdToAppId);
            }
            List<EbPackingIdToAppIdPO> layoutIdToAppId = ebformPackingDao.getLayoutIdToAppId(ids, tenantKey);
            if (layoutIdToAppId != null && layoutIdToAppId.size() > 0) {
                allResult.addAll(layoutIdToAppId);
            }
            // App ids are compared as strings. Example: ids 101 and 102, object 101 in app 7,
            // field 102 in app 9, current app 7: only 9 is kept from the DAO rows.
            for (EbPackingIdToAppIdPO ebPackingIdToAppIdPO : allResult) {
                if (!Util.null2String(ebPackingIdToAppIdPO.getAppId()).equals(Util.null2String(currentAppId))) {
                    rootIds.add(Util.null2String(ebPackingIdToAppIdPO.getAppId()));
                }
            }

            // Continuing the example, if the page service returns page 101 in app 7, app 7 is
            // added as well, giving 9,7 in either order.
            WeaResult<List<PageEntity>> pageResult = pageRestRPCService.listByPageIds(ids);
            if (pageResult != null && pageResult.getData() != null && pageResult.getData().size() > 0) {
                List<Long> pageAppIds = pageResult.getData().stream().map(e -> e.getAppid()).collect(Collectors.toList());
                if (pageAppIds != null && pageAppIds.size() > 0) {
                    for (Long appId : pageAppIds) {
                        rootIds.add(Util.null2String(appId));
                    }
                }
            }
        }
        // The set removes duplicate app ids, but its iteration order is unspecified, so only the
        // membership of the joined string is stable, not its order.
        if (rootIds.size() > 0) {
            return rootIds.stream().collect(Collectors.joining(","));
        } else {
            return "";
        }
    }
}
