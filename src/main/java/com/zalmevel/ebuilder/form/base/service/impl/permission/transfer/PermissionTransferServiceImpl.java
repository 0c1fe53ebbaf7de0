/*
 * Lists and copies the permissions that one org member (user, department, company, post or role)
 * holds in an app, moving or copying them to a target member. selectTransferObject builds a tree
 * of what the member can reach: for forms it runs six permission queries in parallel and groups
 * the results per form, and for other page types it asks an RPC service. permissionTransfer checks
 * that no transfer is running for the member, writes a log record, and hands the work to
 * doTransfer on the "permissionTransfer" thread pool, returning only an operate key. The worker
 * walks the selected objects, passes each permission kind to its command bean, writes success or
 * failure into the log and reports progress under that key, ending at 100.
 */
package com.zalmevel.ebuilder.form.base.service.impl.permission.transfer;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.form.base.config.EbuilderFormThreadPoolConfig;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.dto.permission.transfer.DataPermissionTransferBean;
import com.zalmevel.ebuilder.form.base.dto.permission.transfer.PermissionTransferResponse;
import com.zalmevel.ebuilder.form.base.dto.permission.transfer.PermissionTransferVO;
import com.zalmevel.ebuilder.form.base.request.permission.transfer.PermissionTransferRequest;
import com.zalmevel.ebuilder.form.base.request.permission.transfer.PermissionTransferSelectRequest;
import com.zalmevel.ebuilder.form.base.service.permission.transfer.PermissionTransferLogService;
import com.zalmevel.ebuilder.form.base.service.permission.transfer.PermissionTransferService;
import com.zalmevel.ebuilder.form.base.utils.CompletableFutureUtil;
import com.zalmevel.ebuilder.form.base.utils.permission.transfer.PermissionTransferRateUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.association.DataAssociation;
import com.zalmevel.ebuilder.form.common.entity.permission.transfer.PermissionTransferBean;
import com.zalmevel.ebuilder.form.common.entity.permission.transfer.TransferObjectType;
import com.zalmevel.ebuilder.form.common.entity.permission.transfer.TransferOperateType;
import com.zalmevel.ebuilder.form.common.entity.permission.transfer.TransferOrgType;
import com.zalmevel.ebuilder.form.common.entity.permission.transfer.TransferPermissionType;
import com.zalmevel.ebuilder.form.common.filter.thirdparty.HttpServletRequestUtil;
import com.zalmevel.ebuilder.form.common.utils.OrgType;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.core.dao.button.po.ButtonPO;
import com.zalmevel.ebuilder.form.core.dao.list.base.po.ListPO;
import com.zalmevel.ebuilder.form.core.dao.permission.po.PermissionPO;
import com.zalmevel.ebuilder.form.core.dao.permission.po.RightTransferLogDetailPO;
import com.zalmevel.ebuilder.form.core.dao.permission.po.RightTransferLogPO;
import com.zalmevel.ebuilder.form.rpc.permission.transfer.PermissionTransferRPCService;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.publishkit.util.RuntimeHelper;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * 权限继承服务
 *
 */
@Service
public class PermissionTransferServiceImpl implements PermissionTransferService {
    private static final Logger log = LoggerFactory.getLogger(PermissionTransferServiceImpl.class);

    /**
     * 组织类型转换
     */
    public static final Map<TransferOrgType, OrgType> TRANSFER_ORG_TYPE_ORG_TYPE_MAP = new HashMap<>();

    static {
        // Five request-side org kinds map to the OrgType used by the log service; any
        // TransferOrgType not put here looks up to null, which callers treat as a rejected
        // request.
        TRANSFER_ORG_TYPE_ORG_TYPE_MAP.put(TransferOrgType.user, OrgType.employee);
        TRANSFER_ORG_TYPE_ORG_TYPE_MAP.put(TransferOrgType.dept, OrgType.department);
        TRANSFER_ORG_TYPE_ORG_TYPE_MAP.put(TransferOrgType.company, OrgType.company);
        TRANSFER_ORG_TYPE_ORG_TYPE_MAP.put(TransferOrgType.post, OrgType.post);
        TRANSFER_ORG_TYPE_ORG_TYPE_MAP.put(TransferOrgType.role, OrgType.role);
    }

    /**
     * Serves every page type except forms, both for listing transferable objects and for doing the
     * transfer of each one.
     */
    @Autowired
    private PermissionTransferRPCService permissionTransferRPCService;

    @Autowired
    private ObjDao objDao;

    /**
     * The five form command beans below each read and transfer one kind of form permission;
     * listing and transfer both go through them.
     */
    @Autowired
    private FormPermissionTransferCmd formPermissionTransferCmd;

    @Autowired
    private PermissionTransferLogService permissionTransferLogService;

    @Autowired
    private FormViewPermissionTransferCmd formViewPermissionTransferCmd;

    @Autowired
    private FormButtonPermissionTransferCmd formButtonPermissionTransferCmd;

    @Autowired
    private FormRelationPermissionTransferCmd formRelationPermissionTransferCmd;

    @Autowired
    private FormDataPermissionTransferCmd formDataPermissionTransferCmd;

    @Autowired
    private FormPrintPermissionTransferCmd formPrintPermissionTransferCmd;

    /**
     * Keeps a progress value per operate key; sendRate sets it and addRate adds to it, so callers
     * can poll a transfer started asynchronously.
     */
    @Autowired
    private PermissionTransferRateUtil permissionTransferRateUtil;

    /**
     * Used only in doTransfer to wrap the form branch in performWithAutoSync, keyed by the app id
     * as a string.
     */
    @Autowired
    private RuntimeHelper runtimeHelper;

    @Override
    public boolean checkInTransfer(Long appId, TransferOrgType objectType, Long id, SimpleEmployee user) {
        // A null objectType also maps to null here. A missing mapping or a null id returns true,
        // so permissionTransfer reports the member as already in transfer and starts nothing,
        // rather than querying the log with incomplete keys.
        OrgType orgType = TRANSFER_ORG_TYPE_ORG_TYPE_MAP.get(objectType);
        if (orgType == null || id == null) {
            return true;
        }
        return permissionTransferLogService.checkInTransfer(appId, orgType, id, user);
    }

    @Override
    public PermissionTransferVO selectTransferObject(PermissionTransferSelectRequest request, SimpleEmployee user) {
        TransferObjectType objectType = request.getPageType();
        // pageType picks the branch, while the request's objectType is the org kind; missing any
        // of the three gives null instead of an empty result.
        if (objectType == null || request.getId() == null || request.getObjectType() == null) {
            return null;
        }
        if (objectType == TransferObjectType.form) {
            return selectFormTransferObject(request, user);
        } else {
            return selectOtherTransferObject(request, user);
        }
    }

    /**
     * 查询表单继承对象
     * @param request 请求
     * @param user 用户
     * @return 继承对象
     */
    private PermissionTransferVO selectFormTransferObject(PermissionTransferSelectRequest request, SimpleEmployee user) {
        PermissionTransferVO permissionTransferVO = new PermissionTransferVO();
        Long id = request.getId();
        TransferOrgType objectType = request.getObjectType();
        Long appId = request.getAppId();
        // Loads the app's forms once; their ids feed four of the six queries, and the full list is
        // passed to the data-permission query and later walked to build the output.
        List<Obj> objsByAppId = objDao.getPrivateObjsV2(user.getTenantKey(), appId, null, null, null, false, TPSearchDto.systemConfig);
        // With no forms the result carries an empty function list and no data permission, and no
        // query is run.
        if (CollectionUtils.isEmpty(objsByAppId)) {
            permissionTransferVO.setFunPermission(Collections.emptyList());
            return permissionTransferVO;
        }
        List<Long> objIds = objsByAppId.stream().map(BaseEntity::getId).collect(Collectors.toList());
        // The six suppliers run as one batch; the results are read back by position after doAll,
        // so each index below (0 form, 1 view, 2 button, 3 relation, 4 data, 5 print) depends on
        // the order these calls are added in.
        CompletableFutureUtil<Object> completableFutureUtil = new CompletableFutureUtil<>("selectFormTransferObject");
        // 表单权限
        completableFutureUtil.addSupplyFuture(
                () -> formPermissionTransferCmd.getFormPermissionByOrg(objIds, objectType, id, user));
        // 表单视图权限
        completableFutureUtil.addSupplyFuture(
                () -> formViewPermissionTransferCmd.getFormViewPermissionByOrg(objIds, objectType, id, user));
        // 表单按钮权限
        completableFutureUtil.addSupplyFuture(
                () -> formButtonPermissionTransferCmd.getFormButtonPermissionByOrg(objIds, objectType, id, user));
        // 表单关系权限
        completableFutureUtil.addSupplyFuture(
                () -> formRelationPermissionTransferCmd.getFormRelationPermissionByOrg(objIds, objectType, id, user));
        // 表单数据权限
        completableFutureUtil.addSupplyFuture(
                () -> formDataPermissionTransferCmd.getDataPermissionBeanByOrg(appId, objsByAppId, objectType, id, user));
        // 自定义打印
        completableFutureUtil.addSupplyFuture(
                () -> formPrintPermissionTransferCmd.getFormPrintPermissionByOrg(appId, objectType, id, user));
        // Must finish before any get(); the casts below assume each supplier returned a List of
        // the stated element type.
        completableFutureUtil.doAll();

        // 表单权限数据
        List<PermissionPO> permissionPOList = (List<PermissionPO>) completableFutureUtil.get().get(0);
        // Form permissions are grouped by belongId, while views, buttons and relations are grouped
        // by objId; each map key is the form id used in the loop.
        Map<Long, List<PermissionPO>> formPermissionMap = permissionPOList.stream()
                .collect(Collectors.groupingBy(PermissionPO::getBelongId));
        // 表单视图权限数据
        List<ListPO> listPOList = (List<ListPO>) completableFutureUtil.get().get(1);
        Map<Long, List<ListPO>> formViewMap = listPOList.stream().collect(Collectors.groupingBy(ListPO::getObjId));
        // 表单按钮数据
        List<ButtonPO> buttonPOList = (List<ButtonPO>) completableFutureUtil.get().get(2);
        Map<Long, List<ButtonPO>> formButonMap = buttonPOList.stream().collect(Collectors.groupingBy(ButtonPO::getObjId));
        // 表单关系权限数据
        List<DataAssociation> dataAssociationList = (List<DataAssociation>) completableFutureUtil.get().get(3);
        Map<Long, List<DataAssociation>> formRelationMap = dataAssociationList.stream().collect(Collectors.groupingBy(DataAssociation::getObjId));
        // 表单数据权限数据
        List<DataPermissionTransferBean> dataPermissionTransferBeans = (List<DataPermissionTransferBean>) completableFutureUtil.get().get(4);
        // 自定义打印数据
        List<PermissionTransferBean> formPrintList = (List<PermissionTransferBean>) completableFutureUtil.get().get(5);
        // Print entries are grouped by their objId but looked up with the form's formId, not the
        // obj id; see the lookup in the loop.
        Map<Long, List<PermissionTransferBean>> formPrintMap = formPrintList.stream().collect(Collectors.groupingBy(PermissionTransferBean::getObjId));
        List<PermissionTransferVO.PermissionTransferBeanVO> funPermission = new ArrayList<>();
        for (Obj obj : objsByAppId) {
            Long objId = obj.getId();
            // A form absent from a map gets an empty list, so the emptiness checks and loops below
            // never see null.
            List<PermissionPO> formPermissions = Optional.ofNullable(formPermissionMap.get(objId)).orElse(Collections.emptyList());
            List<ListPO> formViews = Optional.ofNullable(formViewMap.get(objId)).orElse(Collections.emptyList());
            List<ButtonPO> formButtons = Optional.ofNullable(formButonMap.get(objId)).orElse(Collections.emptyList());
            List<DataAssociation> formRelations = Optional.ofNullable(formRelationMap.get(objId)).orElse(Collections.emptyList());
            // Util.getLongValue converts formId to the Long key of formPrintMap; a form with no
            // matching print entries gets an empty list.
            List<PermissionTransferBean> formPrints = Optional.ofNullable(formPrintMap.get(Util.getLongValue(obj.getFormId()))).orElse(Collections.emptyList());
            // A form with none of the five function kinds is left out of the function tree even if
            // it has data permissions; those are returned separately after the loop.
            if (CollectionUtils.isEmpty(formPermissions) && CollectionUtils.isEmpty(formViews)
                    && CollectionUtils.isEmpty(formRelations) && CollectionUtils.isEmpty(formButtons)
                    && CollectionUtils.isEmpty(formPrints)) {
                continue;
            }
            // The parent node has no object type; only the child nodes carry one, which tells the
            // transfer step which command handles them.
            PermissionTransferVO.PermissionTransferBeanVO permissionTransferBeanVO = new PermissionTransferVO.PermissionTransferBeanVO(objId, obj.getObjName(), null);
            PermissionTransferVO.FormTransferChild children = new PermissionTransferVO.FormTransferChild();
            // 表单权限
            List<PermissionTransferVO.PermissionTransferBeanVO> form = new ArrayList<>();
            // The form node holds at most one entry, whose flags are merged from all PermissionPO
            // rows of this form by FormPermissionTransferCmd.getFormTransferPermission.
            if (!CollectionUtils.isEmpty(formPermissions)) {
                PermissionTransferVO.PermissionTransferBeanVO formChildren =
                        new PermissionTransferVO.PermissionTransferBeanVO(objId, obj.getObjName(), TransferObjectType.form);
                PermissionTransferVO.TransferPermission transferPermission = FormPermissionTransferCmd.getFormTransferPermission(formPermissions);
                formChildren.setPermission(transferPermission);
                form.add(formChildren);
            }
            children.setForm(form);

            // 表单视图
            List<PermissionTransferVO.PermissionTransferBeanVO> formViewChildren = new ArrayList<>(formViews.size());
            for (ListPO formView : formViews) {
                // Views, buttons, relations and prints each become one child per row, built the
                // same way by getSimpleTranferChildernBean.
                formViewChildren.add(getSimpleTranferChildernBean(formView.getId(), formView.getName(), TransferObjectType.formView));
            }
            children.setFormView(formViewChildren);

            // 表单按钮
            List<PermissionTransferVO.PermissionTransferBeanVO> formButtonChildren = new ArrayList<>(formButtons.size());
            for (ButtonPO buttonPO : formButtons) {
                formButtonChildren.add(getSimpleTranferChildernBean(buttonPO.getId(), buttonPO.getName(), TransferObjectType.formButton));
            }
            children.setFormButton(formButtonChildren);

            // 表单关系
            List<PermissionTransferVO.PermissionTransferBeanVO> formRelationChildren = new ArrayList<>(formRelations.size());
             // Relation children take their display name from getPageName rather than a name
             // field.
             for (DataAssociation dataAssociation : formRelations) {
                 formRelationChildren.add(getSimpleTranferChildernBean(dataAssociation.getId(), dataAssociation.getPageName(), TransferObjectType.formRelation));
             }
            children.setFormRelation(formRelationChildren);

            // 自定义打印
            List<PermissionTransferVO.PermissionTransferBeanVO> formPrintChildren = new ArrayList<>(formPrints.size());
            for (PermissionTransferBean formPrint : formPrints) {
                formPrintChildren.add(getSimpleTranferChildernBean(formPrint.getId(), formPrint.getName(), TransferObjectType.formPrint));
            }
            children.setFormPrint(formPrintChildren);

            permissionTransferBeanVO.setChildren(children);
            funPermission.add(permissionTransferBeanVO);
        }
        permissionTransferVO.setFunPermission(funPermission);
        // Data permission is added only when the query returned rows; otherwise datePermission
        // stays unset, and formDoTransfer skips the data step when it reads a null here.
        if (!CollectionUtils.isEmpty(dataPermissionTransferBeans)) {
            PermissionTransferVO.FormTransferDataPermission dataPermission = new PermissionTransferVO.FormTransferDataPermission();
            // Check type obj marks the data-permission list as chosen per form.
            dataPermission.setCheckType(PermissionTransferVO.FormDataCheckType.obj);
            dataPermission.setObjectList(dataPermissionTransferBeans);
            permissionTransferVO.setDatePermission(dataPermission);
        }
        return permissionTransferVO;
    }

    /**
     * Builds a leaf node whose permission has only data_read set, so views, buttons, relations and
     * prints show read access and no finer flags.
     */
    private static PermissionTransferVO.PermissionTransferBeanVO getSimpleTranferChildernBean(Long id, String name, com.zalmevel.ebuilder.form.common.entity.permission.transfer.TransferObjectType objectType) {
        PermissionTransferVO.PermissionTransferBeanVO children = new PermissionTransferVO.PermissionTransferBeanVO(id, name, objectType);
        PermissionTransferVO.TransferPermission permission = new PermissionTransferVO.TransferPermission();
        permission.setData_read(true);
        children.setPermission(permission);
        return children;
    }

    /**
     * 查询非表单继承对象
     * @param request 请求
     * @param user 用户
     * @return 继承对象
     */
    private PermissionTransferVO selectOtherTransferObject(PermissionTransferSelectRequest request, SimpleEmployee user) {
        PermissionTransferVO permissionTransferVO = new PermissionTransferVO();
        TransferObjectType pageType = request.getPageType();
        Long appId = request.getAppId();
        TransferOrgType objectType = request.getObjectType();
        Long id = request.getId();
        // The RPC service returns flat beans, each with its own list of permission types; there is
        // no per-form grouping as in the form branch.
        List<PermissionTransferBean> permissionTransferBeans = permissionTransferRPCService.selectPermissionTransObject(pageType, appId, objectType, id, user);
        // Same empty shape as the form branch: an empty function list and no data permission.
        if (CollectionUtils.isEmpty(permissionTransferBeans)){
            permissionTransferVO.setFunPermission(Collections.emptyList());
            return permissionTransferVO;
        }
        List<PermissionTransferVO.PermissionTransferBeanVO> funPermission = new ArrayList<>(permissionTransferBeans.size());
        for (PermissionTransferBean permissionTransferBean : permissionTransferBeans) {
            // Every node takes the request's pageType, so the transfer step knows which service
            // owns each id.
            PermissionTransferVO.PermissionTransferBeanVO transferBeanVO = new PermissionTransferVO.PermissionTransferBeanVO(permissionTransferBean.getId(), permissionTransferBean.getName(), pageType);
            List<TransferPermissionType> permissionTypes = permissionTransferBean.getPermissionTypes();
            PermissionTransferVO.TransferPermission transferPermission = getTransferPermission(permissionTypes);
            // Workflow nodes also carry their flow nodes as two comma-joined strings; both are
            // built from the same list in the same order, so the n-th id lines up with the n-th
            // name, e.g. nodes {nodeId 7, nodeName A} and {nodeId 9, nodeName B} give ids 7,9 and
            // names A,B.
            if (pageType == TransferObjectType.workflow) {
                // 流程需要节点
                List<Map<String, Object>> flowNodes = permissionTransferBean.getFlowNodes();
                if (Util.isNotEmpty(flowNodes)) {
                    String nodeIds = flowNodes.stream().map(flowNode -> Util.null2String(flowNode.get("nodeId"))).collect(Collectors.joining(","));
                    String nodeNames = flowNodes.stream().map(flowNode -> Util.null2String(flowNode.get("nodeName"))).collect(Collectors.joining(","));
                    transferPermission.setFlow_nodes(nodeNames);
                    transferPermission.setFlow_node_ids(nodeIds);
                }
            }
            transferBeanVO.setPermission(transferPermission);
            funPermission.add(transferBeanVO);
        }
        permissionTransferVO.setFunPermission(funPermission);
        return permissionTransferVO;
    }

    /**
     * Turns a list of enum constants into a TransferPermission by building a JSON object with each
     * constant's name set to true and parsing it back; this binding depends on the constant names
     * matching the property names of TransferPermission. Duplicate constants write the same key
     * twice and change nothing.
     */
    private PermissionTransferVO.TransferPermission getTransferPermission(List<TransferPermissionType> permissionTypes) {
        JSONObject jsonObject = new JSONObject();
        for (TransferPermissionType permissionType : permissionTypes) {
            jsonObject.put(permissionType.name(), true);
        }
        return JSONUtil.parse(JSONUtil.stringify(jsonObject), PermissionTransferVO.TransferPermission.class);
    }

    @Override
    public PermissionTransferResponse permissionTransfer(PermissionTransferRequest request, SimpleEmployee user) {
        // The select request holds who gives the permissions (id), who gets them (targetId) and
        // the page type; without it there is nothing to transfer.
        PermissionTransferSelectRequest transferObject = request.getTransferObject();
        if (transferObject == null) {
            return null;
        }
        TransferOrgType objectType = transferObject.getObjectType();
        Long orgId = transferObject.getId();
        Long targetOrgId = transferObject.getTargetId();
        TransferObjectType pageType = transferObject.getPageType();
        OrgType orgType = TRANSFER_ORG_TYPE_ORG_TYPE_MAP.get(objectType);
        PermissionTransferVO transferSelectObjects = request.getTransferObjects();
        // targetOrgId is not part of this check; otherDoTransfer passes it through
        // Util.getLongValue before use.
        if (objectType == null || orgId == null || pageType == null
                || orgType == null || transferSelectObjects == null) {
            return null;
        }
        // 检查是否正在迁移中
        PermissionTransferResponse response = new PermissionTransferResponse();
        // Refuses a second transfer for the same app and source member while one is logged as
        // running; the response then carries only inTransfer and no operate key.
        boolean inTransfer = checkInTransfer(request.getAppId(), objectType, orgId, user);
        if (inTransfer) {
            response.setInTransfer(true);
            return response;
        }
        // 异步处理继承
        String operateKey = Util.null2String(IdGenerator.generate());
        response.setOperateKey(operateKey);
        // The log stores the selected objects as JSON, together with both org ids and the operate
        // type; its id is what the worker updates with the final status.
        RightTransferLogPO rightTransferLogPO = permissionTransferLogService.initTransferLog(request.getAppId(), operateKey, request.getOperateType(), pageType, orgType, orgId, targetOrgId,
                JSONUtil.stringify(transferSelectObjects), user);
        // If the log cannot be created no worker is started and the caller gets null, not the
        // response with its key.
        if (rightTransferLogPO == null) {
            return null;
        }
        // The client IP is stored on the request before the hand-off, so the worker reads it from
        // the request object and not from the current HTTP request.
        request.setIpAddress(HttpServletRequestUtil.getIp());
        // Runs on a pool thread, so this method returns at once and any failure is seen only
        // through the log status and the progress key.
        EbuilderFormThreadPoolConfig.getThreadPool("permissionTransfer").execute(
                () -> doTransfer(operateKey, rightTransferLogPO.getId(), request, user)
        );
        return response;
    }

    // 表单迁移初始进度
    public static final int FORM_TRANSFER_INIT_RATE = 5;
    // 表单迁移所占总进度，按表单平均分配
    public static final int FORM_DO_TRANSFER_RATE = 95;

    /**
     * 异步处理继承
     * @param operateKey  操作key
     * @param logId    日志id
     * @param request  请求
     * @param user     用户
     */
    private void doTransfer(String operateKey, Long logId, PermissionTransferRequest request, SimpleEmployee user) {
        try {
            // Form pages are handled locally by the form command beans inside performWithAutoSync;
            // every other page type is passed to the RPC service.
            TransferObjectType pageType = request.getTransferObject().getPageType();
            if (pageType == TransferObjectType.form) {
                // 表单单独处理
                runtimeHelper.performWithAutoSync(
                        Util.null2String(request.getAppId()),
                        () -> formDoTransfer(operateKey, logId, request, user)
                );
            } else {
                otherDoTransfer(operateKey, logId, request, user);
            }
            // Status 1 is written when the branch returns normally; an exception from either
            // branch skips this line and writes status 2 with the full stack trace.
            permissionTransferLogService.updateLogStatusAndErrMsg(logId, 1, null, user);
        } catch (Exception e) {
            permissionTransferLogService.updateLogStatusAndErrMsg(logId, 2, ExceptionUtils.getStackTrace(e), user);
        }
        // 通知结束
        permissionTransferRateUtil.sendRate(operateKey, new BigDecimal(100).setScale(2));
    }

    /**
     * 表单迁移
     * @param operateKey  操作key
     * @param logId    日志id
     * @param request  请求
     * @param user     用户
     */
    private void formDoTransfer(String operateKey, Long logId, PermissionTransferRequest request, SimpleEmployee user) {
        PermissionTransferSelectRequest transferObject = request.getTransferObject();
        TransferOrgType transferOrgType = transferObject.getObjectType();
        TransferOperateType operateType = request.getOperateType();
        Long orgId = transferObject.getId();
        // Function permissions and data permission come from the same VO that selectTransferObject
        // built, now edited by the caller to the chosen subset.
        List<PermissionTransferVO.PermissionTransferBeanVO> funPermission = Optional.ofNullable(request.getTransferObjects().getFunPermission()).orElse(Collections.emptyList());
        PermissionTransferVO.FormTransferDataPermission dataPermission = request.getTransferObjects().getDatePermission();
        // objIds starts as the forms in the function tree; forms found only in the data-permission
        // list are added below, so a form with only data permission is still visited.
        List<Long> objIds = funPermission.stream().map(PermissionTransferVO.PermissionTransferBeanVO::getId).collect(Collectors.toList());
        PermissionTransferVO.FormDataCheckType checkType = null;
        List<DataPermissionTransferBean> objectList = null;
        Map<Long, DataPermissionTransferBean> objIdToDataPermissionMap = new HashMap<>();
        if (dataPermission != null) {
            checkType = dataPermission.getCheckType();
            objectList = Optional.ofNullable(dataPermission.getObjectList()).orElse(Collections.emptyList());
            objIds.addAll(objectList.stream().map(ol -> Util.getLongValue(ol.getObjId())).collect(Collectors.toList()));
            // Data permissions are keyed by form id so the loop can find the one bean for each
            // form; forms without one get null and skip the data step.
            objIdToDataPermissionMap = Util.toMap(objectList, o -> Util.getLongValue(o.getObjId()), o -> o);
        }
        Map<Long, PermissionTransferVO.FormTransferChild> objIdToFunPermission = Util.toMap(funPermission,
                PermissionTransferVO.PermissionTransferBeanVO::getId, PermissionTransferVO.PermissionTransferBeanVO::getChildren);
        // 表单权限先批量查询，再处理避免空执行sql
        List<PermissionTransferVO.FormTransferChild> childList = funPermission.stream().map(PermissionTransferVO.PermissionTransferBeanVO::getChildren).collect(Collectors.toList());
        List<Long> formPermissionObjIds = new ArrayList<>();
        childList.forEach(
                child -> formPermissionObjIds.addAll(
                        Optional.ofNullable(child.getForm())
                                .orElse(Collections.emptyList())
                                .stream()
                                .map(PermissionTransferVO.PermissionTransferBeanVO::getId)
                                .collect(Collectors.toList())
                )
        );
        // One query covers every selected form; the result is grouped by belongId and passed whole
        // to formPermissionTransfer, which picks its own form's rows.
        List<PermissionPO> formPermissionByOrg = CollectionUtils.isEmpty(formPermissionObjIds) ? Collections.emptyList() : formPermissionTransferCmd.getFormPermissionByOrg(formPermissionObjIds, transferOrgType, orgId, user);
        // Starting progress of 5, set before the per-form work; the rest is added in equal steps.
        permissionTransferRateUtil.sendRate(operateKey, new BigDecimal(5).setScale(2));
        Map<Long, List<PermissionPO>> objIdToPermissionList = formPermissionByOrg.stream().collect(Collectors.groupingBy(PermissionPO::getBelongId));
        // Distinct matters because a form can appear in both lists; counting it twice would both
        // repeat its work and make each step smaller.
        objIds = objIds.stream().distinct().collect(Collectors.toList());
        // Splits 95 across the forms at two decimals with HALF_DOWN, e.g. 3 forms give 31.67 each
        // and 8 forms give 11.87 (from 11.875). The total can land slightly above or below 100
        // after the start of 5; doTransfer then sets 100. With no forms at all the division by
        // zero throws ArithmeticException before any form is handled.
        BigDecimal averageRate = new BigDecimal(FORM_DO_TRANSFER_RATE).divide(new BigDecimal(objIds.size()), 2, RoundingMode.HALF_DOWN);
        for (Long objId : objIds) {
            // Each form is reloaded by id and tenant, and the Obj goes to every command for this
            // form.
            Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
            PermissionTransferVO.FormTransferChild children = objIdToFunPermission.get(objId);
            DataPermissionTransferBean objDataPermission = objIdToDataPermissionMap.get(objId);
            // children is null for a form chosen only for data permission, so all five function
            // steps are skipped for it.
            if (children != null) {
                // 表单权限
                List<PermissionTransferVO.PermissionTransferBeanVO> formList = children.getForm();
                // The five kinds run one after another for each form, each with the same request,
                // operate key and log id, so their detail records all belong to one log.
                formPermissionTransferCmd.formPermissionTransfer(request, operateKey, logId, obj, formList, objIdToPermissionList, user);
                // 表单视图权限
                List<PermissionTransferVO.PermissionTransferBeanVO> formView = children.getFormView();
                formViewPermissionTransferCmd.formViewPermissionTransfer(request, operateKey, logId, obj, formView, user);
                // 表单关系权限
                List<PermissionTransferVO.PermissionTransferBeanVO> formRelation = children.getFormRelation();
                formRelationPermissionTransferCmd.formRelationPermissionTransfer(request, operateKey, logId, obj, formRelation, user);
                // 表单按钮权限
                List<PermissionTransferVO.PermissionTransferBeanVO> formButton = children.getFormButton();
                formButtonPermissionTransferCmd.formButtonPermissionTransfer(request, operateKey, logId, obj, formButton, user);
                // 自定义打印
                List<PermissionTransferVO.PermissionTransferBeanVO> formPrint = children.getFormPrint();
                formPrintPermissionTransferCmd.formPrintPermissionTransfer(operateKey, logId, obj, formPrint, request, user);
            }
            if (objDataPermission != null) {
                // 数据权限
                formDataPermissionTransferCmd.dataPermissionTransfer(checkType, request, operateKey, logId, obj, objDataPermission, user);
            }
            // 发送进度
            permissionTransferRateUtil.addRate(operateKey, averageRate);
        }
    }

    /**
     * 非表单迁移
     * @param operateKey  操作key
     * @param logId    日志id
     * @param request  请求
     * @param user     用户
     */
    private void otherDoTransfer(String operateKey, Long logId, PermissionTransferRequest request, SimpleEmployee user) {
        PermissionTransferSelectRequest transferObject = request.getTransferObject();
        TransferObjectType pageType = transferObject.getPageType();
        Long appId = request.getAppId();
        TransferOrgType objectType = transferObject.getObjectType();
        Long sourceOrgId = transferObject.getId();
        // The target id goes through Util.getLongValue here, while the source id is used as given.
        Long targetOrgId = Util.getLongValue(transferObject.getTargetId());
        TransferOperateType operateType = request.getOperateType();
        PermissionTransferVO transferObjects = request.getTransferObjects();
        List<PermissionTransferVO.PermissionTransferBeanVO> funPermission = transferObjects.getFunPermission();
        // Splits 100 across the objects, e.g. 3 objects give 33.33 each and 99.99 in total, which
        // doTransfer then raises to 100. An empty list throws ArithmeticException on the division,
        // and doTransfer records that as status 2.
        BigDecimal averageRate = new BigDecimal(100).divide(new BigDecimal(funPermission.size()), 2, RoundingMode.HALF_DOWN);
        for (PermissionTransferVO.PermissionTransferBeanVO permissionTransferBeanVO : funPermission) {
            Long objectId = permissionTransferBeanVO.getId();
            String objectName = permissionTransferBeanVO.getName();
            // 记录日志
            RightTransferLogDetailPO rightTransferLogDetailPO = permissionTransferLogService.initLogDetail(logId, pageType, objectId, objectName,
                    null, null, Integer.valueOf(3), null,  "data_use", user);
            // Each object has its own try, so one failed object is logged with its stack trace and
            // the loop goes on; the overall log can still end with status 1.
            try {
                permissionTransferRPCService.doTransfer(pageType, appId, objectId, operateType, objectType,
                        sourceOrgId, targetOrgId, user);
                // 日志成功
                permissionTransferLogService.updateLogDetailStatusAndErrMsg(rightTransferLogDetailPO.getId(), 1, null, user);
            } catch (Exception e) {
                log.error("formPermissionTransfer error:{}", e);
                // 日志失败
                permissionTransferLogService.updateLogDetailStatusAndErrMsg(rightTransferLogDetailPO.getId(), 2, ExceptionUtils.getStackTrace(e), user);
            }
            // Added after success and failure alike, so progress moves once per object.
            permissionTransferRateUtil.addRate(operateKey, averageRate);
        }
    }
}
