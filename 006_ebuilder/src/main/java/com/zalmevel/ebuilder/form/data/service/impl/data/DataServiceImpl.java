package com.zalmevel.ebuilder.form.data.service.impl.data;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.zalmevel.basecommon.comment.service.NewCommonCommentService;
import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.form.data.FormDataDao;
import com.zalmevel.common.form.data.FormDataService;
import com.zalmevel.common.form.data.detail.FormDataDetailService;
import com.zalmevel.common.form.formapi.FormAPIService;
import com.zalmevel.common.form.formapi.FormFieldAPIService;
import com.zalmevel.common.form.metadata.field.FormFieldService;
import com.zalmevel.common.form.physical.service.FormTableDataService;
import com.zalmevel.common.hrm.service.HrmCommonEmployeeService;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.datasecurity.cache.ClassifiedProtectionCache;
import com.zalmevel.datasecurity.service.ClassifiedProtectionCommonService;
import com.zalmevel.ebuilder.form.base.config.refresh.EbuilderFileRightConfig;
import com.zalmevel.ebuilder.form.base.dao.distribute.DistributeDao;
import com.zalmevel.ebuilder.form.base.dao.field.FieldDao;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.groupchat.util.GroupChatUtil;
import com.zalmevel.ebuilder.form.base.service.EbBaseSelectService;
import com.zalmevel.ebuilder.form.base.service.comment.EbuilderCommentConfigService;
import com.zalmevel.ebuilder.form.base.service.field.EBFormFieldService;
import com.zalmevel.ebuilder.form.base.service.field.FieldService;
import com.zalmevel.ebuilder.form.base.service.obj.ObjService;
import com.zalmevel.ebuilder.form.base.service.obj.pagelayout.PageLayoutService;
import com.zalmevel.ebuilder.form.base.service.permission.config.PermissionService;
import com.zalmevel.ebuilder.form.base.utils.DataLogUtil;
import com.zalmevel.ebuilder.form.base.utils.EbRuntimeHelper;
import com.zalmevel.ebuilder.form.base.utils.EmployeeUtil;
import com.zalmevel.ebuilder.form.base.utils.FieldsUtil;
import com.zalmevel.ebuilder.form.base.utils.action.ActionParamsUtil;
import com.zalmevel.ebuilder.form.base.utils.action.GetCreateDafaultValues;
import com.zalmevel.ebuilder.form.base.utils.blog.BlogWorkDynamicsUtil;
import com.zalmevel.ebuilder.form.base.utils.distribute.DistributeUtil;
import com.zalmevel.ebuilder.form.base.utils.multilangset.MutilangSetHelper;
import com.zalmevel.ebuilder.form.base.utils.multilangset.MutilangSetUtil;
import com.zalmevel.ebuilder.form.base.utils.permission.PermissionUtils;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.base.utils.right.CommentRightUtil;
import com.zalmevel.ebuilder.form.base.utils.right.DataSqlUtil;
import com.zalmevel.ebuilder.form.base.utils.right.RightSqlUtil;
import com.zalmevel.ebuilder.form.base.utils.vform.VformUtil;
import com.zalmevel.ebuilder.form.client.entity.data.Data;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.service.layout.RemoteEBFormLayoutService;
import com.zalmevel.ebuilder.form.common.entity.data.GenerateData;
import com.zalmevel.ebuilder.form.common.entity.impexp.DataOperateType;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.MapUtil;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.core.service.association.AssociationBaseConfigService;
import com.zalmevel.ebuilder.form.data.aop.SendMessageUtil;
import com.zalmevel.ebuilder.form.data.cmd.GetFormButtonsCmd;
import com.zalmevel.ebuilder.form.data.cmd.physicaltable.FormTableDataCmd;
import com.zalmevel.ebuilder.form.data.cmd.physicaltable.PhysicalTableDeleteCmd;
import com.zalmevel.ebuilder.form.data.dao.PhysicalTableDataDao;
import com.zalmevel.ebuilder.form.data.dao.data.DataDao;
import com.zalmevel.ebuilder.form.data.dao.data.DataPublicDao;
import com.zalmevel.ebuilder.form.data.dao.data.EbdfDataDao;
import com.zalmevel.ebuilder.form.data.dto.DataStrategy;
import com.zalmevel.ebuilder.form.data.dto.FormTableDataRes;
import com.zalmevel.ebuilder.form.data.dto.FormTableDatasDto;
import com.zalmevel.ebuilder.form.data.service.association.DataAssociationService;
import com.zalmevel.ebuilder.form.data.service.data.DataService;
import com.zalmevel.ebuilder.form.data.service.physicaltable.PhysicalTableDataService;
import com.zalmevel.ebuilder.form.data.utils.AssociationUtil;
import com.zalmevel.ebuilder.form.data.utils.AsyncClientUtil;
import com.zalmevel.ebuilder.form.data.utils.DataChangeEventUtil;
import com.zalmevel.ebuilder.form.data.utils.DataNameUtil;
import com.zalmevel.ebuilder.form.data.utils.DataUtil;
import com.zalmevel.ebuilder.form.data.utils.EbuilderFlowDataUtil;
import com.zalmevel.ebuilder.form.data.utils.ModuleRightUtil;
import com.zalmevel.ebuilder.form.data.utils.TreeActionParmUtil;
import com.zalmevel.ebuilder.form.data.utils.WaterMarkUtil;
import com.zalmevel.ebuilder.form.data.utils.WfUtil;
import com.zalmevel.ebuilder.form.datasecurity.ClassficationHelper;
import com.zalmevel.ebuilder.form.datasecurity.EbdfEncryptHelper;
import com.zalmevel.ebuilder.form.esearch.async.SendESNotification;
import com.zalmevel.ebuilder.form.factory.OtherCardPermissionService;
import com.zalmevel.ebuilder.form.fileright.util.FileRightUtil;
import com.zalmevel.ebuilder.form.mark.utils.EbuilderMarkUtil;
import com.zalmevel.ebuilder.form.rpc.AppRestRPCService;
import com.zalmevel.ebuilder.form.rpc.EbFormRuntimeRPCService;
import com.zalmevel.ebuilder.form.rpc.EbuilderFlowForFormRPCService;
import com.zalmevel.ebuilder.form.rpc.FileClientRPCService;
import com.zalmevel.ebuilder.form.rpc.HrmRemoteExternalRPCService;
import com.zalmevel.ebuilder.form.rpc.RemoteEbMenuRPCService;
import com.zalmevel.ebuilder.form.sdk.dao.button.ButtonActionDao;
import com.zalmevel.ebuilder.form.sdk.dao.button.ButtonDao;
import com.zalmevel.ebuilder.form.sdk.service.button.ButtonService;
import com.zalmevel.ebuilder.form.tag.BatchTagUtil;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.my.api.watch.sync.service.SyncWatchEntityService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.user.User;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import javax.annotation.Resource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
@AopClass
public class DataServiceImpl implements DataService {

    @Autowired
    private DataDao dataDao;
    @Autowired
    private ObjDao objDao;
    @Autowired
    private PermissionUtils permissionUtils;
    @Autowired
    private CommentRightUtil commentRightUtil;
    @Autowired
    private DataLogUtil logUtil;
    @Autowired
    private ObjService objService;
    @Autowired
    private DataUtil dataUtil;
    @Autowired
    private FieldService fieldService;
    @Autowired
    private FieldDao fieldDao;
    @Autowired
    private ButtonActionDao buttonActionDao;
    @Qualifier("ebuilderform_EbCommonEbuilderButtonSetServiceImpl")
    @Autowired
    private ButtonService buttonService;
    @Qualifier("ebuilderform_RemoteEBFormLayoutService")
    @Autowired
    private RemoteEBFormLayoutService ebFormLayoutService;
    @Autowired
    private PageLayoutService pageLayoutService;
    @Autowired
    private FormDataService formDataService;

    @Autowired
    private PhysicalTableDeleteCmd physicalTableDeleteCmd;
    @Autowired
    private BaseCache baseCache;
    @Autowired
    private EmployeeUtil employeeUtil;
    @Autowired
    private PhysicalTableDataDao physicalTableDataDao;
    @Autowired
    private EbBaseSelectService ebBaseSelectService;
    @Autowired
    private AppRestRPCService appRest;
    @Autowired
    private RemoteEbMenuRPCService remoteEbMenuService;
    @Resource(name = "ebuilderFormCommonExecutor")
    private ThreadPoolTaskExecutor commonExecutor;
    private static final Logger logger = LoggerFactory.getLogger(DataServiceImpl.class);
    @Autowired
    private EbuilderFlowForFormRPCService ebuilderFlowForFormService;
    @Autowired
    private FieldsUtil fieldsUtil;
    @Autowired
    private DataAssociationService dataAssociationService;
    @Autowired
    private AssociationUtil associationUtil;
    @Autowired
    private ModuleRightUtil moduleRightUtil;
    @Autowired
    private SyncWatchEntityService syncWatchEntityService;
    @Autowired
    protected AsyncClientUtil asyncClientUtil;
    @Qualifier("otherInfoPermissionService")
    @Autowired
    private OtherCardPermissionService otherInfoPermissionFactory;
    @Autowired
    private DistributeUtil distributeUtil;
    @Autowired
    private DistributeDao distributeDao;
    @Autowired
    private FileRightUtil fileRightUtil;
    @Autowired
    private WaterMarkUtil waterMarkUtil;
    @Autowired
    private FormDataDetailService formDataDetailService;
    @Autowired
    private WfUtil wfUtil;
    @Autowired
    private RightSqlUtil rightSqlUtil;
    @Autowired
    private FileClientRPCService fileClientService;
    @Autowired
    private ClassifiedProtectionCommonService classifiedProtectionCommonService;
    @Autowired
    private ClassficationHelper classficationHelper;
    @Autowired
    private EbdfEncryptHelper encryptHelper;
    @Autowired
    private PhysicalTableUtil physicalTableUtil;
    @Qualifier("PermissionServiceImpl")
    @Autowired
    private PermissionService permissionService;
    @Autowired
    private EbdfDataDao ebdfDataDao;
    @Autowired
    private EbuilderMarkUtil ebuilderMarkUtil;
    @Autowired
    private SendESNotification sendESNotification;
    @Autowired
    private PhysicalTableDataService physicalTableDataService;
    @Autowired
    private FormAPIService formAPIService;
    @Autowired
    private GetFormButtonsCmd getFormButtonsCmd;
    @Autowired
    private FormFieldAPIService formFieldAPIService;
    @Autowired
    private FormTableDataService formTableDataService;
    @Autowired
    private FormDataDao formDataDao;
    @Autowired
    private EBFormFieldService ebFormFieldService;
    @Autowired
    private EbuilderFlowDataUtil ebuilderFlowDataUtil;
    @Autowired
    private MutilangSetUtil mutilangSetUtil;
    @Autowired
    private MutilangSetHelper mutilangSetHelper;
    @Autowired
    private BlogWorkDynamicsUtil blogWorkDynamicsUtil;
    @Autowired
    private NewCommonCommentService commonCommentService;
    @Autowired
    private VformUtil vformUtil;
    @Autowired
    private HrmCommonEmployeeService hrmCommonEmployeeService;
    @Autowired
    private ButtonDao buttonDao;
    @Autowired
    private TreeActionParmUtil treeActionParmUtil;
    @Autowired
    private SendMessageUtil sendMessageUtil;
    @Autowired
    private FieldPublicDao fieldPublicDao;
    @Autowired
    private ActionParamsUtil actionParamsUtil;
    @Autowired
    private BatchTagUtil tagUtil;
    @Autowired
    private DataSqlUtil dataSqlUtil;
    @Autowired
    private FormFieldService formFieldService;
    @Autowired
    private HrmRemoteExternalRPCService hrmRemoteExternalRPCService;
    @Autowired
    private GetCreateDafaultValues getCreateDafaultValues;
    @Autowired
    private EbuilderCommentConfigService ebuilderCommentConfigService;
    @Autowired
    private GroupChatUtil groupChatUtil;
    @Autowired
    private EbFormRuntimeRPCService ebFormRuntimeRPCService;
    @Autowired
    private AssociationBaseConfigService associationBaseConfigService;
    @Autowired
    private EbRuntimeHelper ebRuntimeHelper;
    @Autowired
    private EbuilderFileRightConfig ebuilderFileRightConfig;

    @Autowired
    private DataPublicDao dataPublicDao;
    @Autowired
    private ClassifiedProtectionCache classifiedProtectionCache;


    /**
     * Delegates with an empty source marker.
     */
    public Map<String, Object> addData(User user, Map<String, Object> data) throws Exception {
        return addData(user, data, "");
    }

    @Override
    public List<Map<String, Object>> batchAddDatas(User user, Long objId, List<Map<String, Object>> datas, String from) {
        return batchAddDatas(user, objId, datas, from, null);
    }

    @Override
    public List<Map<String, Object>> batchAddDatas(User user, Long objId, List<Map<String, Object>> datas, String from, Long batchId) {
        // Defaults the operation type to add.
        return batchAddDatas(user, objId, datas, from, batchId, DataOperateType.add);
    }

    @Override
    public List<Map<String, Object>> batchAddDatas(User user, Long objId, List<Map<String, Object>> datas, String from, Long batchId, DataOperateType dataOperateType) {
        FormTableDatasDto formTableDatasDto = new FormTableDatasDto();
        formTableDatasDto.setObjId(objId);
        formTableDatasDto.setSimpleEmployee(user);
        formTableDatasDto.setDataStrategy(new DataStrategy(true, false, false));
        formTableDatasDto.setDatas(FormTableDataCmd.buildDataByDataMap(datas));
        formTableDatasDto.setFrom(from);
        formTableDatasDto.setBatchId(batchId);
        formTableDatasDto.setDataOperateType(dataOperateType);
        // A null result from batchAdd is replaced by an empty one so that the code and message can
        // be read.
        FormTableDataRes formTableDataRes = Util.emptyOr(batchAdd(formTableDatasDto), new FormTableDataRes());
        Integer code = formTableDataRes.getCode();
        String message = formTableDataRes.getMessage();
        // An error map is returned only when both code and message are present. In that case the
        // single code/message entry replaces the per-row list, even if some rows were inserted.
        if (Util.isNotEmpty(code) && Util.isNotEmpty(message)){
            Map<String, Object> codeMessage = MapUtil.constructMap("code", code, "message", message);
            return Collections.singletonList(codeMessage);
        }
        List<Data> datasRes = formTableDataRes.getDatas();
        List<Map<String, Object>> resultDatas = Lists.newArrayListWithExpectedSize(datasRes.size());
        for (Data datasRe : datasRes) {
            // Each entry holds only the id and form_data_id, both as strings.
            Map<String, Object> resultData = Maps.newHashMapWithExpectedSize(5);
            resultData.put("id", Util.null2String(datasRe.getId()));
            resultData.put("form_data_id", Util.null2String(datasRe.getFormDataId()));
            resultDatas.add(resultData);
        }
        return resultDatas;
    }

    /**
     * 批量添加数据
     *
     * @param formTableDatasDto 数据批量处理参数
     * @return com.zalmevel.ebuilder.form.data.dto.FormTableDataRes
     */
    @Override
    public FormTableDataRes batchAdd(FormTableDatasDto formTableDatasDto) {
        FormTableDataRes formTableDataRes = new FormTableDataRes();
        SimpleEmployee user = formTableDatasDto.getSimpleEmployee();
        Long objId = formTableDatasDto.getObjId();
        Collection<Data> datas = formTableDatasDto.getDatas();
        // With no rows there is nothing to insert, and the result comes back with no code and no
        // datas.
        if (Util.isEmpty(datas)){
            return formTableDataRes;
        }
        String from = formTableDatasDto.getFrom();
        DataStrategy dataStrategy = formTableDatasDto.getDataStrategy();
        //shadow
        SimpleEmployee simpleEmployee = new SimpleEmployee();
        BeanUtils.copyProperties(user, simpleEmployee);
        String tenantKey = user.getTenantKey();
        Obj obj = objDao.selectByPrimaryKey(objId, tenantKey);
        ebRuntimeHelper.checkCorrectRouteByObj(obj);
        // The default name is the object's show name, then the user name joined with "-", then the
        // first 16 characters of the current timestamp. It is used only for rows whose name is
        // empty.
        String defultName = obj.getShowName() + DataNameUtil.dealUserNameWithSymbol("-", user.getUsername()) + " " + Util.null2String(DateUtils.getCurrentTimestamp()).substring(0, 16);
        List<GenerateData> generateDatas = new ArrayList<>(datas.size());
        List<Long> successDataIds = new ArrayList<>();
        boolean isOpenCascadeProtection = classficationHelper.openClassfication(objId, tenantKey);
        // When cascade protection is off, every row gets the fixed level 4 instead of the user's
        // default resource level.
        int classificationLevel = isOpenCascadeProtection ? Util.getIntValue(classficationHelper.getUserDefaultResClassificationLevel(simpleEmployee)) : 4;
        for (Data data : datas) {
            String inputId = Util.null2String(data.getId());
            // An id supplied by the caller is kept; otherwise a new one is generated. Writing it
            // back onto the input Data is required, because the later filters match rows to
            // successDataIds by this id.
            Long id = Util.isEmpty(inputId) ? IdGenerator.generate() : Util.getLongValue(inputId);
            data.setId(id);
            if (Util.isEmpty(data.getName())){
                data.setName(defultName);
            }
            Map<String, Object> extendParam = data.getExtendParam();
            GenerateData generateData = dataUtil.getGenerateData(tenantKey, user, data, new Date());
            parseClassificationParams(extendParam, generateData, classificationLevel, isOpenCascadeProtection);
            //处理数据密级验证
            if (Objects.nonNull(obj.getClassification()) && obj.getClassification() == 1) {
                boolean userResPermit = classficationHelper.checkUserResPermit(generateData.getClassification(), simpleEmployee);
                if (!userResPermit) {
                    //不允许操作该密级数据
                    formTableDataRes.setCode(4003);
                    formTableDataRes.setMessage(SystemEnv.getHtmlLabelName(190456L, "用户密级验证失败") + "，" + SystemEnv.getHtmlLabelName(190457L, "当前用户密级不足以操作此密级数据"));
                    continue;
                }
            }
            successDataIds.add(generateData.getId());
            generateDatas.add(generateData);
        }
        // If every row was rejected, nothing is inserted, synced or logged, and the result carries
        // only the 4003 code and message.
        if (CollectionUtils.isEmpty(generateDatas)) {
            return formTableDataRes;
        }
        // Rows are inserted in chunks of at most 50 per call, so 120 rows become three inserts of
        // 50, 50 and 20. Only rows that passed the classification check are in generateDatas.
        List<List<GenerateData>> partition = Lists.partition(generateDatas, 50);
        partition.forEach(p -> dataDao.batchInsertGenerateData(p));
        List<Data> tempDatas = new ArrayList<>();
        // Keeps the input order and drops the rejected rows. This list is what the caller gets
        // back and what names are generated for.
        List<Data> successDatas = datas.stream().filter(d -> successDataIds.contains(Util.getLongValue(d.getId()))).collect(Collectors.toList());
        for (Data data : datas) {
            Data tempData = new Data();
            // Each entry built here carries only the id, object, form data id, creator and flow
            // fields needed for the sync below.
            Long dataId = Util.getLongValue(Util.null2String(data.getId()));
            if (!successDataIds.contains(dataId)) {
                continue;
            }
            tempData.setId(dataId);
            tempData.setObjId(objId);
            tempData.setFormDataId(Util.getLongValue(Util.null2String(data.getFormDataId())));
            tempData.setCreator(user.getEmployeeId());
            Map<String, Object> extendParam = data.getExtendParam();
            // When another operator is given, it replaces the creator. The value is cast to String
            // and parsed with Long.valueOf, so it must be a numeric string.
            if (handleOtherOperator(extendParam)) {
                logger.info("当前数据由兼职身份创建： {}", extendParam.get("otherOperator"));
                tempData.setCreator(Long.valueOf((String) extendParam.get("otherOperator")));
            }
            // 流程默认字段
            long flowId = Util.getLongValue(Util.null2String(data.getFlowId()));
            String flowStatus =  Util.null2String(data.getFlowStatus());
            String currentStep =  Util.null2String(data.getCurrentStep());
            tempData.setFlowId(flowId);
            tempData.setFlowStatus(flowStatus);
            tempData.setCurrentStep(currentStep);
            tempDatas.add(tempData);
        }
        DataOperateType dataOperateType = formTableDatasDto.getDataOperateType();
        Long batchId = formTableDatasDto.getBatchId();
        if (Util.isNotEmpty(batchId)){
            // The batch id is attached only when present. The last flag is true only for the add
            // operation type.
            dataUtil.setDataBatchId(tempDatas, batchId, dataOperateType == DataOperateType.add);
        }
        // The sync runs after the insert so that it works on rows that already exist.
        dataUtil.batchSyncData(user, objId, tempDatas, from, false);
        //打标签
        if (!"flow".equalsIgnoreCase(from) && ebuilderMarkUtil.checkMarkIsUseByObjId(objId, simpleEmployee)) {
            generateDatas.forEach(gData -> {
                ebuilderMarkUtil.updateDataMark(gData.getId(), objId, gData.getFormDataId(), simpleEmployee);
            });
        }
        // Rows from a flow skip the operation log and name generation. The log receives the full
        // input collection, including any rejected rows.
        if (!"flow".equalsIgnoreCase(from)) {
            List<String> dataIds = generateDatas.stream().map(gData -> Util.null2String(gData.getId())).collect(Collectors.toList());
            logUtil.batchOperateLog(objId, null, "insert", datas, user);
            dataUtil.batchGenerateDataName(objId, successDatas, user, true);
        }
        // Search notification and document permissions run on the shared executor after this
        // method returns. Any failure there does not reach the caller.
        commonExecutor.execute(() -> {
            // The full-text search setting is read once per batch, not once per row.
            boolean sendESNotificationFlag = SendESNotification.checkEnableFullSearchByObj(obj);
            generateDatas.forEach(gData -> {
                //发送全文检索通知
                if (sendESNotificationFlag) {
                    sendESNotification.sendDataNotification(StringUtils.toString(gData.getId()), tenantKey, 0);
                }
                handlerDocPermission(objId, gData.getId(), gData.getFormDataId(), simpleEmployee);
            });


        });
        // 批量保存  增量监控
        if (dataStrategy.getNeedDataChangeMonitor()){
            DataChangeEventUtil.publish4Add(objId, generateDatas.stream().map(e -> Util.null2String(e.getId())).collect(Collectors.toList()), user, formTableDatasDto.getEsbTraceId(), null);
        }
        // If some rows were rejected, the result holds both the successful rows and the 4003 code.
        formTableDataRes.setDatas(successDatas);
        return formTableDataRes;
    }

}
