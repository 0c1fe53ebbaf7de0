/*
 * Default methods for multilingual labels under the ebuilder_form module. They read a label id's
 * text in the user's language, and they pack a name and label id into a nameAlias/nameAliasLabelId
 * structure. They also sync a default text back for a label id. A label id counts as set only when
 * it is non-empty and not -1, and the batch getI18n helpers translate only entities carrying such
 * an id. The handle methods move data between plain request or entity objects and their
 * multilingual map forms, saving or translating texts along the way.
 */
package com.zalmevel.ebuilder.form.base.service;

import com.zalmevel.common.elog.util.Util;
import com.zalmevel.common.i18n.tool.util.I18nLanguageUtil;
import com.zalmevel.common.i18n.tool.util.I18nMultilangsetUtil;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.form.base.entity.obj.ObjMultilingual;
import com.zalmevel.ebuilder.form.base.entity.viewlist.ViewList;
import com.zalmevel.ebuilder.form.base.request.viewlist.ButtonEventRequest;
import com.zalmevel.ebuilder.form.base.request.viewlist.ButtonEventRequestMul;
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
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.user.User;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.springframework.beans.BeanUtils;

public interface MultilangSetService {

    /**
     * 多语言同步数据
     *
     * @param defaultValue 默认值
     * @param tableField   表字段
     * @param easUserId    easUserId
     * @param tenantKey    租户
     * @param targetId     多语言标签ID
     * @return 返回结果
     */
    default String replaceMultilangsetData(String defaultValue, String tableField, Long easUserId, String tenantKey, Long targetId) {
        // Always uses the module key ebuilder_form; the language comes from the employee id, so
        // two users may get different text for the same targetId.
        return I18nMultilangsetUtil.replaceMultilangsetData(defaultValue, "ebuilder_form", tableField,
                I18nLanguageUtil.getLangId(easUserId), tenantKey, targetId);
    }

    /**
     * Batch form: the keys of map are label ids and the values are default texts; the translated
     * texts come back keyed the same way, in the user's language.
     */
    default Map<Long, String> getMultilingualForBatch(Map<Long, String> map, String tableField, Long easUserId, String tenantKey) {
        return I18nMultilangsetUtil.replaceMultilangsetData(map, "ebuilder_form", tableField,
                I18nLanguageUtil.getLangId(easUserId), tenantKey);
    }

    /**
     * Returns a JSON string rather than a map, holding the translated text under nameAlias and the
     * label id, as a string, under nameAliasLabelId.
     */
    default String packingMultilangsetJson(String name, Long langId, SimpleEmployee user) {
        // With no label id there is nothing to look up, so the plain name goes back unwrapped, not
        // as JSON.
        if (langId == null) {
            return name;
        }
        // 语言ID为7时不以原名称作为默认值
        if (I18nLanguageUtil.getLangId(user.getEmployeeId()) == 7) {
            name = "";
        }
        // Receives the emptied name as its default whenever the branch above ran.
        String newValue = replaceMultilangsetData(name, "", user.getEmployeeId(), user.getTenantKey(), langId);
        Map<String, Object> i18nMap = new HashMap<>(2);
        i18nMap.put("nameAlias", newValue);
        // The label id is stored as a string; syncMultilangsetValue parses it back with
        // Util.getLongValue.
        i18nMap.put("nameAliasLabelId", Util.null2String(langId));
        return JSONUtil.stringify(i18nMap);
    }

    /**
     * With no user, no translation lookup happens: the map holds the name as given, plus the label
     * id.
     */
    default Map<String, Object> packingMultilangsetMap(String name, Long langId) {
        return packingMultilangsetMap(name, langId, null);
    }

    /**
     * Unlike the JSON variant, a null label id yields an empty immutable map, not the name.
     */
    default Map<String, Object> packingMultilangsetMap(String name, Long langId, SimpleEmployee user) {
        if (langId == null) {
            return Collections.emptyMap();
        }
        String newValue = name;
        Map<String, Object> i18nMap = new HashMap<>(2);
        // Seeded with the original name so that it survives an empty lookup. For example, with
        // name Orders, a language-7 user and an empty translation, the lookup default is blanked,
        // yet nameAlias stays Orders.
        i18nMap.put("nameAlias", newValue);
        if (user != null) {
            // 语言ID为7时不以原名称作为默认值
            if (I18nLanguageUtil.getLangId(user.getEmployeeId()) == 7) {
                name = "";
            }
            newValue = replaceMultilangsetData(name, "", user.getEmployeeId(), user.getTenantKey(), langId);
        }
        // Only a non-empty translation overrides the seeded name.
        if (Util.isNotEmpty(newValue)) {
            i18nMap.put("nameAlias", newValue);
        }
        i18nMap.put("nameAliasLabelId", Util.null2String(langId));
        return i18nMap;
    }

    /**
     * True only for a value that Util.isNotEmpty accepts and that is not -1; the Long is unboxed
     * for the -1 comparison.
     */
    default Boolean hasBeenInternationalized(Long nameAliasLabelId) {
        return Util.isNotEmpty(nameAliasLabelId) && nameAliasLabelId != -1;
    }

    default Boolean syncMultilangsetDefaultValue(Map<String, String> sysnMap) {
        return I18nMultilangsetUtil.syncMultilangsetDefaultValue("ebuilder_form", "", sysnMap);
    }

    default Boolean syncMultilangsetMultilineDefaultValue(Map<String, String> sysnMap) {
        return I18nMultilangsetUtil.syncMultilangsetMultilineDefaultValue("ebuilder_form", "", sysnMap);
    }

    default Boolean syncMultilangsetValue(Map<String, Object> nameAliasMap) {
        return syncMultilangsetValue(nameAliasMap, false);
    }

    /**
     * 多语言默认同步
     *
     * @param nameAliasMap     map对象
     * @param isMultilineText 是否多行文本
     * @return 是否同步成功
     */
    default Boolean syncMultilangsetValue(Map<String, Object> nameAliasMap, boolean isMultilineText) {
        // A map that Util.isNotEmpty rejects returns false with no sync.
        if (Util.isNotEmpty(nameAliasMap)) {
            String name = Util.null2String(nameAliasMap.get("nameAlias"));
            String nameLabelId = Util.null2String(nameAliasMap.get("nameAliasLabelId"));
            // The label id arrives as a string and is parsed: nameAliasLabelId 123 with nameAlias
            // Orders sends the one entry 123 to Orders. A label id that parses to -1 skips the
            // sync and returns false.
            if (hasBeenInternationalized(Util.getLongValue(nameLabelId))) {
                Map<String, String> sysnMap = new HashMap<>();
                sysnMap.put(nameLabelId, name);
                // isMultilineText picks the multiline sync; both calls send the same one-entry map
                // under ebuilder_form.
                return isMultilineText ? syncMultilangsetMultilineDefaultValue(sysnMap) : syncMultilangsetDefaultValue(sysnMap);
            }
        }
        return false;
    }

    /**
     * Translations of the texts of a list of entities, keyed by their label id: only entities whose
     * label id is internationalized take part, and the first text wins on a repeated label id.
     */
    private <T> Map<Long, String> getI18nByLabelId(List<T> items, Function<T, Long> labelId, Function<T, String> text, SimpleEmployee user) {
        // Returns before touching user, so an empty list needs no user; a non-empty list needs a
        // non-null user even when no item carries a label.
        if (items == null || items.isEmpty()) {
            return Collections.emptyMap();
        }
        Map<Long, String> texts = new HashMap<>();
        for (T item : items) {
            Long id = labelId.apply(item);
            if (hasBeenInternationalized(id)) {
                // Buttons (10, Save), (10, Store) and (-1, Cancel) give {10: Save}: the -1 item is
                // skipped and Store does not overwrite Save.
                texts.putIfAbsent(id, text.apply(item));
            }
        }
        // One batch translation call covers every collected id, in the user's language.
        return getMultilingualForBatch(texts, "", user.getEmployeeId(), user.getTenantKey());
    }

    default Map<Long, String> getI18nSourceTitle(List<DistributeSource> sourceList, SimpleEmployee user) {
        return getI18nByLabelId(sourceList, DistributeSource::getSourceTitleLabelId, DistributeSource::getSourceTitle, user);
    }

    default Map<Long, String> getI18nTitle(List<Distribute> sourceList, SimpleEmployee user) {
        return getI18nByLabelId(sourceList, Distribute::getSourceTitleLabelId, Distribute::getSourceTitle, user);
    }

    default Map<Long, String> getI18nWechatTitle(List<Distribute> sourceList, SimpleEmployee user) {
        return getI18nByLabelId(sourceList, Distribute::getWechatTitleLabelId, Distribute::getWechatTitle, user);
    }

    default Map<Long, String> getI18nWechatDesc(List<Distribute> sourceList, SimpleEmployee user) {
        return getI18nByLabelId(sourceList, Distribute::getWechatDescLabelId, Distribute::getWechatDesc, user);
    }

    default Map<Long, String> getI18nPageName(List<DataAssociation> dataAssociations, SimpleEmployee user) {
        return getI18nByLabelId(dataAssociations, DataAssociation::getPageNameLabelId, DataAssociation::getPageName, user);
    }

    default Map<Long, String> getI18nButtonName(List<Button> buttons, SimpleEmployee user) {
        return getI18nByLabelId(buttons, Button::getNameLabelId, Button::getName, user);
    }

    default Map<Long, String> getI18nActionName(List<ButtonAction> actions, SimpleEmployee user) {
        // Label ids come from ButtonAction getters and texts from BaseAction getters; the
        // description and confirm helpers below follow the same split.
        return getI18nByLabelId(actions, ButtonAction::getActionNameLabelId, BaseAction::getName, user);
    }

    default Map<Long, String> getI18nActionDesc(List<ButtonAction> actions, SimpleEmployee user) {
        return getI18nByLabelId(actions, ButtonAction::getInterfaceDescLabelId, BaseAction::getDesc, user);
    }

    default Map<Long, String> getI18nConfirmTitle(List<ButtonAction> actions, SimpleEmployee user) {
        return getI18nByLabelId(actions, ButtonAction::getConfirmTitleLabelId, BaseAction::getConfirmTitle, user);
    }

    default Map<Long, String> getI18nConfirmContent(List<ButtonAction> actions, SimpleEmployee user) {
        return getI18nByLabelId(actions, ButtonAction::getConfirmContentLabelId, BaseAction::getConfirmContent, user);
    }

    default Map<Long, String> getI18nConfirmTrue(List<ButtonAction> actions, SimpleEmployee user) {
        return getI18nByLabelId(actions, ButtonAction::getConfirmTrueLabelId, BaseAction::getConfirmTrue, user);
    }

    default Map<Long, String> getI18nConfirmFalse(List<ButtonAction> actions, SimpleEmployee user) {
        return getI18nByLabelId(actions, ButtonAction::getConfirmFalseLabelId, BaseAction::getConfirmFalse, user);
    }

    default Map<Long, String> getI18nListFieldShowName(List<ListField> listFields, SimpleEmployee user) {
        return getI18nByLabelId(listFields, ListField::getShowNameLabelId, ListField::getShowName, user);
    }

    default Map<Long, String> getI18nStatisticsName(List<ListStatistics> statisticsList, SimpleEmployee user) {
        return getI18nByLabelId(statisticsList, ListStatistics::getStatisticsNameLabelId, ListStatistics::getStatisticsName, user);
    }

    default Map<Long, String> getI18nShowUnit(List<ListStatistics> statisticsList, SimpleEmployee user) {
        return getI18nByLabelId(statisticsList, ListStatistics::getShowUnitLabelId, ListStatistics::getShowUnit, user);
    }

    default Map<Long, String> getI18nTriggerName(List<TriggerBase> triggerBases, SimpleEmployee user) {
        return getI18nByLabelId(triggerBases, TriggerBase::getTriggernameLabelId, TriggerBase::getTriggername, user);
    }

    default Map<Long, String> getI18nName(List<Obj> objs, SimpleEmployee user) {
        return getI18nByLabelId(objs, Obj::getObjNameLabelId, Obj::getName, user);
    }

    default Map<Long, String> getI18nShowName(List<Obj> objs, SimpleEmployee user) {
        return getI18nByLabelId(objs, Obj::getShowNameLabelId, Obj::getShowName, user);
    }

    default Map<Long, String> getI18nLimitAnno(List<Obj> objs, SimpleEmployee user) {
        return getI18nByLabelId(objs, Obj::getLimitAnnoLabelId, Obj::getLimitAnno, user);
    }

    /**
     * Fully qualified because java.util.List is imported; these lists hold the form's own List
     * entity.
     */
    default Map<Long, String> getI18nListName(List<com.zalmevel.ebuilder.form.common.entity.list.List> lists, SimpleEmployee user) {
        return getI18nByLabelId(lists, com.zalmevel.ebuilder.form.common.entity.list.List::getNameLabelId, com.zalmevel.ebuilder.form.common.entity.list.List::getName, user);
    }

    default Map<Long, String> getI18nListDesc(List<com.zalmevel.ebuilder.form.common.entity.list.List> lists, SimpleEmployee user) {
        return getI18nByLabelId(lists, com.zalmevel.ebuilder.form.common.entity.list.List::getViewDescribeLabelId, com.zalmevel.ebuilder.form.common.entity.list.List::getDescribe, user);
    }

    default Map<Long, String> getI18nAdvancedViewName(List<ViewList> viewLists, SimpleEmployee user) {
        // Takes the label id from getAdvancedViewNameId.
        return getI18nByLabelId(viewLists, ViewList::getAdvancedViewNameId, ViewList::getName, user);
    }

    default Map<Long, String> getI18nResourceUsagesName(List<ResourceUsage> viewLists, SimpleEmployee user) {
        return getI18nByLabelId(viewLists, ResourceUsage::getNameLabelId, ResourceUsage::getName, user);
    }

    default Map<Long, String> getI18nMindMapName(List<Mindmap> viewLists, SimpleEmployee user) {
        return getI18nByLabelId(viewLists, Mindmap::getMindmapNameLabelId, Mindmap::getName, user);
    }

    /**
     * Uses the same label id and text as getI18nPageName, so both return the same map for the same
     * input.
     */
    default Map<Long, String> getI18nDataAssociationName(List<DataAssociation> dataAssociations, SimpleEmployee user) {
        return getI18nByLabelId(dataAssociations, DataAssociation::getPageNameLabelId, DataAssociation::getPageName, user);
    }

    default Map<Long, String> getI18nViewDesignerName(List<ViewDesigner> viewList, SimpleEmployee user) {
        return getI18nByLabelId(viewList, ViewDesigner::getViewNameLabelId, ViewDesigner::getViewName, user);
    }

    default Map<Long, String> getI18nListGroupName(List<ListGroupEntity> groupEntities, SimpleEmployee user) {
        return getI18nByLabelId(groupEntities, ListGroupEntity::getShowNameLabelId, ListGroupEntity::getShowName, user);
    }

    default Map<Long, String> getI18nListGroupSetName(List<ListGroupSetEntity> groupEntities, SimpleEmployee user) {
        return getI18nByLabelId(groupEntities, ListGroupSetEntity::getSetNameLabelId, ListGroupSetEntity::getSetName, user);
    }

    default Map<Long, String> getI18nListGroupSetName2(List<ListGroupSet> groupEntities, SimpleEmployee user) {
        return getI18nByLabelId(groupEntities, ListGroupSet::getSetNameLabelId, ListGroupSet::getSetName, user);
    }

    default Map<Long, String> getI18nListGroupName2(List<ListGroup> groups, SimpleEmployee user) {
        return getI18nByLabelId(groups, ListGroup::getShowNameLabelId, ListGroup::getShowName, user);
    }

    default Map<Long, String> getI18nListFilterEntityName(List<ListFilterEntity> filterEntities, SimpleEmployee user) {
        return getI18nByLabelId(filterEntities, ListFilterEntity::getShowNameLabelId, ListFilterEntity::getShowName, user);
    }

    default Map<Long, String> getI18nListFilterName(List<ListFilter> filterEntities, SimpleEmployee user) {
        return getI18nByLabelId(filterEntities, ListFilter::getShowNameLabelId, ListFilter::getShowName, user);
    }

    /**
     * Fills the multilingual form of an object from its stored properties, for display: name, show
     * name and page name become the multilingual structure when they carry a label, the plain text else.
     */
    default String handleMultiLangSetForObjMultilingual(ObjMultilingual objMultilingual, Obj obj, SimpleEmployee employee) {
        // A null obj leaves objMultilingual untouched; either way the method returns an empty
        // string.
        if (obj != null) {
            // Copied first, so the three values set below take precedence over the copied ones.
            BeanUtils.copyProperties(obj, objMultilingual);
            // Labelled fields get the map from packingMultilangsetMap, translated for employee;
            // unlabelled ones get the plain text through Util.null2String.
            objMultilingual.setName(hasBeenInternationalized(obj.getObjNameLabelId())
                    ? packingMultilangsetMap(obj.getName(), obj.getObjNameLabelId(), employee) : Util.null2String(obj.getName()));
            objMultilingual.setShowName(hasBeenInternationalized(obj.getShowNameLabelId())
                    ? packingMultilangsetMap(obj.getShowName(), obj.getShowNameLabelId(), employee) : Util.null2String(obj.getShowName()));
            objMultilingual.setShowPageName(hasBeenInternationalized(obj.getShowPageNameLabelId())
                    ? packingMultilangsetMap(obj.getShowPageName(), obj.getShowPageNameLabelId(), employee) : Util.null2String(obj.getShowPageName()));
        }
        return "";
    }

    /**
     * Copies a button request given with multilingual values into the plain request, saving the
     * name's translation when it comes as a multilingual structure.
     */
    default void handleButtonEventRequest(ButtonEventRequest buttonEventRequest, ButtonEventRequestMul buttonEventRequestMul, User user, String tableField, boolean iscopy) {
        // A null source is a no-op, and the target keeps its current values.
        if (buttonEventRequestMul == null) {
            return;
        }
        // Copied first, so the name and label id set below take precedence over the copied values.
        BeanUtils.copyProperties(buttonEventRequestMul, buttonEventRequest);
        Map<String, Object> nameMap = buttonEventRequestMul.getName();
        if (nameMap != null) {
            // The translation is saved before the plain fields are set; a label id that is missing
            // or -1 saves nothing, but the name is still copied.
            syncMultilangsetValue(nameMap);
            buttonEventRequest.setName(Util.null2String(nameMap.get("nameAlias")));
            buttonEventRequest.setNameLabelId(Util.getLongValue(Util.null2String(nameMap.get("nameAliasLabelId"))));
        }
    }

    /**
     * Sets the describe text of a view or list request from its multilingual form, saving its
     * translation.
     */
    default void handleViewDescribeRequest(ButtonEventRequest buttonEventRequest, ButtonEventRequestMul buttonEventRequestMul, User user, String tableField, boolean iscopy) {
        // Returns early when no describe map is given, leaving the request's describe as it was.
        if (buttonEventRequestMul == null || buttonEventRequestMul.getDescribe() == null) {
            return;
        }
        Map<String, Object> describeMap = buttonEventRequestMul.getDescribe();
        // Only the text is set; no describe label id is written to the request.
        buttonEventRequest.setDescribe(Util.null2String(describeMap.get("nameAlias")));
        syncMultilangsetValue(describeMap);
    }

    /**
     * Translates the filter part of a view configuration for the user, in place.
     */
    default void handleConfigMap(Map<String, Object> configMap, SimpleEmployee user) {
        // Only a Map stored under filter is handled; other entries of configMap are not touched.
        if (Util.isNotEmpty(configMap) && configMap.get("filter") instanceof Map) {
            handleFilterMap((Map<String, Object>) configMap.get("filter"), user);
        }
    }

    /**
     * Translates the show names of the common, group and quick filters of a filter configuration
     * for the user, in place.
     */
    default void handleFilterMap(Map<String, Object> configMap, SimpleEmployee user) {
        if (Util.isEmpty(configMap)) {
            return;
        }
        // The three filter lists are handled alike; a key whose value is not a List is skipped.
        for (String key : new String[]{"commonFilters", "groupFilters", "quickFilters"}) {
            if (!(configMap.get(key) instanceof List)) {
                continue;
            }
            for (Object item : (List<?>) configMap.get(key)) {
                // Only map entries whose showName is itself a map are rewritten; entries with any
                // other showName keep it.
                if (item instanceof Map && ((Map<?, ?>) item).get("showName") instanceof Map) {
                    Map<String, Object> filter = (Map<String, Object>) item;
                    Map<String, Object> showNameMap = (Map<String, Object>) filter.get("showName");
                    // Replaces showName in place, so the filter maps must be mutable. The new map
                    // is translated for user and keeps the original nameAlias when the translation
                    // is empty.
                    filter.put("showName", packingMultilangsetMap(Util.null2String(showNameMap.get("nameAlias")),
                            Util.getLongValue(Util.null2String(showNameMap.get("nameAliasLabelId"))), user));
                }
            }
        }
    }
}
