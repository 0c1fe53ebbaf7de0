/*
 * Resolves a view id to its stored view designer record, parses that record's JSON map of terminal
 * keys to component ids, and fetches the chosen component's config map through the page layout RPC
 * service. The public config lookups log any load error and return an empty map, while the private
 * configMapOf lets errors reach the caller. The class also builds the fixed operate column (id
 * "-99") as a map or a DTO. addListFields merges form field metadata into a component's
 * "tableField" list and can write the result back, then flush the cached general config.
 */
package com.zalmevel.ebuilder.form.view.eblist.util;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.coms.sdk.core.dto.config.common.QueryField;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.form.base.entity.obj.VformField;
import com.zalmevel.ebuilder.form.base.nList.EbDefaultComponentPluginDesigningAdviceRestImpl;
import com.zalmevel.ebuilder.form.base.nList.util.NListUtil;
import com.zalmevel.ebuilder.form.base.utils.vform.VformUtil;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.core.dao.viewdesigner.po.ViewDesignerPO;
import com.zalmevel.ebuilder.form.core.service.viewdesigner.ViewDesignerBaseService;
import com.zalmevel.ebuilder.form.entity.datasource.DefaultDataSource;
import com.zalmevel.ebuilder.form.rpc.FormPageLayoutRestRPCService;
import com.zalmevel.ebuilder.form.view.nlist.entity.EbListTableField;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class EbNListUtil {
    private static final Logger log = LoggerFactory.getLogger(EbNListUtil.class);
    @Autowired
    private FormPageLayoutRestRPCService formPageLayoutRestRPCService;
    @Autowired
    private ViewDesignerBaseService viewDesignerBaseService;
    @Autowired
    private EbDefaultComponentPluginDesigningAdviceRestImpl ebComponentAdvice;
    @Autowired
    private VformUtil vformUtil;
    @Autowired
    private NListUtil nListUtil;

    public ViewDesignerPO getViewDesignerByViewId(Long viewId, SimpleEmployee user) {
        ViewDesignerPO viewDesigner = this.viewDesignerBaseService.getViewDesignerByViewId(viewId, user);
        return viewDesigner;
    }

    public List<ViewDesignerPO> getViewDesignerListByViewIds(List<Long> viewIds, SimpleEmployee user) {
        return this.viewDesignerBaseService.getViewDesignerListByViewIds(viewIds, user);
    }

    /**
     * Returns null only when no designer row exists for the view; a missing component or a failed
     * load gives an empty map instead.
     */
    public Map<String, Object> getConfigByViewId(Long viewId, SimpleEmployee user) {
        ViewDesignerPO viewDesignerPO = this.getViewDesignerPO(viewId, user);
        if (Objects.isNull(viewDesignerPO)) {
            return null;
        }
        return this.getConfigByViewDesigner(viewDesignerPO);
    }

    /**
     * Same lookup as above, but the component id is picked by the terminal's key rather than fixed
     * to "pc".
     */
    public Map<String, Object> getConfigByViewId(Long viewId, SimpleEmployee user, TerminalType terminalType) {
        ViewDesignerPO viewDesignerPO = this.getViewDesignerPO(viewId, user);
        if (Objects.isNull(viewDesignerPO)) {
            return null;
        }
        return this.getConfigByTerminalType(viewDesignerPO, terminalType);
    }

    public ViewDesignerPO getViewDesignerPO(Long viewId, SimpleEmployee user) {
        // Matches on viewId within the user's tenant key, so user must be non-null here.
        QueryWrapper<ViewDesignerPO> queryWrapper = this.viewDesignerBaseService.singleConditionQuery(viewDesigner -> viewDesigner.getViewId(), viewId, user.getTenantKey());
        ViewDesignerPO viewDesignerPO = this.viewDesignerBaseService.getOne(queryWrapper);
        return viewDesignerPO;
    }

    public Map<String, Object> getConfigByViewDesigner(ViewDesignerPO viewDesignerPO) {
        Long pageId = viewDesignerPO.getPageId();
        // If compStr is empty or has no "pc" entry, compId stays "" and the RPC lookup is still
        // made with that id.
        String compId = getPCCompId(viewDesignerPO);
        return this.getConfigMapByCompId(pageId, compId);
    }

    public Map<String, Object> getConfigByTerminalType(ViewDesignerPO viewDesignerPO, TerminalType terminalType) {
        Long pageId = viewDesignerPO.getPageId();
        String compId = getCompIdByTerminalType(viewDesignerPO, terminalType);
        return this.getConfigMapByCompId(pageId, compId);
    }

    /**
     * Any exception is logged and replaced by a new empty map, so callers cannot tell a failed
     * load from a component with no config.
     */
    public Map<String, Object> getConfigMapByCompId(Long pageId, String compId) {
        try {
            return configMapOf(pageId, compId);
        } catch (Exception e) {
            log.error("getComponentById==<<<", e);
            return new HashMap<>();
        }
    }

    /**
     * The component's config map, empty when there is no component; load errors propagate.
     */
    private Map<String, Object> configMapOf(Long pageId, String compId) {
        LayoutComponentEntity componentData = getCompByCompId(pageId, compId);
        return Objects.isNull(componentData) ? new HashMap<>() : componentData.getConfigMap();
    }

    public LayoutComponentEntity getCompByCompId(Long pageId, String compId) {
        WeaResult<LayoutComponentEntity> component = this.formPageLayoutRestRPCService.getComponentById(pageId, compId);
        // Both a null RPC result and a result without data come back as null, which configMapOf
        // turns into an empty map.
        return Objects.isNull(component) ? null : component.getData();
    }

    public static String getPCCompId(ViewDesignerPO viewDesignerPO) {
        String compId = "";
        Map<String, Object> compIdMap = getCompIdMap(viewDesignerPO);
        if (compIdMap != null) {
            compId = Util.null2String(compIdMap.get("pc"));
        }
        return compId;
    }

    public static String getCompIdByTerminalType(ViewDesignerPO viewDesignerPO, TerminalType terminalType) {
        String compId = "";
        Map<String, Object> compIdMap = getCompIdMap(viewDesignerPO);
        if (compIdMap != null) {
            // The key is the enum constant's name in lower case; for example, a constant named PC
            // would read the "pc" entry, the same one getPCCompId uses.
            compId = Util.null2String(compIdMap.get(terminalType.name().toLowerCase()));
        }
        return compId;
    }

    public static Map<String, Object> getCompIdMap(ViewDesignerPO viewDesignerPO) {
        String compStr = viewDesignerPO.getCompStr();
        // Only the exact empty string counts as absent, because "".equals(null) is false; a null
        // compStr goes on to the parser.
        if (!"".equals(compStr)) {
            Map<String, Object> map = JSONUtil.parse(compStr, Map.class);
            return map;
        }
        return null;
    }

    public boolean update(Long pageId, String compId, Map<String, Object> config, SimpleEmployee user) {
        WeaResult<Boolean> booleanWeaResult = this.formPageLayoutRestRPCService.updateConfig(pageId, compId, JSON.toJSONString(config));
        // A result whose Boolean data is null is reported as false.
        return booleanWeaResult.getData() == null ? false : booleanWeaResult.getData();
    }

    /**
     * Each call returns a new mutable map with a fresh uid; the column text comes from SystemEnv
     * with the given default label. The keys mirror the properties set in getOperateColumnDto.
     */
    public static Map<String, Object> getOperateColumn() {
        Map<String, Object> operateColumn = new HashMap<>();
        operateColumn.put("id", "-99");
        operateColumn.put("name", "operate_button");
        operateColumn.put("width", 100);
        operateColumn.put("type", "text");
        operateColumn.put("uid", Util.getUUID());
        operateColumn.put("text", SystemEnv.getHtmlLabelName(162677L, "操作列"));
        operateColumn.put("objName", "");
        operateColumn.put("unClosable", true);
        return operateColumn;
    }

    /**
     * DTO form of getOperateColumn, with the same id, name, width 100 and flags.
     */
    public static EbListTableField getOperateColumnDto() {
        EbListTableField tableField = new EbListTableField();
        tableField.setId("-99");
        tableField.setName("operate_button");
        tableField.setWidth(100);
        tableField.setType("text");
        tableField.setUid(Util.getUUID());
        tableField.setText(SystemEnv.getHtmlLabelName(162677L, "操作列"));
        tableField.setObjName("");
        tableField.setUnClosable(true);
        return tableField;
    }

    /**
     * Mutates the given list in place, which must therefore be modifiable. Example: [{id:"5"}]
     * with hasLineEnd true becomes [{id:"5"}, operate column]. A list that already holds an entry
     * with id "-99" is left unchanged, so repeated calls add the column at most once.
     */
    public static void addOperateColumn(boolean hasLineEnd, List<Map<String, Object>> tableField) {
        boolean hasOperate = false;

        for (Map<String, Object> field : tableField) {
            String id = Util.null2String(field.get("id"));
            if (id.equals("-99")) {
                hasOperate = true;
                break;
            }
        }

        if (!hasOperate && hasLineEnd) {
            tableField.add(getOperateColumn());
        }

    }

    /**
     * Preview overload: merges the fields but never persists or flushes.
     */
    public Map<String, Object> addListFields(Long objId, List<Long> fieldIds, Long pageId, String compId, SimpleEmployee user) {
        return this.addListFields(objId, fieldIds, pageId, compId, false, user);
    }

    public Map<String, Object> addListFields(Long objId, List<Long> fieldIds, Long pageId, String compId, boolean save, SimpleEmployee user) {
        // On save, load errors propagate so a failed lookup is never persisted as the config.
        Map<String, Object> configMap = save ? this.configMapOf(pageId, compId) : this.getConfigMapByCompId(pageId, compId);
        // Loads every form field of objId through a logic data source and indexes them by id, so
        // each requested fieldId is a single map lookup.
        List<VformField> fields = this.vformUtil.getVformFields(new DefaultDataSource(SourceType.LOGIC.name(), "weaver-ebuilder-form-service", Util.null2String(objId)));
        Map<Long, VformField> fieldMap = Util.toMap(fields, VformField::getId, (e) -> {
            return e;
        });
        // Existing entries may be plain maps, QueryField objects or other objects; an absent or
        // empty list is replaced by a new one.
        List tableField = (List)configMap.get("tableField");
        if (Util.isEmpty(tableField)) {
            tableField = new ArrayList();
        }

        // Keys each existing column by its id as a string. The id comes from the map's "id" entry,
        // from QueryField.getId(), or otherwise by serialising the entry to JSON and reading "id".
        // These keys are compared with Util.null2String(field.getId()) below.
        Map<String, Object> tableFieldMap = Util.toMap(tableField, (e) -> {
            if (e instanceof Map) {
                return Util.null2String(((Map)e).get("id"));
            } else {
                return e instanceof QueryField ? ((QueryField)e).getId() : JSON.parseObject(JSON.toJSONString(e)).getString("id");
            }
        }, (e) -> {
            return e;
        });

        // Ids not among the object's fields are skipped. tableFieldMap is not updated as columns
        // are appended, so a fieldId repeated in fieldIds adds a second new column.
        for (Long fieldId : fieldIds) {
            VformField field = fieldMap.get(fieldId);
            if (field != null) {
                Object oriTableField = tableFieldMap.get(Util.null2String(field.getId()));
                // Entries that are neither a Map nor a QueryField are left as they are.
                if (Util.isNotEmpty(oriTableField)) {
                    // existing column: refresh its field metadata
                    if (oriTableField instanceof Map) {
                        Map<String, Object> ebListTableField = (Map)oriTableField;
                        ebListTableField.put("name", field.getName());
                        ebListTableField.put("text", field.getText());
                        ebListTableField.put("type", field.getType());
                        ebListTableField.put("compType", field.getCompType());
                    } else if (oriTableField instanceof QueryField) {
                        QueryField ebListTableField = (QueryField)oriTableField;
                        ebListTableField.setName(field.getName());
                        ebListTableField.setText(field.getText());
                        ebListTableField.setType(field.getType());
                        ebListTableField.setCompType(field.getCompType());
                    }
                } else {
                    // A new column gets width 150 and a fresh uid, and is appended at the end of
                    // the list, after any operate column already present.
                    EbListTableField ebListTableField = new EbListTableField();
                    ebListTableField.setId(Util.null2String(field.getId()));
                    ebListTableField.setName(field.getName());
                    ebListTableField.setObjId(field.getObjIdStr());
                    ebListTableField.setText(field.getText());
                    ebListTableField.setUid(Util.getUUID());
                    ebListTableField.setWidth(150);
                    ebListTableField.setType(field.getType());
                    ebListTableField.setCompType(field.getCompType());
                    ebListTableField.setMainField(field.getMainField());
                    // Only the column for the system "id" field is flagged as the main primary
                    // key.
                    if (SystemFieldEnum.id.name().equals(field.getName())) {
                        ebListTableField.setMainPrimaryKey(true);
                    }

                    tableField.add(ebListTableField);
                }
            }
        }

        // Needed when a new list replaced a missing one, so the map always carries the merged
        // list.
        configMap.put("tableField", tableField);
        // The return value of update is ignored, so the cache flush runs even when the update
        // reports false.
        if (save) {
            this.update(pageId, compId, configMap, user);
            this.nListUtil.flushGeneralConfigCacheByComp(pageId, compId, user);
        }

        // The merged map is returned whether or not it was saved.
        return configMap;
    }
}
