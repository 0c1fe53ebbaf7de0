/*
 * Builds grid page layouts for a form object and saves them, one layout for each requested
 * terminal type. Field components come from one of two sources: the vform field list, which is
 * converted to components, or the form's own flow layout. Each terminal's components are then
 * wrapped in a grid container with a hidden transfer Form and, when allowed, a submit FormButton.
 * Action-flow data sources and parameter mappings are filled in, and detail-table fields are
 * nested inside generated internal containers. PC and mobile copies of each component point at
 * each other through swapped id and refCompId values. The finished layouts go to the page layout
 * RPC service, which either creates or updates them.
 */
package com.zalmevel.ebuilder.form.base.cmd.pagelayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.form.component.base.Component;
import com.zalmevel.common.form.component.base.ComponentConfig;
import com.zalmevel.common.form.component.base.ComponentType;
import com.zalmevel.common.form.component.base.ModuleField;
import com.zalmevel.common.form.component.panel.DataTable;
import com.zalmevel.common.form.dto.layout.dynamic.FormDynamicLayoutDto;
import com.zalmevel.common.form.excel.validator.Validator;
import com.zalmevel.common.form.formapi.FormLayoutMultipleAPIService;
import com.zalmevel.common.form.layout.FormLayoutVersionService;
import com.zalmevel.common.form.metadata.ModuleSource;
import com.zalmevel.common.form.metadata.subform.SubForm;
import com.zalmevel.common.form.metadata.subform.SubFormService;
import com.zalmevel.common.form.util.CommonsUtils;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.common.enums.BelongModule;
import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;
import com.zalmevel.ebuilder.common.module.designer.entity.PageLayoutEntity;
import com.zalmevel.ebuilder.common.module.page.enums.LayoutType;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.designer.sdk.service.LayoutComponentService;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.entity.field.FieldOptionItem;
import com.zalmevel.ebuilder.form.base.entity.obj.VformField;
import com.zalmevel.ebuilder.form.base.service.obj.ObjService;
import com.zalmevel.ebuilder.form.base.utils.esb.EsbActionFlowUtil;
import com.zalmevel.ebuilder.form.base.utils.vform.VformUtil;
import com.zalmevel.ebuilder.form.client.entity.esb.PageActionFlowMappingDto;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.esb.AFCustomDataTableListDto;
import com.zalmevel.ebuilder.form.common.entity.esb.AFCustomDataTableListFieldsDto;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.entity.layout.pagelayout.CompFlowCfg;
import com.zalmevel.ebuilder.form.common.entity.layout.pagelayout.CompLayoutCfg;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.base.utils.BaseEntityUtil;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.rpc.FormPageLayoutRestRPCService;
import com.zalmevel.ebuilder.teams.etform.base.query.IdName;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * A Spring service whose only state is its injected collaborators and a static logger, so separate
 * calls share no data. The static builders work on plain entities and can be called without an
 * instance.
 */
@Service
public class PageLayoutBuilder {

    /**
     * Supplies the vform field list, the field filtering and the option items used by both
     * component sources.
     */
    @Autowired
    private VformUtil vformUtil;
    @Autowired
    private ObjService objService;
    /**
     * Receives the finished layouts, through initByPage for a new page or updateLayouts for an
     * existing one.
     */
    @Autowired
    private FormPageLayoutRestRPCService formPageLayoutRestRPCService;
    /**
     * Builds the form's own flow layout on the non-vform path in buildPageLayoutComps4Local.
     */
    @Autowired
    private FormLayoutVersionService formLayoutVersionService;
    /**
     * Turns the Component objects built from vform fields into LayoutComponentEntity rows with a
     * FLOW layout.
     */
    @Autowired
    private FormLayoutMultipleAPIService formLayoutMultipleAPIService;
    @Autowired
    private LayoutComponentService layoutComponentService;
    /**
     * Supplies the designer search and submit action flows that buildCompActionFlow copies into
     * the Form and FormButton configs.
     */
    @Autowired
    private EsbActionFlowUtil esbActionFlowUtil;
    /**
     * Looks up display names of the related forms referenced by sformId in field configs.
     */
    @Autowired
    private ObjDao objDao;
    /**
     * Used only to check whether an eb-backed vform's source id names an existing SubForm.
     */
    @Autowired
    private SubFormService subFormService;
    private static final Logger logger = LoggerFactory.getLogger(PageLayoutBuilder.class);


    /**
     * Returns a map from page id (as a string) to terminal type, or null when terminalTypeStr is
     * empty. The steps run in a fixed order: collect field components, wrap them per terminal,
     * wire the action flows, nest the detail fields, then save. New layouts are created only when
     * pageId and layoutId are both null. In every other case the existing page is updated with the
     * given ids.
     */
    public Map<String, TerminalType> initPageLayout(Obj obj, String terminalTypeStr, String viewName, SimpleEmployee user, Long pageId, Long layoutId) {

        if (Util.isEmpty(terminalTypeStr)) {
            return null;
        }

        // terminalTypeStr is a JSON array of enum names such as ["PC","MOBILE"].
        // TerminalType.valueOf throws IllegalArgumentException for any other name, so one unknown
        // entry aborts the whole call before anything is built. Repeated names collapse in the
        // set.
        List<String> terminalTypeList = JSONUtil.parse(terminalTypeStr, List.class);
        Set<TerminalType> terminalTypes = Sets.newHashSetWithExpectedSize(2);
        for (String splitTerminalType : terminalTypeList) {
            TerminalType terminalType = TerminalType.valueOf(splitTerminalType);
            if (Util.isNotEmpty(terminalType)) {
                terminalTypes.add(terminalType);
            }
        }

        // The vform decision chooses the component source below and feeds the isVformRelateEb
        // test.
        boolean vform = VformUtil.checkVformByObj(obj);

        List<PageLayoutEntity> pageLayouts = Lists.newArrayListWithExpectedSize(terminalTypes.size());
        Map<String, TerminalType> pageIdTerminalMap = Maps.newHashMapWithExpectedSize(terminalTypes.size());

        // A non-vform object is given its own id as source id, a LOGIC source type and a fixed
        // group id. These are the same values buildCompActionFlow sets for a non-vform tableType,
        // so later VformUtil lookups treat the object as a logic source.
        if (!vform) {
            obj.setVformSourceId(Util.null2String(obj.getId()));
            obj.setVformSourceType(SourceType.LOGIC.toString());
            obj.setVformGroupId("weaver-ebuilder-form-service");
        }

        // The vform path converts vform fields into components, and the local path reads the
        // form's PC flow layout. A null or empty result from either becomes an empty list, so the
        // later loops simply do nothing.
        List<LayoutComponentEntity> fieldsComps = vform ?
                Util.emptyOr(buildDynamicLayoutComps(obj, user), Collections.emptyList()) :
                Util.emptyOr(buildPageLayoutComps4Local(obj, user), Collections.emptyList());

        //移除内置容器
        fieldsComps = fieldsComps.stream().filter(e -> !"InternalContainer".equalsIgnoreCase(e.getType())).collect(Collectors.toList());

        //明细组件移至末尾
        List<LayoutComponentEntity> detailTableCompList = Lists.newArrayList();
        // Grid node order follows the order in which buildPageLayoutComps walks this list. Moving
        // detail tables to the end places their nodes after every plain field.
        for (LayoutComponentEntity comp : fieldsComps) {
            if ("DetailTable".equalsIgnoreCase(comp.getType())) {
                detailTableCompList.add(comp);
            }
        }

        if (Util.isNotEmpty(detailTableCompList)) {
            fieldsComps.removeAll(detailTableCompList);
            fieldsComps.addAll(detailTableCompList);
        }

        // Indexes, by fieldId, the fields that belong to a subform but are not the DetailTable
        // itself. buildPageLayoutComps skips these fields, and postAssemblyDetailHandler later
        // deep-copies them into each detail table's containers. If two such fields share a
        // fieldId, the later one wins.
        Map<String, LayoutComponentEntity> detailFieldIdFieldCompMap = Maps.newHashMap();
        for (LayoutComponentEntity fieldsComp : fieldsComps) {

            Map<String, Object> fieldCompConfigMap = fieldsComp.getConfigMap();
            if (Util.isNotEmpty(fieldCompConfigMap.get("subFormId")) && !"DetailTable".equalsIgnoreCase(fieldsComp.getType())) {

                String fieldId = Util.null2String(fieldCompConfigMap.get("fieldId"));
                detailFieldIdFieldCompMap.put(fieldId, fieldsComp);
            }
        }

        String tableType = obj.getTableType();
        // Decides whether a submit FormButton is built and wired. It is true for any non-vform
        // object. A vform object qualifies only when its tableType is "vform" and its source is
        // either FORM or LOGIC with the fixed group id. In that vform case getVformSourceType must
        // not be null, because equals is called on it.
        Boolean isVformRelateEb = !vform || ("vform".equals(tableType) && (obj.getVformSourceType().equals(SourceType.FORM.toString())
                || (obj.getVformSourceType().equals(SourceType.LOGIC.toString()) && obj.getVformGroupId().equals("weaver-ebuilder-form-service"))));
        // For a vform backed by an eb form, finding a SubForm under the source id turns
        // isVformRelateEb off. No submit button is then added to either terminal.
        if (vform && VformUtil.checkEbForm(obj)) {
            //判断中间表是否绑定了eb
            String sid = obj.getVformSourceId();
            SubForm entity = subFormService.getById(Util.getLongValue(sid), user);
            if (Util.isNotEmpty(entity)) {
                isVformRelateEb = false;
            }
        }
        //组装组件信息
        Map<TerminalType, List<LayoutComponentEntity>> terminalTypeListMap = buildPageLayoutComps(obj, user, fieldsComps, terminalTypes, isVformRelateEb);
        // This call must come before postAssemblyDetailHandler. buildParamDataForPageActionFlow
        // reads each DetailTable's "components" list to find subform ids, and
        // postAssemblyDetailHandler removes that list.
        terminalTypeListMap = buildCompActionFlow(terminalTypeListMap, obj, viewName, user, isVformRelateEb);


        //组装明细组件
        Map<TerminalType, List<LayoutComponentEntity>> detailTerminalTypeListMap = postAssemblyDetailHandler(user, detailFieldIdFieldCompMap,
                terminalTypeListMap);

        for (Map.Entry<TerminalType, List<LayoutComponentEntity>> terminalTypeListEntry : terminalTypeListMap.entrySet()) {

            TerminalType terminalType = terminalTypeListEntry.getKey();
            List<LayoutComponentEntity> comps = terminalTypeListEntry.getValue();
            // Detail containers and their fields are appended after the grid, transfer form,
            // button and plain field components of the same terminal.
            List<LayoutComponentEntity> detailComps = detailTerminalTypeListMap.get(terminalType);
            if (Util.isNotEmpty(detailComps)) {
                comps.addAll(detailComps);
            }

            // Properties are filled on the complete list, detail parts included, before the layout
            // entity takes it.
            layoutComponentService.fillProperty(comps);
            //组装布局信息
            PageLayoutEntity pageLayout = new PageLayoutEntity();
            pageLayout.setLayoutType(LayoutType.GRID);
            pageLayout.setBelongModule(BelongModule.EB_FORM_VIEW);
            pageLayout.setTerminalType(terminalType);
            pageLayout.setComps(comps);
            // Each layout gets its own freshly parsed default config map, so the layouts never
            // share one mutable map.
            pageLayout.setConfigMap(getLayoutDefaultConfig());
            pageLayout.setTenantKey(user.getTenantKey());
            pageLayout.setCreateTime(DateUtils.getCurrentTimestamp());
            pageLayout.setCreator(user.getId());
            // With no pageId, each terminal's layout gets its own generated page id. With a
            // pageId, every layout is placed on that one page.
            if(pageId == null){
                pageLayout.setPageId(IdGenerator.generate());
            }else{
                pageLayout.setPageId(pageId);
            }
            pageLayout.setDeleteType(0);
            // A given layoutId is used as is, and a missing one gets a generated id for each
            // layout.
            if (layoutId == null){
                pageLayout.setId(IdGenerator.generate());
            }else{
                pageLayout.setId(layoutId);
            }
            pageLayout.setAppId(obj.getAppId());

            pageLayouts.add(pageLayout);
            // The returned map is keyed by page id. With generated ids there is one entry per
            // terminal. With a caller-supplied pageId all terminals share one key, so the entry
            // keeps the last terminal visited, for example {"100": MOBILE} after PC then MOBILE.
            pageIdTerminalMap.put(Util.null2String(pageLayout.getPageId()), terminalType);

        }
        try {
            // New layouts are created only when both ids are missing; otherwise the existing page
            // is updated. A failure is logged and passed on to the caller, as no layout was saved.
            if(pageId == null && layoutId == null){
                formPageLayoutRestRPCService.initByPage(pageLayouts);
            }else {
                // The Boolean result is only logged; a false value does not stop the method from
                // returning the map.
                WeaResult<Boolean> listWeaResult = formPageLayoutRestRPCService.updateLayouts(pageId,pageLayouts,user.getId(),user.getTenantKey());
                logger.info("updateLayouts Result:{}",listWeaResult);
            }
        }catch (Exception e){
            logger.error("initPageLayout err:",e);
            // Any failure is rethrown unchecked with the original exception as its cause, so the
            // caller never receives a map for an unsaved layout.
            throw new RuntimeException(e);
        }


        return pageIdTerminalMap;
    }

    //更新接口
    public Map<String, TerminalType> updastePageLayout(Obj obj, String terminalTypeStr, String viewName, SimpleEmployee user){

        return null;
    }

    /**
     * 明细组件字段组装(组装至内置容器内的字段)
     *
     * @param user
     * @param detailFieldIdFieldCompMap
     * @param terminalTypeListMap
     * @return
     */
    private static Map<TerminalType, List<LayoutComponentEntity>> postAssemblyDetailHandler(SimpleEmployee user,
                                                                                            Map<String, LayoutComponentEntity> detailFieldIdFieldCompMap,
                                                                                            Map<TerminalType, List<LayoutComponentEntity>> terminalTypeListMap) {

        // The result holds only new components to append, keyed PC or MOBILE. Any non-PC
        // terminal's additions are collected under MOBILE. DetailTable components already in the
        // input lists are changed in place.
        Map<TerminalType, List<LayoutComponentEntity>> detailFieldsCfg = Maps.newHashMapWithExpectedSize(terminalTypeListMap.size());
        List<LayoutComponentEntity> pcAppendDetailFields = Lists.newArrayListWithExpectedSize(16);
        List<LayoutComponentEntity> h5AppendDetailFields = Lists.newArrayListWithExpectedSize(16);
        // Both maps remember the first terminal's generated container and field copy for each
        // detail fieldId. The next terminal reuses those ids swapped, which pairs the PC and
        // mobile copies.
        Map<String, LayoutComponentEntity> fieldIdInternalContainerCompMap = Maps.newHashMapWithExpectedSize(8);
        Map<String, LayoutComponentEntity> fieldIdOtherTerminalFieldCompMap = Maps.newHashMapWithExpectedSize(8);

        for (Map.Entry<TerminalType, List<LayoutComponentEntity>> terminalTypeListEntry : terminalTypeListMap.entrySet()) {

            TerminalType terminalType = terminalTypeListEntry.getKey();
            List<LayoutComponentEntity> fieldComponentList = terminalTypeListEntry.getValue();

            // Reset for each terminal. They are set when the system-generated transfer Form is
            // met. buildPageLayoutComps adds that Form before any field or DetailTable, so both
            // values are known before the first DetailTable needs them.
            String transferFormId = "";
            String transferFormCompId = "";

            for (LayoutComponentEntity layoutComponentEntity : fieldComponentList) {

                Map<String, Object> detailTableConfigMap = layoutComponentEntity.getConfigMap();
                // Only the transfer Form built by buildPageLayoutTransferForm carries this flag.
                // Its fieldId doubles as the form id given to detail fields.
                boolean systemGenerateTransferForm = Boolean.parseBoolean(Util.null2String(detailTableConfigMap.get("systemGenerateTransferForm")));
                if (systemGenerateTransferForm) {
                    transferFormId = Util.null2String(detailTableConfigMap.get("fieldId"));
                    transferFormCompId = layoutComponentEntity.getId();
                }
                if ("DetailTable".equalsIgnoreCase(layoutComponentEntity.getType())) {

                    // The cast holds because buildPageLayoutComps stored a CompFlowCfg under
                    // "flow". This method later replaces it with a plain Map, so running it a
                    // second time over the same lists would fail here.
                    CompFlowCfg detailTableCompFlow = (CompFlowCfg) detailTableConfigMap.get("flow");
                    // An empty or missing node list is replaced by a new mutable list, which is
                    // set back on the flow once the first container id is added.
                    List<String> detailTableCompFlowNodes = Util.emptyOr(detailTableCompFlow.getNodes(), Lists.newArrayList());
                    Object componentsObj = detailTableConfigMap.get("components");

                    if (Util.isNotEmpty(componentsObj) && componentsObj instanceof List) {

                        // A JSON round trip turns the components, whatever their element type,
                        // into plain maps that can be read by key.
                        List<Map> components = JSONUtil.parse(JSONUtil.stringify(componentsObj), List.class);
                        for (Map componentMap : components) {

                            if (Util.isEmpty(componentMap)) {
                                continue;
                            }

                            String fieldId = Util.null2String(componentMap.get("fieldId"));
                            // A fresh container is built for every component. On the second
                            // terminal its UUIDs are replaced with the first terminal's pair,
                            // swapped.
                            LayoutComponentEntity detailFieldInternalContainerComp = buildPageLayoutInternalContainer(user.getTenantKey());
                            // For example, if the PC container has id "c1" and refCompId "c2", the
                            // mobile one becomes id "c2" and refCompId "c1".
                            if (fieldIdInternalContainerCompMap.containsKey(fieldId)) {
                                LayoutComponentEntity otherTerminalGridContainerComp = fieldIdInternalContainerCompMap.get(fieldId);
                                detailFieldInternalContainerComp.setId(otherTerminalGridContainerComp.getRefCompId());
                                detailFieldInternalContainerComp.setRefCompId(otherTerminalGridContainerComp.getId());
                            } else {
                                fieldIdInternalContainerCompMap.put(fieldId, detailFieldInternalContainerComp);
                            }

                            // Containers are listed under the detail table in component order, one
                            // per detail field.
                            detailTableCompFlowNodes.add(detailFieldInternalContainerComp.getId());
                            detailTableCompFlow.setNodes(detailTableCompFlowNodes);

                            Map<String, Object> detailFieldGridContainerCompConfigMap = detailFieldInternalContainerComp.getConfigMap();
                            CompFlowCfg detailFieldGridContainerCompFlowCfg = (CompFlowCfg) detailFieldGridContainerCompConfigMap.get("flow");
                            // Parenting the container to the DetailTable, and the field to the
                            // container, gives a chain of table, container, field.
                            detailFieldGridContainerCompFlowCfg.setParent(layoutComponentEntity.getId());

                            LayoutComponentEntity temp_detailFieldComp = detailFieldIdFieldCompMap.get(fieldId);
                            // A deep copy made through JSON, so each terminal edits its own config
                            // while the indexed original stays untouched for the next terminal.
                            // Every component fieldId must have an entry in
                            // detailFieldIdFieldCompMap, otherwise detailFieldComp is null and
                            // reading its config fails.
                            LayoutComponentEntity detailFieldComp = JSONUtil.parse(JSONUtil.stringify(temp_detailFieldComp), LayoutComponentEntity.class);

                            String refCompId;
                            String compId;
                            List<String> detailFieldGridContainerCompFlowNodes = detailFieldGridContainerCompFlowCfg.getNodes();
                            // This works because the field copy stored on the first pass has its
                            // id and refCompId set further down on the same object. For example,
                            // PC takes compId "a1" and refCompId "b2", and mobile then takes
                            // compId "b2" and refCompId "a1".
                            if (fieldIdOtherTerminalFieldCompMap.containsKey(fieldId)) {

                                LayoutComponentEntity otherTerminalFieldComp = fieldIdOtherTerminalFieldCompMap.get(fieldId);
                                refCompId = otherTerminalFieldComp.getId();
                                compId = otherTerminalFieldComp.getRefCompId();
                            } else {
                                compId = getUUID();
                                refCompId = getUUID();
                                fieldIdOtherTerminalFieldCompMap.put(fieldId, detailFieldComp);
                            }

                            // Only the field's own id goes into the container's node list, so each
                            // container holds exactly one field.
                            detailFieldGridContainerCompFlowNodes.add(compId);
                            detailFieldInternalContainerComp.setConfigMap(detailFieldGridContainerCompConfigMap);

                            Map<String, Object> fieldCompConfigMap = detailFieldComp.getConfigMap();
                            CompLayoutCfg filedLayoutCfg = buildCompLayout(false);
                            fieldCompConfigMap.put("layout", filedLayoutCfg);

                            fieldCompConfigMap.put("formId", "");
                            fieldCompConfigMap.put("associatedId", fieldId);

                            //生成dataKey
                            String dataKey = Util.null2String(fieldCompConfigMap.get("dataKey"));
                            String fieldName = Util.null2String(fieldCompConfigMap.get("name"));
                            if (Util.isEmpty(fieldName)) {
                                fieldName = Util.null2String(fieldCompConfigMap.get("title"));
                            }

                            if (Util.isEmpty(dataKey)) {
                                fieldCompConfigMap.put("dataKey", getDataKey(fieldName));
                            }

                            CompFlowCfg fieldCompFlowCfg = new CompFlowCfg();
                            fieldCompFlowCfg.setParent(detailFieldInternalContainerComp.getId());

                            fieldCompConfigMap.put("flow", fieldCompFlowCfg);
                            // The field is bound to its terminal's transfer form id, which
                            // replaces the empty formId set above.
                            fieldCompConfigMap.put("formId", transferFormId);
                            fieldCompConfigMap.put("__lazy", true);

                            // Only PC field copies list the transfer Form component as a component
                            // to render first; mobile copies get no such entry.
                            if (terminalType == TerminalType.PC) {
                                List<String> preRenderComs = Collections.singletonList(transferFormCompId);
                                fieldCompConfigMap.put("__preRenderComs", preRenderComs);
                            }

                            detailFieldComp.setCreateTime(DateUtils.getCurrentTimestamp());
                            detailFieldComp.setCreator(user.getEmployeeId());
                            detailFieldComp.setDeleteType(0);
                            detailFieldComp.setConfigMap(fieldCompConfigMap);
                            detailFieldComp.setTenantKey(user.getTenantKey());
                            //主从id换成明细字段id/refCompId
                            detailFieldComp.setId(compId);
                            detailFieldComp.setRefCompId(refCompId);

                            // The container is added before its field, and the two are added in
                            // the same order as the DetailTable's node list.
                            if (terminalType == TerminalType.PC) {
                                pcAppendDetailFields.add(detailFieldInternalContainerComp);
                                pcAppendDetailFields.add(detailFieldComp);
                            } else {
                                h5AppendDetailFields.add(detailFieldInternalContainerComp);
                                h5AppendDetailFields.add(detailFieldComp);
                            }
                        }
                    }

                    //补充linkNodes
                    CompFlowCfg flow = (CompFlowCfg) detailTableConfigMap.get("flow");
                    // linkedNodes maps each position to a node id. For example, nodes ["c1","c2"]
                    // become {0:"c1", 1:"c2"}.
                    List<String> nodes = Util.emptyOr(flow.getNodes(), Collections.emptyList());
                    Map<Integer, String> detailTableLinkedNodes = Maps.newHashMapWithExpectedSize(nodes.size());

                    for (int i = 0; i < nodes.size(); i++) {
                        String compId = nodes.get(i);
                        detailTableLinkedNodes.put(i, compId);
                    }

                    // The flow is turned into a plain Map so that linkedNodes can be stored next
                    // to the CompFlowCfg properties.
                    Map flow1 = JSONUtil.parse(JSONUtil.stringify((CompFlowCfg) detailTableConfigMap.get("flow")), Map.class);
                    flow1.put("linkedNodes", detailTableLinkedNodes);
                    detailTableConfigMap.put("flow", flow1);
                    detailTableConfigMap.put("formId", transferFormId);
                    // Once "components" is removed, the detail fields exist only as the separate
                    // container and field components added by this method.
                    detailTableConfigMap.remove("components");
                    layoutComponentEntity.setConfigMap(detailTableConfigMap);
                }
            }
        }

        // A key is present only when that terminal produced detail components. Callers must
        // therefore allow get to return null.
        if (Util.isNotEmpty(pcAppendDetailFields)) {
            detailFieldsCfg.put(TerminalType.PC, pcAppendDetailFields);
        }
        if (Util.isNotEmpty(h5AppendDetailFields)) {
            detailFieldsCfg.put(TerminalType.MOBILE, h5AppendDetailFields);
        }
        return detailFieldsCfg;
    }


    private List<LayoutComponentEntity> buildPageLayoutComps4Local(Obj obj, SimpleEmployee user) {

        // Throws AppException when the object is missing, before any lookup is made.
        if (Util.isEmpty(obj)) {
            throw new AppException("表单配置不存在");
        }

        // A vform object uses its source id as the form id, and any other object uses its own
        // formId. An empty value falls back to the id that objService finds by tenant and object
        // id.
        String formId = VformUtil.checkVformByObj(obj) ? obj.getVformSourceId() : obj.getFormId();
        formId = Util.isEmpty(formId) ? Util.null2String(objService.getFormId(obj.getTenantKey(), obj.getId())) : formId;

        FormDynamicLayoutDto formDynamicLayoutDto = new FormDynamicLayoutDto();
        formDynamicLayoutDto.setFormId(Util.getLongValue(formId));
        formDynamicLayoutDto.setLayoutType(LayoutType.FLOW);
        formDynamicLayoutDto.setTerminalType(TerminalType.PC);
        formDynamicLayoutDto.setModule(ModuleSource.ebuilderform);
        // The dto asks for a PC flow layout only. The generated pageId serves just this build and
        // is not the page saved later.
        formDynamicLayoutDto.setPageId(IdGenerator.generate());

        List<PageLayoutEntity> pageLayoutEntities = formLayoutVersionService.buildPageLayouts(formDynamicLayoutDto, user);
        List<VformField> vformFields = Util.emptyOr(vformUtil.getVformFields(obj), Collections.emptyList());
        vformFields = vformUtil.fieldsFilterQuery(vformFields, obj);
        // Only the first layout's components are used. An empty layout list yields no components.
        List<LayoutComponentEntity> componentEntities = Util.isNotEmpty(pageLayoutEntities) ?
                pageLayoutEntities.get(0).getComps() : Collections.emptyList();

        for (LayoutComponentEntity component : componentEntities) {

            Map<String, Object> configMap = component.getConfigMap();
            String fieldId = Util.null2String(configMap.get("fieldId"));
            // Fields are matched by their id string. A match stores isSingle as the negation of
            // multiSelect, so matched fields must have a non-null multiSelect value. Components
            // with no matching field keep their config unchanged.
            for (VformField vformField : vformFields) {
                if (vformField.getIdStr().equals(fieldId)) {
                    configMap.put("isSingle", !vformField.getMultiSelect());
                    break;
                }
            }

            component.setConfigMap(configMap);
        }
        return componentEntities;
    }

    /**
     * Returns, for each requested terminal, the list of its grid container, transfer Form,
     * optional FormButton and one copy of each plain field. PC goes under PC, and every other
     * terminal type shares the mobile list. An empty object or empty terminal set gives an empty
     * map. Subform member fields are skipped here, and DetailTable components are copied like
     * plain fields.
     */
    public static Map<TerminalType, List<LayoutComponentEntity>> buildPageLayoutComps(Obj obj, SimpleEmployee user, List<LayoutComponentEntity> fieldsComps, Set<TerminalType> terminalTypes, Boolean isVformRelateEb) {

        if (Util.isEmpty(obj) || Util.isEmpty(terminalTypes)) {
            return Collections.emptyMap();
        }
        String tenantKey = user.getTenantKey();

        List<LayoutComponentEntity> pcComps = Lists.newArrayListWithExpectedSize(2);
        List<LayoutComponentEntity> h5Comps = Lists.newArrayListWithExpectedSize(2);

        //PC/移动端栅格容器
        LayoutComponentEntity pcGridContainerComp = buildPageLayoutGridContainer(tenantKey);
        LayoutComponentEntity h5GridContainerComp = buildPageLayoutGridContainer(tenantKey);
        // Both containers are built with their own UUIDs. The mobile one then takes the PC
        // refCompId as its id and the PC id as its refCompId, so each names the other. The
        // transfer forms and buttons below are paired the same way.
        String pcGridContainerCompId = pcGridContainerComp.getId();
        String h5GridContainerCompId = pcGridContainerComp.getRefCompId();
        h5GridContainerComp.setId(h5GridContainerCompId);
        h5GridContainerComp.setRefCompId(pcGridContainerCompId);

        //中间表单
        LayoutComponentEntity pcTransferFormComp = buildPageLayoutTransferForm(pcGridContainerCompId, tenantKey);
        LayoutComponentEntity h5TransferFormComp = buildPageLayoutTransferForm(h5GridContainerCompId, tenantKey);
        String pcTransferFormCompId = pcTransferFormComp.getId();
        String h5TransferFormCompId = h5TransferFormComp.getRefCompId();
        h5TransferFormComp.setId(h5TransferFormCompId);
        h5TransferFormComp.setRefCompId(pcTransferFormCompId);
        // Each transfer form generates its own associatedId, so PC and mobile fields are bound to
        // different form ids.
        String pcFormId = Util.null2String(pcTransferFormComp.getConfigMap().get("associatedId"));
        String h5FormId = Util.null2String(h5TransferFormComp.getConfigMap().get("associatedId"));

        LayoutComponentEntity pcTransferFormButtonComp = buildPageLayoutTransferFormButton(pcGridContainerCompId, tenantKey, pcFormId, pcTransferFormCompId);
        LayoutComponentEntity h5TransferFormButtonComp = buildPageLayoutTransferFormButton(h5GridContainerCompId, tenantKey, h5FormId, h5TransferFormCompId);
        String pcTransferFormButtonCompId = pcTransferFormButtonComp.getId();
        String h5TransferFormButtonCompId = h5TransferFormButtonComp.getRefCompId();
        h5TransferFormButtonComp.setId(h5TransferFormButtonCompId);
        h5TransferFormButtonComp.setRefCompId(pcTransferFormButtonCompId);
        // The PC button's refCompId is set again to the mobile id, keeping the pair consistent
        // after the swap above.
        pcTransferFormButtonComp.setRefCompId(h5TransferFormButtonCompId);


        Map<String, Object> pcGridContainerCompConfigMap = pcGridContainerComp.getConfigMap();
        CompFlowCfg pcGridContainerCompFlow = (CompFlowCfg) pcGridContainerCompConfigMap.get("flow");
        List<String> pcGridContainerCompFlowNodes = pcGridContainerCompFlow.getNodes();
        pcGridContainerCompFlowNodes.add(pcTransferFormCompId);
        // The button joins the grid's nodes only when a submit button is wanted, matching whether
        // it is added to the component lists below.
        if (isVformRelateEb) {
            pcGridContainerCompFlowNodes.add(pcTransferFormButtonCompId);
        }

        Map<String, Object> h5GridContainerCompConfigMap = h5GridContainerComp.getConfigMap();
        CompFlowCfg h5GridContainerCompFlow = (CompFlowCfg) h5GridContainerCompConfigMap.get("flow");
        List<String> h5GridContainerCompFlowNodes = h5GridContainerCompFlow.getNodes();
        h5GridContainerCompFlowNodes.add(h5TransferFormCompId);
        if (isVformRelateEb) {
            h5GridContainerCompFlowNodes.add(h5TransferFormButtonCompId);
        }

        // Any terminal type other than PC adds the mobile container, form and optional button to
        // the mobile list.
        for (TerminalType terminalType : terminalTypes) {
            if (terminalType == TerminalType.PC) {
                pcComps.add(pcGridContainerComp);
                pcComps.add(pcTransferFormComp);
                if (isVformRelateEb) {
                    pcComps.add(pcTransferFormButtonComp);
                }
            } else {
                h5Comps.add(h5GridContainerComp);
                h5Comps.add(h5TransferFormComp);
                if (isVformRelateEb) {
                    h5Comps.add(h5TransferFormButtonComp);
                }
            }
        }

        fieldsComps = Util.emptyOr(fieldsComps, Collections.emptyList());
        for (LayoutComponentEntity fieldComp : fieldsComps) {

            // A field with no config gets a new empty map, so the puts below always succeed.
            Map<String, Object> fieldCompConfigMap = Util.emptyOr(fieldComp.getConfigMap(), Maps.newHashMap());

            if (Util.isNotEmpty(fieldCompConfigMap.get("subFormId")) && !"DetailTable".equalsIgnoreCase(fieldComp.getType())) {
                //对于明细组件，不做处理
                continue;
            }

            // The layout item is created once, before the per-terminal copies, so both copies
            // carry the same layout i value.
            CompLayoutCfg filedLayoutCfg = buildCompLayout(false);
            fieldCompConfigMap.put("layout", filedLayoutCfg);

            fieldCompConfigMap.put("formId", "");
            String fieldId = Util.null2String(fieldCompConfigMap.get("fieldId"));
            fieldId = Util.isNotEmpty(fieldId) ? StringUtils.toString(IdGenerator.generate()) : fieldId;
            fieldCompConfigMap.put("associatedId", fieldId);

            //生成组件的dataKey
            String dataKey = Util.null2String(fieldCompConfigMap.get("dataKey"));
            // Same dataKey rule as for detail fields: name first, then title, and an existing key
            // is never replaced.
            String fieldName = Util.null2String(fieldCompConfigMap.get("name"));
            if (Util.isEmpty(fieldName)) {
                fieldName = Util.null2String(fieldCompConfigMap.get("title"));
            }

            if (Util.isEmpty(dataKey)) {
                fieldCompConfigMap.put("dataKey", getDataKey(fieldName));
            }

            fieldComp.setCreateTime(DateUtils.getCurrentTimestamp());
            fieldComp.setCreator(user.getEmployeeId());
            fieldComp.setDeleteType(0);
            fieldComp.setConfigMap(fieldCompConfigMap);
            fieldComp.setTenantKey(tenantKey);

            // One id pair per field. PC uses compId with refCompId as its partner, and mobile uses
            // the reverse, so for example PC "a1"/"b2" pairs with mobile "b2"/"a1".
            String compId = getUUID();
            String refCompId = getUUID();

            for (TerminalType terminalType : terminalTypes) {
                // A JSON round trip gives each terminal an independent copy, so the flow, formId
                // and render-first list set below differ per terminal without affecting one
                // another.
                LayoutComponentEntity seriFieldComp = JSONUtil.parse(JSONUtil.stringify(fieldComp), LayoutComponentEntity.class);

                CompFlowCfg compFlowCfg = new CompFlowCfg();
                Map<String, Object> serifieldCompConfigMap = seriFieldComp.getConfigMap();
                serifieldCompConfigMap.put("__lazy", true);

                if (terminalType == TerminalType.PC) {
                    seriFieldComp.setId(compId);
                    seriFieldComp.setRefCompId(refCompId);

                    compFlowCfg.setParent(pcGridContainerCompId);
                    serifieldCompConfigMap.put("flow", compFlowCfg);
                    serifieldCompConfigMap.put("formId", pcFormId);

                    List<String> preRenderComs = Collections.singletonList(pcTransferFormCompId);
                    serifieldCompConfigMap.put("__preRenderComs", preRenderComs);
                    // Adding each field id to the grid's node list as it is built keeps the node
                    // order the same as the order of fieldsComps.
                    pcGridContainerCompFlowNodes.add(compId);
                    seriFieldComp.setConfigMap(serifieldCompConfigMap);
                    pcComps.add(seriFieldComp);
                } else {
                    seriFieldComp.setId(refCompId);
                    seriFieldComp.setRefCompId(compId);

                    compFlowCfg.setParent(h5GridContainerCompId);
                    serifieldCompConfigMap.put("flow", compFlowCfg);
                    serifieldCompConfigMap.put("formId", h5FormId);

                    List<String> preRenderComs = Collections.singletonList(h5TransferFormCompId);
                    serifieldCompConfigMap.put("__preRenderComs", preRenderComs);
                    h5GridContainerCompFlowNodes.add(refCompId);
                    seriFieldComp.setConfigMap(serifieldCompConfigMap);
                    h5Comps.add(seriFieldComp);
                }
            }
        }
        // The node lists were changed in place, and the config maps are set back on the
        // containers.
        pcGridContainerComp.setConfigMap(pcGridContainerCompConfigMap);
        h5GridContainerComp.setConfigMap(h5GridContainerCompConfigMap);

        Map<TerminalType, List<LayoutComponentEntity>> pageLayoutComps = Maps.newHashMapWithExpectedSize(terminalTypes.size());
        for (TerminalType terminalType : terminalTypes) {
            // Every non-PC terminal gets the same mobile list object.
            pageLayoutComps.put(terminalType, terminalType == TerminalType.PC ? pcComps : h5Comps);
        }
        return pageLayoutComps;
    }

    /**
     * Builds the hidden ("viewHidden") Form component that every field on a terminal is bound to.
     * Its actionFlow holds empty placeholders that buildCompActionFlow later fills with the search
     * data source and parameter JSON. The generated id is stored as both associatedId and fieldId,
     * and buildPageLayoutComps and postAssemblyDetailHandler use it as the fields' formId.
     */
    private static LayoutComponentEntity buildPageLayoutTransferForm(String gridContainerId, String tenantKey) {

        LayoutComponentEntity transferFormComp = new LayoutComponentEntity();
        transferFormComp.setApplyStyle("");
        transferFormComp.setCategory("");
        transferFormComp.setId(getUUID());
        transferFormComp.setLock(false);
        transferFormComp.setCompPackage("@weapp/formbuilder");
        transferFormComp.setPid("");
        transferFormComp.setRefCompId(getUUID());
        transferFormComp.setRefModule("");
        transferFormComp.setTenantKey(tenantKey);
        transferFormComp.setType("Form");

        Map<String, Object> actionFlowCfg = Maps.newHashMapWithExpectedSize(4);
        actionFlowCfg.put("dataSourceId", "");
        actionFlowCfg.put("dataSourceName", "");
        actionFlowCfg.put("inParamData", "");
        actionFlowCfg.put("outParamData", "");

        CompLayoutCfg transferFormLayoutCfg = buildCompLayout(false);
        CompFlowCfg transferFormFlowCfg = new CompFlowCfg();
        transferFormFlowCfg.setParent(gridContainerId);
        transferFormFlowCfg.setIsCanvas(false);

        Map<String, Object> transferFormCompMap = Maps.newHashMapWithExpectedSize(16);

        String transferFormId = Util.null2String(IdGenerator.generate());
        transferFormCompMap.put("actionFlow", actionFlowCfg);
        transferFormCompMap.put("associatedId", transferFormId);
        transferFormCompMap.put("fieldId", transferFormId);
        //系统构建的附属中间表标识
        transferFormCompMap.put("systemGenerateTransferForm", true);
        transferFormCompMap.put("componentKey", "Form");
        transferFormCompMap.put("content", "");
        transferFormCompMap.put("describe", "");
        transferFormCompMap.put("disabled", Maps.newHashMap());
        transferFormCompMap.put("display", true);
        transferFormCompMap.put("express", Maps.newHashMap());
        transferFormCompMap.put("footerEnabled", false);
        transferFormCompMap.put("formId", "");
        // The label comes from SystemEnv, with the literal as the default text.
        transferFormCompMap.put("formText", SystemEnv.getHtmlLabelName(190441, "中间表"));
        transferFormCompMap.put("isDefault", false);
        transferFormCompMap.put("isHideTitle", false);
        transferFormCompMap.put("layout", transferFormLayoutCfg);
        transferFormCompMap.put("flow", transferFormFlowCfg);
        transferFormCompMap.put("placeholder", "");
        transferFormCompMap.put("readOnly", false);
        transferFormCompMap.put("required", false);
        transferFormCompMap.put("size", "medium");
        transferFormCompMap.put("title", SystemEnv.getHtmlLabelName(190441, "中间表"));
        transferFormCompMap.put("titleEnabled", false);
        transferFormCompMap.put("titleLayout", "field-hoz");
        transferFormCompMap.put("type", "Form");
        transferFormCompMap.put("viewHidden", true);

        transferFormComp.setConfigMap(transferFormCompMap);
        return transferFormComp;
    }

    /**
     * Builds the submit FormButton for one terminal. It holds exactly one button with exactly one
     * actionFlow, and buildCompActionFlow relies on that by reading index 0 of each. The action's
     * data source and parameter fields start empty and are filled later. formCompId lists the
     * terminal's transfer form as a component to render first.
     */
    private static LayoutComponentEntity buildPageLayoutTransferFormButton(String gridContainerId, String tenantKey, String formId, String formCompId) {

        LayoutComponentEntity transferFormButtonComp = new LayoutComponentEntity();
        transferFormButtonComp.setApplyStyle("");
        transferFormButtonComp.setCategory("");
        transferFormButtonComp.setId(getUUID());
        transferFormButtonComp.setLock(false);
        transferFormButtonComp.setCompPackage("@weapp/formbuilder");
        transferFormButtonComp.setPid("");
        transferFormButtonComp.setRefCompId(getUUID());
        transferFormButtonComp.setRefModule("");
        transferFormButtonComp.setTenantKey(tenantKey);
        transferFormButtonComp.setType("FormButton");

        CompLayoutCfg transferFormLayoutCfg = buildCompLayout(false);
        CompFlowCfg transferFormFlowCfg = new CompFlowCfg();
        transferFormFlowCfg.setParent(gridContainerId);

        List<Map<String, Object>> buttons = new ArrayList<>();
        Map<String, Object> button = new HashMap<>();
        button.put("id", getUUID());
        button.put("text", SystemEnv.getHtmlLabelName(190366, "提交"));
        button.put("type", "primary");
        List<Map<String, Object>> actionFlows = new ArrayList<>();
        Map<String, Object> actionFlow = new HashMap<>();
        actionFlow.put("actionType", "actionFlow");
        actionFlow.put("id", getUUID());
        actionFlow.put("operation", "delete");
        Map<String, Object> action = new HashMap<>();
        action.put("dataSourceId", "");
        action.put("dataSourceName", "");
        action.put("eventGroup", Lists.newArrayList());
        action.put("inParamData", "");
        action.put("isChanged", false);
        action.put("outParamData", "");
        actionFlow.put("action", action);
        actionFlows.add(actionFlow);
        button.put("actionFlows", actionFlows);
        buttons.add(button);

        Map<String, Object> transferFormCompMap = Maps.newHashMapWithExpectedSize(16);

        String transferFormButtonId = Util.null2String(IdGenerator.generate());
        transferFormCompMap.put("associatedId", transferFormButtonId);
        transferFormCompMap.put("buttons", buttons);
        transferFormCompMap.put("content", "");
        // The data key uses a shorter suffix: pinyin of the button label plus an underscore and
        // four UUID characters.
        transferFormCompMap.put("dataKey", getDataKey(SystemEnv.getHtmlLabelName(190442, "表单按钮"), 4));
        transferFormCompMap.put("describe", "");
        transferFormCompMap.put("disableEdit", false);
        transferFormCompMap.put("disabled", Maps.newHashMap());
        transferFormCompMap.put("display", true);
        transferFormCompMap.put("express", Maps.newHashMap());
        transferFormCompMap.put("fieldId", transferFormButtonId);
        transferFormCompMap.put("fixedButtom", true);
        transferFormCompMap.put("flow", transferFormFlowCfg);
        transferFormCompMap.put("formId", formId);
        transferFormCompMap.put("isDefault", false);
        transferFormCompMap.put("isHideTitle", false);
        transferFormCompMap.put("layout", transferFormLayoutCfg);
        transferFormCompMap.put("location", "end");
        transferFormCompMap.put("name", SystemEnv.getHtmlLabelName(190442, "表单按钮"));
        transferFormCompMap.put("placeholder", "");
        transferFormCompMap.put("readOnly", false);
        transferFormCompMap.put("required", false);
        transferFormCompMap.put("size", "medium");
        transferFormCompMap.put("title", SystemEnv.getHtmlLabelName(190442, "表单按钮"));
        transferFormCompMap.put("titleLayout", "field-hoz");
        transferFormCompMap.put("type", "FormButton");
        transferFormCompMap.put("__lazy", true);
        List<String> preRenderComs = new ArrayList<>();
        preRenderComs.add(formCompId);
        transferFormCompMap.put("__preRenderComs", preRenderComs);


        transferFormButtonComp.setConfigMap(transferFormCompMap);
        return transferFormButtonComp;
    }

    /**
     * Builds a full-width grid container, 12 units wide to match the 12-column grid in
     * getLayoutDefaultConfig. It is marked as a canvas with an empty mutable node list that
     * callers fill with child component ids. Every call produces new UUIDs for both id and
     * refCompId.
     */
    private static LayoutComponentEntity buildPageLayoutGridContainer(String tenantKey) {

        LayoutComponentEntity gridContainerComp = new LayoutComponentEntity();
        gridContainerComp.setApplyStyle("1");
        gridContainerComp.setCategory("");
        gridContainerComp.setId(getUUID());
        gridContainerComp.setCompPackage("@weapp/ebdcoms");
        gridContainerComp.setLock(false);
        gridContainerComp.setPid("");
        gridContainerComp.setRefCompId(getUUID());
        gridContainerComp.setRefModule("");
        gridContainerComp.setTenantKey(tenantKey);
        gridContainerComp.setType("GridContainer");

        CompLayoutCfg gridContainerLayoutCfg = buildCompLayout(true);
        gridContainerLayoutCfg.setW(12);
        CompFlowCfg gridContainerFlowCfg = new CompFlowCfg();
        gridContainerFlowCfg.setIsCanvas(true);
        gridContainerFlowCfg.setNodes(Lists.newArrayList());

        Map<String, Object> gridContainerCompMap = Maps.newHashMapWithExpectedSize(4);
        gridContainerCompMap.put("disabled", Collections.emptyMap());
        gridContainerCompMap.put("layout", gridContainerLayoutCfg);
        gridContainerCompMap.put("flow", gridContainerFlowCfg);
        gridContainerCompMap.put("type", "GridContainer");

        gridContainerComp.setConfigMap(gridContainerCompMap);
        return gridContainerComp;
    }

    /**
     * Builds the per-field container that postAssemblyDetailHandler places inside a DetailTable.
     * Like the grid container, it is 12 wide, acts as a canvas and starts with an empty mutable
     * node list for its single field.
     */
    private static LayoutComponentEntity buildPageLayoutInternalContainer(String tenantKey) {

        LayoutComponentEntity gridContainerComp = new LayoutComponentEntity();
        gridContainerComp.setId(getUUID());
        gridContainerComp.setLock(false);
        gridContainerComp.setRefCompId(getUUID());
        gridContainerComp.setTenantKey(tenantKey);
        gridContainerComp.setType("InternalContainer");

        CompLayoutCfg gridContainerLayoutCfg = buildCompLayout(true);
        gridContainerLayoutCfg.setW(12);
        CompFlowCfg gridContainerFlowCfg = new CompFlowCfg();
        gridContainerFlowCfg.setIsCanvas(true);
        gridContainerFlowCfg.setNodes(Lists.newArrayList());

        Map<String, Object> gridContainerCompMap = Maps.newHashMapWithExpectedSize(4);
        gridContainerCompMap.put("layout", gridContainerLayoutCfg);
        gridContainerCompMap.put("flow", gridContainerFlowCfg);
        gridContainerCompMap.put("name", SystemEnv.getHtmlLabelName(190443, "容器"));
        gridContainerCompMap.put("type", "InternalContainer");

        gridContainerComp.setConfigMap(gridContainerCompMap);
        return gridContainerComp;
    }


    /**
     * Converts vform fields into layout components in two passes. The first pass collects option
     * fields and referenced sformIds so that option items and form names can be fetched in bulk.
     * The second pass builds Components in field order, with subform fields gathered under
     * DataTables. System fields and position components are left out of both passes.
     */
    private List<LayoutComponentEntity> buildDynamicLayoutComps(Obj obj, SimpleEmployee employee) {
        //获取表单字段
        List<VformField> vformFields = Util.emptyOr(vformUtil.getVformFields(obj), Collections.emptyList());
        vformFields = vformUtil.fieldsFilterQuery(vformFields, obj);
        //获取选项字段
        Map<String, String> optionFieldIdFieldNameMap = Maps.newHashMapWithExpectedSize(vformFields.size());
        List<String> objIds = new ArrayList<>();
        for (VformField vformField : vformFields) {
            String fieldIdStr = vformField.getIdStr();
            // System fields and position components, detected by either componentKey or compType,
            // are left out before any option or sform lookup.
            if(SystemFieldEnum.checkSystemField(fieldIdStr) || Util.equals(ComponentKeyAndDesc.PositionComponent.getComponentKey(), vformField.getComponentKey()) || Util.equals(ComponentKeyAndDesc.PositionComponent.getComponentKey(), vformField.getCompType()) ){
                continue;
            }else {
                if (ComponentKeyAndDesc.isOptionKey(vformField.getComponentKey())) {
                    optionFieldIdFieldNameMap.put(fieldIdStr, vformField.getName());
                }
                String fieldConfig = vformField.getConfig();
                // A field config that names an sformId adds that form to one batched name lookup.
                if (Util.isNotEmpty(fieldConfig) ) {
                    JSONObject configMap = JSONObject.parseObject(fieldConfig);
                    String  sformId = configMap.getString("sformId");
                    if (Util.isNotEmpty(sformId)){
                        objIds.add(sformId);
                    }
                }
            }
        }
        List<IdName> objShowNames = new ArrayList<>();
        if(Util.isNotEmpty(objIds)){
            // The ids are joined with commas into a single query argument. A null result is
            // treated as an empty list.
            objShowNames = Util.emptyOr(objDao.getObjShowNames(String.join(",", objIds)),new ArrayList<>());
        }
        // Collectors.toMap throws IllegalStateException if the name query returns the same id
        // twice.
        Map<Long, String> objNameMap = objShowNames.stream().collect(Collectors.toMap(IdName::getId, IdName::getName));
        //获取选项字段选项
        Map<String,List<FieldOptionItem>>fieldIdFieldOptionsMap = Maps.newHashMapWithExpectedSize(optionFieldIdFieldNameMap.size());
        for(Map.Entry<String,String> entry : optionFieldIdFieldNameMap.entrySet()){
            String fieldId = entry.getKey();
            // Options are fetched once for each option field, keyed by fieldId, for the second
            // pass to attach.
            List<FieldOptionItem> options = vformUtil.getOptions(obj, fieldId,entry.getValue());
            fieldIdFieldOptionsMap.put(fieldId,options);
        }
        //处理组件信息
        Map<String, Component> componentMap = Maps.newLinkedHashMapWithExpectedSize(vformFields.size());
        for(VformField vformField: vformFields){
            String fieldId = Util.null2String(vformField.getIdStr());
            if(SystemFieldEnum.checkSystemField(fieldId)){
                continue;
            }else {
                String componentKey = vformField.getComponentKey();
                // Panels, tabs, folds and sub-table controls are layout-only keys and do not
                // become components here, and neither do position components.
                if (ComponentType.ColumnPanel.name().equals(componentKey)
                        || ComponentType.TabControl.name().equals(componentKey)
                        || ComponentType.Fold.name().equals(componentKey)
                        || ComponentType.SubTableControl.name().equals(componentKey)
                        || Util.equals(ComponentKeyAndDesc.PositionComponent.getComponentKey(), vformField.getComponentKey())
                        || Util.equals(ComponentKeyAndDesc.PositionComponent.getComponentKey(), vformField.getCompType()) ){
                    continue;
                }
                //处理选项组件信息
                if(ComponentKeyAndDesc.isOptionKey(componentKey)){
                    List<FieldOptionItem> fieldOptionItems = fieldIdFieldOptionsMap.get(fieldId);
                    if(Util.isNotEmpty(fieldOptionItems)){
                        // Option items go into the field's formInfo, and convertConfigToComponent
                        // turns them into "options" entries.
                        Map<String, Object> formInfoMap = Util.emptyOr(vformField.getFormInfo(), Maps.newHashMap());
                        formInfoMap.put("fieldOptions",fieldOptionItems);
                        vformField.setFormInfo(formInfoMap);
                    }
                }

                convertConfigToComponent(vformField,componentMap,fieldId,componentKey,objNameMap);
            }
        }
        List<Component> components = componentMap.values().stream().collect(Collectors.toList());
        // Components are turned into layout entities with a FLOW layout on behalf of this
        // employee.
        return formLayoutMultipleAPIService.initComponent(components, LayoutType.FLOW, employee);
    }

    //表单字段转换成组件
    private void convertConfigToComponent(VformField vformField, Map<String, Component> componentMap, String fieldId, String componentKey, Map<Long, String> objNameMap) {
        // The first component stored under a key wins, and later fields with the same id are
        // ignored.
        if (componentMap.containsKey(fieldId)) {
            return;
        }
        JSONObject config = new JSONObject();
        config.put("title", vformField.getText());
        config.put("name", vformField.getText());
        config.put("type", vformField.getType());
        config.put("componentKey", vformField.getCompType());
        config.put("subFormId", vformField.getSubFormId());
        config.put("subFormName", vformField.getSubFormName());
        config.put("fieldId", vformField.getId());
        // An empty multiSelect counts as single select, and otherwise the flag is negated.
        config.put("isSingle", Util.isEmpty(vformField.getMultiSelect()) ? true : !vformField.getMultiSelect());
        // Only a fieldId that parses as a long gets a typed component. Any other id, such as a
        // system or hidden field, becomes a plain ModuleField.
        if (Validator.isLong(fieldId, Long.MIN_VALUE, Long.MAX_VALUE)) {
            String subFormId = Util.null2String(vformField.getSubFormId());
            try {
                //选项组件补充选项配置
                if (ComponentKeyAndDesc.isOptionKey(componentKey)) {
                    Map<String, Object> formInfo = vformField.getFormInfo();
                    if (Util.isNotEmpty(formInfo) && Util.isNotEmpty(formInfo.get("fieldOptions"))) {
                        List<FieldOptionItem> fieldOptions = (List<FieldOptionItem>) formInfo.get("fieldOptions");
                        List<Map> optionsList = Lists.newArrayListWithExpectedSize(fieldOptions.size());
                        for (FieldOptionItem fieldOption : fieldOptions) {
                            String optionId = fieldOption.getId();
                            String optionName = fieldOption.getName();
                            Map<String, Object> optionConfig = getOptionConfig();
                            optionConfig.put("fieldId", vformField.getId());
                            optionConfig.put("name", optionName);
                            optionConfig.put("selectionId", optionId);
                            optionsList.add(optionConfig);
                        }
                        config.put("options", optionsList);
                    }
                }else if(ComponentKeyAndDesc.TextArea.getComponentKey().equals(componentKey)){
                    String fieldConfig = vformField.getConfig();
                    if (Util.isNotEmpty(fieldConfig)){
                        JSONObject configMap = JSONObject.parseObject(fieldConfig);
                        Boolean richEditor = configMap.getBoolean("richEditor");
                        config.put("richEditor",richEditor);
                    }
                }else if (ComponentKeyAndDesc.DateComponent.getComponentKey().equals(componentKey)){
                    String fieldConfig = vformField.getConfig();
                    if (Util.isNotEmpty(fieldConfig)){
                        JSONObject configMap = JSONObject.parseObject(fieldConfig);
                        String dateFormat = configMap.getString("format");
                        config.put("format",dateFormat);
                    }
                }else if (ComponentKeyAndDesc.RelateBrowser.getComponentKey().equals(componentKey)){
                    String fieldConfig = vformField.getConfig();
                    if (Util.isNotEmpty(fieldConfig)){
                        JSONObject configMap = JSONObject.parseObject(fieldConfig);
                        JSONObject browserType = configMap.getJSONObject("browserType");
                        config.put("browserType",browserType);
                    }
                }else if (ComponentKeyAndDesc.Ebuilder.getComponentKey().equals(componentKey)){
                    String fieldConfig = vformField.getConfig();
                    if (Util.isNotEmpty(fieldConfig)){
                        JSONObject configMap = JSONObject.parseObject(fieldConfig);
                        String  sformId = configMap.getString("sformId");
                        String  appId = configMap.getString("appId");
                        config.put("sformId",sformId);
                        config.put("appId",appId);
                        // The form name comes from the batched lookup by numeric sformId and is
                        // null when the lookup did not return that id.
                        config.put("formName",objNameMap.get(Util.getLongValue(sformId)));
                    }
                }

                Class<?> c = ComponentConfig.getComponentClass(componentKey);

                // A componentKey with no registered class produces no component, so the field is
                // dropped.
                if (Util.isEmpty(c)) {
                    return;
                }
                Component component = (Component) JSON.toJavaObject(config, c);
                // A field that belongs to a subform, other than the DataTable itself, is nested
                // under a DataTable stored at the subFormId key. The DataTable is created on the
                // first such field, with name, title, dataKey and tableName taken from the subform
                // name.
                if (Util.isNotEmpty(subFormId) && !ComponentType.DataTable.name().equals(componentKey)) {
                    if (!componentMap.containsKey(subFormId)) {
                        //构造子表配置
                        JSONObject subFormConfig = new JSONObject();
                        String subFormName = Util.null2String(vformField.getSubFormName());
                        String subFormKey = getDataKey(subFormName);
                        subFormConfig.put("name", subFormName);
                        subFormConfig.put("title", subFormName);
                        subFormConfig.put("componentKey", ComponentType.DataTable.name());
                        subFormConfig.put("dataKey", subFormKey);
                        subFormConfig.put("tableName", subFormKey);
                        Component subForm = (Component) JSON.toJavaObject(subFormConfig, DataTable.class);
                        componentMap.put(subFormId, subForm);
                    }
                    DataTable subForm = (DataTable) componentMap.get(subFormId);
                    List<Component> components = subForm.getComponents();
                    // A DataTable with no components gets a new list before the field is appended.
                    // Putting it back under the same key does not change its position in the map.
                    if (components == null || components.size() == 0) {
                        components = new ArrayList<>();
                    }
                    components.add(component);
                    subForm.setComponents(components);
                    componentMap.put(subFormId, subForm);

                } else {
                    componentMap.put(fieldId, component);
                }
            } catch (Exception e) {
                // A failure in any step is logged and the field is skipped, so one bad field does
                // not stop the others.
                logger.error("error", e);
            }
        } else {
            //系统字段和隐藏字段
            ModuleField component = JSON.toJavaObject(config, ModuleField.class);
            componentMap.put(fieldId, component);
        }
    }

    private void postProcessComps(List<PageLayoutEntity> pageLayouts) {
        Map<String, Object> componentMap = Maps.newHashMap();
        for (PageLayoutEntity pageLayout : pageLayouts) {
            List<LayoutComponentEntity> comps = pageLayout.getComps();
            for (LayoutComponentEntity comp : comps) {
                String compId = comp.getId();
            }
        }
    }

    //补足选项信息
    public static Map<String, Object> getOptionConfig() {

        // Returns a new default option map for each call, with its own uid. Callers add fieldId,
        // name and selectionId. Every option starts at index 0.
        Map<String, Object> optionMap = Maps.newHashMap();
        optionMap.put("archive", false);
        optionMap.put("componentKey", "Option");
        optionMap.put("defOption", false);
        optionMap.put("disableEdit", false);
        optionMap.put("display", true);
        optionMap.put("divisionBranch", false);
        optionMap.put("index", 0);
        optionMap.put("isLimit", false);
        optionMap.put("limit", false);
        optionMap.put("singleRow", false);
        optionMap.put("uid", getUUID());
        return optionMap;
    }

    //页面默认配置
    public static Map<String, Object> getLayoutDefaultConfig() {

        // The JSON text is parsed on every call, so each caller gets an independent mutable map.
        // "column": 12 is the grid that the 12-wide containers fill.
        String configStr = "{\n" +
                "   \"cardStyle\": {\n" +
                "    \"margin\": [10, 10],\n" +
                "    \"boxShadow\": \"\",\n" +
                "    \"background\": {\n" +
                "     \"backgroundColor\": \"\",\n" +
                "     \"backgroundImage\": \"\",\n" +
                "     \"backgroundPosition\": \"center center\",\n" +
                "     \"backgroundRepeat\": \"no-repeat\",\n" +
                "     \"backgroundSize\": \"auto\",\n" +
                "     \"positionType\": \"grid\",\n" +
                "     \"imgUrl\": \"\"\n" +
                "    },\n" +
                "    \"padding\": {\n" +
                "     \"selectedId\": \"zero\",\n" +
                "     \"space\": \"0px\"\n" +
                "    }\n" +
                "   },\n" +
                "   \"pageLayout\": 1,\n" +
                "   \"style\": {\n" +
                "    \"layout\": {\n" +
                "     \"column\": 12,\n" +
                "     \"rowHeight\": 1\n" +
                "    },\n" +
                "    \"page\": {\n" +
                "     \"margin\": {\n" +
                "      \"selectedId\": \"default\",\n" +
                "      \"space\": \"\"\n" +
                "     },\n" +
                "     \"padding\": {\n" +
                "      \"selectedId\": \"default\",\n" +
                "      \"space\": \"\"\n" +
                "     },\n" +
                "     \"background\": {\n" +
                "      \"backgroundColor\": \"\",\n" +
                "      \"backgroundImage\": \"\",\n" +
                "      \"backgroundPosition\": \"center center\",\n" +
                "      \"backgroundRepeat\": \"no-repeat\",\n" +
                "      \"backgroundSize\": \"auto\",\n" +
                "      \"positionType\": \"grid\",\n" +
                "      \"imgUrl\": \"\"\n" +
                "     }\n" +
                "    },\n" +
                "    \"useCustom\": true\n" +
                "   },\n" +
                "   \"scroll\": \"\",\n" +
                "   \"background\": {\n" +
                "    \"type\": \"None\",\n" +
                "    \"pictureSetting\": [],\n" +
                "    \"fillMode\": \"Fill\",\n" +
                "    \"loop\": false,\n" +
                "    \"speed\": 3,\n" +
                "    \"video\": {\n" +
                "     \"id\": \"\",\n" +
                "     \"type\": \"assets\",\n" +
                "     \"url\": \"\"\n" +
                "    },\n" +
                "    \"sizeType\": \"fullScreen\",\n" +
                "    \"videoOriginWidth\": 1,\n" +
                "    \"videoOriginHeight\": 1\n" +
                "   },\n" +
                "   \"dataset\": []\n" +
                "  }";
        return JSONUtil.parse(configStr, Map.class);
    }

    private static String getUUID() {

        // The fully qualified name is needed because the imported Util is a different class.
        return com.zalmevel.ebuilder.common.util.Util.getUUIDStartsWithLetter();
    }

    /**
     * 拼音组件字段名称作为dataKey
     *
     * @param fieldName
     * @return
     */
    public static String getDataKey(String fieldName) {

        // Uses a six-character UUID suffix.
        return getDataKey(fieldName, 6);
    }

    /**
     * Returns the pinyin of fieldName followed by "_" and the first charLen characters of a new
     * UUID. For example, if the pinyin is "abc" and charLen is 4, the result is "abc_" plus four
     * characters. When the pinyin fails or is empty, only the suffix is returned. With charLen 0
     * there is no suffix at all. charLen must not exceed the UUID length, otherwise substring
     * throws.
     */
    public static String getDataKey(String fieldName, int charLen) {

        String dataKey = "";
        try {
            dataKey = CommonsUtils.buildPinyin(fieldName);
        } catch (Exception e) {
            logger.error("build PinYin ex:", e);
        }
        String uuid = charLen == 0 ? "" : "_" + getUUID().substring(0, charLen);
        return Util.isEmpty(dataKey) ? uuid : dataKey + uuid;
    }

    private static CompLayoutCfg buildCompLayout(boolean autoHeight) {

        // Each layout item gets a new UUID as its identifier; autoHeight is passed straight to the
        // constructor.
        CompLayoutCfg compLayout = new CompLayoutCfg(autoHeight);
        //设置布局项标识
        compLayout.setI(getUUID());
        return compLayout;
    }

    /**
     * Fills the transfer Form's search action flow and, when a submit button is wanted, the
     * FormButton's submit action flow. The action flows are fetched and the parameter JSON is
     * built only once, from the PC list, or from the mobile list when there is no PC list. The
     * mobile components then receive the same strings. The lists are changed in place, and the
     * same map is returned.
     */
    public Map<TerminalType, List<LayoutComponentEntity>> buildCompActionFlow(Map<TerminalType, List<LayoutComponentEntity>> terminalTypeListMap,
                                                                              Obj obj,
                                                                              String viewName,
                                                                              SimpleEmployee user,
                                                                              Boolean isVformRelateEb) {
        List<LayoutComponentEntity> layoutComponentPc = terminalTypeListMap.get(TerminalType.PC);
        List<LayoutComponentEntity> layoutComponentMobile = terminalTypeListMap.get(TerminalType.MOBILE);
        boolean onlyMobile = false;

        // With no PC components, the mobile list serves as the source for building the data.
        if (Util.isEmpty(layoutComponentPc)){
            layoutComponentPc = layoutComponentMobile;
            onlyMobile = true;
        }
        // These values are set while the source list is walked, then copied unchanged onto the
        // mobile components. Both terminals therefore share one data source and identical
        // parameter JSON, including its generated ids.
        String dataSourceIdForSearch = "";
        String dataSourceNameForSearch = "";
        String dataSourceIdForSubmit = "";
        String dataSourceNameForSubmit = "";
        String inParamDataForSearch = "";
        String outParamDataForSearch = "";
        String inParamDataForSubmit = "";
        String outParamDataForSubmit = "";

        String tableType = obj.getTableType();
        // A non-vform object gets the same logic source id, type and group as in initPageLayout,
        // so that getVformFields resolves it.
        if(!"vform".equalsIgnoreCase(tableType)){
            obj.setVformSourceId(Util.null2String(obj.getId()));
            obj.setVformSourceType(SourceType.LOGIC.toString());
            obj.setVformGroupId("weaver-ebuilder-form-service");
        }
        List<VformField> vformFields = vformUtil.getVformFields(obj, false, user);
        vformFields = vformUtil.fieldsFilterQuery(vformFields, obj);
        // Position components are removed, so they never take part in the parameter name-to-id
        // mapping.
        vformFields = vformFields.stream().filter( e -> !Util.equals(ComponentKeyAndDesc.PositionComponent.getComponentKey(),e.getCompType())).collect(Collectors.toList());

        if (Util.isNotEmpty(layoutComponentPc)) {
            for (LayoutComponentEntity layoutComponentEntity : layoutComponentPc) {
                String type = layoutComponentEntity.getType();
                Map<String, Object> configMap = layoutComponentEntity.getConfigMap();
                if ("Form".equals(type)) {
                    JSONObject actionFlowSearch = esbActionFlowUtil.getActionFlowForDesignerSearch(obj, vformFields, viewName, user);

                    dataSourceIdForSearch = Util.null2String(actionFlowSearch.getLong("id"));
                    dataSourceNameForSearch = Util.null2String(actionFlowSearch.getString("name"));

                    Map<String, Object> actionFlow = (Map<String, Object>) configMap.get("actionFlow");
                    actionFlow.put("dataSourceId", dataSourceIdForSearch);
                    actionFlow.put("dataSourceName", dataSourceNameForSearch);


                    List<AFCustomDataTableListDto> inputTableList = new ArrayList<>();
                    // Input tables come from the event data entry whose fieldName is "customData".
                    // If no such entry exists, the list stays empty and the parameter JSON has an
                    // empty tableList.
                    JSONArray eventData = actionFlowSearch.getJSONObject("event").getJSONArray("data");
                    for (int i = 0; i < eventData.size(); i++) {
                        JSONObject jsonObject = eventData.getJSONObject(i);
                        if ("customData".equals(jsonObject.getString("fieldName"))) {
                            JSONObject customData = jsonObject.getJSONObject("fieldValue");
                            inputTableList = (List<AFCustomDataTableListDto>) customData.get("tableList");
                            break;
                        }

                    }
                    JSONObject inParamData = buildParamDataForPageActionFlow(inputTableList, vformFields,layoutComponentPc,false);
                    inParamDataForSearch = JSON.toJSONString(inParamData);
                    actionFlow.put("inParamData", inParamDataForSearch);


                    List<AFCustomDataTableListDto> outputTableList = new ArrayList<>();
                    // Output tables are read from the second entry of "actions", so the returned
                    // flow must have at least two actions, or this call throws.
                    JSONArray actionData = actionFlowSearch.getJSONArray("actions").getJSONObject(1).getJSONArray("data");
                    for (int i = 0; i < actionData.size(); i++) {
                        JSONObject jsonObject = actionData.getJSONObject(i);
                        if ("customParamSetting".equals(jsonObject.getString("fieldName"))) {
                            JSONObject customParamSetting = jsonObject.getJSONObject("fieldValue");
                            outputTableList = (List<AFCustomDataTableListDto>) customParamSetting.get("tableList");
                            break;
                        }
                    }
                    JSONObject outputParamData = buildParamDataForPageActionFlow(outputTableList, vformFields,layoutComponentPc,true);
                    outParamDataForSearch = JSON.toJSONString(outputParamData);
                    actionFlow.put("outParamData", outParamDataForSearch);

                    configMap.put("actionFlow", actionFlow);
                    layoutComponentEntity.setConfigMap(configMap);

                } else if ("FormButton".equals(type) && isVformRelateEb) {
                    JSONObject actionFlowForDesignerSubmit = esbActionFlowUtil.getActionFlowForDesignerSubmit(obj, vformFields, viewName, user);

                    dataSourceIdForSubmit = Util.null2String(actionFlowForDesignerSubmit.getLong("id"));
                    dataSourceNameForSubmit = Util.null2String(actionFlowForDesignerSubmit.getString("name"));

                    List<Map<String, Object>> buttons = (List<Map<String, Object>>) configMap.get("buttons");
                    // The button built by buildPageLayoutTransferFormButton has exactly one button
                    // holding one actionFlow, which is why index 0 is read at both levels.
                    Map<String, Object> submitButton = buttons.get(0);
                    List<Map<String, Object>> actionFlows = (List<Map<String, Object>>) submitButton.get("actionFlows");
                    Map<String, Object> actionFlow = actionFlows.get(0);
                    Map<String, Object> action = (Map<String, Object>) actionFlow.get("action");
                    action.put("dataSourceId", dataSourceIdForSubmit);
                    action.put("dataSourceName", dataSourceNameForSubmit);

                    List<AFCustomDataTableListDto> inputTableList = new ArrayList<>();
                    JSONArray eventData = actionFlowForDesignerSubmit.getJSONObject("event").getJSONArray("data");
                    for (int i = 0; i < eventData.size(); i++) {
                        JSONObject jsonObject = eventData.getJSONObject(i);
                        if ("customData".equals(jsonObject.getString("fieldName"))) {
                            JSONObject customData = jsonObject.getJSONObject("fieldValue");
                            inputTableList = (List<AFCustomDataTableListDto>) customData.get("tableList");
                            break;
                        }

                    }
                    JSONObject inParamData = buildParamDataForPageActionFlow(inputTableList, vformFields,layoutComponentPc,false);
                    inParamDataForSubmit = JSON.toJSONString(inParamData);
                    action.put("inParamData", inParamDataForSubmit);


                    List<AFCustomDataTableListDto> outputTableList = new ArrayList<>();
                    JSONArray actionData = actionFlowForDesignerSubmit.getJSONArray("actions").getJSONObject(1).getJSONArray("data");
                    for (int i = 0; i < actionData.size(); i++) {
                        JSONObject jsonObject = actionData.getJSONObject(i);
                        if ("customParamSetting".equals(jsonObject.getString("fieldName"))) {
                            JSONObject customParamSetting = jsonObject.getJSONObject("fieldValue");
                            outputTableList = (List<AFCustomDataTableListDto>) customParamSetting.get("tableList");
                            break;
                        }
                    }
                    JSONObject outputParamData = buildParamDataForPageActionFlow(outputTableList, vformFields,layoutComponentPc,true);
                    outParamDataForSubmit = JSON.toJSONString(outputParamData);
                    action.put("outParamData", outParamDataForSubmit);

                    actionFlow.put("action",action);
                    submitButton.put("actionFlows", actionFlows);
                    configMap.put("buttons",buttons);
                    layoutComponentEntity.setConfigMap(configMap);


                }
            }
        }

        // Mobile components receive the strings cached from the source pass. Nothing is fetched
        // again, so the mobile values stay empty when the source list had no matching component.
        if(Util.isNotEmpty(layoutComponentMobile)){
            for (LayoutComponentEntity layoutComponentEntity : layoutComponentMobile) {
                String type = layoutComponentEntity.getType();
                Map<String, Object> configMap = layoutComponentEntity.getConfigMap();
                if ("Form".equals(type)) {

                    Map<String, Object> actionFlow = (Map<String, Object>) configMap.get("actionFlow");
                    actionFlow.put("dataSourceId", dataSourceIdForSearch);
                    actionFlow.put("dataSourceName", dataSourceNameForSearch);

                    actionFlow.put("inParamData", inParamDataForSearch);
                    actionFlow.put("outParamData", outParamDataForSearch);

                    configMap.put("actionFlow", actionFlow);
                    layoutComponentEntity.setConfigMap(configMap);

                } else if ("FormButton".equals(type) && isVformRelateEb) {

                    List<Map<String, Object>> buttons = (List<Map<String, Object>>) configMap.get("buttons");
                    Map<String, Object> submitButton = buttons.get(0);
                    List<Map<String, Object>> actionFlows = (List<Map<String, Object>>) submitButton.get("actionFlows");
                    Map<String, Object> actionFlow = actionFlows.get(0);
                    Map<String, Object> action = (Map<String, Object>) actionFlow.get("action");
                    action.put("dataSourceId", dataSourceIdForSubmit);
                    action.put("dataSourceName", dataSourceNameForSubmit);
                    action.put("inParamData", inParamDataForSubmit);
                    action.put("outParamData", outParamDataForSubmit);

                    actionFlow.put("action",action);
                    submitButton.put("actionFlows", actionFlows);
                    configMap.put("buttons",buttons);
                    layoutComponentEntity.setConfigMap(configMap);

                }
            }
        }
        if(onlyMobile){
            layoutComponentPc = null;
        }
        return terminalTypeListMap;
    }


    /**
     * Builds the action-flow parameter JSON: one entry per table, mapping each parameter name to a
     * form field id. Returns an empty object when there are no vform fields. Subform ids come from
     * the DetailTable "components" lists in fieldsComps, so this must run while those lists still
     * exist.
     */
    public JSONObject buildParamDataForPageActionFlow(List<AFCustomDataTableListDto> tables, List<VformField> vformFields, List<LayoutComponentEntity> fieldsComps, boolean isOutput) {
        JSONObject paramData = new JSONObject();
        if (Util.isEmpty(vformFields)){
            return paramData;
        }
        Map<String, String> fieldIdToSubformId = new HashMap<>();
        // Each DetailTable child field id is mapped to its subform id. Every component's type must
        // be non-null, because equals is called on it.
        for (LayoutComponentEntity comp : fieldsComps) {
            if(comp.getType().equals("DetailTable")){
                Map<String, Object> configMap = comp.getConfigMap();
                List<Map<String, Object>> components = Util.emptyOr((List<Map<String, Object>>) configMap.get("components"), Collections.emptyList());
                for (Map<String, Object> component : components) {
                    fieldIdToSubformId.put(Util.null2String(component.get("fieldId")), Util.null2String(component.get("subFormId")));
                }
            }
        }

        // Subform ids are set on the list returned by copyBean rather than on vformFields. A field
        // outside every DetailTable gets null.
        List<VformField> vFields = BaseEntityUtil.copyBean(vformFields, VformField.class);
        for (VformField vformField : vFields ) {
            String subFormId = fieldIdToSubformId.get(vformField.getIdStr());
            vformField.setSubFormId(subFormId);
        }

        // Both maps are keyed by field name, so two fields with the same name make
        // Collectors.toMap throw IllegalStateException. A null field id also fails in toMap.
        Map<String, String> nameToId = vFields.stream().collect(Collectors.toMap(e -> e.getName(), e -> e.getIdStr()));
        Map<String, String> nameToSubFormId = vFields.stream().collect(Collectors.toMap(e -> e.getName(), e -> Util.null2String(e.getSubFormId())));

        paramData.put("id", Util.null2String(IdGenerator.generate()));
        paramData.put("customId", "");
        // formType records whether this is the input or the output mapping.
        paramData.put("formType", isOutput ? "output" : "input");
        paramData.put("businessModule", "EB_FORM_VIEW");
        JSONArray tableList = new JSONArray();
        // Each table gets a newly generated id and keeps its own id as setFormId, together with
        // isMain and orderNum. fieldDatas starts empty, and the mappings go into extFieldDatas.
        for (AFCustomDataTableListDto afCustomDataTableListDto : tables) {
            JSONObject table = new JSONObject();
            table.put("id",Util.null2String(IdGenerator.generate()));
            Long setFormId = afCustomDataTableListDto.getId();
            table.put("setFormId",Util.null2String(setFormId));
            Boolean isMain = afCustomDataTableListDto.getIsMain();
            table.put("isMain",isMain);
            Integer orderNum = afCustomDataTableListDto.getOrderNum();
            table.put("orderNum",orderNum);
            table.put("fieldDatas",new JSONObject());
            List<AFCustomDataTableListFieldsDto> fields = afCustomDataTableListDto.getFields();
            JSONObject extFieldDatas = new JSONObject();
            String subFormId = "";
            for (AFCustomDataTableListFieldsDto field : fields) {
                String paramName =  field.getParamName();
                JSONObject value = new JSONObject();
                // The parameter "id" always maps to "dataId". Any other parameter maps to the id
                // of the field with the same name, or to null when no field has that name.
                if("id".equals(paramName)){
                    value.put("value","dataId");
                    value.put("switchType","formField");
                    value.put("originValue","dataId");
                }else {
                    value.put("value",nameToId.get(paramName));
                    value.put("switchType","formField");
                    value.put("originValue",nameToId.get(paramName));
                }
                extFieldDatas.put(paramName,value);
                // The table's subform id ends up as the one found for its last parameter. For
                // example, params ["id","amount"], where amount belongs to subform "55", give
                // "55".
                subFormId = nameToSubFormId.get(paramName);
            }
            table.put("extFieldDatas",extFieldDatas);
            // isMain must be non-null, because it is unboxed here. A non-main table gets an
            // extBasisValue of switchType "subForm" that holds the subform id.
            if(!isMain){
                JSONObject extBasisValue = new JSONObject();
                extBasisValue.put("value", subFormId);
                extBasisValue.put("switchType","subForm");
                extBasisValue.put("originValue",subFormId);
                table.put("extBasisValue",extBasisValue);
            }
            tableList.add(table);
        }
        paramData.put("tableList",tableList);
        return paramData;
    }


    /**
     * Same JSON shape as buildParamDataForPageActionFlow, but parameter names, field ids and
     * subform ids are taken from the mapping list instead of form fields. Returns an empty object
     * when either list is empty.
     */
    public JSONObject buildParamDataForPageActionFlowByMapping(List<AFCustomDataTableListDto> tables, List<PageActionFlowMappingDto> mappingList, boolean isOutput) {

        JSONObject paramData = new JSONObject();

        if (Util.isEmpty(mappingList) || Util.isEmpty(tables)) {
            return paramData;
        }

        // Keyed by paramKey, so duplicate keys make Collectors.toMap throw IllegalStateException.
        // The subform id of a mapping without one is passed through Util.null2String.
        Map<String, String> nameToId = mappingList.stream().collect(Collectors.toMap(e -> e.getParamKey(), e -> e.getParamId()));
        Map<String, String> nameToSubFormId = mappingList.stream().collect(Collectors.toMap(e -> e.getParamKey(), e -> Util.null2String(e.getCompSubFormId())));

        paramData.put("id", Util.null2String(IdGenerator.generate()));
        paramData.put("customId", "");
        paramData.put("formType", isOutput ? "output" : "input");
        paramData.put("businessModule", "EB_FORM_VIEW");
        JSONArray tableList = new JSONArray();
        for (AFCustomDataTableListDto afCustomDataTableListDto : tables) {
            JSONObject table = new JSONObject();
            table.put("id", Util.null2String(IdGenerator.generate()));
            Long setFormId = afCustomDataTableListDto.getId();
            table.put("setFormId", Util.null2String(setFormId));
            Boolean isMain = afCustomDataTableListDto.getIsMain();
            table.put("isMain", isMain);
            Integer orderNum = afCustomDataTableListDto.getOrderNum();
            table.put("orderNum", orderNum);
            table.put("fieldDatas", new JSONObject());
            List<AFCustomDataTableListFieldsDto> fields = afCustomDataTableListDto.getFields();
            JSONObject extFieldDatas = new JSONObject();
            String subFormId = "";
            for (AFCustomDataTableListFieldsDto field : fields) {
                String paramName = field.getParamName();
                JSONObject value = new JSONObject();
                if ("id".equals(paramName)) {
                    value.put("value", "dataId");
                    value.put("switchType", "formField");
                    value.put("originValue", "dataId");
                } else {
                    value.put("value", nameToId.get(paramName));
                    value.put("switchType", "formField");
                    value.put("originValue", nameToId.get(paramName));
                }
                extFieldDatas.put(paramName, value);
                subFormId = nameToSubFormId.get(paramName);
            }
            table.put("extFieldDatas", extFieldDatas);
            // As in the field-based version, isMain must be non-null, and the subform id comes
            // from the last parameter of the table.
            if (!isMain) {
                JSONObject extBasisValue = new JSONObject();
                extBasisValue.put("value", subFormId);
                extBasisValue.put("switchType", "subForm");
                extBasisValue.put("originValue", subFormId);
                table.put("extBasisValue", extBasisValue);
            }
            tableList.add(table);
        }
        paramData.put("tableList", tableList);
        return paramData;

    }
}
