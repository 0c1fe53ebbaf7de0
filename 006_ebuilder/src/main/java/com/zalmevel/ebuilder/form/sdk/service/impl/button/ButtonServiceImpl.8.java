package com.zalmevel.ebuilder.form.sdk.service.impl.button;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.common.form.metadata.field.FormFieldService;
import com.zalmevel.common.form.metadata.subform.SubForm;
import com.zalmevel.ebuilder.common.util.RequestParamsHolder;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.entity.obj.VformField;
import com.zalmevel.ebuilder.form.base.service.MultilangSetService;
import com.zalmevel.ebuilder.form.base.utils.action.ActionParamsUtil;
import com.zalmevel.ebuilder.form.base.utils.action.ActionTypeEnum;
import com.zalmevel.ebuilder.form.base.utils.permission.PermissionCondParamsUtils;
import com.zalmevel.ebuilder.form.base.utils.vform.VformUtil;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.action.BaseAction;
import com.zalmevel.ebuilder.form.common.entity.button.Button;
import com.zalmevel.ebuilder.form.common.entity.button.ButtonPermission;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.entity.data.CreateDefaultValueRequest;
import com.zalmevel.ebuilder.form.sdk.dao.button.ButtonDao;
import com.zalmevel.ebuilder.form.sdk.entity.ButtonActionParseEntity;
import com.zalmevel.ebuilder.form.sdk.service.button.ButtonService;
import com.zalmevel.ebuilder.form.sdk.utils.button.ButtonUtils;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.teams.core.entity.IdEntity;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@AopClass
@Service
public class ButtonServiceImpl implements ButtonService, MultilangSetService {

    @Autowired
    private ButtonDao buttonDao;
    @Autowired
    private ObjDao objDao;
    @Autowired
    private VformUtil vformUtil;
    @Autowired
    private FieldPublicDao fieldPublicDao;
    @Autowired
    private ActionParamsUtil actionParamsUtil;
    @Autowired
    private FormFieldService formFieldService;
    private static final Logger log = LoggerFactory.getLogger(ButtonServiceImpl.class);

    /**
     * Marks each data id as shown or hidden for this button in allShowButton, keyed by button id
     * then data id. It does nothing unless the condition is enabled ("1") and has either a
     * positive condition id or non-empty condition data. sysHideFlag is not touched here.
     */
    private void checkSystemButtonFilter(Long[] idsArr,SimpleEmployee user, Obj obj, Button button, Map<Long,Map<Long,Boolean>> allShowButton, Map<Long,Boolean> sysHideFlag ){
        //过滤条件－是否合法
        boolean buttonCondition = Util.null2String(button.getConditionEnable()).equals("1") && (Objects.nonNull(button.getConditionId()) && button.getConditionId() > 0 || !Util.isEmpty(button.getConditionData()));
        List<Map<String, Object>> condToIds = new ArrayList<>();
        if (buttonCondition){
            // Ids are joined as a comma list, e.g. [3, 7] gives "3,7", which is the form the
            // condition queries take.
            String dataIds = Arrays.stream(idsArr).map(StringUtils::toString).collect(Collectors.joining(","));
            // A null result from the lookup is treated as "no row matched".
            condToIds = Optional.ofNullable(condToIds(button, dataIds, obj, user)).orElse(new ArrayList<>());
            List<Long> meetCondIds = condToIds.stream().map(condToId -> Util.getLongValue(Util.null2String(condToId.get("id")))).collect(Collectors.toList());
            List<Long> conformConditionIds = new ArrayList<>(idsArr.length);
            List<Long> disContentIds = new ArrayList<>(idsArr.length);
            if (!com.baomidou.mybatisplus.core.toolkit.CollectionUtils.isEmpty(meetCondIds)){
                // Filled only when some rows met the condition; otherwise the list stays empty and
                // no id is marked true.
                conformConditionIds = Arrays.stream(idsArr).filter(id -> meetCondIds.contains(id)).collect(Collectors.toList());
            }
            // Every id missing from the condition result is marked false, including when the query
            // returned nothing or failed, so a failed condition lookup hides the button for all
            // rows.
            disContentIds = Arrays.stream(idsArr).filter(id -> !meetCondIds.contains(id)).collect(Collectors.toList());
            // Reuses the button's existing per-id map if one exists, so results from an earlier
            // call for the same button are overwritten id by id rather than replaced as a whole.
            Map<Long, Boolean> showButtonMap = (Map<Long, Boolean>) Util.emptyOr(allShowButton.get(button.getId()), new HashMap<Long, Boolean>());
            conformConditionIds.forEach(aLong -> {showButtonMap.put(aLong,true);allShowButton.put(button.getId(), showButtonMap);});
            disContentIds.forEach(aLong -> {showButtonMap.put(aLong,false);allShowButton.put(button.getId(), showButtonMap);});
            //将id集合转换成string　根据id条件获取过滤后的数据ｉｄ集合
            //循环数据－－－对数据进行判断，符合的作为 true.不符合的作为false
        }

    }

    /**
     * Returns the rows among dataIds that satisfy the button condition, each expected to carry an
     * "id" entry. Vform objects are checked against their vform fields; other objects go through
     * generated SQL.
     */
    private   List<Map<String, Object>> condToIds(Button button, String dataIds, Obj obj, SimpleEmployee user){
        boolean isVform = VformUtil.checkVformByObj(obj);
        List<Map<String, Object>> resultMaps = new ArrayList<>();
        if(isVform) {
            Map<Long, VformField> fieldMap = vformUtil.getVformFields(obj).stream()
                    .collect(Collectors.toMap(VformField::getId, e1 -> e1));
            resultMaps = new ButtonUtils().selectVformPageButtonIsShowCheck(button.getConditionId(),button.getConditionData(),obj.getId(),dataIds,user, obj, fieldMap);
        }else{
            try {
                String sqlWhere = new ButtonUtils().getButtonConditionSql(button,obj.getId(),user);
                // The parameter map is placed in the request holder before the query runs. The
                // finally block always clears it, even when the query throws, so values do not
                // leak into later work on the same thread.
                Map<String, String> paramWrapperMap = PermissionCondParamsUtils.getParamWrapperMap();
                RequestParamsHolder.setRequestParams(paramWrapperMap);
                // Physical tables are queried by their own table name; all other table types use
                // the shared DAO query.
                if ("physical".equals(obj.getTableType())) {
                    resultMaps = new ButtonUtils().selectPhysicalTablePageButtonIsShowCheck(obj,dataIds,sqlWhere,obj.getTableName(),user);
                }else{
                    resultMaps = buttonDao.SelectPageButtonIsShowCheck(dataIds,sqlWhere);
                }
            }catch (Exception e){
                log.error("按钮数据过滤condToIds>>>>>>>error:",e);
            } finally {
                RequestParamsHolder.clearRequestParams();
            }

        }
        return resultMaps;

    }

    /**
     * Returns, per button permission id, the rows that pass that permission's check. Permissions
     * with a null or empty result are left out of the map rather than mapped to an empty list.
     */
    private  Map<Long,List<Map<String, Object>>> condPermissionToIds(List<ButtonPermission> bps, String dataIds, SimpleEmployee user, Obj obj) {
        Map<Long,List<Map<String, Object>>> condPermissionToIds = new HashMap<>();

        boolean isVform = VformUtil.checkVformByObj(obj);
        Map<Long, VformField> fieldMap = new HashMap<>();

        // Vform fields are loaded once here and shared by every permission check in the loop.
        if (isVform) {
            fieldMap.putAll(vformUtil.getVformFields(obj).stream()
                    .collect(Collectors.toMap(VformField::getId, e -> e)));
        }
        bps.forEach(bp -> {
            List<Map<String, Object>> bpTrueMaps = new ButtonUtils().pageButtonIsShowCheck(bp, obj.getId(), dataIds, user, obj, fieldMap);
            if(Objects.nonNull(bpTrueMaps) && !com.baomidou.mybatisplus.core.toolkit.CollectionUtils.isEmpty(bpTrueMaps)){
                condPermissionToIds.put(bp.getId(),bpTrueMaps);
            }
        });
        return condPermissionToIds;
    }

    @Override
    @Deprecated
    public List<Map> getCreateDefaultValue(Map<String, Object> params,
                                           String openSourceId, String targetConditionId, SimpleEmployee user) {
        return null;
    }

    @Override
    @Deprecated
    public List<Map> getCreateDefaultValue(Map<String, Object> params,
                                           String openSourceId,String targetConditionId, SimpleEmployee user,
                                           String openSource) {
        return null;
    }

    /**
     * Builds default field values for a record opened through a button action. It returns an empty
     * list unless the action URL is JSON with a "page" map whose pageType is "LAYOUT" and
     * pageViewType is "1", and whose "params" list is non-empty.
     */
    @Override
    public List<Map> getCreateDefaultValue(CreateDefaultValueRequest createDefaultValueRequest,
                                           String openSourceId, String targetConditionId,
                                           SimpleEmployee user, String openSource) {

        ArrayList<Map> result = new ArrayList<>();
        Object customParam = createDefaultValueRequest.getCustomParam();

        //根据动作类型和动作ID获取动作配置
        BaseAction action = actionParamsUtil.getBaseActionByActionId(
                ActionTypeEnum.getActionType(openSource), Util.getLongValue(targetConditionId), user.getTenantKey());

        Obj sourceObj = actionParamsUtil.getObjByActionId(
                ActionTypeEnum.getActionType(openSource), Util.getLongValue(targetConditionId), user.getTenantKey());

        String url = Util.null2String(action.getUrl());
        if ("".equals(url)) return result;
        JSONObject urlObject = JSONObject.parseObject(url);
        if (Util.isEmpty(urlObject)) return result;
        // Checking that "page" is a Map allows the unchecked cast below.
        Object paramsObj = urlObject.get("page");
        if (!(paramsObj instanceof Map)) return result;

        List<Map<String, Object>> paramsList = (List<Map<String, Object>>) urlObject.get("params");
        Map<String, String> page = (Map<String, String>) urlObject.get("page");
        String pageType = Util.null2String(page.get("pageType")); //页面类型
        String pageViewType = Util.null2String(page.get("pageViewType")); //布局类型
        if (!("LAYOUT".equals(pageType) && "1".equals(pageViewType))) { //目前只处理布局模式的
            return result;
        }
        if (Util.isEmpty(paramsList)) return result;

        List<FormField> fields; //目标表单字段

        Long targetObjId = getObjId(page);
        if (Util.isEmpty(targetObjId)) return result;
        Obj targetObj = objDao.getObjById(targetObjId);

        // A null field list from the form service becomes empty, so the maps below are also empty
        // rather than failing.
        fields = Optional.ofNullable(formFieldService.getByForm(Util.getLongValue(targetObj.getFormId()),user)).orElse(new ArrayList<FormField>());
        // If two fields share an id, the first one wins.
        Map<Long, FormField> targetFieldId2FormFieldMap = fields.stream().collect(Collectors.toMap(IdEntity::getId, field -> field, (previous, next) -> previous));
        Map<Long, Field> sourceFieldId2FieldMap = fieldPublicDao.getAllFieldsByObjId(sourceObj.getId(), user).stream().collect(Collectors.toMap(BaseEntity::getId, s -> s, (pre, next) -> pre));
        Map<String, Object> customParamMap = parseCustomParams(customParam);
        // openSourceId may hold several source record ids separated by commas.
        List<String> sourceIds = Arrays.asList(openSourceId.split(","));
        ButtonActionParseEntity buttonActionParseEntity = parseParamsList(openSourceId, paramsList, customParamMap, fields);

        //生成目标子表ID与来源子表ID对应关系Map
        buildTargetSubFormId2SourceSubFormIdMap(targetFieldId2FormFieldMap, buttonActionParseEntity, sourceFieldId2FieldMap);
        //生成字段对应关系
        parseFormField(user, result, sourceObj, targetObjId, sourceIds, buttonActionParseEntity, targetFieldId2FormFieldMap);
        parseFixField(user, result, buttonActionParseEntity, targetFieldId2FormFieldMap);
        //按目标字段顺序排序
        List<Long> targetFieldIds = buttonActionParseEntity.getTargetFieldIds();
        // The result is reordered to follow the target field order. For example, with
        // targetFieldIds [5, 2], a row whose fieldId is 2 sorts after a row with 5. Rows whose
        // field is not listed get -1 and move to the front. A duplicate id keeps its last index.
        // Any failure here is logged and leaves the order unchanged.
        if (Util.isNotEmpty(targetFieldIds) || Util.isNotEmpty(result)) {
            try {
                // 创建Map: 映射 ID -> 索引
                Map<Long, Integer> idToIndexMap = IntStream.range(0, targetFieldIds.size())
                        .boxed()
                        .collect(Collectors.toMap(
                                targetFieldIds::get,
                                i -> i,
                                (pre, cur) -> cur // 如果有重复的 ID，选择较新的索引
                        ));
                // 按照 ID 在 targetFieldIds 中的顺序排序 result
                result.sort(Comparator.comparingInt(item -> idToIndexMap.getOrDefault(Util.getLongValue(item.get("fieldId")), -1))); // 如果 ID 不在 targetFieldIds 中，设置为 -1
            } catch (Exception e) {
                log.error("sort error：", e);
            }
        }

        return result;

    }

    @NotNull
    private static void buildTargetSubFormId2SourceSubFormIdMap(Map<Long, FormField> targetFieldId2FormFieldMap, ButtonActionParseEntity buttonActionParseEntity, Map<Long, Field> sourceFieldId2FieldMap) {
        Map<Long, Long> targetSubFormId2SourceSubFormIdMap = new HashMap<>();
        Map<String, String> refMap = buttonActionParseEntity.getRefMap();
        for (Map.Entry<String, String> entry : refMap.entrySet()) {
            Long targetFieldId = Util.getLongValue(entry.getKey());
            Long sourceFieldId = Util.getLongValue(entry.getValue());
            FormField formField = targetFieldId2FormFieldMap.getOrDefault(targetFieldId, new FormField());
            SubForm targetSubForm = formField.getSubForm();  //查看是子表字段还是主表字段
            if (Util.isNotEmpty(targetSubForm)) {
                Long targetSubFormId = targetSubForm.getId();
                Field sourceField = sourceFieldId2FieldMap.getOrDefault(sourceFieldId, new Field());
                Long sourceSubFormId = sourceField.getSubFormId();
                // The first source sub-form found for a target sub-form is never replaced by a
                // later mapping.
                if (Util.isNotEmpty(sourceSubFormId) && Util.isEmpty(targetSubFormId2SourceSubFormIdMap.get(targetSubFormId))) {
                    targetSubFormId2SourceSubFormIdMap.put(targetSubFormId, sourceSubFormId);
                }
            }
        }
        buttonActionParseEntity.setTargetSubFormId2SourceSubFormIdMap(targetSubFormId2SourceSubFormIdMap);
    }
}
