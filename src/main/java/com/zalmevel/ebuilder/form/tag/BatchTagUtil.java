/*
 * Works with the remote tag service and the shared tag tables for form records. It fetches tags by
 * record id or tag id, reshapes each TagDTO into an id/name/color map or a comma-joined id string,
 * and builds SQL fragments that filter or left-join records by their tag links. Most public
 * methods catch any exception, log it and return their starting value (an empty map or list, "-1"
 * or ""), so callers get that default instead of an exception. A common path: getTagInfos gathers
 * tag ids from the records' batchpubtags/batchmytags columns and resolves them through getTagDTOS,
 * then transTagList turns one record's id string into display maps using that lookup. The SQL
 * builders prefix tag tables with the literal "{$publicdb}." and leave it unresolved in the
 * returned text.
 */
package com.zalmevel.ebuilder.form.tag;

import com.alibaba.druid.util.Utils;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.annotation.DbType;
import com.zalmevel.common.ei.utils.Util;
import com.zalmevel.common.form.metadata.ModuleSource;
import com.zalmevel.common.mybatis.util.DatabaseUtil;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.utils.FieldsUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.condition.enums.ConditionTypeEnum;
import com.zalmevel.ebuilder.form.client.entity.field.ModuleField;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.data.dao.data.DataDao;
import com.zalmevel.ebuilder.form.rpc.TagRestRPCService;
import com.zalmevel.my.api.tag.entity.EntityTagQueryDTO;
import com.zalmevel.my.api.tag.entity.QueryTagDTO;
import com.zalmevel.my.api.tag.entity.TagDTO;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang.NotImplementedException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring singleton whose only state is the logger and three injected collaborators, so its methods
 * hold no per-call data between calls.
 */
@Component
public class BatchTagUtil {
    private static final Logger logger = LoggerFactory.getLogger(BatchTagUtil.class);
    /**
     * Remote tag service used for three lookups: tags of given records, tags by tag id, and record
     * ids carrying a tag.
     */
    @Autowired
    TagRestRPCService tagRest;

    /**
     * Used only by getDataIdsByTagId, to keep the record ids that belong to the requested object.
     */
    @Autowired
    DataDao dataDao;

    /**
     * Used only by getTagModuleField, to load the object whose tag fields are copied into the
     * caller's maps.
     */
    @Autowired
    private ObjDao objDao;


    /**
     * 根据数据id、类型、用户获取标签信息
     * @param dataIds
     * @param type
     * @param user
     * @return
     */
    public  Map<Long, List<Map<String,Object>>> getTagInfoByDataIds(List<Long>dataIds, int type, SimpleEmployee user){
        // Stays an empty map when the service returns no tags or any step throws, so callers must
        // expect records without a key.
        Map<Long, List<Map<String,Object>>> result = new HashMap<>();
        try{
            //获得tag
            EntityTagQueryDTO queryDTO = new EntityTagQueryDTO();
            // A null user throws here inside the try, which ends in the logged empty result.
            queryDTO.setEmployeeId(user.getEmployeeId());
            queryDTO.setEntityIds(dataIds);
            queryDTO.setType(type);
            queryDTO.setModule(ModuleSource.ebuilderform.name());
            queryDTO.setTenantKey(user.getTenantKey());
            List<TagDTO> tagList = tagRest.getEntityTags(queryDTO).getData();
            if(Util.isNotEmpty(tagList)){
                // Groups by record id, keeping the service's order within each list. Example:
                // (record 5, tag 10), (5, 11), (7, 10) gives {5: [tag 10, tag 11], 7: [tag 10]};
                // records with no tags get no key. A TagDTO with a null entity id makes groupingBy
                // throw, which the catch turns into an empty map.
                result = tagList.stream().collect(Collectors.groupingBy(TagDTO::getEntityId,Collectors.mapping(e->{
                    Map<String, Object> map = new HashMap<>();
                    // Values are stored as strings through null2String, so the id is the string
                    // form of the tag id.
                    map.put("id", Util.null2String(e.getTagId()));
                    map.put("name", Util.null2String(e.getName()));
                    map.put("color", Util.null2String(e.getColor()));
                    return map;
                },Collectors.toList())));
            }
        }catch (Exception e){
            logger.error("getTagInfoByDataIds Error:{}",e);
        }
        return result;
    }


    /**
     * 获取标签详细信息
     * @param dataList
     * @param user
     * @return
     */
    public Map<String, TagDTO> getTagInfos(List<Map<String,Object>> dataList,SimpleEmployee user ){
        Map<String, TagDTO> result = new HashMap<>();
        try{
            //获取数据id
            List<Long> dataIds = dataList.stream().map(e->Util.getLongValue(Util.null2String(e.get("id")))).collect(Collectors.toList());
            //获取标签id
            boolean existTagColumn = false;
            List<String> tagIds = new ArrayList<>();
            // Collects ids from both tag columns of every record into one list; duplicates across
            // records are kept and sent to the service as they are.
            for(Map<String,Object> dataMap : dataList){
                boolean hasTagField = false;
                if(dataMap.containsKey("batchpubtags")){
                    String pubTags = Util.null2String(dataMap.get("batchpubtags"));
                    // Example: "10,11" becomes ["10","11"]. An empty value splits into one empty
                    // string, which then goes through Util.getLongValue like any other id.
                    String [] pubTagArr = pubTags.split(",");
                    List<String> pubTagList = new ArrayList<>(Arrays.asList(pubTagArr));
                    tagIds.addAll(pubTagList);
                    hasTagField  = true;
                }
                if(dataMap.containsKey("batchmytags")){
                    String myTags = Util.null2String(dataMap.get("batchmytags"));
                    String [] myTagArr = myTags.split(",");
                    List<String> myTagList = new ArrayList<>(Arrays.asList(myTagArr));
                    tagIds.addAll(myTagList);
                    hasTagField  = true;
                }
            }
            if(Util.isNotEmpty(tagIds)){
                List<Long> tagList = tagIds.stream().map(e->Util.getLongValue(e)).collect(Collectors.toList());
                List<TagDTO> tagDTOList = getTagDTOS(user, tagList);
                if(Util.isNotEmpty(tagDTOList)){
                    // Keys are the string form of each tag id, the same form transTagList looks
                    // up. Two DTOs with the same tag id make toMap throw IllegalStateException,
                    // and the catch then returns the empty map.
                    result = tagDTOList.stream().collect(Collectors.toMap(e->Util.null2String(e.getTagId()),e->e));
                }
            }
        }catch (Exception e){
            logger.error("getTagInfoList",e);
        }
        return result;
    }

    /**
     * Has no catch of its own, so service failures reach the caller; getTagInfos catches them. The
     * type is fixed at 2, and the list is whatever getData returns.
     */
    public List<TagDTO> getTagDTOS(SimpleEmployee user, List<Long> tagList) {
        QueryTagDTO dto = new QueryTagDTO();
        dto.setType(2);
        dto.setTagIds(tagList);
        dto.setModule("ebuilderform");
        dto.setTenantKey(user.getTenantKey());
        dto.setEmployeeId(user.getEmployeeId());
        List<TagDTO> tagDTOList = tagRest.queryTags(dto).getData();
        return tagDTOList;
    }

    /**
     * 通过标签id获取数据id
     * @param tagId
     * @param objId
     * @param privacy
     * @return
     */
    public String getDataIdsByTagId(String tagId,String objId,int privacy ,SimpleEmployee user){
        // Returned unchanged when the service finds no records, none of them belong to objId, or
        // any step throws.
        String value = "-1";
        try{
            QueryTagDTO dto = new QueryTagDTO();
            dto.setEmployeeId(user.getEmployeeId());
            dto.setTenantKey(user.getTenantKey());
            dto.setModule("ebuilderform");
            List<Long> tagIds = new ArrayList<>();
            tagIds.add(Util.getLongValue(tagId));
            dto.setTagIds(tagIds);
            // The caller's privacy value is sent as the query type.
            dto.setType(privacy);
            List<Long> dataIds = tagRest.queryEntityIdByTag(dto).getData();
            if(Util.isNotEmpty(dataIds)){
                //判断数据是否在该对象下
                List<String> idStr = dataDao.getDataIdsByObjId(objId,dataIds,user.getTenantKey());
                if(Util.isNotEmpty(idStr)){
                    // Example: ["3","8"] becomes "3,8".
                    value = String.join(",",idStr);
                }
            }
        }catch (Exception e){
            logger.error("getDataIdsByTagId Error:{}",e);
        }
        return value;
    }

    /**
     * 组装成sql
     * @param tablePrefix 表前缀,如 ebdf_data
     * @param privacy 类型,1 为个人标签
     * @param compareType is 或 not is
     * @param tagValue 标签id
     * @return
     */
    public String getDataIdNoTag(String tablePrefix, int privacy, String compareType,String tagValue, SimpleEmployee user){
        // Stays "" for an unrecognised compareType, for IN/NOT IN with no tag ids, or when
        // anything throws; a null compareType throws at the first equals and ends here too.
        String value = "";
        try{
            String privateTag = "";
            // Privacy 1 limits matches to tags created by the current user.
            if(privacy == 1){
                privateTag = " and tag2.creator = " + user.getEmployeeId();
            }
            // The prefix is glued directly before "id" and "tenant_key", so it must end with a
            // dot, as the default does.
            if(Util.isEmpty(tablePrefix)){
                tablePrefix = "ebdf_data.";
            }
            // Normalises the tag id list before it is written into the IN clause.
            if(Util.isNotEmpty(tagValue)){
                tagValue = toTagIdList(tagValue);
            }
            String publicDb = "{$publicdb}.";
            // Correlated subquery: links not deleted, tag privacy matching, module ebuilderform,
            // and tenant matched on both the outer record and the link, joined to the outer row on
            // its id.
            String sql = " select o.target_id from "+publicDb+"tag_link o,"+publicDb+"tag tag2 where "+tablePrefix+"id = o.target_id and tag2.id = o.tag and o.delete_type = 0 and tag2.privacy="+privacy+" and "+tablePrefix+"tenant_key = '"+user.getTenantKey()+"' and o.module='ebuilderform' and o.tenant_key = '"+user.getTenantKey()+"' " +privateTag+" ";
            // NOTNULL maps to exists, NULL to not exists, IN/AGGREGATE to "id in" and
            // NOTIN/UNAGGREGATE to "id not in", the last two further limited to the given tag ids.
            if(compareType.equals(ConditionTypeEnum.NOTNULL.value())){
                //不为空
                value = " exists("+sql+")";
            }else if (compareType.equals(ConditionTypeEnum.NULL.value())){
                //是空
                value = " not (exists("+sql+"))";
            }else if(compareType.equals(ConditionTypeEnum.IN.value()) || compareType.equals(ConditionTypeEnum.AGGREGATE.value())){
                if(Util.isNotEmpty(tagValue)){
                    // Example: prefix "ebdf_data." and tags "10,11" give " ebdf_data.id in (
                    // select o.target_id ... and tag2.id in (10,11))".
                    value = " "+tablePrefix+"id in ("+sql+ " and tag2.id in ("+tagValue+"))";
                }
            }else if(compareType.equals(ConditionTypeEnum.NOTIN.value()) || compareType.equals(ConditionTypeEnum.UNAGGREGATE.value())){
                if(Util.isNotEmpty(tagValue)){
                    value = " "+tablePrefix+"id not in ("+sql+ " and tag2.id in ( "+tagValue+"))";
                }
            }
        }catch (Exception e){
            logger.error("getDataIdNoTag Error:{}",e);
        }
        return value;
    }

    /**
     * Trims each piece, drops empty ones and re-renders each as a long. Example: " 10, ,11"
     * becomes "10,11".
     */
    private String toTagIdList(String tagValue){
        return Arrays.stream(tagValue.split(","))
                .map(String::trim)
                .filter(s -> !s.isEmpty())
                .map(s -> String.valueOf(Util.getLongValue(s)))
                .collect(Collectors.joining(","));
    }

    /**
     * 标签fieldId和自定义组件id的对应关系
     * @param obj
     */
    public Map<String,ModuleField> getTagFieldMap(Obj obj){
        // Keys are the field names, so this map's keys are names, not numeric field ids.
        Map<String,ModuleField> fieldIdFieldMap = new HashMap<>();
        //将标签字段组装成map
        ModuleField myTagField = FieldsUtil.getSystemModuleField(obj, SystemFieldEnum.batchmytags);
        ModuleField pubTagField = FieldsUtil.getSystemModuleField(obj, SystemFieldEnum.batchpubtags);
        fieldIdFieldMap.put(SystemFieldEnum.batchpubtags.getFieldName(),pubTagField);
        fieldIdFieldMap.put(SystemFieldEnum.batchmytags.getFieldName(),myTagField);
        return fieldIdFieldMap;
    }

    /**
     * 自定义组件标签的 逻辑表sql
     * @param tablePrefix
     * @param privacy
     * @param user
     * @return
     */
    public String getTagLogicDataSourceSql(String tablePrefix, int privacy,SimpleEmployee user){
        return null;
    }
    /**
     * Builds a LEFT JOIN to one row per record holding its aggregated tag ids in column "tag",
     * aliased pubtag or mytag by privacy. Unlike getDataIdNoTag, tablePrefix is written without a
     * trailing dot, since ".id" is appended here.
     */
    public String getTagLogicDataSourceSql(String tablePrefix, int privacy, String tableName,SimpleEmployee user){
        StringBuffer sql =  new StringBuffer();
        String publicDb = "{$publicdb}.";
        sql.append(" left join ");
        // The aggregate over tag_link.tag comes from GROUP_FIELD_CONCAT, whose form depends on the
        // database type.
        sql.append(" (").append("select tag_link.target_id,").append(GROUP_FIELD_CONCAT("tag", "tag_link", "target_id", "tag", ",", privacy))
                .append(" from ")
                .append(publicDb)
                .append("tag_link tag_link,")
                .append(publicDb)
                .append("tag tag ")
                .append(" where tag_link.tag=tag.id and tag_link.delete_type = 0 and tag_link.tenant_key='").append(user.getTenantKey()).append("'")
                .append(" and tag.privacy=").append(privacy)
                .append(" and exists(select 1 from ")
                .append(publicDb)
                .append("tag_link where ")
                .append("module = '")
                .append(ModuleSource.ebuilderform.getDescription()).append("'")
                .append(" and target_id = tag_link.target_id) ");
        // When a table name is given, targets are further limited to ids in that table.
        if(Util.isNotEmpty(tableName)){
            sql.append(" and tag_link.target_id in (select id from ").append(tableName).append(") ");
        }
        String typeName = " pubtag ";
        // Privacy 1 keeps only the current user's tags and names the joined subquery mytag, so the
        // two privacies can be joined together without an alias clash.
        if(privacy == 1){
            sql.append(" and tag.creator=").append(user.getEmployeeId());
            typeName = " mytag ";
        }
        // Grouping by target gives one row per record, so the left join does not multiply outer
        // rows.
        sql.append(" group by tag_link.target_id) ").append(typeName);
        sql.append(" on ")
                .append(tablePrefix)
                .append(".id = ").append(typeName).append(".target_id ");
        return sql.toString();
    }

    /**
     * Picks an aggregation by DatabaseUtil.getDatabaseId: GROUP_CONCAT for MySQL, a FOR XML PATH
     * subquery for SQL Server, string_agg for PostgreSQL, listagg for Oracle, wm_concat otherwise.
     * Only the MySQL and SQL Server branches add the schema prefix; the others name tableName
     * bare, which in getTagLogicDataSourceSql matches the outer alias. The last branch ignores the
     * separator.
     */
    private String GROUP_FIELD_CONCAT(String fieldName, String tableName,String compareFieldName, String alias, String separator, int privacy) {
        String result = "";
        String publicDb = "{$publicdb}.";
        String dataBaseId = DatabaseUtil.getDatabaseId();
        if (dataBaseId.equalsIgnoreCase(DbType.MYSQL.getDb())) {
            result =
                    " GROUP_CONCAT("+publicDb+tableName+"." + fieldName + " SEPARATOR '" + separator + "') as " + alias;
        } else if (dataBaseId.equalsIgnoreCase(DbType.SQL_SERVER.getDb())) {
            // The inner query is a separate correlated subquery, so it repeats the delete_type and
            // privacy filters. Example with separator ",": ",10,11" has its first character
            // removed by stuff, giving "10,11".
            result =
                    " (select(stuff((select '" + separator + "'+cast(tl_inner." + fieldName + " as varchar(4000))" + " from "+publicDb+tableName+" tl_inner join "+publicDb+"tag tag_inner on tl_inner."+"tag = tag_inner.id" +
                            " where tl_inner." + compareFieldName + " = tag_link."+ compareFieldName +" and tl_inner.delete_type = 0 " +
                            "and tag_inner.privacy = "+privacy+" FOR xml path('')), 1, 1, ''))) as " + alias;
        } else if (dataBaseId.equalsIgnoreCase(DbType.POSTGRE_SQL.getDb())) {
            result = " string_agg(cast(" + tableName + "." + fieldName + " as varchar(4000))," + "'" + separator + "') " + alias;
        } else if (dataBaseId.equalsIgnoreCase(DbType.ORACLE.getDb())) {
            // Ids are ordered by tag id before joining, and the result is wrapped in to_char.
            result = " to_char(listagg(cast(" + tableName + "." + fieldName + " as varchar(4000)),'" + separator + "') within group (order by " + tableName + "." + fieldName + ")) " + alias;
        } else {
            result = " to_char(wm_concat(cast(" + tableName + "." + fieldName + " as varchar(4000)))) " + alias;
        }
        return result;
    }

    @Deprecated
    public String GROUP_FIELD_CONCAT(String fieldName, String tableName,String compareFieldName, String alias, String separator) {
        throw new NotImplementedException();
    }

    /**
     * 将标签组装成为list
     * @param tagIds
     * @param tagDTOMap
     * @return
     */
    public List<Map<String,Object>> transTagList(String tagIds,Map<String,TagDTO> tagDTOMap){
        // Keeps the order of ids in the string and repeats duplicates. Ids absent from the map are
        // skipped, and no trimming is done, so " 10" does not match key "10". Example: "10,99"
        // with only 10 in the map gives one entry. A null tagIds throws and ends in an empty list.
        List<Map<String,Object>> tagList = new ArrayList<>();
        try{
            String [] tagArr = tagIds.split(",");
            for (int i = 0; i < tagArr.length; i++) {
                String id = tagArr[i];
                TagDTO dto = tagDTOMap.get(id);
                if(Util.isNotEmpty(dto)){
                    Map<String,Object> map = new HashMap<>();
                    map.put("id",Util.null2String(dto.getTagId()));
                    map.put("name",Util.null2String(dto.getName()));
                    map.put("color",Util.null2String(dto.getColor()));
                    tagList.add(map);
                }
            }
        }catch (Exception e){
            logger.error("transTagList Error:{}",e);
        }
        return tagList;
    }

    /**
     * 将标签字段放入objIdFieldIdFieldMap、objIdFieldColumnFieldMap中，供查询信息展示作用
     * 注意！！！！ 公共查询中 字段id 同时叫做  字段名称
     * @param objInfosMap
     * @param objId
     * @param tenantKey
     */
    public void getTagModuleField(Map<String, Object> objInfosMap, Long objId, String tenantKey) {
        // Changes the caller's maps in place, adding both tag fields to every object's map, not
        // only objId's, using the fields of objId's object. If "objIdFieldIdFieldMap" is missing
        // nothing changes; if only the column map is missing, the id maps are already updated when
        // the exception is logged.
        try{
            Map<Long, Map<String, ModuleField>>objIdFieldIdFieldMap = (Map<Long, Map<String, ModuleField>>) objInfosMap
                    .get("objIdFieldIdFieldMap");
            Map<Long, Map<String, ModuleField>> objIdFieldColumnFieldMap = (Map<Long, Map<String, ModuleField>>) objInfosMap
                    .get("objIdFieldColumnFieldMap");
            // A missing object is replaced by an empty Obj, so the field lookups below still run.
            Obj obj = Optional.ofNullable(objDao.selectByPrimaryKey(objId, tenantKey)).orElse(new Obj());
            ModuleField myTagField = FieldsUtil.getSystemModuleField(obj, SystemFieldEnum.batchmytags);
            ModuleField pubTagField = FieldsUtil.getSystemModuleField(obj, SystemFieldEnum.batchpubtags);
            for(Long keyObjId : objIdFieldIdFieldMap.keySet()){
                Map<String, ModuleField> idMap = objIdFieldIdFieldMap.get(keyObjId);
                // The field name is the key in both maps, matching the Javadoc note that id and
                // name coincide in the public query.
                idMap.put(SystemFieldEnum.batchmytags.getFieldName(),myTagField);
                idMap.put(SystemFieldEnum.batchpubtags.getFieldName(),pubTagField);
            }
            for(Long key : objIdFieldColumnFieldMap.keySet()){
                Map<String, ModuleField> columnMap = objIdFieldColumnFieldMap.get(key);
                columnMap.put(SystemFieldEnum.batchmytags.getFieldName(), myTagField);
                columnMap.put(SystemFieldEnum.batchpubtags.getFieldName(),pubTagField);
            }
        }catch (Exception e){
            logger.error("getTagModuleField Error:{}",e);
        }
    }


    /**
     * 获取封装好的标签信息
     * @param tagType
     * @return
     */
    public  List<String> getVformTagList(List<Map<String,Object>> resultDatas, String tagType){
        // Returns one string per record in input order, "" for records without tags. A value that
        // is not a JSONArray of JSONObject throws a ClassCastException, and the list stops at the
        // records already done.
        List<String>result = new ArrayList<>();
        try{
            for(Map<String,Object> data : resultDatas){
                JSONArray tagData = null;
                if(Util.isNotEmpty(data.get(tagType))){
                    tagData = (JSONArray) data.get(tagType);
                }
                if(Util.isNotEmpty(tagData)){
                    for(Object tagDatum : tagData){
                        JSONObject tagObj = (JSONObject) tagDatum;
                        // Tags that already have a color are left as they are; others get it from
                        // their "custom" object, written into the record's own JSON.
                        if(tagObj.containsKey("color")){
                            continue;
                        }
                        JSONObject custom = (JSONObject)tagObj.get("custom");
                        if(Util.isNotEmpty(custom)){
                            String color = StringUtils.toString(custom.get("color"));
                            tagObj.put("color",color);
                        }
                    }
                }
                String tagStr = "";
                if(Util.isNotEmpty(tagData)){
                    // Serialised after the color fill, so the string includes the added colors.
                    tagStr = JSONObject.toJSONString(tagData);
                }
                result.add(tagStr);
            }
        }catch (Exception e){
            logger.error("getVformTagList :{}",e);
        }
        return result;
    }


    /**
     *
     * @param tagList
     * @param idOrName 0是名称，1是id
     */
    public   List<String> getTagListStr(List<Map<String,Object>>tagList,int idOrName){
        // idOrName 0 picks names, and any other value picks ids. Example: [{id:"10", name:"A"}]
        // with 1 gives ["10"].
        List<String>result = new ArrayList<>();
        try{
            if(Util.isNotEmpty(tagList)){
               result = tagList.stream().map(e->{
                    String value = "";
                    if(idOrName == 0){
                        value = Util.null2String(e.get("name"));
                    }else {
                        value = Util.null2String(e.get("id"));
                    }
                    return value;
               }).collect(Collectors.toList());
            }
        }catch (Exception e){
            logger.error("getTagListStr Error:{}",e);
        }
        return result;
    }

    /**
     * 判断是否是标签字段,
     * @param id
     * @return
     */
    public boolean checkIsTagField(String id){
        // True when id matches either tag field's name or the string form of its field id; a null
        // id fails the name checks without throwing.
        boolean flag = false;
        if(SystemFieldEnum.batchmytags.getFieldName().equals(id)
                || Utils.equals(id,Util.null2String(SystemFieldEnum.batchmytags.getFieldId()))
                ||SystemFieldEnum.batchpubtags.getFieldName().equals(id)
                || Utils.equals(id,Util.null2String(SystemFieldEnum.batchpubtags.getFieldId()))){
            flag = true;
        }
        return flag;
    }

    /**
     * 标签tag 结构体封装成字符串
     * @param fieldValue
     * @param fieldName
     * @return
     */
    public static String getTagValStr(String fieldValue,String fieldName){
        // Only for the two tag field names: parses a JSON array of objects and joins their ids,
        // e.g. [{"id":"10"},{"id":"11"}] gives "10,11". Other fields, empty values, a parse
        // failure or a null fieldName (when a value is present) return fieldValue unchanged.
        String value = fieldValue;
        try{
            if(Util.isNotEmpty(fieldValue) && (fieldName.equals("batchpubtags")||fieldName.equals("batchmytags"))){
                List<Map<String,Object>> tagValList = JSONObject.parseObject(fieldValue,List.class);
                List<String> tagId = tagValList.stream().map(e->Util.null2String(e.get("id"))).collect(Collectors.toList());
                value = String.join(",",tagId);
            }
        }catch (Exception e){
            logger.error("getTagValStr Error:{}",e);
        }
       return value;
    }
}
