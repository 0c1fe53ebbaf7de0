/*
 * Moves multilingual display texts between request objects and stored form-builder entities, and
 * resolves batches of stored texts through label ids. On save, a field that arrives as a Map is
 * split into two parts: its "nameAlias" entry becomes the stored default text and its
 * "nameAliasLabelId" entry becomes the label id. The whole map is then handed to
 * syncMultilangsetValue or to mutilangSetUtil.handleMultilingSet. A field that is not a Map is
 * stored as a plain string. On read, handleMultilingualProperty turns a stored text plus label id
 * into either the value from packingMultilangsetMap or the plain text. Every getI18n method
 * follows one pattern: it keeps items whose label id passes hasBeenInternationalized, builds a
 * label-id-to-default-text map, and returns what getMultilingualForBatch gives for that map, the
 * employee id and the tenant key.
 */
package com.zalmevel.ebuilder.form.base.utils.multilangset;

import com.zalmevel.ebuilder.form.base.entity.obj.ObjMultilingual;
import com.zalmevel.ebuilder.form.base.entity.viewlist.ViewList;
import com.zalmevel.ebuilder.form.base.request.viewlist.ButtonEventRequest;
import com.zalmevel.ebuilder.form.base.request.viewlist.ButtonEventRequestMul;
import com.zalmevel.ebuilder.form.base.service.MultilangSetService;
import com.zalmevel.ebuilder.form.base.utils.multilangset.cache.MutilangSetCacheCmd;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.action.BaseAction;
import com.zalmevel.ebuilder.form.common.entity.advancedview.occupy.ResourceUsage;
import com.zalmevel.ebuilder.form.common.entity.association.DataAssociation;
import com.zalmevel.ebuilder.form.common.entity.button.Button;
import com.zalmevel.ebuilder.form.common.entity.button.ButtonAction;
import com.zalmevel.ebuilder.form.common.entity.distribute.Distribute;
import com.zalmevel.ebuilder.form.common.entity.distribute.DistributeSource;
import com.zalmevel.ebuilder.form.common.entity.list.ListField;
import com.zalmevel.ebuilder.form.common.entity.list.ListFilter;
import com.zalmevel.ebuilder.form.common.entity.list.ListGroup;
import com.zalmevel.ebuilder.form.common.entity.list.ListGroupSet;
import com.zalmevel.ebuilder.form.common.entity.list.Statistics.ListStatistics;
import com.zalmevel.ebuilder.form.common.entity.message.TriggerBase;
import com.zalmevel.ebuilder.form.common.entity.mindmap.Mindmap;
import com.zalmevel.ebuilder.form.common.entity.viewdesigner.ListFilterEntity;
import com.zalmevel.ebuilder.form.common.entity.viewdesigner.ListGroupEntity;
import com.zalmevel.ebuilder.form.common.entity.viewdesigner.ListGroupSetEntity;
import com.zalmevel.ebuilder.form.common.entity.viewdesigner.ViewDesigner;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.user.User;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * A Spring bean reached through MultilangSetService. Its only fields are the two injected
 * collaborators, so no per-request data is stored on the instance.
 */
@Component
public class MutilangSetHelper implements MultilangSetService {

    /**
     * Serves the lookups keyed by a record id plus a table.column string: the object's vform
     * source name and view or list descriptions. All other paths here work from label ids instead.
     */
    @Autowired
    private MutilangSetUtil mutilangSetUtil;

    @Autowired
    private MutilangSetCacheCmd mutilangSetCacheCmd;

    /**
     * 处理app的国际化
     *
     * @param objMultilingual 获取的请求数据
     * @param obj             存储的国际化数据
     * @param employee        用户
     * @return
     */
    public String handleMultiLangSetForObj(ObjMultilingual objMultilingual, Obj obj, SimpleEmployee employee) {
        // Results are written into obj. name is never reassigned below, so the caller gets back
        // this empty string.
        String name = "";
        // When objMultilingual fails Util.isNotEmpty, obj is left exactly as passed in.
        if (Util.isNotEmpty(objMultilingual)) {
            // The bulk copy must come first. The explicit setters below then overwrite name,
            // showName, vformSourceName and showPageName, so moving this line after them would let
            // the copied values win.
            BeanUtils.copyProperties(objMultilingual, obj);
            // Example: a map {"nameAlias":"Order","nameAliasLabelId":"1024"} stores name "Order"
            // and objNameLabelId 1024, and then the unchanged map is passed to
            // syncMultilangsetValue.
            if (objMultilingual.getName() instanceof Map) {
                //需要保存多语言
                Map<String, Object> objNameMap = (Map<String, Object>) objMultilingual.getName();
                //取默认值
                obj.setName(Util.null2String(objNameMap.get("nameAlias")));
                // The value goes through Util.null2String before Util.getLongValue, so a number or
                // a text in the map is converted the same way.
                obj.setObjNameLabelId(Util.getLongValue(Util.null2String(objNameMap.get("nameAliasLabelId"))));
                // Runs after the default text and label id are taken, and receives the full map
                // including both entries read above.
                syncMultilangsetValue(objNameMap);
            } else {
                //直接拿值
                obj.setName(Util.null2String(objMultilingual.getName()));
            }
            // Same split as for name, this time filling showName and showNameLabelId.
            if (objMultilingual.getShowName() instanceof Map) {
                //需要保存多语言
                Map<String, Object> showNameMap = (Map<String, Object>) objMultilingual.getShowName();
                //取默认值
                obj.setShowName(Util.null2String(showNameMap.get("nameAlias")));
                obj.setShowNameLabelId(Util.getLongValue(Util.null2String(showNameMap.get("nameAliasLabelId"))));
                syncMultilangsetValue(showNameMap);
            } else {
                //直接拿值
                obj.setShowName(Util.null2String(objMultilingual.getShowName()));
            }
            // Unlike the other three fields, no label id is written onto obj here. The
            // translations are tied to the object's id and a column key instead.
            if (objMultilingual.getVformSourceName() instanceof Map) {
                //需要保存多语言
                Map<String, Object> vformSourceNameMap = (Map<String, Object>) objMultilingual.getVformSourceName();
                //取默认值
                String vformSourceName = Util.null2String(vformSourceNameMap.get("nameAlias"));
                //存入数据库的名称是vformSourceName的默认值
                obj.setVformSourceName(vformSourceName);
                // This key is the same one the read path passes to getMultilingualName. If either
                // string changes, both must change together.
                mutilangSetUtil.handleMultilingSet(objMultilingual.getId(), vformSourceNameMap, employee, "ebdf_obj.vform_source_name");
            } else {
                //直接拿值
                obj.setVformSourceName(Util.null2String(objMultilingual.getVformSourceName()));
            }
            // Same split as for name, this time filling showPageName and showPageNameLabelId.
            if (objMultilingual.getShowPageName() instanceof Map) {
                //需要保存多语言
                Map<String, Object> showPageNameMap = (Map<String, Object>) objMultilingual.getShowPageName();
                //取默认值
                obj.setShowPageName(Util.null2String(showPageNameMap.get("nameAlias")));
                obj.setShowPageNameLabelId(Util.getLongValue(Util.null2String(showPageNameMap.get("nameAliasLabelId"))));
                syncMultilangsetValue(showPageNameMap);
            } else {
                //直接拿值
                obj.setShowPageName(Util.null2String(objMultilingual.getShowPageName()));
            }
        }
        return name;
    }

    /**
     * 处理数据库存储的值进行国际化的回显
     *
     * @param objMultilingual
     * @param obj
     * @param employee
     * @return
     */
    public String handleMultiLangSetForObjMultilingual(ObjMultilingual objMultilingual, Obj obj, SimpleEmployee employee) {
        String name = "";
        // Reverse direction: when obj fails Util.isNotEmpty nothing is written. Otherwise obj's
        // properties are copied over, and the four name-like fields are replaced with their
        // multilingual forms.
        if (Util.isNotEmpty(obj)) {
            // Must stay before the setters below, which overwrite the plain strings this copy puts
            // into objMultilingual.
            BeanUtils.copyProperties(obj, objMultilingual);
            //处理name
            objMultilingual.setName(handleMultilingualProperty(obj.getName(), obj.getObjNameLabelId(), employee));
            //处理showName
            objMultilingual.setShowName(handleMultilingualProperty(obj.getShowName(), obj.getShowNameLabelId(), employee));
            //处理vformSourceName
            Map<String, String> vformSourceNameMap = new HashMap<>();
            // This read is keyed by the object id and the same field key used on save. The result
            // is a plain string, not the multilingual structure the other three properties get.
            String vformSourceName = mutilangSetUtil.getMultilingualName(obj.getVformSourceName(), obj.getId(), "ebdf_obj.vform_source_name", employee.getEmployeeId(), employee.getTenantKey());
            objMultilingual.setVformSourceName(vformSourceName);
            //处理showPageName;
            objMultilingual.setShowPageName(handleMultilingualProperty(obj.getShowPageName(), obj.getShowPageNameLabelId(), employee));
        }
        return name;
    }

    /**
     * 处理多语言返回的属性
     * 判断数据值labelId是否为空或-1，是则直接返回数据库默认值，否则返回多语言值
     *
     * @param propertyValue
     * @param labelId
     * @param employee
     * @return
     */
    public Object handleMultilingualProperty(String propertyValue, Long labelId, SimpleEmployee employee) {
        // Example: labelId 1024 returns whatever packingMultilangsetMap builds for the text. A
        // null or empty labelId, or -1, returns the stored text through Util.null2String. The
        // return type is Object because either kind may come back.
        if (Util.isNotEmpty(labelId) && labelId != -1L) {
            Object map = packingMultilangsetMap(propertyValue, labelId, employee);
            return map;
        } else {
            return Util.null2String(propertyValue);
        }
    }

    /**
     * 处理按钮中的国际化
     *
     * @param buttonEventRequest
     * @param buttonEventRequestMul
     * @param user
     * @param tableField
     * @param iscopy
     */
    public void handleButtonEventRequest(ButtonEventRequest buttonEventRequest, ButtonEventRequestMul buttonEventRequestMul, User user, String tableField, boolean iscopy) {
        // Mirrors the object save path for a button name. The request is copied first, then name
        // is overwritten, along with nameLabelId when the incoming value is a map.
        if (Util.isNotEmpty(buttonEventRequestMul)) {
            // Must precede the setName calls below, which replace the copied name.
            BeanUtils.copyProperties(buttonEventRequestMul, buttonEventRequest);
            //处理名称
            if (buttonEventRequestMul.getName() instanceof Map) {
                //需要保存多语言
                Map<String, Object> nameMap = buttonEventRequestMul.getName();
                String name = com.zalmevel.ebuilder.common.util.Util.null2String(nameMap.get("nameAlias"));
                Long nameLabelId = Util.getLongValue(Util.null2String(nameMap.get("nameAliasLabelId")));
                // The full name map is passed on unchanged after its default text and label id
                // have been read.
                syncMultilangsetValue(nameMap);
                buttonEventRequest.setName(name);
                buttonEventRequest.setNameLabelId(nameLabelId);
            } else {
                //普通的
                buttonEventRequest.setName(Util.null2String(buttonEventRequestMul.getName()));
            }
        }
    }

    /**
     * Writes only describe onto buttonEventRequest; there is no bulk copy here. A map-shaped
     * description is saved against the id parsed from getIds(), under the caller's tableField
     * column key, so tableField decides which table.column the texts belong to.
     */
    public void handleViewDescribeRequest(ButtonEventRequest buttonEventRequest, ButtonEventRequestMul buttonEventRequestMul, User user, String tableField, boolean iscopy) {
        if (Util.isNotEmpty(buttonEventRequestMul)) {
            //处理视图或列表的描述
            if (buttonEventRequestMul.getDescribe() != null && buttonEventRequestMul.getDescribe() instanceof Map) {
                Map<String, Object> describeMap = buttonEventRequestMul.getDescribe();
                String describe = com.zalmevel.ebuilder.common.util.Util.null2String(describeMap.get("nameAlias"));
                buttonEventRequest.setDescribe(describe);
                // user must be a SimpleEmployee at runtime. Any other User implementation makes
                // this cast throw ClassCastException.
                SimpleEmployee employee = (SimpleEmployee) user;
                // getIds() goes through Util.getLongValue, so it has to hold a value convertible
                // to a single long.
                mutilangSetUtil.handleMultilingSet(Util.getLongValue(buttonEventRequestMul.getIds()), describeMap, employee, tableField);
            } else {
                buttonEventRequest.setDescribe(Util.null2String(buttonEventRequestMul.getDescribe()));
            }
        }
    }

    /**
     * 获得国际化项目名称
     *
     * @param sourceList
     * @param user
     * @return
     */
    public Map<Long, String> getI18nSourceTitle(List<DistributeSource> sourceList, SimpleEmployee user) {
        // Example: sources with label ids 5, 5 and 9 titled "A", "B" and "C" give {5:"A", 9:"C"},
        // because the merge function keeps the first text. Sources whose label id fails
        // hasBeenInternationalized contribute nothing.
        Map<Long, String> sourceTitle = sourceList.stream().filter(e -> hasBeenInternationalized(e.getSourceTitleLabelId())).collect(Collectors.toMap(DistributeSource::getSourceTitleLabelId, DistributeSource::getSourceTitle, (existing, replacement) -> existing));
        // The empty string, the employee id and the tenant key are passed identically by every
        // batch method in this class.
        return getMultilingualForBatch(sourceTitle, "", user.getEmployeeId(), user.getTenantKey());
    }

    /**
     * 获得国际化标题
     *
     * @param sourceList
     * @param user
     * @return
     */
    public Map<Long, String> getI18nTitle(List<Distribute> sourceList, SimpleEmployee user) {
        // The list is streamed without a check, so a null list throws NullPointerException. An
        // empty list yields an empty map that is still passed to getMultilingualForBatch.
        Map<Long, String> sourceTitle = sourceList.stream().filter(s -> hasBeenInternationalized(s.getSourceTitleLabelId())).collect(Collectors.toMap(Distribute::getSourceTitleLabelId, Distribute::getSourceTitle, (existing, replacement) -> existing));
        Map<Long, String> i18nSourceTitle = getMultilingualForBatch(sourceTitle, "", user.getEmployeeId(), user.getTenantKey());
        return i18nSourceTitle;
    }

    public Map<Long, String> getI18nWechatTitle(List<Distribute> sourceList, SimpleEmployee user) {
        // WeChat titles use their own label id, separate from the source title, so one Distribute
        // can add entries to several of these maps.
        Map<Long, String> sourceTitle = sourceList.stream().filter(s -> hasBeenInternationalized(s.getWechatTitleLabelId())).collect(Collectors.toMap(Distribute::getWechatTitleLabelId, Distribute::getWechatTitle, (existing, replacement) -> existing));
        Map<Long, String> i18nWechatTitle = getMultilingualForBatch(sourceTitle, "", user.getEmployeeId(), user.getTenantKey());
        return i18nWechatTitle;
    }

    public Map<Long, String> getI18nWechatDesc(List<Distribute> sourceList, SimpleEmployee user) {
        // Same pattern, keyed by wechatDescLabelId and carrying the WeChat description text.
        Map<Long, String> sourceTitle = sourceList.stream().filter(s -> hasBeenInternationalized(s.getWechatDescLabelId())).collect(Collectors.toMap(Distribute::getWechatDescLabelId, Distribute::getWechatDesc, (existing, replacement) -> existing));
        Map<Long, String> i18nWechatDesc = getMultilingualForBatch(sourceTitle, "", user.getEmployeeId(), user.getTenantKey());
        return i18nWechatDesc;
    }

    public Map<Long, String> getI18nPageName(List<DataAssociation> dataAssociations, SimpleEmployee user) {
        // Keys and texts match getI18nDataAssociationName below, but this version has no
        // empty-list shortcut.
        Map<Long, String> pageName = dataAssociations.stream().filter(s -> hasBeenInternationalized(s.getPageNameLabelId())).collect(Collectors.toMap(DataAssociation::getPageNameLabelId, DataAssociation::getPageName, (oldValue, newValue) -> oldValue));
        return getMultilingualForBatch(pageName, "", user.getEmployeeId(), user.getTenantKey());
    }

    public Map<Long, String> getI18nButtonName(List<Button> buttons, SimpleEmployee user) {
        // Buttons that share one nameLabelId collapse into a single entry carrying the first
        // button's name.
        Map<Long, String> buttonName = buttons.stream().filter(button -> hasBeenInternationalized(button.getNameLabelId())).collect(Collectors.toMap(Button::getNameLabelId, Button::getName, (oldValue, newValue) -> oldValue));
        return getMultilingualForBatch(buttonName, "", user.getEmployeeId(), user.getTenantKey());
    }

    public Map<Long, String> getI18nActionName(List<ButtonAction> actions, SimpleEmployee user) {
        // BaseAction::getName can read ButtonAction elements because ButtonAction is a BaseAction
        // subtype. The label id still comes from the ButtonAction getter.
        Map<Long, String> actionName = actions.stream().filter(action -> hasBeenInternationalized(action.getActionNameLabelId())).collect(Collectors.toMap(ButtonAction::getActionNameLabelId, BaseAction::getName, (oldValue, newValue) -> oldValue));
        return getMultilingualForBatch(actionName, "", user.getEmployeeId(), user.getTenantKey());
    }

    public Map<Long, String> getI18nActionDesc(List<ButtonAction> actions, SimpleEmployee user) {
        // Keyed by interfaceDescLabelId, while the text is BaseAction's desc.
        Map<Long, String> actionDesc = actions.stream().filter(action -> hasBeenInternationalized(action.getInterfaceDescLabelId())).collect(Collectors.toMap(ButtonAction::getInterfaceDescLabelId, BaseAction::getDesc, (oldValue, newValue) -> oldValue));
        return getMultilingualForBatch(actionDesc, "", user.getEmployeeId(), user.getTenantKey());
    }

    public Map<Long, String> getI18nConfirmTitle(List<ButtonAction> actions, SimpleEmployee user) {
        // Each confirm-dialog text has its own label id and its own batch call. Resolving title,
        // content, true and false texts for one action list therefore takes four calls to
        // getMultilingualForBatch.
        Map<Long, String> confirmTitle = actions.stream().filter(action -> hasBeenInternationalized(action.getConfirmTitleLabelId())).collect(Collectors.toMap(ButtonAction::getConfirmTitleLabelId, BaseAction::getConfirmTitle, (oldValue, newValue) -> oldValue));
        return getMultilingualForBatch(confirmTitle, "", user.getEmployeeId(), user.getTenantKey());
    }

    public Map<Long, String> getI18nConfirmContent(List<ButtonAction> actions, SimpleEmployee user) {
        // Same pattern for the confirm content, keyed by confirmContentLabelId.
        Map<Long, String> confirmContent = actions.stream().filter(action -> hasBeenInternationalized(action.getConfirmContentLabelId())).collect(Collectors.toMap(ButtonAction::getConfirmContentLabelId, BaseAction::getConfirmContent, (oldValue, newValue) -> oldValue));
        return getMultilingualForBatch(confirmContent, "", user.getEmployeeId(), user.getTenantKey());
    }

    public Map<Long, String> getI18nConfirmTrue(List<ButtonAction> actions, SimpleEmployee user) {
        // Same pattern for the confirm button text, keyed by confirmTrueLabelId.
        Map<Long, String> confirmTrue = actions.stream().filter(action -> hasBeenInternationalized(action.getConfirmTrueLabelId())).collect(Collectors.toMap(ButtonAction::getConfirmTrueLabelId, BaseAction::getConfirmTrue, (oldValue, newValue) -> oldValue));
        return getMultilingualForBatch(confirmTrue, "", user.getEmployeeId(), user.getTenantKey());
    }

    public Map<Long, String> getI18nConfirmFalse(List<ButtonAction> actions, SimpleEmployee user) {
        // Same pattern for the cancel text, keyed by confirmFalseLabelId.
        Map<Long, String> confirmFalse = actions.stream().filter(action -> hasBeenInternationalized(action.getConfirmFalseLabelId())).collect(Collectors.toMap(ButtonAction::getConfirmFalseLabelId, BaseAction::getConfirmFalse, (oldValue, newValue) -> oldValue));
        return getMultilingualForBatch(confirmFalse, "", user.getEmployeeId(), user.getTenantKey());
    }

    public Map<Long, String> getI18nListFieldShowName(List<ListField> listFields, SimpleEmployee user) {
        // List field show names are keyed by showNameLabelId; fields that share a label id keep
        // the first show name.
        Map<Long, String> FieldShowName = listFields.stream().filter(listField -> hasBeenInternationalized(listField.getShowNameLabelId())).collect(Collectors.toMap(ListField::getShowNameLabelId, ListField::getShowName, (oldValue, newValue) -> oldValue));
        return getMultilingualForBatch(FieldShowName, "", user.getEmployeeId(), user.getTenantKey());
    }

    public Map<Long, String> getI18nStatisticsName(List<ListStatistics> statisticsList, SimpleEmployee user) {
        // Statistic names and units come from the same ListStatistics list, but use separate label
        // ids and separate batch calls.
        Map<Long, String> statisticsName = statisticsList.stream().filter(s -> hasBeenInternationalized(s.getStatisticsNameLabelId())).collect(Collectors.toMap(ListStatistics::getStatisticsNameLabelId, ListStatistics::getStatisticsName, (oldValue, newValue) -> oldValue));
        Map<Long, String> i18nStatisticsName = getMultilingualForBatch(statisticsName, "", user.getEmployeeId(), user.getTenantKey());
        return i18nStatisticsName;
    }

    public Map<Long, String> getI18nShowUnit(List<ListStatistics> statisticsList, SimpleEmployee user) {
        // Same pattern for the display unit, keyed by showUnitLabelId.
        Map<Long, String> showUnit = statisticsList.stream().filter(s -> hasBeenInternationalized(s.getShowUnitLabelId())).collect(Collectors.toMap(ListStatistics::getShowUnitLabelId, ListStatistics::getShowUnit, (oldValue, newValue) -> oldValue));
        Map<Long, String> i18nShowUnit = getMultilingualForBatch(showUnit, "", user.getEmployeeId(), user.getTenantKey());
        return i18nShowUnit;
    }

    public Map<Long, String> getI18nTriggerName(List<TriggerBase> triggerBases, SimpleEmployee user) {
        // Trigger names are keyed by triggernameLabelId, with the first name kept on duplicates.
        Map<Long, String> triggerName = triggerBases.stream().filter(s -> hasBeenInternationalized(s.getTriggernameLabelId())).collect(Collectors.toMap(TriggerBase::getTriggernameLabelId, TriggerBase::getTriggername, (oldValue, newValue) -> oldValue));
        Map<Long, String> i18nTriggerName = getMultilingualForBatch(triggerName, "", user.getEmployeeId(), user.getTenantKey());
        return i18nTriggerName;
    }

    public Map<Long, String> getI18nName(List<Obj> objs, SimpleEmployee user) {
        // objNameLabelId is the same id that handleMultiLangSetForObj fills from
        // "nameAliasLabelId", so this resolves names saved through that path.
        Map<Long, String> i18nName = objs.stream().filter(obj -> hasBeenInternationalized(obj.getObjNameLabelId())).collect(Collectors.toMap(Obj::getObjNameLabelId, Obj::getName, (e1, e2) -> e1));
        return getMultilingualForBatch(i18nName, "", user.getEmployeeId(), user.getTenantKey());
    }

    public Map<Long, String> getI18nShowName(List<Obj> objs, SimpleEmployee user) {
        // Keyed by showNameLabelId, which the save path also fills from its show-name map.
        Map<Long, String> i18nName = objs.stream().filter(obj -> hasBeenInternationalized(obj.getShowNameLabelId())).collect(Collectors.toMap(Obj::getShowNameLabelId, Obj::getShowName, (oldValue, newValue) -> oldValue));
        return getMultilingualForBatch(i18nName, "", user.getEmployeeId(), user.getTenantKey());
    }

    public Map<Long, String> getI18nLimitAnno(List<Obj> objs, SimpleEmployee user) {
        // limitAnnoLabelId is not written anywhere in this class; it is only read here.
        Map<Long, String> i18nLimitAnno = objs.stream().filter(obj -> hasBeenInternationalized(obj.getLimitAnnoLabelId())).collect(Collectors.toMap(Obj::getLimitAnnoLabelId, Obj::getLimitAnno, (oldValue, newValue) -> oldValue));
        return getMultilingualForBatch(i18nLimitAnno, "", user.getEmployeeId(), user.getTenantKey());
    }

    public Map<Long, String> getI18nListName(List<com.zalmevel.ebuilder.form.common.entity.list.List> lists, SimpleEmployee user) {
        // An empty or missing list returns an immutable empty map without a batch call. Callers
        // must not put entries into that result.
        if (Util.isEmpty(lists)) {
            return Collections.emptyMap();
        }
        // List names are keyed by nameLabelId on the form's own List entity, not java.util.List.
        Map<Long, String> listName = lists.stream().filter(list -> hasBeenInternationalized(list.getNameLabelId())).collect(Collectors.toMap(com.zalmevel.ebuilder.form.common.entity.list.List::getNameLabelId, com.zalmevel.ebuilder.form.common.entity.list.List::getName, (existingValue, newValue) -> existingValue));
        return getMultilingualForBatch(listName, "", user.getEmployeeId(), user.getTenantKey());
    }

    public Map<Long, String> getI18nListDesc(List<com.zalmevel.ebuilder.form.common.entity.list.List> lists, SimpleEmployee user) {
        if (Util.isEmpty(lists)) {
            return Collections.emptyMap();
        }
        // Keyed by viewDescribeLabelId, with the text taken from getDescribe.
        Map<Long, String> listDesc = lists.stream().filter(list -> hasBeenInternationalized(list.getViewDescribeLabelId())).collect(Collectors.toMap(com.zalmevel.ebuilder.form.common.entity.list.List::getViewDescribeLabelId, com.zalmevel.ebuilder.form.common.entity.list.List::getDescribe, (existingValue, newValue) -> existingValue));
        return getMultilingualForBatch(listDesc, "", user.getEmployeeId(), user.getTenantKey());
    }

    public Map<Long, String> getI18nAdvancedViewName(List<ViewList> viewLists, SimpleEmployee user) {
        if (Util.isEmpty(viewLists)) {
            return Collections.emptyMap();
        }
        // Advanced views use getAdvancedViewNameId as the label id key, with getName as the
        // default text.
        Map<Long, String> viewListName = viewLists.stream().filter(list -> hasBeenInternationalized(list.getAdvancedViewNameId())).collect(Collectors.toMap(ViewList::getAdvancedViewNameId, ViewList::getName, (oldValue, newValue) -> oldValue));
        return getMultilingualForBatch(viewListName, "", user.getEmployeeId(), user.getTenantKey());
    }

    public Map<Long, String> getI18nResourceUsagesName(List<ResourceUsage> viewLists, SimpleEmployee user) {
        if (Util.isEmpty(viewLists)) {
            return Collections.emptyMap();
        }
        // Resource usages follow the same guard-then-collect pattern, keyed by nameLabelId.
        Map<Long, String> viewListName = viewLists.stream().filter(list -> hasBeenInternationalized(list.getNameLabelId())).collect(Collectors.toMap(ResourceUsage::getNameLabelId, ResourceUsage::getName, (oldValue, newValue) -> oldValue));
        return getMultilingualForBatch(viewListName, "", user.getEmployeeId(), user.getTenantKey());
    }

    public Map<Long, String> getI18nMindMapName(List<Mindmap> viewLists, SimpleEmployee user) {
        if (Util.isEmpty(viewLists)) {
            return Collections.emptyMap();
        }
        // Mind maps are keyed by mindmapNameLabelId, with getName as the default text.
        Map<Long, String> viewListName = viewLists.stream().filter(list -> hasBeenInternationalized(list.getMindmapNameLabelId())).collect(Collectors.toMap(Mindmap::getMindmapNameLabelId, Mindmap::getName, (oldValue, newValue) -> oldValue));
        return getMultilingualForBatch(viewListName, "", user.getEmployeeId(), user.getTenantKey());
    }

    public Map<Long, String> getI18nDataAssociationName(List<DataAssociation> dataAssociations, SimpleEmployee user) {
        if (Util.isEmpty(dataAssociations)) {
            return Collections.emptyMap();
        }
        // Same keys and texts as getI18nPageName, with the added empty-list guard above.
        Map<Long, String> i18nDataAssociationName = dataAssociations.stream().filter(dataAssociation -> hasBeenInternationalized(dataAssociation.getPageNameLabelId())).collect(Collectors.toMap(DataAssociation::getPageNameLabelId, DataAssociation::getPageName, (oldValue, newValue) -> oldValue));
        return getMultilingualForBatch(i18nDataAssociationName, "", user.getEmployeeId(), user.getTenantKey());
    }

    public Map<Long, String> getI18nViewDesignerName(List<ViewDesigner> viewList, SimpleEmployee user) {
        if(Util.isEmpty(viewList)){
            return Collections.emptyMap();
        }
        // View designers are keyed by viewNameLabelId, with getViewName as the default text.
        Map<Long, String> i18nViewName = viewList.stream().filter(viewDesigner -> hasBeenInternationalized(viewDesigner.getViewNameLabelId())).collect(Collectors.toMap(ViewDesigner::getViewNameLabelId, ViewDesigner::getViewName, (oldValue, newValue) -> oldValue));
        return getMultilingualForBatch(i18nViewName, "", user.getEmployeeId(), user.getTenantKey());
    }

    public Map<Long, String> getI18nListGroupName(List<ListGroupEntity> groupEntities, SimpleEmployee user) {
        // Works on ListGroupEntity. getI18nListGroupName2 does the same for ListGroup; neither
        // method has an empty-list guard.
        Map<Long, String> i18nGroupName = groupEntities.stream().filter(listGroupEntity -> hasBeenInternationalized(listGroupEntity.getShowNameLabelId())).collect(Collectors.toMap(ListGroupEntity::getShowNameLabelId, ListGroupEntity::getShowName, (oldValue, newValue) -> oldValue));
        return getMultilingualForBatch(i18nGroupName, "", user.getEmployeeId(), user.getTenantKey());
    }

    public Map<Long, String> getI18nListGroupSetName(List<ListGroupSetEntity> groupEntities, SimpleEmployee user) {
        // ListGroupSetEntity version. getI18nListGroupSetName2 repeats it for ListGroupSet, keyed
        // by setNameLabelId.
        Map<Long, String> i18nGroupSetName = groupEntities.stream().filter(listGroupEntity -> hasBeenInternationalized(listGroupEntity.getSetNameLabelId())).collect(Collectors.toMap(ListGroupSetEntity::getSetNameLabelId, ListGroupSetEntity::getSetName, (oldValue, newValue) -> oldValue));
        return getMultilingualForBatch(i18nGroupSetName, "", user.getEmployeeId(), user.getTenantKey());

    }

    public Map<Long, String> getI18nListGroupSetName2(List<ListGroupSet> groupEntities, SimpleEmployee user) {
        // ListGroupSet counterpart of the method above, with the same key and text getters.
        Map<Long, String> i18nGroupSetName = groupEntities.stream().filter(listGroupEntity -> hasBeenInternationalized(listGroupEntity.getSetNameLabelId())).collect(Collectors.toMap(ListGroupSet::getSetNameLabelId, ListGroupSet::getSetName, (oldValue, newValue) -> oldValue));
        return getMultilingualForBatch(i18nGroupSetName, "", user.getEmployeeId(), user.getTenantKey());

    }

    public Map<Long, String> getI18nListGroupName2(List<ListGroup> groups, SimpleEmployee user) {
        // ListGroup counterpart of getI18nListGroupName, keyed by showNameLabelId.
        Map<Long, String> i18nGroupName = groups.stream().filter(listGroup -> hasBeenInternationalized(listGroup.getShowNameLabelId())).collect(Collectors.toMap(ListGroup::getShowNameLabelId, ListGroup::getShowName, (oldValue, newValue) -> oldValue));
        return getMultilingualForBatch(i18nGroupName, "", user.getEmployeeId(), user.getTenantKey());
    }

    public Map<Long, String> getI18nListFilterEntityName(List<ListFilterEntity> filterEntities, SimpleEmployee user) {
        // Filter names from ListFilterEntity, keyed by showNameLabelId.
        Map<Long, String> i18nFilterName = filterEntities.stream().filter(listFilterEntity -> hasBeenInternationalized(listFilterEntity.getShowNameLabelId())).collect(Collectors.toMap(ListFilterEntity::getShowNameLabelId, ListFilterEntity::getShowName, (oldValue, newValue) -> oldValue));
        return getMultilingualForBatch(i18nFilterName, "", user.getEmployeeId(), user.getTenantKey());
    }

    public Map<Long, String> getI18nListFilterName(List<ListFilter> filterEntities, SimpleEmployee user) {
        // ListFilter counterpart of the method above; an empty list still reaches
        // getMultilingualForBatch as an empty map.
        Map<Long, String> i18nFilterName = filterEntities.stream().filter(listFilter -> hasBeenInternationalized(listFilter.getShowNameLabelId())).collect(Collectors.toMap(ListFilter::getShowNameLabelId, ListFilter::getShowName, (oldValue, newValue) -> oldValue));
        return getMultilingualForBatch(i18nFilterName, "", user.getEmployeeId(), user.getTenantKey());
    }
}
