/*
 * Moves page links to a new app id inside stored link settings and keeps move records that tie
 * each link's owner row to the page it points at. handleLineUrl, handleFieldUrl and
 * handleButtonUrl load an object's list line actions, list field actions and button actions and
 * skip those already recorded. getNewUrl sets the "appid" of the url's JSON "page" when its pageId
 * is in viewIds; the changed rows are then batch-updated and the new records returned.
 * handleFieldUrl also rewrites the grid card layouts of the object's lists through
 * handleGridListColumnUrl. updateUrlAppId starts from existing records: it finds them by page id,
 * groups their row ids by table name and rewrites those rows. handleMoveObjRec, getUrlDataMap and
 * handleGridColumn build and insert records, and the removeRedundantData methods pass owner ids to
 * the dao.
 */
package com.zalmevel.ebuilder.form.base.utils.obj;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.elog.util.Util;
import com.zalmevel.ebuilder.common.util.DateUtil;
import com.zalmevel.ebuilder.form.base.dao.obj.moveobj.MoveObjDao;
import com.zalmevel.ebuilder.form.base.entity.obj.MoveObjRecordDTO;
import com.zalmevel.ebuilder.form.base.enums.TableNameEnum;
import com.zalmevel.ebuilder.form.common.entity.button.ButtonAction;
import com.zalmevel.ebuilder.form.common.entity.list.ListAction;
import com.zalmevel.ebuilder.form.common.entity.list.ListFieldAction;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.sdk.dao.button.ButtonActionDao;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class MoveObjUtil {
    private static final Logger logger = LoggerFactory.getLogger(MoveObjUtil.class);

    /**
     * Button actions are read and batch-updated through this dao; line actions, field actions,
     * lists and all move records go through moveObjDao.
     */
    @Autowired
    private ButtonActionDao buttonActionDao;
    @Autowired
    private MoveObjDao moveObjDao;

    /**
     * Rewrites the url of each unrecorded line action of objId whose page is in viewIds and
     * returns one record per rewritten action, with the action's list id as associate value. The
     * records are only returned; this method does not insert them. oldAppId is not read, and an
     * object with no line actions yields an empty list without any further dao call.
     */
    public List<MoveObjRecordDTO> handleLineUrl(String objId, String oldAppId, String newAppId, List<String> viewIds, SimpleEmployee user){
        List<MoveObjRecordDTO> result = new ArrayList<>();
        List<ListAction> lineActionList = moveObjDao.getListLineAction(objId, user.getTenantKey());
        if(Util.isEmpty(lineActionList)){
            return result;
        }
        List<String> lineActionIds = lineActionList.stream().map(e -> Util.null2String(e.getId())).collect(Collectors.toList());
        // The dao may return null; Optional turns that into an empty list, so then every action
        // passes the filter below.
        List<String> moveObjRecByDataIdList = Optional.ofNullable(moveObjDao.getMoveObjRecByDataId(lineActionIds, user.getTenantKey(), TableNameEnum.EBDF_LIST_LINE_ACTION.getTableName())).orElse(new ArrayList<>());
        // skip actions that already have a move record
        lineActionList = lineActionList.stream().filter(e -> {
            String id = Util.null2String(e.getId());
            if(moveObjRecByDataIdList.contains(id)){
                return false;
            }
            return true;
        }).collect(Collectors.toList());
        // Only actions whose url changed are collected, so untouched rows keep their old update
        // time and are not written.
        List<ListAction> updateLineActionList = new ArrayList<>();
        if(Util.isNotEmpty(lineActionList)){
            for (ListAction listAction : lineActionList) {
                String url = Util.null2String(listAction.getUrl());
                // getNewUrl returns empty for an empty or unparsable url or a page outside
                // viewIds; on a match it also appends the record to result as a side effect.
                String newUrl = getNewUrl(viewIds, url, newAppId, user, result, Util.null2String(listAction.getId()), Util.null2String(listAction.getListId()), TableNameEnum.EBDF_LIST_LINE_ACTION);
                if(Util.isNotEmpty(newUrl)){
                   listAction.setUrl(newUrl);
                   listAction.setUpdateTime(DateUtil.getTimestamp());
                   updateLineActionList.add(listAction);
                }
            }
            if(Util.isNotEmpty(updateLineActionList)){
                moveObjDao.batchUpdateLineActionAppId(updateLineActionList);
            }
        }
        return result;
    }

    /**
     * Same flow as handleLineUrl for list field actions, with the list field id as associate
     * value; the grid records of the object's lists are then added to the same result.
     */
    public List<MoveObjRecordDTO> handleFieldUrl(String objId, String oldAppId, String newAppId, List<String> viewIds, SimpleEmployee user){
        List<MoveObjRecordDTO> result = new ArrayList<>();
        List<ListFieldAction> fieldActionList = moveObjDao.getFieldAction(objId, user.getTenantKey());
        if(Util.isNotEmpty(fieldActionList)){
            List<String> fieldActionIds = fieldActionList.stream().map(e -> Util.null2String(e.getId())).collect(Collectors.toList());
            // A null answer from the dao becomes an empty list here as well, leaving every field
            // action in play.
            List<String> moveObjRecByDataIdList = Optional.ofNullable(moveObjDao.getMoveObjRecByDataId(fieldActionIds, user.getTenantKey(), TableNameEnum.EBDF_LIST_FIELD_ACTION.getTableName())).orElse(new ArrayList<>());
            fieldActionList = fieldActionList.stream().filter(e -> {
                String id = Util.null2String(e.getId());
                if(moveObjRecByDataIdList.contains(id)){
                    return false;
                }
                return true;
            }).collect(Collectors.toList());
            List<ListFieldAction> updateActions = new ArrayList<>();
            if(Util.isNotEmpty(fieldActionList)){
                for (ListFieldAction listFieldAction : fieldActionList) {
                    String url = Util.null2String(listFieldAction.getUrl());
                    String newUrl = getNewUrl(viewIds, url, newAppId, user, result, Util.null2String(listFieldAction.getId()), Util.null2String(listFieldAction.getListFieldId()), TableNameEnum.EBDF_LIST_FIELD_ACTION);
                    if(Util.isNotEmpty(newUrl)){
                        listFieldAction.setUrl(newUrl);
                        listFieldAction.setUpdateTime(DateUtil.getTimestamp());
                        updateActions.add(listFieldAction);
                    }
                }
                if(Util.isNotEmpty(updateActions)){
                    moveObjDao.batchUpdateFieldActionAppId(updateActions);
                }
            }
        }
        // This step sits outside the first if, so it runs even when the object has no field
        // actions; unlike the actions, lists are not filtered against existing records.
        List<Map<String, Object>> listList = moveObjDao.getListByObjId(Util.getLongValue(objId), user.getTenantKey());
        if(Util.isNotEmpty(listList)){
            handleGridListColumnUrl(listList, viewIds, oldAppId, newAppId, result, user);
        }
        return result;
    }

    /**
     * Each row needs "id" and "gird_show_column"; rows with an empty column are skipped. The JSON
     * is walked as cardLayout, then grid as a list of lists of lists of cell maps, then each
     * cell's field.linkUrl.page, and a page whose pageId is in viewIds gets appid set to newAppId.
     * A missing or non-map step ends that branch only. oldAppId is not read.
     */
    public void handleGridListColumnUrl(List<Map<String, Object>> listList, List<String> viewIds,String oldAppId, String newAppId, List<MoveObjRecordDTO> result, SimpleEmployee user){
        List<com.zalmevel.ebuilder.form.common.entity.list.List> listInfos = new ArrayList<>();
        for (Map<String, Object> list : listList) {
            String girdShowColumn = Util.null2String(list.get("gird_show_column"));
            String listId = Util.null2String(list.get("id"));
            if(Util.isNotEmpty(girdShowColumn)){
                // fastjson yields nested JSONObject and JSONArray values, which implement Map and
                // List, so the instanceof tests match them and edits to nested maps show up when
                // showColumnMap is serialized again.
                Map<String, Object> showColumnMap = JSONObject.parseObject(girdShowColumn, Map.class);
                if(showColumnMap.get("cardLayout") instanceof Map) {
                    Map<String, Object> cardLayout = (Map<String, Object>) showColumnMap.get("cardLayout");
                    if (cardLayout.get("grid") instanceof List) {
                        List<List<List<Map<String, Object>>>> columnFieldInfo = (List) cardLayout.get("grid");
                        for (List<List<Map<String, Object>>> groupListInfo : columnFieldInfo) {
                            for (List<Map<String, Object>> fieldListInfo : groupListInfo) {
                                for (Map<String, Object> fieldInfo : fieldListInfo) {
                                    if (fieldInfo.get("field") instanceof Map) {
                                        Map<String, Object> field = (Map<String, Object>) fieldInfo.get("field");
                                        if (field.get("linkUrl") instanceof Map) {
                                            Map<String, Object> linkUrl = (Map<String, Object>) field.get("linkUrl");
                                            if (linkUrl.get("page") instanceof Map) {
                                                Map<String, Object> page = (Map<String, Object>) linkUrl.get("page");
                                                String pageId = Util.null2String(page.get("pageId"));
                                                if (viewIds.contains(pageId)) {
                                                    // This put already changes the tree, since page,
                                                    // linkUrl and field are the same objects their
                                                    // parents hold; the puts after it store them back
                                                    // under the same keys.
                                                    page.put("appid", newAppId);
                                                    linkUrl.put("page", page);
                                                    field.put("linkUrl", linkUrl);
                                                    fieldInfo.put("field", field);
                                                    // A null result skips recording. updateUrlAppId
                                                    // passes a fresh list it then drops, so records made
                                                    // on that path are lost; here both the record data
                                                    // id and the associate value are listId, with field
                                                    // name "gird_show_column".
                                                    if(result != null){
                                                        MoveObjRecordDTO moveObjRecordDTO = new MoveObjRecordDTO(pageId, TableNameEnum.EBDF_LIST.getTableName(), listId, Long.valueOf(IdGenerator.generate()), user.getTenantKey(), 0, listId, "gird_show_column");
                                                        moveObjRecordDTO.setUpdateTime(DateUtils.getCurrentTimestamp());
                                                        moveObjRecordDTO.setCreateTime(DateUtils.getCurrentTimestamp());
                                                        result.add(moveObjRecordDTO);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Every row with a non-empty column is serialized and queued for update, even when
                // no page in it matched viewIds.
                String newGirdShowColumn = JSONObject.toJSONString(showColumnMap);
                // The entity handed to batchUpdateGridListColumn carries only the tenant key, the
                // id and the new column.
                com.zalmevel.ebuilder.form.common.entity.list.List newList = new com.zalmevel.ebuilder.form.common.entity.list.List();
                newList.setTenantKey(user.getTenantKey());
                newList.setId(Util.getLongValue(listId));
                newList.setGridShowColumn(newGirdShowColumn);
                listInfos.add(newList);
            }
        }
        if(Util.isNotEmpty(listInfos)){
            moveObjDao.batchUpdateGridListColumn(listInfos);
        }
    }

    /**
     * Same flow as handleLineUrl for the button actions getUrlButtonActionList returns for objId,
     * read and written through buttonActionDao, with the button id as associate value.
     */
    public List<MoveObjRecordDTO> handleButtonUrl(String objId, String oldAppId, String newAppId, List<String> viewIds, SimpleEmployee user){
        List<MoveObjRecordDTO> result = new ArrayList<>();
        List<ButtonAction> buttonActionList = buttonActionDao.getUrlButtonActionList(objId, user.getTenantKey());
        if(Util.isEmpty(buttonActionList)){
            return result;
        }
        List<String> buttonActionIds = buttonActionList.stream().map(e -> Util.null2String(e.getId())).collect(Collectors.toList());
        List<String> moveObjRecByDataIdList = Optional.ofNullable(moveObjDao.getMoveObjRecByDataId(buttonActionIds, user.getTenantKey(), TableNameEnum.EBDF_BUTTON_ACTION.getTableName())).orElse(new ArrayList<>());
        buttonActionList = buttonActionList.stream().filter(e -> {
            String id = Util.null2String(e.getId());
            if(moveObjRecByDataIdList.contains(id)){
                return false;
            }
            return true;
        }).collect(Collectors.toList());
        List<ButtonAction> updateActions = new ArrayList<>();
        if(Util.isNotEmpty(buttonActionList)){
            for (ButtonAction buttonAction : buttonActionList) {
                String url = Util.null2String(buttonAction.getUrl());
                String newUrl = getNewUrl(viewIds, url, newAppId, user, result, Util.null2String(buttonAction.getId()), Util.null2String(buttonAction.getButtonId()), TableNameEnum.EBDF_BUTTON_ACTION);
                if(Util.isNotEmpty(newUrl)){
                    buttonAction.setUrl(newUrl);
                    buttonAction.setUpdateTime(DateUtil.getTimestamp());
                    updateActions.add(buttonAction);
                }
            }
            if(Util.isNotEmpty(updateActions)){
                buttonActionDao.batchUpdateActions(updateActions);
            }
        }
        return result;
    }

    // Returns the url with the new app id when it links to one of the given views, otherwise an empty string
    private String getNewUrl(List<String> viewIds, String url, String newAppId, SimpleEmployee user, List<MoveObjRecordDTO> recordDTOS, String recDataId, String associateVal, TableNameEnum tableNameEnum) {
        String newUrl = "";
        if(Util.isEmpty(url)){
            return newUrl;
        }
        // Any exception, such as invalid JSON, is logged and not rethrown; newUrl is then
        // returned, which is empty unless the failure came after it was set.
        try{
            JSONObject urlObject = JSONObject.parseObject(url);
            // A url whose page is missing or not a JSON object is left unchanged and produces no
            // record.
            if(Util.isNotEmpty(urlObject) && Util.isNotEmpty(urlObject.get("page")) && urlObject.get("page") instanceof Map){
                Map<String, Object> page = (Map<String, Object>) urlObject.get("page");
                String pageId = Util.null2String(page.get("pageId"));
                // Example: url {"page":{"pageId":"v1","appid":"a0"}} with viewIds [v1] and
                // newAppId a9 returns {"page":{"pageId":"v1","appid":"a9"}} and adds one record
                // for page v1; with viewIds [v2] it returns empty and adds nothing.
                if(viewIds.contains(pageId)){
                    page.put("appid", newAppId);
                    urlObject.put("page", page);
                    newUrl = JSONObject.toJSONString(urlObject);
                    // The record is built from the page id, the table name, recDataId, a newly
                    // generated id, the tenant key, 0, associateVal and the field name "url".
                    MoveObjRecordDTO moveObjRecordDTO = new MoveObjRecordDTO(pageId, tableNameEnum.getTableName(), recDataId, Long.valueOf(IdGenerator.generate()), user.getTenantKey(), 0, associateVal, "url");
                    moveObjRecordDTO.setUpdateTime(DateUtils.getCurrentTimestamp());
                    moveObjRecordDTO.setCreateTime(DateUtils.getCurrentTimestamp());
                    recordDTOS.add(moveObjRecordDTO);
                }
            }
        }catch (Exception e){
            logger.error("getNewUrl>>>error:", e);
        }
        return newUrl;
    }

    /**
     * Rewrites links for pages that already have move records: records found by pageIds are split
     * by table name, the rows they name are loaded, and their urls get appid newAppId. No records
     * are created or changed here, objId is not read, and oldAppId only reaches
     * handleGridListColumnUrl, which ignores it.
     */
    public void updateUrlAppId(List<String> pageIds, SimpleEmployee user, String newAppId, String oldAppId, String objId){
        List<MoveObjRecordDTO> dtoList = Optional.ofNullable(moveObjDao.getMoveObjRecByPageId(pageIds, user.getTenantKey())).orElse(new ArrayList<>());
        List<Long> listFieldActionIdList = new ArrayList<>();
        List<Long> listLineActionIdList = new ArrayList<>();
        List<Long> buttonActionIdList = new ArrayList<>();
        List<Long> listListIds = new ArrayList<>();
        for (MoveObjRecordDTO dto : dtoList) {
            // The record data id is held as text and is turned into a long for the id lookups
            // below.
            Long recordDataId = Util.getLongValue(Util.null2String(dto.getRecordDataId()));
            String tName = Util.null2String(dto.gettName());
            // Table names are compared ignoring case; a record whose table matches none of the
            // four names is skipped.
            if(tName.equalsIgnoreCase(TableNameEnum.EBDF_LIST_FIELD_ACTION.getTableName())){
                listFieldActionIdList.add(recordDataId);
            }else if(tName.equalsIgnoreCase(TableNameEnum.EBDF_LIST_LINE_ACTION.getTableName())){
                listLineActionIdList.add(recordDataId);
            }else if(tName.equalsIgnoreCase(TableNameEnum.EBDF_BUTTON_ACTION.getTableName())){
                buttonActionIdList.add(recordDataId);
            }else if(tName.equalsIgnoreCase(TableNameEnum.EBDF_LIST.getTableName())){
                listListIds.add(recordDataId);
            }
        }
        if(Util.isNotEmpty(listFieldActionIdList)){
            List<ListFieldAction> fieldActionList = moveObjDao.getListFieldActionList(listFieldActionIdList, user.getTenantKey());
            if(Util.isNotEmpty(fieldActionList)){
                for (ListFieldAction fieldAction : fieldActionList) {
                    String url = Util.null2String(fieldAction.getUrl());
                    // replaceUrlAppId does not check the page id, so every url of a loaded row
                    // gets newAppId; the rows were chosen through the records of pageIds. Unlike
                    // the handle methods, no update time is set.
                    String newUrl = replaceUrlAppId(url, newAppId, user);
                    fieldAction.setUrl(newUrl);
                }
                // All loaded rows are written back, including those whose empty url came back
                // unchanged.
                moveObjDao.batchUpdateFieldActionAppId(fieldActionList);
            }
        }
        if(Util.isNotEmpty(listLineActionIdList)){
            List<ListAction> lineActions = moveObjDao.getLineActionByIds(listLineActionIdList, user.getTenantKey());
            if(Util.isNotEmpty(lineActions)){
                for (ListAction listAction : lineActions) {
                    String url = Util.null2String(listAction.getUrl());
                    String newUrl = replaceUrlAppId(url, newAppId, user);
                    listAction.setUrl(newUrl);
                }
                moveObjDao.batchUpdateLineActionAppId(lineActions);
            }
        }
        if(Util.isNotEmpty(buttonActionIdList)){
            List<ButtonAction> buttonActionList = buttonActionDao.getButtonActionByIds(buttonActionIdList, user.getTenantKey());
            if(Util.isNotEmpty(buttonActionList)){
                for (ButtonAction buttonAction : buttonActionList) {
                    String url = Util.null2String(buttonAction.getUrl());
                    String newUrl = replaceUrlAppId(url, newAppId, user);
                    buttonAction.setUrl(newUrl);
                }
                buttonActionDao.batchUpdateActions(buttonActionList);
            }
        }
        if(Util.isNotEmpty(listListIds)){
            List<Map<String, Object>> listInfos = moveObjDao.getListByIds(listListIds, user.getTenantKey());
            if(Util.isNotEmpty(listInfos)){
                // For lists the grid walk does check page ids, with pageIds as the match set; the
                // records it builds go into a throwaway list and are not kept.
                handleGridListColumnUrl(listInfos, pageIds, oldAppId, newAppId, new ArrayList<>(), user);
            }
        }
    }

    /**
     * Unlike getNewUrl, this has no try/catch: an unparsable url throws and aborts the move. An
     * empty url, as a stale record's action may now hold, is returned as it is; a url whose
     * "page" is not a map keeps its page without a new appid.
     */
    private String replaceUrlAppId(String url, String newAppId, SimpleEmployee user) {
        Map<String, Object> urlMap = JSONObject.parseObject(url, Map.class);
        if(urlMap == null){
            return url;
        }
        // The page id is not checked: any map-valued page gets newAppId, replacing or adding its
        // appid.
        if(Util.isNotEmpty(urlMap.get("page")) && urlMap.get("page") instanceof Map){
            Map<String, Object> page = (Map<String, Object>) urlMap.get("page");
            page.put("appid", newAppId);
        }
        return JSONObject.toJSONString(urlMap);
    }

    /**
     * Writes one fresh record per entry of urlDataList under a single owner and table. Each map
     * supplies "id", stored as the record data id, and "pageId"; urlField names the column that
     * holds the link, such as "url" or "gird_show_column".
     */
    public void handleMoveObjRec(String associateVal, TableNameEnum tableNameEnum, List<Map<String, Object>> urlDataList, String urlField, SimpleEmployee user){
        if(Util.isNotEmpty(urlDataList)){
            String tName = tableNameEnum.getTableName();
            // updateMoveObjRec is called for the owner, tenant and table before the insert, and
            // only when urlDataList is non-empty, so an empty list leaves the owner's existing
            // records as they are.
            moveObjDao.updateMoveObjRec(associateVal, user.getTenantKey(), tName, DateUtils.getCurrentTimestamp());
            List<MoveObjRecordDTO> dtoList = new ArrayList<>();
            for (Map<String, Object> urlData : urlDataList) {
                String dataId = Util.null2String(urlData.get("id"));
                String pageId = Util.null2String(urlData.get("pageId"));
                MoveObjRecordDTO dto = new MoveObjRecordDTO();
                // Each record gets its own generated id and deleteType 0, while associateVal,
                // table name and urlField are shared by the whole batch.
                dto.setId(IdGenerator.generate());
                dto.setPageId(pageId);
                dto.setAssociateVal(associateVal);
                dto.settName(tName);
                dto.setUrlField(urlField);
                dto.setDeleteType(0);
                dto.setTenantKey(user.getTenantKey());
                dto.setRecordDataId(dataId);
                dto.setUpdateTime(DateUtils.getCurrentTimestamp());
                dto.setCreateTime(DateUtils.getCurrentTimestamp());
                dtoList.add(dto);
            }
            moveObjDao.batchInsertMoveObjRec(dtoList);
        }
    }

    /**
     * Returns a map with "id" set to dataId and "pageId" when the url's page has pageType LAYOUT,
     * VIEWPORT or SEARCH in any case, and an empty map otherwise; the keys are the ones
     * handleMoveObjRec reads. Example: {"page":{"pageType":"layout","pageId":"p1"}} with dataId 7
     * gives id 7 and pageId p1, while pageType form gives an empty map.
     */
    public Map<String, Object> getUrlDataMap(String url, String dataId){
        Map<String, Object> urlData = new HashMap<>();
        try{
            Map<String, Object> urlMap = JSONObject.parseObject(url, Map.class);
            if(Util.isNotEmpty(urlMap.get("page"))){
                // The page is cast without a type check; a non-map page, like unparsable JSON,
                // ends in the catch and an empty map.
                Map<String, Object> pageMap = (Map<String, Object>) urlMap.get("page");
                String pageType = Util.null2String(pageMap.get("pageType"));
                if("LAYOUT".equalsIgnoreCase(pageType) || "VIEWPORT".equalsIgnoreCase(pageType) || "SEARCH".equalsIgnoreCase(pageType)){
                    String pageId = Util.null2String(pageMap.get("pageId"));
                    urlData.put("id", dataId);
                    urlData.put("pageId", pageId);
                }
            }
        }catch (Exception e){
            logger.error("getUrlDataMap Error:{}", e);
        }
        return urlData;
    }

    /**
     * Passes the associate values, the owner ids that records were saved under, with the tenant
     * key and the current time to updateMoveObjRecByAscVals; nothing else happens here.
     */
    public void removeRedundantData(List<String> associateValList, SimpleEmployee user){
        moveObjDao.updateMoveObjRecByAscVals(associateValList, user.getTenantKey(), DateUtils.getCurrentTimestamp());
    }

    /**
     * Widens list ids to the ids of their list fields as well, since field action records use a
     * list field id as associate value while line action and grid records use the list id.
     * Example: list id 5 whose fields are 11 and 12 gives 11, 12 and 5.
     */
    public void removeRedundantDataByListId(List<Long> listIds, SimpleEmployee user){
        List<String> ids = listIds.stream().map(e -> Util.null2String(e)).collect(Collectors.toList());
        // The Optional fallback yields a mutable list, which the addAll on the next line needs
        // when the dao returns null.
        List<String> listFieldIds = Optional.ofNullable(moveObjDao.getListFieldIds(ids, user.getTenantKey())).orElse(new ArrayList<>());
        listFieldIds.addAll(ids);
        removeRedundantData(listFieldIds, user);
    }

    /**
     * Rebuilds the grid link records of one list from its gird_show_column JSON: each linked page
     * of type LAYOUT, VIEWPORT or SEARCH gives one entry, and the entries are saved through
     * handleMoveObjRec with the list id as associate value. An empty column does nothing, and any
     * exception is logged and not rethrown.
     */
    public void handleGridColumn(String column, Long listId, SimpleEmployee user){
        try {
            if(Util.isNotEmpty(column)){
                // This runs before parsing, so it happens even when no link qualifies; when some
                // do, handleMoveObjRec calls updateMoveObjRec a second time before inserting.
                moveObjDao.updateMoveObjRec(Util.null2String(listId), user.getTenantKey(), TableNameEnum.EBDF_LIST.getTableName(), DateUtils.getCurrentTimestamp());
                List<Map<String, Object>> dataList = new ArrayList<>();
                Map<String, Object> showColumnMap = JSONObject.parseObject(column, Map.class);
                if(showColumnMap.get("cardLayout") instanceof Map) {
                    Map<String, Object> cardLayout = (Map<String, Object>) showColumnMap.get("cardLayout");
                    if (cardLayout.get("grid") instanceof List) {
                        // Same card layout walk as handleGridListColumnUrl, but filtered by page
                        // type instead of a set of page ids, and the JSON is not modified or
                        // written back.
                        List<List<List<Map<String, Object>>>> columnFieldInfo = (List) cardLayout.get("grid");
                        for (List<List<Map<String, Object>>> groupListInfo : columnFieldInfo) {
                            for (List<Map<String, Object>> fieldListInfo : groupListInfo) {
                                for (Map<String, Object> fieldInfo : fieldListInfo) {
                                    if (fieldInfo.get("field") instanceof Map) {
                                        Map<String, Object> field = (Map<String, Object>) fieldInfo.get("field");
                                        if (field.get("linkUrl") instanceof Map) {
                                            Map<String, Object> linkUrl = (Map<String, Object>) field.get("linkUrl");
                                            if (linkUrl.get("page") instanceof Map) {
                                                Map<String, Object> page = (Map<String, Object>) linkUrl.get("page");
                                                String pageType = Util.null2String(page.get("pageType"));
                                                if("LAYOUT".equalsIgnoreCase(pageType) || "VIEWPORT".equalsIgnoreCase(pageType) || "SEARCH".equalsIgnoreCase(pageType)){
                                                    String pageId = Util.null2String(page.get("pageId"));
                                                    String appId = Util.null2String(page.get("appid"));
                                                    Map<String, Object> dataMap = new HashMap<>();
                                                    // The id is put in as a Long here; handleMoveObjRec
                                                    // turns it into a string before storing it as the
                                                    // record data id.
                                                    dataMap.put("id", listId);
                                                    dataMap.put("pageId", pageId);
                                                    dataList.add(dataMap);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                if(Util.isNotEmpty(dataList)){
                    handleMoveObjRec(Util.null2String(listId), TableNameEnum.EBDF_LIST, dataList, "gird_show_column", user);
                }
            }
        } catch (Exception e) {
            logger.error("handleGridColumn Error:{}", e);
        }
    }
}
