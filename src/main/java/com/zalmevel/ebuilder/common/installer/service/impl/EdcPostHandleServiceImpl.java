/*
 * Rewrites the id references held by already-imported aggregate-report rows so they point at the
 * ids assigned on import rather than the source ids. postHandle takes the old-to-new id maps from
 * the PostProcessContext and loads each report table's rows by their new ids through
 * EdcReportDataMapper. It rewrites the old ids found in plain columns, dot-separated keys and JSON
 * text, and writes every row back with one update. Each table has its own block, which runs only
 * when the maps its guard names are non-empty. Each row has its own try, so a failing row is
 * logged and skipped while the rest go on. parseFieldKey does the whole-number replacement that
 * most blocks share.
 */
package com.zalmevel.ebuilder.common.installer.service.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.ebuilder.common.installer.dao.EdcReportDataMapper;
import com.zalmevel.ebuilder.common.installer.dto.PostProcessContext;
import com.zalmevel.ebuilder.common.installer.service.PostHandleService;
import com.zalmevel.ebuilder.common.installer.utils.ImportUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @deprecated 聚合报表旧实现类
 */
@Service("edcPostHandleService")
@Deprecated
public class EdcPostHandleServiceImpl implements PostHandleService {
    /**
     * Every per-row failure below is reported through this logger with its stack trace and then
     * swallowed, so the logs are the only place a skipped row shows up.
     */
    private Logger logger = LoggerFactory.getLogger(EdcPostHandleServiceImpl.class);

    /**
     * Each block reads rows through this mapper by a list of ids, then calls one of its update
     * methods once per row with the rewritten columns.
     */
    @Autowired
    protected EdcReportDataMapper edcReportDataMapper;

    /**
     * Runs the blocks in a fixed sequence over one set of id maps and returns nothing; its only
     * effects are database updates and log lines. Rows are fetched by the values (new ids) of each
     * table's map, and the references stored in them, which still hold source ids, are looked up
     * by key (old id).
     */
    @Override
    public void postHandle(PostProcessContext context) {

        // Both raw maps are keyed by table name, and each inner map goes from old id to new id;
        // ImportUtils.format is applied to both before any lookup, and every block below reads
        // only its output.
        Map<String, Map<Object, Object>> originFormIdMap = context.getFormIdMap();
        Map<String, Map<Object, Object>> originreportIdMap = context.getReportIdMap();
        Map<String, Map<Object, Object>> formIdMap = ImportUtils.format(originFormIdMap);
        Map<String, Map<Object, Object>> reportIdMap = ImportUtils.format(originreportIdMap);

        //0、处理表模型和报表收集的映射关系
        Map<Object, Object> objIdMap = formIdMap.get("ebdf_obj");
        // Each lookup is null when the context has no entry for that table; MapUtils.isNotEmpty
        // treats null as empty, so a block whose guard names a missing table is skipped whole.
        Map<Object, Object> fieldIdMap = formIdMap.get("ebdf_field");
        Map<Object, Object> optionMap = formIdMap.get("ebdf_option");
        Map<Object, Object> fieldOptionMap = formIdMap.get("field_option");
        Map<Object, Object> edcDataSetMap = reportIdMap.get("edc_dataset_dev");
        Map<Object, Object> reportFieldMap = reportIdMap.get("edc_reportsheetfield_dev");
        Map<Object, Object> queryFieldMap = reportIdMap.get("edc_reportqueryfield_dev");
        Map<Object, Object> filterMap = reportIdMap.get("edc_reportdsfilter_dev");
        Map<Object, Object> filterNewMap = reportIdMap.get("edc_reportdsfilternew_dev");
        Map<Object, Object> orderMap = reportIdMap.get("edc_reportdsorderby_dev");
        Map<Object, Object> aggregateMap = reportIdMap.get("edc_reportdsaggregate_dev");
        Map<Object, Object> reportRefMap = reportIdMap.get("edc_reportdsref_dev");

        // Read only for datasets whose source_type is systemField and kept out of the first
        // block's guard, so datasets of other types are remapped whether or not this map is
        // present.
        Map<Object, Object> edcSystemDatasetDevMap = reportIdMap.get("edc_system_dataset_dev");

        // Dataset block: a dataset's source_id points either at a system dataset or at a form
        // object, and is remapped through whichever map matches its type.
        if (MapUtils.isNotEmpty(objIdMap) && MapUtils.isNotEmpty(edcDataSetMap)) {
            //处理edc_dataset_dev的source_id字段
            Collection<Object> values = edcDataSetMap.values();
            List<Object> datasetIdList = new ArrayList<>(values);
            // The ids passed are the map's values, so these are the imported dataset rows, not the
            // source ones.
            List<Map<String,Object>> datasetList = edcReportDataMapper.getEdcReportByIds(datasetIdList);
            List<Map<String, Object>> datasets = ImportUtils.buildCaseIgnoreMap(datasetList);

            logger.info("处理edc_dataset_dev的source_id字段,datasets:{}",datasets);

            if(CollectionUtils.isNotEmpty(datasets)){
                for (Map dataset : datasets) {
                    try {
                        // The id is parsed through its text form, so any numeric type the driver
                        // returns works as long as its text is a plain integer; anything else
                        // throws and the catch skips the row.
                        Long id = Long.parseLong(String.valueOf(dataset.get("id")));
                        String source_type = String.valueOf(dataset.get("source_type"));
                        Object sourceId = dataset.get("source_id");
                        // A dataset without source_id has nothing to remap and is left untouched.
                        if(sourceId == null){
                            continue;
                        }
                        Long oldSourceId = Long.valueOf(String.valueOf(sourceId));
                        Object newSourceId = oldSourceId;
                        // source_type is compared ignoring case, and a null type becomes the text
                        // "null" and falls to the object branch. Both lookups use a Long key, so
                        // only entries whose keys are Long values can match.
                        if(StringUtils.equalsIgnoreCase(source_type,"systemField")){
                            newSourceId = edcSystemDatasetDevMap.get(oldSourceId);

                        }else {
                            newSourceId = objIdMap.get(oldSourceId);

                        }
                        // An old id absent from the chosen map yields null, and the row then keeps
                        // its stored source_id instead of having it cleared.
                        if(newSourceId != null){
                            edcReportDataMapper.updateEdcdataset(id,newSourceId);
                        }
                    } catch (Exception e) {
                        logger.error("Exception",e);
                    }
                }
            }


        }

        // Sheet-field block: rewrites ids inside field_key, name, name_index, the style JSON and
        // the three filter JSON arrays of each report sheet field, then writes all of them back in
        // one update.
        if(MapUtils.isNotEmpty(objIdMap) && MapUtils.isNotEmpty(fieldIdMap) &&
            MapUtils.isNotEmpty(edcDataSetMap) && MapUtils.isNotEmpty(reportFieldMap)){
            //处理edc_reportsheetfield_dev的field_key字段

            Collection<Object> values  = reportFieldMap.values();
            List<Object> reportFieldIdList = new ArrayList<>(values);
            List<Map<String,Object>> reportFieldList = edcReportDataMapper.getEdcReportFieldByIds(reportFieldIdList);
            List<Map<String, Object>> reportFields = ImportUtils.buildCaseIgnoreMap(reportFieldList);

            logger.info("InstallerLog => reportFields:{}",JSONObject.toJSONString(reportFields));

            if(CollectionUtils.isNotEmpty(reportFields)){
                for (Map fieldRecord : reportFields) {
                    try{
                        Long id = Long.parseLong(String.valueOf(fieldRecord.get("id")));
                        // name_index is read with toString, so a row whose value is null throws
                        // here and the catch skips the whole row.
                        String nameIndex = fieldRecord.get("name_index").toString();
                        String fieldKey = ImportUtils.getStringValue(fieldRecord.get("field_key"));
                        String style = ImportUtils.getStringValue(fieldRecord.get("style"));
                        String name = ImportUtils.getStringValue(fieldRecord.get("name"));
                        String leftFilterField = ImportUtils.getStringValue(fieldRecord.get("left_filter_field"));
                        String topFilterfield = ImportUtils.getStringValue(fieldRecord.get("top_filter_field"));
                        String customFilterField = ImportUtils.getStringValue(fieldRecord.get("custom_filter_field"));
                        String newName = null;
                        String newfieldKey = null;
                        String newStyle = null;
                        Object newDatasetId = null;
                        Object newNameIndex = null;
                        logger.info("InstallerLog => id:{},style:{}",id,style);
                        if(StringUtils.isNotEmpty(fieldKey)){
                            // The dataset id is the first dot-separated segment; a non-numeric
                            // first segment such as a $variable$ names no dataset and leaves it
                            // as it is. For example "101.202.303" looks up dataset 101.
                            String[] split = fieldKey.split("\\.");
                            if(split.length > 0 && StringUtils.isNumeric(split[0])){
                                Long oldDatasetId = Long.valueOf(split[0]);
                                newDatasetId = edcDataSetMap.get(oldDatasetId);
                            }
                        }
                        if (fieldKey != null) {
                            // parseFieldKey rewrites every whole number in the key, unlike the
                            // dataset id above, which uses only the first segment; with datasets
                            // {101:901}, objects {202:902} and fields {303:903}, "101.202.303"
                            // becomes "901.902.903".
                            newfieldKey = parseFieldKey(fieldKey, edcDataSetMap, objIdMap, fieldIdMap, optionMap);
                        }
                        if (name != null) {
                            newName = parseFieldKey(name, edcDataSetMap, objIdMap, fieldIdMap, optionMap);
                        }

                        // A numeric nameIndex is an object id and is remapped, kept as-is when
                        // unmapped; anything else is kept as-is.
                        try{
                            Long oldnameIndex = Long.valueOf(nameIndex);
                            newNameIndex = objIdMap.getOrDefault(oldnameIndex, nameIndex);
                        }catch(NumberFormatException e){
                            newNameIndex = nameIndex;
                        }

                        // style must parse to a JSON object holding analysisFieldCellType; if it
                        // parses to nothing or lacks that key, a put below throws and the catch
                        // skips the row with no update at all.
                        JSONObject jsonObject = JSONObject.parseObject(style);
                        JSONObject analysisFieldCellType = jsonObject.getJSONObject("analysisFieldCellType");

                        // Only the values derived above are written into the cell-type object; a
                        // key whose new value is null keeps whatever the style already held.
                        if(newDatasetId != null){
                            analysisFieldCellType.put("dataSetId",newDatasetId.toString());
                        }
                        if(newfieldKey != null){
                            analysisFieldCellType.put("fieldKey",newfieldKey);
                        }
                        if(newName != null){
                            analysisFieldCellType.put("name",newName);
                        }
                        if(newNameIndex != null){
                            analysisFieldCellType.put("nameIndex",newNameIndex.toString());
                        }
                        // Serialized only after all puts, because the update writes this string
                        // rather than the parsed object.
                        newStyle = jsonObject.toJSONString();
                        //处理leftFilterField
                        JSONArray leftArray = JSONObject.parseArray(leftFilterField);
                        if (leftArray != null && !leftArray.isEmpty()) {
                            for (int i = 0; i < leftArray.size(); i++) {
                                JSONObject leftObject = leftArray.getJSONObject(i);
                                String currentField = leftObject.get("currentField").toString();
                                String parentField = leftObject.get("parentField").toString();
                                String newcurrentField =parseFieldKey(currentField,edcDataSetMap,objIdMap,fieldIdMap,optionMap);
                                String newparentField = parseFieldKey(parentField,edcDataSetMap,objIdMap,fieldIdMap,optionMap);
                                leftObject.put("currentField",newcurrentField);
                                leftObject.put("parentField",newparentField);
                            }
                        }
                        // When the text parses to no array, the original text is passed to the
                        // update, so the column keeps its stored value instead of being set to
                        // null.
                        String newLeft = leftArray == null ? leftFilterField : JSONObject.toJSONString(leftArray);

                        //处理topFilterfield
                        JSONArray topArray = JSONObject.parseArray(topFilterfield);
                        if (topArray != null && !topArray.isEmpty()) {
                            for (int i = 0; i < topArray.size(); i++) {
                                JSONObject topObject = topArray.getJSONObject(i);
                                String currentField = topObject.get("currentField").toString();
                                String parentField = topObject.get("parentField").toString();
                                String newcurrentField =parseFieldKey(currentField,edcDataSetMap,objIdMap,fieldIdMap,optionMap);
                                String newparentField = parseFieldKey(parentField,edcDataSetMap,objIdMap,fieldIdMap,optionMap);
                                topObject.put("currentField",newcurrentField);
                                topObject.put("parentField",newparentField);
                            }
                        }
                        String topLeft = topArray == null ? topFilterfield : JSONObject.toJSONString(topArray);

                        //处理customFilterField
                        JSONArray customArray = JSONObject.parseArray(customFilterField);
                        if (customArray != null && !customArray.isEmpty()) {
                            for (int i = 0; i < customArray.size(); i++) {
                                JSONObject customObject = customArray.getJSONObject(i);
                                String currentField = customObject.get("currentField").toString();
                                String newcurrentField =parseFieldKey(currentField,edcDataSetMap,objIdMap,fieldIdMap,optionMap);
                                customObject.put("currentField",newcurrentField);
                            }
                        }
                        String newCustom = customArray == null ? customFilterField : JSONObject.toJSONString(customArray);
                        // fieldKey is never null at this point, because a missing key reads as
                        // empty, so every row that gets here is updated.
                        if(fieldKey != null){
                            edcReportDataMapper.updateEdcField(id,newNameIndex,newfieldKey,newStyle,newName,
                                newLeft,topLeft,newCustom);
                        }
                    } catch (Exception e) {
                        logger.error("Exception",e);
                    }
                }
            }
        }
        // Query-field block: remaps dataset ids and field keys inside the conditions JSON array
        // and the selectOptions text; rows are matched by uuid, and the guard does not check
        // edcDataSetMap or the form maps.
        if(MapUtils.isNotEmpty(queryFieldMap) && MapUtils.isNotEmpty(reportFieldMap)){
            //处理edc_reportqueryfield_dev的conditions字段
            Collection<Object> values = queryFieldMap.values();
            List<Object> queryFieldIdList = new ArrayList<>(values);
            List<Map<String,Object>> queryFieldList = edcReportDataMapper.getQueryFieldByIds(queryFieldIdList);
            List<Map<String, Object>> queryFields = ImportUtils.buildCaseIgnoreMap(queryFieldList);
            if(CollectionUtils.isNotEmpty(queryFields)){
                for(Map query : queryFields){
                    try{
                        // uuid is read with toString, so a row without one throws here and is
                        // skipped.
                        String uuid = query.get("uuid").toString();
                        String conditions = ImportUtils.getStringValue(query.get("conditions"));
                        String selectOptions = ImportUtils.getStringValue(query.get("selectOptions"));
                        // Rows with empty conditions are skipped whole, so their selectOptions is
                        // not rewritten either.
                        if(StringUtils.isNotEmpty(conditions)){
                            JSONArray jsonArray = JSONObject.parseArray(conditions);
                            if(!jsonArray.isEmpty()){
                                for(int i = 0 ;i < jsonArray.size(); i++){
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    String dataSetIdStr = ImportUtils.getStringValue(jsonObject.get("dataSetId"));
                                    String fieldIdStr = ImportUtils.getStringValue(jsonObject.get("fieldId"));
                                    if(StringUtils.isNotEmpty(dataSetIdStr)){
                                        // dataSetId must be numeric text, or NumberFormatException
                                        // skips the row; it is looked up by Long, while fieldId
                                        // below goes through parseFieldKey's text matching.
                                        Long dataSetId = Long.valueOf(dataSetIdStr);
                                        Object newDataSetId = edcDataSetMap.get(dataSetId);
                                        // An unmapped dataset id stays as it is.
                                        if(newDataSetId != null){
                                            jsonObject.put("dataSetId",newDataSetId+"");
                                        }
                                    }
                                    if(StringUtils.isNotEmpty(fieldIdStr)){
                                        String newFieldId = parseFieldKey(fieldIdStr,edcDataSetMap,objIdMap,fieldIdMap,optionMap);
                                        jsonObject.put("fieldId",newFieldId);
                                    }
                                }
                            }
                            // The array is serialized again even when no element changed, so the
                            // stored text can differ in layout from the text that was read.
                            String newConditions = JSONObject.toJSONString(jsonArray);
                            String newselectOptions = null;
                            // selectOptions is treated as plain text, and every whole number in it
                            // is remapped, option ids included, because optionMap is passed here.
                            if(selectOptions != null){
                                 newselectOptions = parseFieldKey(selectOptions,edcDataSetMap,objIdMap,fieldIdMap,optionMap);
                            }
                            edcReportDataMapper.updateQueryField(uuid,newConditions,newselectOptions);
                        }

                    } catch (Exception e){
                        logger.error("Exception",e);
                    }

                }

            }

        }
        // Filter block: remaps the ids inside fieldName of each filter row, matched by uuid.
        if(MapUtils.isNotEmpty(objIdMap) && MapUtils.isNotEmpty(fieldIdMap) &&
            MapUtils.isNotEmpty(edcDataSetMap) && MapUtils.isNotEmpty(filterMap)){
            //处理edc_reportdsfilter_dev的fieldName字段
            Collection<Object> values = filterMap.values();
            List<Object> filterIdList = new ArrayList<>(values);
            List<Map<String,Object>> filterFieldList = edcReportDataMapper.getFilterByIds(filterIdList);
            List<Map<String, Object>> filterFields = ImportUtils.buildCaseIgnoreMap(filterFieldList);
            if(CollectionUtils.isNotEmpty(filterFields)){
                for(Map query : filterFields){
                    try{
                        String uuid = query.get("uuid").toString();
                        // String.valueOf never yields null and parseFieldKey returns a string for
                        // any non-null input, so both null checks below always pass and every row
                        // that gets here is updated.
                        String fieldName = String.valueOf(query.get("fieldName"));
                        String newfieldName = null;
                        if (fieldName != null) {
                            newfieldName = parseFieldKey(fieldName, edcDataSetMap, objIdMap, fieldIdMap, optionMap);
                        }
                        if(newfieldName != null ){
                            edcReportDataMapper.updateFilter(uuid,newfieldName);
                        }
                    }catch (Exception e){
                        logger.error("Exception",e);
                    }
                }
            }
        }

        // New-filter block: remaps indexId, fieldName and objId through parseFieldKey and swaps
        // field-option ids inside conditionsStr.
        if(MapUtils.isNotEmpty(objIdMap) && MapUtils.isNotEmpty(fieldIdMap) &&
            MapUtils.isNotEmpty(edcDataSetMap) && MapUtils.isNotEmpty(filterNewMap)){
            //处理edc_reportdsfilternew_dev的indexId、fieldName、objId字段和conditionsStr中的选项id
            Collection<Object> values = filterNewMap.values();
            List<Object> newfilterIdList = new ArrayList<>(values);
            List<Map<String,Object>> newfilterFieldList = edcReportDataMapper.getnewFilterByIds(newfilterIdList);
            List<Map<String, Object>> newfilterFields = ImportUtils.buildCaseIgnoreMap(newfilterFieldList);
            if(CollectionUtils.isNotEmpty(newfilterFields)){
                for(Map query : newfilterFields){
                    try{
                        // All four columns are read with toString, so a null in any of them throws
                        // and skips the row; the null checks that follow therefore always pass.
                        String uuid = query.get("uuid").toString();
                        String indexId = query.get("indexId").toString();
                        String fieldName = query.get("fieldName").toString();
                        String objId = query.get("objId").toString();
                        String conditionsStr = query.get("conditionsStr").toString();
                        String newfieldName = null;
                        if (fieldName != null) {
                            newfieldName = parseFieldKey(fieldName, edcDataSetMap, objIdMap, fieldIdMap, optionMap);
                        }
                        String newindexId = null;
                        if (indexId != null) {
                            newindexId = parseFieldKey(indexId,edcDataSetMap, objIdMap, fieldIdMap, optionMap);
                        }
                        String newobjId = null;
                        if (objId != null) {
                            newobjId = parseFieldKey(objId,edcDataSetMap, objIdMap, fieldIdMap, optionMap);
                        }
                        String newconditionsStr = null;
                        if (conditionsStr != null) {
                                // Unlike parseFieldKey, this is a plain substring replace applied
                                // entry by entry in key-set order, and a later entry also sees
                                // text an earlier one wrote; with {12:50}, "112" becomes "150".
                                if (MapUtils.isNotEmpty(fieldOptionMap)) {
                                    Set<Object> oldfieldOptionIds = fieldOptionMap.keySet();
                                    for (Object oldfieldOptionId : oldfieldOptionIds) {
                                        Object newFieldOptionId = fieldOptionMap.get(oldfieldOptionId);
                                        if (newFieldOptionId != null) {
                                            conditionsStr = conditionsStr.replace(oldfieldOptionId.toString(), newFieldOptionId.toString());
                                        }
                                    }
                                }
                                newconditionsStr = conditionsStr;
                        }
                        // indexId is stored as a number, so its rewritten text must be all digits:
                        // "12" mapped to "512" becomes 512L, while any other text throws and the
                        // row gets no update.
                        Long newindexIdLong = null;
                        if(newindexId != null) {
                            newindexIdLong  = Long.valueOf(newindexId);
                        }
                        edcReportDataMapper.updateNewFilter(uuid,newindexIdLong,newfieldName,newobjId,newconditionsStr);
                    }catch (Exception e){
                        logger.error("Exception",e);
                    }
                }
            }
        }
        // Order-by block: remaps the name column of each order row, keyed by numeric id.
        if(MapUtils.isNotEmpty(objIdMap) && MapUtils.isNotEmpty(fieldIdMap) &&
            MapUtils.isNotEmpty(edcDataSetMap) && MapUtils.isNotEmpty(orderMap)){
            //处理edc_reportdsorderby_dev的name字段
            Collection<Object> values = orderMap.values();
            List<Object> orderIdList = new ArrayList<>(values);
            List<Map<String,Object>> orderFieldList = edcReportDataMapper.getOrderByIds(orderIdList);
            List<Map<String, Object>> orderFields = ImportUtils.buildCaseIgnoreMap(orderFieldList);
            if(CollectionUtils.isNotEmpty(orderFields)){
                for(Map query : orderFields){
                    try{
                        Long id = Long.parseLong(String.valueOf(query.get("id")));
                        String name = ImportUtils.getStringValue(query.get("name"));
                        // optionMap is passed as null, so only dataset, object and field ids are
                        // replaced here; a number found only among option ids stays as it is.
                        String newName = parseFieldKey(name,edcDataSetMap, objIdMap, fieldIdMap, null);
                        if(newName != null){
                            edcReportDataMapper.updateOrder(id,newName);
                        }
                    } catch (Exception e){
                        logger.error("Exception",e);
                    }
                }
            }
        }
        // Aggregate block: remaps group_by, field_id and field_name of each aggregate row.
        if(MapUtils.isNotEmpty(objIdMap) && MapUtils.isNotEmpty(fieldIdMap) &&
            MapUtils.isNotEmpty(edcDataSetMap) && MapUtils.isNotEmpty(aggregateMap)){
            //处理edc_reportdsaggregate_dev的groupby字段和fieldId字段和fieldName字段
            Collection<Object> values = aggregateMap.values();
            List<Object> aggIdList = new ArrayList<>(values);
            List<Map<String,Object>>aggFieldList = edcReportDataMapper.getAggregate(aggIdList);
            List<Map<String, Object>> aggFields = ImportUtils.buildCaseIgnoreMap(aggFieldList);
            if(CollectionUtils.isNotEmpty(aggFields)){
                for(Map agg : aggFields){
                    try{
                        Long id = Long.parseLong(String.valueOf(agg.get("id")));
                        String groupby = ImportUtils.getStringValue(agg.get("group_by"));
                        String fieldId = ImportUtils.getStringValue(agg.get("field_id"));
                        String fName = ImportUtils.getStringValue(agg.get("field_name"));
                        String newGroupBy = null;
                        String newFieldId = null;
                        String newfieldName = null;
                        if(groupby != null){
                            newGroupBy = parseFieldKey(groupby,edcDataSetMap, objIdMap, fieldIdMap, optionMap);
                        }
                        if(fieldId != null){
                            newFieldId = parseFieldKey(fieldId,edcDataSetMap, objIdMap, fieldIdMap, optionMap);
                        }
                        if(fName != null){
                            newfieldName = parseFieldKey(fName,edcDataSetMap, objIdMap, fieldIdMap, optionMap);
                        }
                        // The update always runs and passes null for any column whose stored value
                        // was null, so the mapper receives every column whether it changed or not.
                        edcReportDataMapper.updateaggregate(id,newGroupBy,newFieldId,newfieldName);

                    } catch (Exception e) {
                        logger.error("Exception",e);
                    }
                }
            }
        }
        // Ref block: remaps every id inside the allfields text of each dataset reference row.
        if(MapUtils.isNotEmpty(objIdMap) && MapUtils.isNotEmpty(fieldIdMap) &&
            MapUtils.isNotEmpty(edcDataSetMap) && MapUtils.isNotEmpty(reportRefMap)){
            //处理edc_reportdsref_dev的allfields字段
            Collection<Object> values = reportRefMap.values();
            List<Object> reportRefList = new ArrayList<>(values);
            List<Map<String,Object>> refList = edcReportDataMapper.getRefByIds(reportRefList);
            List<Map<String, Object>> refs = ImportUtils.buildCaseIgnoreMap(refList);
            if(CollectionUtils.isNotEmpty(refs)){
                for(Map ref : refs){
                    try{
                        Long id = Long.parseLong(String.valueOf(ref.get("id")));
                        String allfields = ImportUtils.getStringValue(ref.get("allfields"));
                        if(StringUtils.isNotEmpty(allfields)){
                            String newallFields = parseFieldKey(allfields,edcDataSetMap,objIdMap,fieldIdMap,optionMap);
                            // An empty result is not written, so allfields is never overwritten
                            // with an empty value.
                            if(StringUtils.isNotEmpty(newallFields)){
                                edcReportDataMapper.updateRef(id,newallFields);
                            }
                        }

                    } catch (Exception e) {
                        logger.error("Exception",e);
                    }
                }
            }
        }
    }


    /**
     * Replaces every old id with its new id where it stands as a whole number in the string, in
     * one pass: a number found in several maps takes the new id of the first of datasets,
     * objects, fields, options. A number that only holds an old id, and a new id already written,
     * stay as they are. For example, with dataset map {1:9} the text "1.12" becomes "9.12".
     */
    private String parseFieldKey(String fieldIdStr,Map<Object,Object > edcDataSetMap,Map<Object,Object > objIdMap,Map<Object,Object > fieldIdMap,Map<Object,Object > optionMap){
        //表中存储数据集的数据为数据集id.
        //如datasetId.objId.fieldId或datasetId.systemfield.sysFieldId或$变量$
        //datasetId变化了   objId,sysFieldId也有变化会导致fieldId字段需要变化

        // 这里进行了一个大范围的替换更新，所有旧的id全部都替换为新的
        Map<String, String> newIds = new HashMap<>();
        // The lookup table is rebuilt from all four maps on every call, so each call costs time in
        // proportion to their combined size. Keys are compared by their toString text, so Long and
        // String keys match alike.
        if(MapUtils.isNotEmpty(edcDataSetMap)){
            //先关联数据集，在关联表单，最后关联字段
            Set<Object> oldDataSetIds = edcDataSetMap.keySet();
            for(Object oldDataSetId : oldDataSetIds){
                Object newDataSetID = edcDataSetMap.get(oldDataSetId);
                // Entries whose new id is null are left out, so such an old id is never replaced.
                if(newDataSetID != null){
                    //fieldKey中的数据集id替换
                    newIds.putIfAbsent(oldDataSetId.toString(),newDataSetID.toString());
                }
            }
        }
        // Object ids are added only where no dataset id already claimed the same number, so when
        // an old id is in both maps the dataset mapping wins.
        if(MapUtils.isNotEmpty(objIdMap)){
            Set<Object> oldFormIds = objIdMap.keySet();
            for(Object oldFormId : oldFormIds){
                Object newOldFormID = objIdMap.get(oldFormId);
                if(newOldFormID != null){
                    //fieldKey中的ebdf_obj id替换
                    newIds.putIfAbsent(oldFormId.toString(),newOldFormID.toString());
                }
            }
        }

        if(MapUtils.isNotEmpty(fieldIdMap)){
            // Field ids rank third, after datasets and objects, under the same first-wins rule.
            Set<Object> oldFieldIds = fieldIdMap.keySet();
            for(Object oldFieldId : oldFieldIds){
                Object newFieldID = fieldIdMap.get(oldFieldId);
                if(newFieldID != null){
                    //fieldKey中的ebdf_field id替换
                    newIds.putIfAbsent(oldFieldId.toString(),newFieldID.toString());
                }
            }
        }

        //选项字段的值，选项字段时需要进行替换
        if(MapUtils.isNotEmpty(optionMap)){
            // Option ids come last and lose every tie; callers that pass a null optionMap simply
            // get no option replacements.
            Set<Object> oldOptionIds = optionMap.keySet();
            for(Object oldOptionId : oldOptionIds){
                Object newOptionId = optionMap.get(oldOptionId);
                if(newOptionId != null){
                    //fieldKey中的ebdf_option id替换
                    newIds.putIfAbsent(oldOptionId.toString(),newOptionId.toString());
                }
            }
        }
        // \d+ matches maximal digit runs, so "12" inside "112" is never replaced alone. Each match
        // is replaced once and the output is not rescanned: with {1:2, 2:3}, "1.2" becomes "2.3".
        // quoteReplacement keeps any $ or \ in a new id literal, since replaceAll would otherwise
        // read them as group references.
        return Pattern.compile("\\d+").matcher(fieldIdStr).replaceAll(id -> Matcher.quoteReplacement(newIds.getOrDefault(id.group(), id.group())));
    }

}
