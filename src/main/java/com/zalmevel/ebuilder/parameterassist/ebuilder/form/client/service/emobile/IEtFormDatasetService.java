/*
 * Reduces each backend form-dataset call to one identifier string taken from its arguments: a Long
 * id, a getter on the request object, the pageId or fieldId map entry, or the objId inside a
 * header entry. Methods that take lists join their ids with commas. Where no identifier is found,
 * some methods fall back to the fixed value 10000000000000000 as a string, while others return
 * null. The data read and write methods share analysisDataJsonParam, and the calendar methods
 * delegate to EbFormViewDesignerService.getIdFromViewConfig. The class keeps no fields, so no call
 * depends on an earlier one.
 */
package com.zalmevel.ebuilder.parameterassist.ebuilder.form.client.service.emobile;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.elog.util.Util;
import com.zalmevel.common.form.dto.data.FormDataDto;
import com.zalmevel.common.form.dto.data.ReplaceDataDto;
import com.zalmevel.ebuilder.common.enums.OptType;
import com.zalmevel.ebuilder.datasource.api.entity.SqlPermissionEntity;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.TableQuery;
import com.zalmevel.ebuilder.form.client.entity.field.FieldQueryDto;
import com.zalmevel.ebuilder.form.client.entity.field.FieldsReqDTO;
import com.zalmevel.ebuilder.form.client.entity.multipath.MultiPathEntity;
import com.zalmevel.ebuilder.form.client.entity.obj.GetTablePageDTO;
import com.zalmevel.ebuilder.form.client.entity.tree.TreeEntity;
import com.zalmevel.ebuilder.form.client.service.entity.RemoteForminfoDto;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * 后端接口
 */
public class IEtFormDatasetService {
    /**
     * 获取所有表信息
     *
     * @param ebbusinessid
     * @return
     */

    public static String getTables(String ebbusinessid) {
        // Returns the argument unchanged, so a null ebbusinessid comes back as null.
        return ebbusinessid;
    }

    /**
     * 获取所有表信息
     * @param ebbusinessid
     * @return
     */
    public static String getTables(TableQuery ebbusinessid) {
        // This overload keys on the query's group id rather than on any business id.
        return ebbusinessid.getGroupId();
    }

    /**
     * 获取带有分页信息的表信息
     * @param ebbusinessid
     * @return
     */
    public static String getPageTables(GetTablePageDTO ebbusinessid) {
        // The key is the app ids of the paging request, returned exactly as the getter yields
        // them.
        return ebbusinessid.getAppIds();
    }

    /**
     * 获取视图所有表信息
     *
     * @param ebbusinessid
     * @return
     */

    public static String getApprovals(String ebbusinessid) {
        return ebbusinessid;
    }

    /**
     * 获取表的字段数据
     *
     * @param ebbusinessid
     * @param id
     * @return
     */

    public static String getFields(String ebbusinessid, Long id) {
        // ebbusinessid is ignored; only the table id decides the result.
        return StringUtils.toString(id);
    }

    public static String getFields(String ebbusinessid, Long id, String searchText) {
        // searchText does not change the key, so a search and a plain field fetch for the same id
        // give the same string.
        return StringUtils.toString(id);
    }

    /**
     * 获取审批字段列表
     *
     * @return
     */

    public static String getApprovalFields() {
        // Takes no input, so it returns the same fixed string as getButtons and the header-less
        // fallback of analysisDataJsonParam.
        return String.valueOf(10000000000000000L);
    }

    /**
     * 获取表的数据
     *
     * @param formInfoId     表id
     * @param ebbusinessid
     * @param sessionInfo
     * @param remoteSqlParam sql筛选条件
     * @return
     */
    public static String getDatas(Long formInfoId, String ebbusinessid, String sessionInfo, String remoteSqlParam) {
        // ebbusinessid, sessionInfo and the SQL filter are ignored; only formInfoId is used.
        return StringUtils.toString(formInfoId);
    }

    /**
     * 返回数据条数
     *
     * @param formInfoId     表id
     * @param remoteSqlParam 过滤条件
     * @return
     */
    public static String getDatasStat(Long formInfoId, String remoteSqlParam) {
        // The filter is ignored, so the count and group statistics for one formInfoId produce the
        // same key.
        return StringUtils.toString(formInfoId);
    }

    /**
     * 获取表的分组信息
     *
     * @param formInfoId     表id
     * @param remoteSqlParam 过滤条件
     * @return
     */
    public static String getDatasGroupStat(Long formInfoId, String remoteSqlParam) {
        return StringUtils.toString(formInfoId);
    }


    public static String getFieldOptions(Long remoteModelDto, String params, String searchText) {
        // params and searchText are ignored; the Long first argument is the whole key.
        return StringUtils.toString(remoteModelDto);
    }

    public static String getFieldsOptionList(FieldQueryDto fieldQueryDto){
        // Field ids rejected by Util.isNotEmpty are dropped and the rest are joined with commas,
        // so ids 12 and 34 give "12,34"; an empty list gives an empty string, and each element
        // must be a CharSequence for the joining collector.
        return (String) fieldQueryDto.getFieldIds().stream().filter(Util::isNotEmpty).collect(Collectors.joining(","));
    }

    public static String getAllForminfoDetail(String appId, String params){
        return appId;
    }

    public static String getAllForminfoDetail(RemoteForminfoDto remoteForminfoDto) {
        // Same key as the two-argument overload, taken from the request object's app id.
        return remoteForminfoDto.getAppId();
    }


    public static String getButtons(String pageType) {
        // pageType is ignored, so every page type returns the fixed value.
        return String.valueOf(10000000000000000L);
    }

    public static String getObjCountByAppIds(List<Long> appIdList) {
        // Each app id is converted to a string, empty results are dropped and the rest
        // comma-joined, so ids 5 and 7 give "5,7".
        return appIdList.stream().map(StringUtils::toString).filter(Util::isNotEmpty).collect(Collectors.joining(","));
    }

    public static String getWFCountByAppIds(List<Long> appIdList) {
        // Built the same way as getObjCountByAppIds, so both return identical keys for the same
        // list.
        return appIdList.stream().map(StringUtils::toString).filter(Util::isNotEmpty).collect(Collectors.joining(","));
    }

    public static String deleteByAppId(Long appId) {
        // Delete, restore and remove all key on the app id alone, so they share a key for one app.
        return StringUtils.toString(appId);
    }

    public static String restoreByAppId(Long appId) {
        return StringUtils.toString(appId);
    }

    public static String removeByAppId(Long appId) {
        return StringUtils.toString(appId);
    }

    public static String getInitTreeDatas(TreeEntity treeEntity) {
        // A page id that Util.isNotEmpty rejects yields null here, unlike addSearchHistory and
        // TreeDataService, which fall back to the fixed value.
        if (Util.isNotEmpty(treeEntity.getPageId())) {
            return treeEntity.getPageId();
        }
        return null;
    }

    public static String quickSearchTree(TreeEntity treeEntity) {
        if (Util.isNotEmpty(treeEntity.getPageId())) {
            return treeEntity.getPageId();
        }
        return null;
    }

    public static String getTreeData(TreeEntity treeEntity) {
        if (Util.isNotEmpty(treeEntity.getPageId())) {
            return treeEntity.getPageId();
        }
        return null;
    }

    public static String getCalendarData(Map<String, Object> params) {
       // Both calendar methods take their key from the view configuration through the shared
       // helper in EbFormViewDesignerService.
       return EbFormViewDesignerService.getIdFromViewConfig(params);
    }

    public static String getCalendarFilters(Map<String, Object> params) {
        return EbFormViewDesignerService.getIdFromViewConfig(params);
    }

    public static String checkPagePermission(Long appId, OptType optType) {
        return StringUtils.toString(appId);
    }

    public static String checkPagePermission(Long appId, OptType optType, String tenantKey) {
        // tenantKey is ignored; this overload converts with Util.null2String while the
        // two-argument one uses StringUtils.toString.
        return Util.null2String(appId);
    }

    public static String getObjAndAppInfo(Long appId) {
        return StringUtils.toString(appId);
    }

    public static String getDataById(Map<String, Object> params) {
        // Every data read, save, update and delete method funnels into analysisDataJsonParam, so
        // their result depends only on the header's objId.
        return analysisDataJsonParam(params);

    }

    public static String saveFormData(Map<String, Object> params) {
        return analysisDataJsonParam(params);
    }

    public static String updateFormData(Map<String, Object> params) {
        return analysisDataJsonParam(params);
    }

    public static String saveOrUpdateData(Map<String, Object> params) {
        return analysisDataJsonParam(params);
    }

    public static String deleteData(Map<String, Object> params) {
        return analysisDataJsonParam(params);
    }

    public static String deleteDatas(Map<String, Object> params) {
        return analysisDataJsonParam(params);
    }

    /**
     * Reads objId from the params entry named header; when the key is absent, the fixed value is
     * returned instead.
     */
    private static String analysisDataJsonParam(Map<String, Object> params) {
        if (params.containsKey("header")) {
            Object headerObj = params.get("header");
            // A header that is already a Map is read directly, skipping the JSON round trip.
            if (headerObj instanceof Map) {
                Map<Object, Object> headerMap = (Map<Object, Object>) headerObj;
                return StringUtils.toString(headerMap.get("objId"));
            } else {
                // Any other header object is serialized with fastjson and parsed back into a
                // JSONObject so its objId property can be read like a map key.
                String header = JSON.toJSONString(headerObj);
                JSONObject headerMap = JSONObject.parseObject(header);
                return StringUtils.toString(headerMap.get("objId"));
            }
        } else {
            // Without a header key, every data operation gets the same fixed string.
            return StringUtils.toString(10000000000000000L);
        }
    }

    public static String recycleDatas(Long appId, Long objId, List<Long> dataIds, SimpleEmployee employee) {
        // appId, dataIds and employee are ignored; only objId forms the key.
        return StringUtils.toString(objId);
    }

    public static String getApprovalObj(Long appId) {
        return StringUtils.toString(appId);
    }

    public static String saveMultiPathById(MultiPathEntity multiPathEntity) {
        // The key is the objId of the single path entry.
        return StringUtils.toString(multiPathEntity.getObjId());
    }

    public static String getListDatasByMultiPathInfo(List<MultiPathEntity> param) {
        try {
            // Each entry's objId is comma-joined; a null list or null entry raises
            // NullPointerException, which is caught so the method returns null.
            return param.stream().map(em -> StringUtils.toString(em.getObjId())).collect(Collectors.joining(","));
        }catch (NullPointerException | ArrayIndexOutOfBoundsException e){
            return null;
        }
    }

    public static String getApprovalListData(Map<String, Object> param) {
        try{
            // Walks config, then dataset, then groupId; a missing level gives a null map and a
            // NullPointerException that is caught and turned into null, while a level that holds a
            // non-Map value throws ClassCastException, which is not caught.
            Map<Object,Object> config= (Map<Object, Object>) param.get("config");
            Map<Object,Object> dataset= (Map<Object, Object>) config.get("dataset");
            String appId = StringUtils.toString(dataset.get("groupId"));
            return appId;
        }catch (NullPointerException e){
            return  null;
        }
    }

    public static String getKanbanData(Map<String, Object> param) {
        // This and every kanban, group, card and option method down to getExtraCardInfo key on the
        // pageId entry alone, passed through Util.null2String; all other entries are ignored.
        return Util.null2String(param.get("pageId"));
    }

    public static String addGroup(Map<String, Object> param) {
        // Group add, update and delete share the kanban reads' key, so one pageId maps to the same
        // string across them.
        return Util.null2String(param.get("pageId"));
    }

    public static String updateGroup(Map<String, Object> param) {
        return Util.null2String(param.get("pageId"));
    }

    public static String deleteGroup(Map<String, Object> param) {
        return Util.null2String(param.get("pageId"));
    }

    public static String getKanbanButtons(Map<String, Object> param) {
        return Util.null2String(param.get("pageId"));
    }

    public static String getOptions(Map<String, Object> param) {
        return Util.null2String(param.get("pageId"));
    }

    public static String getQuickSearch(Map<String, Object> param) {
        return Util.null2String(param.get("pageId"));
    }

    public static String getSearch(Map<String, Object> param) {
        return Util.null2String(param.get("pageId"));
    }

    public static String getOrders(Map<String, Object> param) {
        return Util.null2String(param.get("pageId"));
    }

    public static String addCard(Map<String, Object> param) {
        // Card add, delete, drag and transfer likewise use only pageId, regardless of which card
        // is named.
        return Util.null2String(param.get("pageId"));
    }

    public static String deleteCards(Map<String, Object> param) {
        return Util.null2String(param.get("pageId"));
    }

    public static String dragCard(Map<String, Object> param) {
        return Util.null2String(param.get("pageId"));
    }

    public static String transferGroupCard(Map<String, Object> param) {
        return Util.null2String(param.get("pageId"));
    }

    public static String saveKanbanOption(Map<String, Object> param) {
        return Util.null2String(param.get("pageId"));
    }

    public static String getSelectFields(Map<String, Object> param) {
        return Util.null2String(param.get("pageId"));
    }

    public static String dragOption(Map<String, Object> param) {
        return Util.null2String(param.get("pageId"));
    }

    public static String getKanbanMenu(Map<String, Object> param) {
        return Util.null2String(param.get("pageId"));
    }

    public static String getOptionMenu(Map<String, Object> param) {
        return Util.null2String(param.get("pageId"));
    }

    public static String getListData(Map<String, Object> param) {
        return Util.null2String(param.get("pageId"));
    }

    public static String getExtraCardInfo(Map<String, Object> param) {
        return Util.null2String(param.get("pageId"));
    }


    public static String getFieldsForFinancial(String ebbusinessid, String module, Long id) {
        // ebbusinessid and module are ignored; the key is id.
        return StringUtils.toString(id);
    }

    public static String getFieldDatasForFinancial(String ebbusinessid, String module, Long id, List<String> head) {
        // The head list is not read, so an empty or null list does not change the key.
        return StringUtils.toString(id);
    }

    public static String getFieldCfg(FieldsReqDTO fieldsReqDTO) {
        // The key is the object id carried by the field request.
        return StringUtils.toString(fieldsReqDTO.getObjId());
    }

    public static String getFields(String appId, Long objId, String formatType, Boolean needChild) {
        // appId, formatType and needChild are ignored, keeping this overload's key in line with
        // the other getFields overloads.
        return StringUtils.toString(objId);
    }

    public static String getMainAndDetailTableByAppIds(String appId) {
        // appId is already a string; it is still passed through StringUtils.toString like the
        // other ids.
        return StringUtils.toString(appId);
    }

    @Deprecated
    public static String saveFormDataByContent(ReplaceDataDto dataDto, SimpleEmployee employee) {
        // The key is the form id of the replacement data; employee is ignored.
        return StringUtils.toString(dataDto.getFormId());
    }

    @Deprecated
    public static String saveFieldData(FormDataDto formDataDto, SimpleEmployee employee) {
        // Same rule as saveFormDataByContent: only the form id of the DTO is used.
        return StringUtils.toString(formDataDto.getFormId());
    }

    public static String browserAutoComplete(Map<String, Object> param) {

        // Unlike the map-based kanban methods, this one keys on the fieldId entry rather than
        // pageId.
        return StringUtils.toString(param.get("fieldId"));
    }

    public static String getObjIdByDataId(Long dataId, String param) {
        // param is ignored; the data id alone is the key.
        return StringUtils.toString(dataId);
    }

    public static String getFormButtons(Long objId, boolean bool) {
        return StringUtils.toString(objId);
    }

    public static String getExportDatas(Long objId, String bnsId, String param, String text, String from) {
        // bnsId, param, text and from are ignored; only objId is used.
        return StringUtils.toString(objId);
    }

    public static String sqlPermissionCheck(SqlPermissionEntity sqlPermissionEntity) {
        // The three SqlPermissionEntity methods all key on the table id, so they share one key per
        // table.
        return sqlPermissionEntity.getTableId();
    }

    public static String checkPermissionData(SqlPermissionEntity sqlPermissionEntity) {
        return sqlPermissionEntity.getTableId();
    }

    public static String operateData(SqlPermissionEntity sqlPermissionEntity) {
        return sqlPermissionEntity.getTableId();
    }

    public static String checkDataEditRight(Long appId, SimpleEmployee simpleEmployee) {

        // simpleEmployee is ignored; the key is the app id.
        return StringUtils.toString(appId);
    }

    public static String addSearchHistory(TreeEntity treeEntity) {
        // Uses the page id when Util.isNotEmpty accepts it, otherwise the fixed value rather than
        // null.
        if (Util.isNotEmpty(treeEntity.getPageId())) {
            return treeEntity.getPageId();
        }

        return Util.null2String(10000000000000000L);
    }

    public static String querySearchHistory(TreeEntity treeEntity) {
        if (Util.isNotEmpty(treeEntity.getPageId())) {
            return treeEntity.getPageId();
        }

        return Util.null2String(10000000000000000L);
    }

    /**
     * The history entry id is ignored; only the tree's page id or the fixed value is returned.
     */
    public static String deleteSearchHistory(TreeEntity treeEntity, Long id) {
        if (Util.isNotEmpty(treeEntity.getPageId())) {
            return treeEntity.getPageId();
        }

        return Util.null2String(10000000000000000L);
    }


    public static String countLikeAndDisLike(Long objId, List<Map<String, Object>> fields) {
        // fields is not read; objId alone is the key.
        return StringUtils.toString(objId);
    }

    public static String addButtonAsFields(Long objId, List<Map<String, Object>> maps) {
        return StringUtils.toString(objId);
    }

    public static String getFormButtons(Long objId, boolean bool, boolean ignoreRight) {
        // ignoreRight does not change the result, matching the two-argument getFormButtons
        // overload.
        return StringUtils.toString(objId);
    }

    public static String rebuildDataRight(Long objId, List<Long> idsList) {
        // idsList is ignored; the key is objId.
        return StringUtils.toString(objId);
    }
}
