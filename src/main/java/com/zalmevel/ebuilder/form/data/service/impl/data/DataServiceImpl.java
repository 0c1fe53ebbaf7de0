/*
 * Creates, updates, deletes and reads form records, which live either in the shared ebdf_data
 * table or in a per-object physical table, with their field values held as form data reached
 * through a form data id. Each write path loads the object, checks its route and writes the record
 * row. It then hands the rows to DataUtil for syncing and runs marks, operation logs, generated
 * names, search notifications, document rights, follow-service sync and change events, some
 * inline, some through CompletableFutureUtil and some on the shared thread pool. Read paths
 * combine rights SQL, monitor rights, classification levels and flow state into result maps for
 * callers. A separate group of methods gathers prefill values for new records from request
 * parameters, buttons, menus, grids and trees, and merges them by field id.
 */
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
import com.google.common.collect.Sets;
import com.zalmevel.ebuilder.form.base.utils.CompletableFutureUtil;
import com.zalmevel.ebuilder.form.common.entity.permission.DataPermissionTypeEnum;
import com.zalmevel.ebuilder.form.mark.entity.EbuilderGenerateMarkInfo;
import com.zalmevel.my.api.common.entity.SyncType;
import java.time.LocalDateTime;
import java.util.HashMap;
import org.springframework.transaction.annotation.Transactional;
import com.zalmevel.common.elog.dto.LoggerContext;
import com.zalmevel.common.elog.util.ElogUtils;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.teams.security.context.UserContext;
import java.util.Arrays;
import java.util.function.Function;
import jodd.util.StringUtil;
import org.apache.commons.lang3.exception.ExceptionUtils;
import com.zalmevel.common.i18n.tool.util.I18nLanguageUtil;
import com.zalmevel.ebuilder.form.base.entity.right.PermissionAnnotationValue;
import com.zalmevel.ebuilder.form.base.entity.right.SqlAndParam;
import com.zalmevel.ebuilder.form.base.entity.right.SqlWhereParam;
import com.zalmevel.ebuilder.form.common.entity.message.bean.TriggerBean;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import com.zalmevel.common.form.data.FormData;
import com.zalmevel.datasecurity.dto.classification.ClassificationExtendParam;
import com.zalmevel.ebuilder.common.enums.OptType;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.common.util.RequestHolder;
import com.zalmevel.ebuilder.form.base.contants.ObjConstants;
import com.zalmevel.ebuilder.form.base.entity.CompanySeclevelEntity;
import com.zalmevel.ebuilder.form.common.entity.layout.pagelayout.PageLayout;
import com.zalmevel.ebuilder.form.common.exception.IncorrectRouteException;
import com.zalmevel.ebuilder.form.data.dto.SimpleEbdfData;
import javax.servlet.http.HttpServletRequest;
import org.apache.dubbo.rpc.RpcException;
import com.zalmevel.ebuilder.common.util.DateUtil;
import com.zalmevel.ebuilder.form.base.entity.button.ButtonWithAction;
import com.zalmevel.ebuilder.form.base.entity.list.LikeInfoDTO;
import com.zalmevel.ebuilder.form.base.parser.sysvariable.SystemVariableParser;
import com.zalmevel.ebuilder.form.base.utils.EbuilderDBUtil;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.common.entity.data.FormFieldValue;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyUtil;
import java.sql.Timestamp;
import org.apache.commons.lang.StringEscapeUtils;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.component.form.item.WeaFormOption;
import com.zalmevel.common.form.data.detail.FormDataDetail;
import com.zalmevel.datasecurity.entity.DSClassification;
import com.zalmevel.datasecurity.entity.EncryptFieldConfig;
import com.zalmevel.datasecurity.entity.WeaDSFormOption;
import com.zalmevel.ebuilder.form.base.utils.action.ActionTypeEnum;
import com.zalmevel.ebuilder.form.common.entity.action.BaseAction;
import com.zalmevel.ebuilder.form.common.entity.button.Button;
import com.zalmevel.ebuilder.form.common.entity.distribute.Distribute;
import com.zalmevel.ebuilder.form.datasecurity.dto.WeaDSFormOptionDto;
import com.zalmevel.ebuilder.form.entity.data.CreateDefaultValueRequest;
import com.zalmevel.ebuilder.form.entity.datasource.DataSource;
import com.zalmevel.ebuilder.form.entity.datasource.ViewDataSource;
import com.alibaba.fastjson.JSON;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.common.form.metadata.complex.ComplexField;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.teams.core.entity.IdEntity;
import java.util.Iterator;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.cusapp.entity.AppMenuEntity;
import com.zalmevel.ebuilder.form.base.dto.ExtraBaseInfoDto;
import com.zalmevel.ebuilder.form.base.entity.obj.VformField;
import com.zalmevel.ebuilder.form.base.entity.permission.OtherPermissionInfo;
import com.zalmevel.ebuilder.form.client.entity.field.IField;
import com.zalmevel.my.api.common.entity.EntityDTO;
import com.zalmevel.common.form.data.option.FormDataOption;
import com.zalmevel.ebuilder.form.common.entity.data.EbdfData;
import com.zalmevel.ebuilder.form.datasecurity.classfication.DataClassificationInfo;
import com.google.common.base.Preconditions;
import com.zalmevel.common.form.component.base.ComponentType;
import com.zalmevel.common.form.dto.form.FormTableDto;
import com.zalmevel.ebuilder.form.base.entity.permission.FileRight;
import com.zalmevel.ebuilder.form.base.request.databatch.BatchMarkReadStateRequest;
import com.zalmevel.ebuilder.form.common.entity.physicaltable.PhysicalData;
import java.lang.reflect.Method;
import com.zalmevel.common.form.metadata.subform.SubForm;
import com.zalmevel.ebuilder.form.comment.entity.CommentRightResult;
import com.zalmevel.ebuilder.form.comment.entity.response.CommentConfigResponse;
import com.zalmevel.ebuilder.form.entity.comment.UploadDirectoryDTO;
import groovy.lang.DeprecationException;
import java.util.LinkedHashSet;
import javax.annotation.Nullable;
import com.zalmevel.common.form.dto.data.FormDataDto;
import com.zalmevel.ebuilder.form.core.dao.association.po.AssociationBaseConfigPO;
import com.zalmevel.ebuilder.form.data.controller.vo.DataConfigVO;
import com.zalmevel.ebuilder.form.data.utils.FormDataCommonUtil;

/**
 * Spring service bean implementing DataService; all collaborators arrive as injected fields and
 * the class keeps no mutable state of its own, so one instance serves every request and all
 * per-call data travels through parameters and local variables.
 */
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
    /**
     * Shared pool, injected by bean name, that runs follow-up work in batchAdd, batchUpdate and
     * deleteListDatasByObjId: search notifications, document rights, follow-service sync, recycle
     * logs and delete logs. Tasks handed to it may still be running when the submitting method
     * returns, and they run on pool threads, so they are outside any Spring transaction the
     * submitting method holds and their failures never reach that caller.
     */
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
    /**
     * Named provider used by fetchAllExtraInfos and fetchFirstExtraInfos to build the extra card
     * permission lists from an ExtraBaseInfoDto.
     */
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
    /**
     * Named PermissionService implementation; it answers object-level and record-level monitor
     * rights throughout the class and the file rights in checkFileRight.
     */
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
     * Convenience overload that passes an empty source string, so the three-argument addData takes
     * its non-flow branch: marks are applied and a name is generated.
     */
    public Map<String, Object> addData(User user, Map<String, Object> data) throws Exception {
        return addData(user, data, "");
    }

    /**
     * Delegates with no batch id, so the created records get no batch id stamped on them.
     */
    @Override
    public List<Map<String, Object>> batchAddDatas(User user, Long objId, List<Map<String, Object>> datas, String from) {
        return batchAddDatas(user, objId, datas, from, null);
    }

    /**
     * Delegates with DataOperateType.add as the operation type; that value later tells
     * DataUtil.setDataBatchId that the batch is an add.
     */
    @Override
    public List<Map<String, Object>> batchAddDatas(User user, Long objId, List<Map<String, Object>> datas, String from, Long batchId) {
        return batchAddDatas(user, objId, datas, from, batchId, DataOperateType.add);
    }

    /**
     * Map-based wrapper around batchAdd: it converts the maps into Data objects, runs the batch
     * with a fixed DataStrategy, and shrinks the outcome to one small map per created record. When
     * batchAdd reports both a code and a message, as it does with 4003 after a classification
     * rejection, the caller receives a one-element list holding just that code and message, and
     * that answer takes precedence over any records of the same batch that were inserted.
     */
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
        // A null result from batchAdd is replaced by an empty FormTableDataRes, so reading the
        // code and message below cannot dereference null.
        FormTableDataRes formTableDataRes = Util.emptyOr(batchAdd(formTableDatasDto), new FormTableDataRes());
        Integer code = formTableDataRes.getCode();
        String message = formTableDataRes.getMessage();
        // Both a code and a message must be present for the error answer; a result with only one
        // of them falls through to the id list.
        if (Util.isNotEmpty(code) && Util.isNotEmpty(message)){
            Map<String, Object> codeMessage = MapUtil.constructMap("code", code, "message", message);
            return Collections.singletonList(codeMessage);
        }
        List<Data> datasRes = formTableDataRes.getDatas();
        // Each output map holds only the record id and its form data id, both turned into strings
        // with Util.null2String, sized for five entries although two are used.
        List<Map<String, Object>> resultDatas = Lists.newArrayListWithExpectedSize(datasRes.size());
        for (Data datasRe : datasRes) {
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
        // Inserts a batch of records into ebdf_data. It assigns ids and default names, builds a
        // GenerateData row per record and applies classification, and drops records whose
        // classification the user may not handle while recording code 4003 on the result. The
        // remaining rows are inserted in chunks of 50, synced through DataUtil, then marked,
        // logged and named (except for flow sources), and search notifications and document rights
        // run on the pool. The returned result lists only the records that passed the
        // classification check.
        FormTableDataRes formTableDataRes = new FormTableDataRes();
        SimpleEmployee user = formTableDatasDto.getSimpleEmployee();
        Long objId = formTableDatasDto.getObjId();
        Collection<Data> datas = formTableDatasDto.getDatas();
        // An empty or null record collection returns an empty result before the object is even
        // loaded, so no route check or insert happens.
        if (Util.isEmpty(datas)){
            return formTableDataRes;
        }
        String from = formTableDatasDto.getFrom();
        DataStrategy dataStrategy = formTableDatasDto.getDataStrategy();
        //shadow
        SimpleEmployee simpleEmployee = new SimpleEmployee();
        // Copies the caller's bean properties into a fresh SimpleEmployee; that copy is what the
        // classification, mark and document-permission calls receive, including the ones inside
        // the background task.
        BeanUtils.copyProperties(user, simpleEmployee);
        String tenantKey = user.getTenantKey();
        Obj obj = objDao.selectByPrimaryKey(objId, tenantKey);
        // The route check runs before any write; getDetail catches IncorrectRouteException from
        // this same call, so a record of another runtime route makes batchAdd throw that exception
        // with nothing inserted.
        ebRuntimeHelper.checkCorrectRouteByObj(obj);
        // Default record name: object show name, then the user name joined with "-" by
        // DataNameUtil, a space, and the current timestamp text cut to 16 characters, which the
        // getDataName doc describes as minute precision. It is only used for records whose own
        // name is empty.
        String defultName = obj.getShowName() + DataNameUtil.dealUserNameWithSymbol("-", user.getUsername()) + " " + Util.null2String(DateUtils.getCurrentTimestamp()).substring(0, 16);
        List<GenerateData> generateDatas = new ArrayList<>(datas.size());
        List<Long> successDataIds = new ArrayList<>();
        // When classification protection is open for the object, the user's default resource
        // classification level becomes the fallback level for every record; when it is closed the
        // fallback is 4. parseClassificationParams uses that fallback only for records whose
        // extendParam has no usable classificationLevel.
        boolean isOpenCascadeProtection = classficationHelper.openClassfication(objId, tenantKey);
        int classificationLevel = isOpenCascadeProtection ? Util.getIntValue(classficationHelper.getUserDefaultResClassificationLevel(simpleEmployee)) : 4;
        for (Data data : datas) {
            String inputId = Util.null2String(data.getId());
            // A caller-supplied id is kept; an empty one gets a fresh IdGenerator value. The id is
            // written back onto the Data so that the success filter, the sync rows and the
            // returned list below all see the same value.
            Long id = Util.isEmpty(inputId) ? IdGenerator.generate() : Util.getLongValue(inputId);
            data.setId(id);
            if (Util.isEmpty(data.getName())){
                data.setName(defultName);
            }
            Map<String, Object> extendParam = data.getExtendParam();
            GenerateData generateData = dataUtil.getGenerateData(tenantKey, user, data, new Date());
            // Besides setting classification and expiry on the generated row,
            // parseClassificationParams writes the resolved level back into extendParam under
            // "classification", so the caller's Data reflects what was stored.
            parseClassificationParams(extendParam, generateData, classificationLevel, isOpenCascadeProtection);
            //处理数据密级验证
            if (Objects.nonNull(obj.getClassification()) && obj.getClassification() == 1) {
                // Only objects whose classification flag equals 1 compare each record's level
                // against the user. A rejected record is skipped with continue, and the result
                // keeps code 4003 with the same two-part localized message no matter how many
                // records fail.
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
        // If every record was rejected, nothing is inserted or synced and the result carries the
        // 4003 code with no data list.
        if (CollectionUtils.isEmpty(generateDatas)) {
            return formTableDataRes;
        }
        // Inserts in chunks of 50 rows; for example 120 accepted records become three inserts of
        // 50, 50 and 20 rows.
        List<List<GenerateData>> partition = Lists.partition(generateDatas, 50);
        partition.forEach(p -> dataDao.batchInsertGenerateData(p));
        List<Data> tempDatas = new ArrayList<>();
        // successDatas keeps the caller's own Data objects, in input order, for the records that
        // passed; it feeds name generation and becomes the returned data list.
        List<Data> successDatas = datas.stream().filter(d -> successDataIds.contains(Util.getLongValue(d.getId()))).collect(Collectors.toList());
        // Builds lightweight Data rows for syncing that carry id, object id, form data id, creator
        // and the flow id, flow status and current step sent by the caller; rejected records are
        // skipped by the id check inside the loop.
        for (Data data : datas) {
            Data tempData = new Data();
            Long dataId = Util.getLongValue(Util.null2String(data.getId()));
            if (!successDataIds.contains(dataId)) {
                continue;
            }
            tempData.setId(dataId);
            tempData.setObjId(objId);
            tempData.setFormDataId(Util.getLongValue(Util.null2String(data.getFormDataId())));
            tempData.setCreator(user.getEmployeeId());
            Map<String, Object> extendParam = data.getExtendParam();
            // When extendParam names another operator, that id replaces the caller as creator. The
            // value is cast to String before Long.valueOf, so it has to arrive as a numeric
            // string.
            if (handleOtherOperator(extendParam)) {
                logger.info("当前数据由兼职身份创建： {}", extendParam.get("otherOperator"));
                tempData.setCreator(Long.valueOf((String) extendParam.get("otherOperator")));
            }
            // 流程默认字段
            long flowId = Util.getLongValue(Util.null2String(data.getFlowId()));
            String flowStatus =  Util.null2String(data.getFlowStatus());
            String currentStep =  Util.null2String(data.getCurrentStep());
            // The flow id goes through Util.getLongValue of its string form and the status and
            // step through Util.null2String, so records without flow data still get values on the
            // sync row.
            tempData.setFlowId(flowId);
            tempData.setFlowStatus(flowStatus);
            tempData.setCurrentStep(currentStep);
            tempDatas.add(tempData);
        }
        DataOperateType dataOperateType = formTableDatasDto.getDataOperateType();
        Long batchId = formTableDatasDto.getBatchId();
        // The batch id is stamped onto the sync rows only when one is present; the last argument
        // is true only when the operation type is add, which is how a DataOperateType other than
        // add reaches DataUtil.
        if (Util.isNotEmpty(batchId)){
            dataUtil.setDataBatchId(tempDatas, batchId, dataOperateType == DataOperateType.add);
        }
        // The last argument is false here and in addData's single-record sync, while batchUpdate
        // and updateData pass true.
        dataUtil.batchSyncData(user, objId, tempDatas, from, false);
        //打标签
        if (!"flow".equalsIgnoreCase(from) && ebuilderMarkUtil.checkMarkIsUseByObjId(objId, simpleEmployee)) {
            // Marks are written per generated row only when the source is not "flow" (compared
            // case-insensitively) and the object uses marks.
            generateDatas.forEach(gData -> {
                ebuilderMarkUtil.updateDataMark(gData.getId(), objId, gData.getFormDataId(), simpleEmployee);
            });
        }
        // Flow-driven batches skip the insert operation log and name generation; both run only for
        // other sources.
        if (!"flow".equalsIgnoreCase(from)) {
            List<String> dataIds = generateDatas.stream().map(gData -> Util.null2String(gData.getId())).collect(Collectors.toList());
            logUtil.batchOperateLog(objId, null, "insert", datas, user);
            // Name generation runs over the accepted records only; the true flag here is passed as
            // false by batchUpdate.
            dataUtil.batchGenerateDataName(objId, successDatas, user, true);
        }
        // Search notifications and document rights for every inserted record run on the shared
        // pool, so batchAdd can return before they finish and any failure in them is not reported
        // to the caller.
        commonExecutor.execute(() -> {
            boolean sendESNotificationFlag = SendESNotification.checkEnableFullSearchByObj(obj);
            generateDatas.forEach(gData -> {
                //发送全文检索通知
                if (sendESNotificationFlag) {
                    // Notification type 0 is the value passed for new records; the update paths
                    // pass 2 and the delete paths pass 1.
                    sendESNotification.sendDataNotification(StringUtils.toString(gData.getId()), tenantKey, 0);
                }
                handlerDocPermission(objId, gData.getId(), gData.getFormDataId(), simpleEmployee);
            });


        });
        // 批量保存  增量监控
        if (dataStrategy.getNeedDataChangeMonitor()){
            // The add change event is published only when the strategy asks for it, carrying the
            // ids of the inserted rows and the trace id from getEsbTraceId.
            DataChangeEventUtil.publish4Add(objId, generateDatas.stream().map(e -> Util.null2String(e.getId())).collect(Collectors.toList()), user, formTableDatasDto.getEsbTraceId(), null);
        }
        // The returned datas are the caller's objects that passed, now holding generated ids and
        // default names where those were missing.
        formTableDataRes.setDatas(successDatas);
        return formTableDataRes;
    }


    /**
     * Creates one record from a field map and returns that same map with id, name, classification
     * and, outside flows, markValue filled in. The id comes from tempDataId when it is positive,
     * which lets the pre-generated id handed out by getDetail become the real record id; otherwise
     * a new id is generated. A classification rejection returns the 4003 map before any insert.
     * After the insert and sync, a "flow" source updates the record from flow info while other
     * sources get marks and a generated name; four follow-up jobs then run through
     * CompletableFutureUtil before the add event is published.
     */
    @Override
    public Map<String, Object> addData(User user, Map<String, Object> data, String from) {
        logger.info("com.zalmevel.ebuilder.form.service.impl.data.DataServiceImpl>>addData>>tenantKey=" + user.getTenantKey());
        SimpleEmployee simpleEmployee = new SimpleEmployee();
        BeanUtils.copyProperties(user, simpleEmployee);
        String tenantKey = user.getTenantKey();
        // obj_id is a required key; a missing one throws NullPointerException from toString before
        // anything is written.
        Long objId = Util.getLongValue(data.get("obj_id").toString());
        if (!"dataRule".equals(from) && !"excelImport".equals(from)) {
        }
        Long id = 0L;
        // Example: tempDataId "1234" makes the record id 1234, while an absent, empty or
        // non-positive value generates a new id; the chosen id is written back into the map as a
        // string.
        if (Util.getLongValue(Util.null2String(data.get("tempDataId"))) > 0) {
            id = Util.getLongValue(Util.null2String(data.get("tempDataId")));
        } else {
            id = IdGenerator.generate();
        }
        data.put("id", id.toString());
        boolean isNormal = false;
        if (data.get("approvalId") == null) {
            isNormal = true;
        }

        Long formDataId = null;
        Object tempFormDataId = data.get("form_data_id");
        String dataStatus = StringUtils.toString(data.get("data_status"));
        // form_data_id is optional; without it formDataId stays null and the record is inserted,
        // synced and marked with a null form data id.
        if (tempFormDataId != null) {
            formDataId = Util.getLongValue(tempFormDataId.toString());
        }
        logger.info("com.zalmevel.ebuilder.form.service.impl.data.DataServiceImpl>>addData>>formDataId=" + formDataId);
        Date date = new Date();
        Obj obj = objDao.selectByPrimaryKey(objId, tenantKey);
        ebRuntimeHelper.checkCorrectRouteByObj(obj);
        // A blank name gets the same default pattern as batchAdd: show name, "-" and user name, a
        // space, and the timestamp cut to 16 characters.
        if (Util.isEmpty(data.get("name"))) {
            String defultName = obj.getShowName() + DataNameUtil.dealUserNameWithSymbol("-", user.getUsername()) + " " + Util.null2String(DateUtils.getCurrentTimestamp()).substring(0, 16);
            data.put("name", defultName);
        }
        GenerateData generateData = dataUtil.getGenerateData(tenantKey, user, data, date);

        boolean isOpenCascadeProtection = classficationHelper.openClassfication(objId, tenantKey);
        // The fallback level here comes from getDataDefaultRecourceCalssficationLevel, whereas
        // batchAdd uses getUserDefaultResClassificationLevel; without protection the fallback is 4
        // in both.
        int classificationLevel = isOpenCascadeProtection ? Util.getIntValue(classficationHelper.getDataDefaultRecourceCalssficationLevel(simpleEmployee)) : 4;
        // Also writes "classification" into the caller's map, so the returned map reports the
        // level that was stored.
        parseClassificationParams(data, generateData, classificationLevel, isOpenCascadeProtection);

        // Only objects with classification flag 1 check the record's level against the user; a
        // failure returns the 4003 map and the row is never inserted.
        if (Objects.nonNull(obj.getClassification()) && obj.getClassification() == 1) {//资源密级是否启用
            boolean userResPermit = classficationHelper.checkUserResPermit(generateData.getClassification(), simpleEmployee);
            if (!userResPermit) {
                return buildUserResPermitException();
            }
        }

        dataDao.insertGenerateData(generateData);
        Data tempData = new Data();
        tempData.setId(id);
        tempData.setObjId(objId);
        tempData.setFormDataId(formDataId);
        tempData.setCreator(user.getEmployeeId());
        // A non-empty otherOperator makes that operator the creator on the sync row; like batchAdd
        // it must be a numeric String.
        if (handleOtherOperator(data)) {
            logger.info("当前数据由兼职身份创建： {}", data.get("otherOperator"));
            tempData.setCreator(Long.valueOf((String) data.get("otherOperator")));
        }
        long flowId = Util.getLongValue(Util.null2String(data.get("flowId")));
        String flowStatus = Util.null2String(data.get("flowStatus"));
        tempData.setFlowId(flowId);
        tempData.setFlowStatus(flowStatus);
        logger.info("com.zalmevel.ebuilder.form.service.impl.data.DataServiceImpl>>addData>>开始同步数据");
        // Single-record sync with false as the last argument, matching batchAdd's add path.
        dataUtil.syncData(user, tempData, false);
        // Source comparison is case-insensitive: a "flow" source applies the flow's data to the
        // record and skips marks and naming, while every other source, including the empty
        // default, gets marks and a generated name.
        if ("flow".equalsIgnoreCase(from)) {
            logger.info("com.zalmevel.ebuilder.form.service.impl.data.DataServiceImpl>>addData>>开始更新流程数据");
            dataUtil.updateDataInfoByFlowInfo(formDataId, user, data);
        } else {
            //设置mark内容
            if (ebuilderMarkUtil.checkMarkIsUseByObjId(objId, simpleEmployee)) {
                // The mark infos are also copied into markValue, keyed by field id as strings, so
                // the caller sees the marks in the returned map and updateDataMark receives the
                // already fetched list rather than fetching it again.
                List<EbuilderGenerateMarkInfo> generateMarkInfos = ebuilderMarkUtil.getGenerateMarkInfos(objId, formDataId, false, null, simpleEmployee);
                Map<String, Object> markMap = new HashMap<>();
                for (EbuilderGenerateMarkInfo markInfo : generateMarkInfos) {
                    markMap.put(Util.null2String(markInfo.getFieldId()), markInfo.getMark());
                }
                data.put("markValue", markMap);
                ebuilderMarkUtil.updateDataMark(id, objId, formDataId, generateMarkInfos, simpleEmployee);
            }
            String firstDataName = Util.null2String(data.get("firstDataName"));
            // generateDataName receives the current name and firstDataName; its result replaces
            // the map's name so the returned map shows the final name rather than the default.
            String name = dataUtil.generateDataName(objId, id, data.get("name").toString(), user, firstDataName);
            data.put("name", name);
        }
        // The four follow-up jobs below are registered on one CompletableFutureUtil labelled
        // "dataAdd" with the user and handed to doAll together; the add event is published only
        // after doAll.
        CompletableFutureUtil<Void> futureUtil = new CompletableFutureUtil<>("dataAdd", user);
        // Effectively final copies of id and formDataId for the lambdas, since both locals are
        // reassigned earlier in the method and cannot be captured directly.
        Long threadId = id;
        Long threadFormDataId = formDataId;
        futureUtil.addRunnableFuture(() -> {
            boolean teamworkStatus = false;
            // Any failure while reading the app's teamwork status is logged and treated as off, so
            // the work dynamic for "create" is only sent when the status was read and true.
            try {
                if (Util.isNotEmpty(appRest.getTeamworkStatus(obj.getAppId(), tenantKey).getData())) {
                    teamworkStatus = appRest.getTeamworkStatus(obj.getAppId(), tenantKey).getData();
                }
            } catch (Exception e) {
                logger.error("getTeamworkStatus error:", e);
            }

            if (teamworkStatus) {
                blogWorkDynamicsUtil.sendMsg(simpleEmployee, Util.null2String(obj.getAppId()), generateData.getId(), obj.getName(), "create", objId);
            }
        });
        logger.info("com.zalmevel.ebuilder.form.service.impl.data.DataServiceImpl>>addData>>username:" + user.getUsername());
        futureUtil.addRunnableFuture(() -> {
            // An operation log id supplied by the caller under ebuilder_form_data_operate_log_id
            // is passed on to the insert log.
            Long dataOperateLogId = Util.getLongValue(data.get("ebuilder_form_data_operate_log_id"));
            logUtil.operateLog(user, "insert", threadId + "", objId, dataOperateLogId);
        });
        // 数据新增时进行全文检索收集
        futureUtil.addRunnableFuture(() -> {
            // Search collection uses the object already loaded, with notification type 0 for a new
            // record.
            if (SendESNotification.checkEnableFullSearchByObj(obj)) {
                sendESNotification.sendDataNotification(StringUtils.toString(threadId), tenantKey, 0);
            }
        });
        futureUtil.addRunnableFuture(() -> {
            // 处理文档权限
            handlerDocPermission(objId, threadId, threadFormDataId, simpleEmployee);
        });
        // Starts the registered jobs; nothing after this point touches marks, logs, search or
        // document rights.
        futureUtil.doAll();
        // Unlike batchAdd, the single-record add event carries the from value rather than a trace
        // id.
        DataChangeEventUtil.publish4Add(objId, Collections.singletonList(Util.null2String(threadId)), user, from);

        return data;
    }

    /**
     * Response used when a classification check fails: code 4003 and the same two-part localized
     * message that batchAdd sets on its result.
     */
    private Map<String, Object> buildUserResPermitException() {
        HashMap<String, Object> resp = new HashMap<>();
        resp.put("code", 4003);
        resp.put("message", SystemEnv.getHtmlLabelName(190456L, "用户密级验证失败") + "，" + SystemEnv.getHtmlLabelName(190457L, "当前用户密级不足以操作此密级数据"));
        return resp;
    }

    /*
     * 解析级联保护密级
     * */
    private void parseClassificationParams(Map<String, Object> data, GenerateData generateData, int defaultClassficationLevel, boolean isOpenCascadeProtection) {
        // Resolves a record's classification: the map's classificationLevel wins, else the
        // supplied default (no key and default 4 gives 4). The level is set on the generated row
        // and written back into the map as "classification". An expiry is set only when cascade
        // protection is open: the map's classificationExpire when non-empty, otherwise the expiry
        // configured for that level and the row's tenant.
        int classificationLevel = Util.getIntValue(Util.null2String(data.get("classificationLevel")), defaultClassficationLevel);
        generateData.setClassification(classificationLevel);
        data.put("classification", classificationLevel);
        if (isOpenCascadeProtection) {//是否启用级联保护设置，没有启用，不设置密级过期信息
            String defaultClassficationExpire = classficationHelper.getClassficationExpire(generateData.getTenantKey(), classificationLevel, "");
            String classificationExpire = Util.null2String(Util.null2String(data.get("classificationExpire")), defaultClassficationExpire);
            generateData.setClassificationExpire(classificationExpire);
        }
    }

    /**
     * 判断是否是处理别人兼职创建
     */
    private boolean handleOtherOperator(Map<String, Object> requestParams) {
        // True only when the map holds an otherOperator key whose value Spring's
        // StringUtils.isEmpty treats as present, meaning not null and not an empty string. Callers
        // then parse the value as a number, so a present but non-numeric value fails at that step,
        // not here.
        return requestParams.containsKey("otherOperator") && !org.springframework.util.StringUtils.isEmpty(requestParams.get("otherOperator"));
    }

    @Override
    public String getDataIdByFormDataId(User user, Long formDataId) {
        String tenantKey = user.getTenantKey();
        String dataId = dataDao.getDataIdByFormDataId(tenantKey, formDataId);
        return dataId;
    }

    /**
     * Delete without monitor rules; permission checks use the ordinary delete right.
     */
    @Override
    public boolean delete(User user, Long objId, Long id, int module) {
        return this.delete(user, objId, id, module, false);
    }

    /**
     * Deletes one record inside a transaction that rolls back on any exception. It loads the
     * record from the physical table or ebdf_data and caches its form data id and status, returns
     * false when the row is missing or the user lacks the needed right, then removes physical
     * rows, syncs the delete to the follow service, updates linked flow data, logs, writes a
     * recycle entry, updates the row's delete state, notifies search and, for records with no flow
     * or a flow in status 3 or 4, publishes a delete event.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean delete(User user, Long objId, Long id, int module, boolean isMonitor) {
        String tenantKey = user.getTenantKey();
        // Decides which table holds the row; the physical branch below reloads both the form data
        // id and the row from the object's own table.
        boolean isPhysical = physicalTableUtil.checkIsPhysicalTableByObjId(objId);
        Map<String, Object> data = new HashMap<>();
        // Read from ebdf_data first; for physical objects this value is replaced by the physical
        // lookup.
        Long formDataId = dataDao.getFormDataId(tenantKey, id);
        if (isPhysical) {
            Obj obj = objDao.selectByPrimaryKey(objId, tenantKey);
            ebRuntimeHelper.checkCorrectRouteByObj(obj);
            String tableName = obj.getTableName();
            //获取formData
            formDataId = dataDao.getFormDataIdForPhysical(tableName, tenantKey, id);
            // Caches the form data id, and after the row is confirmed, its status, under keys
            // built from the record id, with the table name passed along to the cache.
            baseCache.setWithTableNames("EBUILDER_FORM", "ebuilder_formDataId" + id, formDataId, tableName);
            //获取data
            data = dataDao.getSimpleDataByDataIdForPhysical(tableName, id, user.getTenantKey());

            // A missing row returns false before anything is cached for the status or deleted.
            if (Objects.isNull(data)) {
                return false;
            }

            baseCache.setWithTableNames("EBUILDER_FORM", "ebuilder_data_status" + id, StringUtils.toString(data.get("data_status")), tableName);
        } else {
            baseCache.setWithTableNames("EBUILDER_FORM", "ebuilder_formDataId" + id, formDataId, "ebdf_data");
            data = dataDao.getSimpleDataByDataId(id, user.getTenantKey());
            if (Objects.isNull(data)) {
                return false;
            }
            baseCache.setWithTableNames("EBUILDER_FORM", "ebuilder_data_status" + id, StringUtils.toString(data.get("data_status")), "ebdf_data");
        }
        Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
        ebRuntimeHelper.checkCorrectRouteByObj(obj);
        // Rights are checked only when the record has no flow id under either key case and is not
        // the caller's own draft. So the creator deleting a status "0" record, and anyone deleting
        // a record that is in a flow, skips the check.
        if (
                ((!"0".equals(StringUtils.toString(data.get("data_status")))) || (!Util.getLongValue(StringUtils.toString(data.get("creator"))).equals(user.getEmployeeId()))) &&
                        StringUtils.isEmpty(data.get("flow_id")) &&
                        StringUtils.isEmpty(data.get("FLOW_ID"))
        ) {//处于草稿状态并且为创建人可以直接删除数据，不用校验权限
            // Monitor deletes need either object-level or record-level monitor delete right; the
            // user is cast to SimpleEmployee, so this path expects that type at runtime.
            if (isMonitor) {
                // Either right is enough: the method returns false only when both the object-level
                // and the record-level monitor checks fail.
                if (!(permissionService.checkMonitorRight(objId, DataPermissionTypeEnum.monitor_delete.getValue(), (SimpleEmployee) user)) &&
                        !(permissionService.checkDataMonitorRight(id, DataPermissionTypeEnum.monitor_delete.getValue(), objId, (SimpleEmployee) user))) {
                    return false;
                }
            } else if (!dataUtil.hasDeletePermission(user, obj, data)) {//没有删除权限则退出
                return false;
            }

        }
        boolean isCompleteDelete = false;
        if (data.get("data_status").equals("100")) {
            isCompleteDelete = true;
        }
        int dataStatus = 101;
        if (isCompleteDelete) {
        } else {
            dataStatus = 100;
        }

        // Only tenant and user id are set; this minimal employee is what the physical-row delete
        // and the flow calls receive.
        SimpleEmployee simpleEmployee = new SimpleEmployee();
        simpleEmployee.setTenantKey(tenantKey);
        simpleEmployee.setUserId(user.getEmployeeId());
        //新增实例表时，删除时需要删除物理行数据
        physicalTableDeleteCmd.batchDeleteTableDatas(obj, Sets.newHashSet(formDataId), simpleEmployee);
        // Tells the follow service the record is gone; for DELETE only id, module and tenant are
        // sent, without the name.
        updateDataForFollowRemote(data, SyncType.DELETE, tenantKey);
        // Flow status and flow id are read from the upper-case keys first and from the lower-case
        // keys otherwise, so either key case in the row map works.
        String flowStatus = StringUtils.isEmpty(Util.null2String(data.get("FLOW_STATUS"))) ? Util.null2String(data.get("flow_status")) : Util.null2String(data.get("FLOW_STATUS"));
        String requestId = StringUtils.isEmpty(Util.null2String(data.get("FLOW_ID"))) ? Util.null2String(data.get("flow_id")) : Util.null2String(data.get("FLOW_ID"));
        try {
            logger.info("审批删除-module:{},requestId:{}", module, requestId);
            // With a flow id present, a module other than 0 asks the flow service to mark the
            // request deleted, while module 0 goes through EbuilderFlowDataUtil with status "1".
            // Any exception is logged and the delete carries on.
            if (!StringUtils.isEmpty(requestId)) {
                if (module != 0) {
                    ebuilderFlowForFormService.updateDeleteStatusByRequestId(obj.getAppId(), requestId, simpleEmployee);
                } else {
                    logger.info("审批删除start调用flow服务删除start-module:{},requestId:{}", module, requestId);
                    logger.info("start", LocalDateTime.now());
                    ebuilderFlowDataUtil.updateFlowDataStatus(obj.getAppId(), requestId, simpleEmployee,"1");
                    logger.info("end", LocalDateTime.now());
                }
            }
        } catch (Exception e) {
            logger.error("error", e);
        }
        logger.info("com.zalmevel.ebuilder.form.service.impl.data.DataServiceImpl>>start>>deleteData>>");
        logger.info("formDataId:" + formDataId + " ---id:" + id + "--userId:" + user.getEmployeeId().toString() + "--username:" + user.getUsername() + "--tenantKey:" + tenantKey);
        // The delete operation log is written before the recycle entry and the row update.
        logUtil.operateLog(user, "delete", id + "", objId);
        logger.info("com.zalmevel.ebuilder.form.service.impl.data.DataServiceImpl>>end>>deleteData");
        // Recycle entry with operate type 3, the object's name, the record's name and the current
        // date and time joined by a space.
        objDao.saveRecycleLog(IdGenerator.generate(), objId, objDao.getObjName(objId, tenantKey), id, Util.null2String(data.get("name")), 3, user.getEmployeeId(), DateUtils.getCurrentDateString() + " " + DateUtils.getCurrentTimeString(), tenantKey);
        // Physical objects update the delete state in the physical table and shared-table objects
        // in ebdf_data; both calls pass 1, the current timestamp and the operator.
        if (isPhysical) {
            physicalTableDataDao.updateDeleteTypeNew(tenantKey, 1, Util.null2String(id), DateUtils.getCurrentTimestamp(), user.getEmployeeId());
        } else {
            dataDao.updateDataStatusNew(Util.null2String(id), 1, user.getTenantKey(), DateUtils.getCurrentTimestamp(), user.getEmployeeId());
        }

        // 数据删除时进行全文检索收集
        if (SendESNotification.checkEnableFullSearchByObj(obj)) {
            // Search removal uses notification type 1.
            sendESNotification.sendDataNotification(StringUtils.toString(id), tenantKey, 1);
        }
        // Records without a flow id always publish the delete event; records with a flow publish
        // only when the flow status is "3" or "4", so a flow still in another state produces no
        // event.
        if (StringUtils.isEmpty(requestId) || (Util.isNotEmpty(flowStatus) && Util.isNotEmpty(requestId) && org.apache.commons.lang3.StringUtils.equalsAny(flowStatus, "3", "4"))) {
            //发布事件通知
            DataChangeEventUtil.publish4Delete(objId, Collections.singletonList(Util.null2String(id)), user);
        }

        return true;
    }

    /**
     * Delegates with no batch id.
     */
    @Override
    public void batchUpdateData(User user, Long objId, List<Map<String, Object>> datas, String updateFieldIdStr, String from) {
        this.batchUpdateData(user, objId, datas, updateFieldIdStr, from, null);
    }

    @Override
    public void batchUpdateData(User user, Long objId, List<Map<String, Object>> datas, String updateFieldIdStr, String from, Long batchId) {
    }

    /**
     * Updates a batch of existing ebdf_data records. Stored rows are loaded once by id and inputs
     * without a stored row are skipped. For each kept record the stored form data id, flow id,
     * name and flow status (unless the source is "flow") override the input, and classification is
     * cleared in two cases. Kept records are synced, re-marked when content-change marking is on,
     * logged and renamed; search, document rights and follow sync run on the pool, and an update
     * event is published when the strategy asks.
     */
    @Override
    public FormTableDataRes batchUpdate(FormTableDatasDto formTableDatasDto) {
        FormTableDataRes formTableDataRes = new FormTableDataRes();
        Long objId = formTableDatasDto.getObjId();
        SimpleEmployee user = formTableDatasDto.getSimpleEmployee();
        Collection<Data> datas = formTableDatasDto.getDatas();
        // Missing object id, records or user returns an empty result before any database access.
        if (Util.isEmpty(objId) || Util.isEmpty(datas) || Util.isEmpty(user)) {
            return formTableDataRes;
        }

        String from = formTableDatasDto.getFrom();
        DataStrategy dataStrategy = formTableDatasDto.getDataStrategy();

        Long otherOperator = null;
        String tenantKey = user.getTenantKey();
        // The route check runs before any stored row is read or written.
        Obj obj = objDao.selectByPrimaryKey(objId, tenantKey);
        ebRuntimeHelper.checkCorrectRouteByObj(obj);


        // Minimal employee with tenant and id, used for the background document-rights calls.
        SimpleEmployee simpleEmployee = new SimpleEmployee();
        simpleEmployee.setTenantKey(tenantKey);
        simpleEmployee.setId(user.getEmployeeId());

        // 获取此次更新的所有dataId
        List<Long> ids = datas.stream().map(e -> e.getId()).collect(Collectors.toList());
        // 获取老数据的信息用于下面的表单内容的更改
        List<Map<String, Object>> simpleDataInfos = dataDao.getSimpleDatasByDataIds(ids, tenantKey);

        // Indexes the stored rows by their id as a Long; an empty or null map from Util.toMap
        // becomes an empty map, so the lookup below simply misses and the record is skipped.
        Map<Long, Map<String, Object>> idToSimpleData = (Map) Util.emptyOr(Util.toMap(simpleDataInfos,
                k -> Util.getLongValue(k.get("id")), Function.identity()), Collections.emptyMap());

        List<Data> successDatas = new ArrayList<>();
        for (Data data : datas) {

            Long dataId = Util.getLongValue(data.getId());
            Map<String, Object> oldSimpleData = idToSimpleData.get(dataId);
            // Ids sent without a stored row for this tenant are left out of successDatas and
            // therefore out of every later step.
            if (Util.isEmpty(oldSimpleData)) {
                continue;
            }
            // Form data id and flow id always come from the stored row, never from the input, so a
            // caller cannot repoint a record to other form data.
            Long formDataId = Util.getLongValue(Util.null2String(oldSimpleData.get("form_data_id")));
            long flowId = Util.getLongValue(StringUtils.toString(oldSimpleData.get("flow_id")));

            data.setFormDataId(formDataId);
            data.setFlowId(flowId);

            // Saves the incoming flow status before the stored one overwrites it; only an exact,
            // case-sensitive "flow" source puts the incoming value back.
            String flowStatus = Util.null2String(data.getFlowStatus());
            // 流程状态
            data.setFlowStatus(Util.null2String(oldSimpleData.get("flow_status")));
            // Example: stored flow status "3", input "4" and source "flow" leave "4"; the same
            // input from any other source leaves "3".
            if ("flow".equals(from)) {
                data.setFlowStatus(flowStatus);
            }

            // 标题
            String name = Util.null2String(oldSimpleData.get("name"));

            // 数据状态

            String dataStatus = StringUtils.toString(data.getDataStatus());

            // extendParam may carry otherOperator; the value is read with a String cast, like the
            // add paths.
            Map<String, Object> extendParam = data.getExtendParam();

            if (handleOtherOperator(extendParam)) {
                otherOperator = Util.getLongValue((String) extendParam.get("otherOperator"));
                logger.info("当前更新数据的操作人是: {}", otherOperator);
            }
            logger.info("com.zalmevel.ebuilder.form.service.impl.data.DataServiceImpl>>>>updateData>>>开始更新数据");

            // 密级
            Integer classificationLevel = Util.getIntValue(data.getClassification());

            // The input level and expiry are kept as sent unless one of the two clearing rules
            // below applies.
            String classificationExpire = Util.null2String(data.getClassificationExpire());

            // Protection state is read per record from classficationHelper for the same object id.
            boolean openClassfication = classficationHelper.openClassfication(objId, tenantKey);
            logger.info("表单 {} 的密级状态 : {} ", objId, openClassfication);
            // Classification is cleared when protection is off for the object, or when the input
            // sets status "1" on a record whose stored status is already "1". Example: stored "0"
            // with requested "1" keeps the sent level, stored "1" with requested "1" clears it.
            if (!openClassfication) {
                classificationLevel = null;
                classificationExpire = null;
            } else if ("1".equals(dataStatus)) {
                String dbDataStatus = StringUtils.toString(oldSimpleData.get("data_status"));
                if ("1".equals(dbDataStatus)) {
                    classificationLevel = null;
                    classificationExpire = null;
                }
            }

            // The stored name always replaces the input name here; batchGenerateDataName runs
            // later for non-flow sources.
            data.setName(name);
            data.setClassification(classificationLevel);
            data.setClassificationExpire(classificationExpire);

            successDatas.add(data);
        }

        // A batch id is stamped with the add flag false.
        Long batchId = formTableDatasDto.getBatchId();
        if (Util.isNotEmpty(batchId)) {
            dataUtil.setDataBatchId(successDatas, batchId, false);
        }
        // The true flag is what the update paths pass, while batchAdd and addData pass false.
        dataUtil.batchSyncData(user, objId, successDatas, from, true);

        // 开启内容变更标记时替换标记
        if (ebuilderMarkUtil.checkMarkIsUseAndOpenContentChange(objId, user)) {

            // Every kept record has its mark replaced when marks are used and content-change
            // marking is on; the source is not checked here.
            for (Data tempData : successDatas) {
                Long formDataId = tempData.getFormDataId();
                Long id = tempData.getId();
                ebuilderMarkUtil.replaceMark(id, objId, formDataId, user);
            }
        }
        // Outside flow sources, records are split for logging and then renamed.
        if (!"flow".equalsIgnoreCase(from)) {
            // Records with an empty flow id or flow id -1 count as plain form records; when there
            // is at least one, the update operation log is written.
            List<String> formSuccessDatas = successDatas.stream().filter(s -> Util.isEmpty(s.getFlowId()) || Util.equals(s.getFlowId(), -1)).map(s -> Util.null2String(s.getId())).collect(Collectors.toList());
            // Records that have a flow id and flow status "3" or "4" get an editFlow log instead;
            // records in a flow with any other status get neither log.
            List<String> flowSuccessDatas = successDatas.stream()
                .filter(s -> Util.isNotEmpty(Util.null2String(s.getFlowId())) && (Util.equals("3", s.getFlowStatus()) || Util.equals("4", s.getFlowStatus())))
                .map(s -> Util.null2String(s.getId())).collect(Collectors.toList());
            if (Util.isNotEmpty(formSuccessDatas)) {
                logUtil.batchOperateLog(objId, null, "update", datas, user);
            }
            if (!CollectionUtils.isEmpty(flowSuccessDatas)) {
                logUtil.batchOperateFlowLog(user, "editFlow", flowSuccessDatas, objId);
            }
            dataUtil.batchGenerateDataName(objId, successDatas, user, false);
        }
        // For each kept record, on the pool: a type 2 search notification when full search is
        // enabled, document rights through the shared-table path, and a follow-service UPDATE
        // carrying the record's id and name.
        commonExecutor.execute(() -> {
            boolean sendESNotificationFlag = sendESNotification.checkEnableFullSearchByObjId(StringUtils.toString(objId), tenantKey);
            successDatas.forEach(gData -> {
                Long id = Util.getLongValue(Util.null2String(gData.getId()));
                Long formDataId = Util.getLongValue(Util.null2String(gData.getFormDataId()));
                if (sendESNotificationFlag) {
                    sendESNotification.sendDataNotification(Util.null2String(id), tenantKey, 2);
                }
                this.handlerDocPermission(objId, id, formDataId, simpleEmployee);
                Map<String, Object> tempData = Maps.newHashMapWithExpectedSize(3);
                tempData.put("id", Util.null2String(gData.getId()));
                tempData.put("name", gData.getName());
                this.updateDataForFollowRemote(tempData, SyncType.UPDATE, tenantKey);
            });
        });
        // The update event lists the ids of the kept records, and only when the strategy asks for
        // change monitoring.
        if (dataStrategy.getNeedDataChangeMonitor()) {
            DataChangeEventUtil.publish4Update(objId, successDatas.stream().map(e -> Util.null2String(e.getId())).collect(Collectors.toList()), user);
        }

        formTableDataRes.setDatas(successDatas);
        return formTableDataRes;
    }

    /**
     * Updates one record from a field map. It resolves the record id from id or, failing that,
     * from form_data_id, writes name, status, update time, updater and classification to
     * ebdf_data, and syncs the listed update_fields. A "flow" source then applies flow info; other
     * sources regenerate the name or, when the flow has ended, take the flow title. Logging, mark
     * replacement, follow sync, search and document rights run through CompletableFutureUtil
     * before the update event, and the map's name is replaced with the final name.
     */
    @Override
    public void updateData(User user, Map<String, Object> data) {
        Long otherOperator = null;
        String tenantKey = user.getTenantKey();
        // Minimal employee with tenant and id, used by the flow-title call, mark replacement and
        // document rights.
        SimpleEmployee simpleEmployee = new SimpleEmployee();
        simpleEmployee.setTenantKey(tenantKey);
        simpleEmployee.setId(user.getEmployeeId());


        logger.info("com.zalmevel.ebuilder.form.service.impl.data.DataServiceImpl>>>>updateData>>>tenantKey=" + tenantKey);

        //更新实体表数据
        String dataId = StringUtils.toString(data.get("id"));
        // form_data_id and obj_id are required keys; a missing one throws from toString before the
        // object is loaded.
        Long formDataId = Util.getLongValue(data.get("form_data_id").toString());
        Long objId = Util.getLongValue(data.get("obj_id").toString());

        Obj obj = objDao.selectByPrimaryKey(objId, tenantKey);
        ebRuntimeHelper.checkCorrectRouteByObj(obj);

        // update_fields names the fields whose values are synced below.
        String updateFieldIdStr = Util.null2String(data.get("update_fields"));
        // Example: "11,12" gives [11, 12] and an empty value gives an empty list; a non-numeric
        // entry throws NumberFormatException from Long.valueOf.
        List<Long> updateFields = Util.isEmpty(updateFieldIdStr) ? new ArrayList<>()
            : Arrays.stream(updateFieldIdStr.split(",")).map(Long::valueOf).collect(Collectors.toList());
        // isFlowEnd is parsed leniently: only a value whose text is "true", in any case, counts as
        // true.
        Boolean isFlowEnd = Boolean.parseBoolean(StringUtils.toString(data.get("isFlowEnd")));

        logger.info("com.zalmevel.ebuilder.form.service.impl.data.DataServiceImpl>>>>updateData>>>form_data_id=" + formDataId);

        //如果dataid传递过来是空 根据实体表id查询数据id。
        if (StringUtils.isEmpty(dataId)) {
            // The looked-up id is written back into the map, so later steps and the follow sync
            // see it.
            dataId = dataDao.getDataIdByFormDataId(tenantKey, formDataId);
            data.put("id", dataId);
        }

        // When neither id nor the form data lookup gives an id, AppException is thrown before any
        // write.
        if (Util.isEmpty(dataId)) {
            throw new AppException("数据不存在！");
        }
        Long id = Util.getLongValue(dataId);
        Map<String, Object> simpleDatainfo = dataDao.getSimpleDataByDataId(id, tenantKey);
        // Caches the stored status under a key built from the form data id, tagged with the
        // ebdf_data table name.
        baseCache.setWithTableNames("EBUILDER_FORM", "ebuilder_data_status" + formDataId, StringUtils.toString(simpleDatainfo.get("data_status")), "ebdf_data");

        String name = Util.null2String(data.get("name"));
        String dataStatus = StringUtils.toString(data.get("data_status"));

        // A delegated operator is only logged here; the row update below records the caller's
        // employee id as updater.
        if (handleOtherOperator(data)) {
            otherOperator = Util.getLongValue(Util.null2String(data.get("otherOperator")));
            logger.info("当前更新数据的操作人是: {}", otherOperator);
        }
        logger.info("com.zalmevel.ebuilder.form.service.impl.data.DataServiceImpl>>>>updateData>>>开始更新数据");


        // 密级

        Integer classificationLevel = Util.getIntValue(Util.null2String(data.get("classificationLevel")));

        // Expiry read as a string alongside the level parsed from classificationLevel.
        String classificationExpire = Util.null2String(data.get("classificationExpire"));

        // Same two clearing rules as batchUpdate, decided against the stored status read above.
        boolean openClassfication = classficationHelper.openClassfication(objId, tenantKey);
        logger.info("表单 {} 的密级状态 : {} ", objId, openClassfication);
        // Cleared when protection is off, or when both the requested and stored status are "1".
        if (!openClassfication) {
            classificationLevel = null;
            classificationExpire = null;
        } else if ("1".equals(dataStatus)) {
            String dbDataStatus = StringUtils.toString(simpleDatainfo.get("data_status"));
            if ("1".equals(dbDataStatus)) {
                classificationLevel = null;
                classificationExpire = null;
            }
        }

        // Writes name, the current time formatted with f_ymdhms, updater, form data id, status,
        // level and expiry; null is passed in the slot between tenant key and level.
        dataDao.updateSimpleData(name, DateUtils.f_ymdhms.format(new Date()), user.getEmployeeId(), formDataId, dataStatus, id, tenantKey, null,
            classificationLevel, classificationExpire);

        // Sync row carrying id, object id and form data id; flow id and status are added below.
        Data tempData = new Data();
        tempData.setId(id);
        tempData.setObjId(objId);
        tempData.setFormDataId(formDataId);
        // The stored flow status is the default; only a "flow" source replaces it with the map's
        // flowStatus.
        String flow_status = StringUtils.toString(simpleDatainfo.get("flow_status"));
        String from = Util.null2String(data.get("from"));
        // A "flow" source (case-insensitive) also applies the flow's data to the record right
        // after the row update.
        if ("flow".equalsIgnoreCase(from)) {
            flow_status = Util.null2String(data.get("flowStatus"));
            logger.info("com.zalmevel.ebuilder.form.service.impl.data.DataServiceImpl>>>>updateDataInfoByFlowInfo>>>开始更新流程数据");
            dataUtil.updateDataInfoByFlowInfo(formDataId, user, data);
        }
        String flow_id = StringUtils.toString(simpleDatainfo.get("flow_id"));
        // A missing stored flow id becomes -1 on the sync row.
        tempData.setFlowId(Util.getLongValue(flow_id, -1L));
        tempData.setFlowStatus(flow_status);
        logger.info("com.zalmevel.ebuilder.form.service.impl.data.DataServiceImpl>>>>updateData>>>开始同步数据");
        // Passes the update_fields list with the true flag used by the update paths.
        dataUtil.syncData(user, tempData, updateFields, true);
        // Naming applies only outside flow sources; flow sources keep the name sent in the map.
        if (!"flow".equalsIgnoreCase(from)) {
            // When the flow has not ended a name is generated from the current name and
            // firstDataName.
            if (!isFlowEnd) {
                String firstDataName = Util.null2String(data.get("firstDataName"));
                name = dataUtil.generateDataName(objId, id, name, user, firstDataName);
            } else {
                // For an ended flow the flow service returns the flow title, which becomes the
                // name and is written to the row when non-empty. A RuntimeException is logged and
                // the name stays as read from the map.
                try {
                    String requestName = ebuilderFlowForFormService.syncFlowTitleByDataId(dataId, simpleEmployee, "");
                    name = requestName;
                    if (Objects.nonNull(requestName) && StringUtil.isNotEmpty(requestName)) {
                        dataDao.updateFlowEndDataTitle(requestName, dataId, tenantKey);
                    }
                } catch (RuntimeException e) {
                    logger.error("syncflowEndTitle err:{}, msg{} <<", e.getMessage(), ExceptionUtils.getStackTrace(e), e);
                }
            }
        }
        data.put("name", name);

        // Follow-up jobs are registered under "physicalDataUpdate" and handed to doAll together
        // before the update event.
        CompletableFutureUtil<Void> futureUtil = new CompletableFutureUtil<>("physicalDataUpdate", user);
        // Effectively final copies for the lambdas, since dataId and flow_status are reassigned
        // above.
        String threadDataId = dataId;
        String threadFlowStatus = flow_status;
        // Chooses one log per update: an editFlow log for a record whose flow is in status "3" or
        // "4", an update log for a record without a flow, and none for flow sources or flows in
        // other states.
        futureUtil.addRunnableFuture(() -> {
            // threadFlowStatus is the stored status, or the map's flowStatus for flow sources,
            // which is excluded here anyway.
            if (!"flow".equalsIgnoreCase(from) && !Util.isEmpty(flow_id) && (threadFlowStatus.equals("3") || threadFlowStatus.equals("4"))) {
                logUtil.operateFlowLog(user, "editFlow", flow_id, objId);
            } else if (!"flow".equalsIgnoreCase(from) && Util.isEmpty(flow_id)) {
                Long dataOperateLogId = Util.getLongValue(data.get("ebuilder_form_data_operate_log_id"));
                logUtil.operateLog(user, "update", threadDataId + "", objId, dataOperateLogId);
            }
        });
        // 开启内容变更标记时替换标记
        if (!"flow".equalsIgnoreCase(from)) {
            // Mark replacement is skipped for flow sources and needs marks in use plus
            // content-change marking.
            futureUtil.addRunnableFuture(() -> {
                if (ebuilderMarkUtil.checkMarkIsUseAndOpenContentChange(objId, simpleEmployee)) {
                    ebuilderMarkUtil.replaceMark(id, objId, formDataId, simpleEmployee);
                }
            });
        }

        // The follow-service update takes the map, so it sends the final name put back above.
        futureUtil.addRunnableFuture(() -> updateDataForFollowRemote(data, SyncType.UPDATE, tenantKey));

        // Search collection for an updated record uses notification type 2.
        futureUtil.addRunnableFuture(() -> {
            // 判断是否开启全文索引机制，并进行相应操作
            if (sendESNotification.checkEnableFullSearchByObjId(StringUtils.toString(objId), tenantKey)) {
                sendESNotification.sendDataNotification(StringUtils.toString(id), tenantKey, 2);
            }
        });

        futureUtil.addRunnableFuture(() -> {
            // 同步文档权限
            this.handlerDocPermission(objId, id, formDataId, simpleEmployee);

        });
        // Starts the registered jobs; the update event is published after them with the from
        // value.
        futureUtil.doAll();
        // Update event for this single record, carrying the source like addData's add event.
        DataChangeEventUtil.publish4Update(objId, Collections.singletonList(Util.null2String(id)), user, from);
    }

    private void skipOrReplaceClassification(Map<String, Object> simpleDatainfo, Integer classificationLevel, String classificationExpire) {
        String dataStatus = StringUtils.toString(simpleDatainfo.get("data_status"));
        if ("1".equals(dataStatus)) {
            classificationLevel = null;
            classificationExpire = null;
        }
    }

    /**
     * Reads the full record row for the current user's tenant from UserContext. The record id
     * comes from id or, when empty, from form_data_id, and the row is fetched with
     * getDataByDataId.
     */
    public Map<String, Object> getData(Map<String, Object> data) {
        User user = UserContext.getCurrentUser();
        String tenantKey = user.getTenantKey();
        String dataId = StringUtils.toString(data.get("id"));
        Long formDataId = 0L;
        // form_data_id must be present in the map, because its toString is called even when id is
        // set; an empty value leaves formDataId at 0.
        if (!StringUtils.isEmpty(data.get("form_data_id").toString())) {
            formDataId = Util.getLongValue(data.get("form_data_id").toString());
        }

        // 设置数据id，链路追踪相关
        LoggerContext loggerContext = ElogUtils.currentElogContext();
        // The record id is set as target id on the current elog context for tracing, before the
        // fallback lookup, so an empty id is traced as an empty string.
        if (loggerContext != null) {
            loggerContext.setTargetId(dataId + "");
        }

        // The form data lookup runs only when the map's id is empty.
        if (StringUtils.isEmpty(dataId)) {
            dataId = dataDao.getDataIdByFormDataId(tenantKey, formDataId);
        }
        //根据dataid返回数据
        return dataDao.getDataByDataId(tenantKey, Util.getLongValue(dataId));
    }

    /**
     * 列表删除数据
     *
     * @param user   当前用户
     * @param listId 列表id
     * @param ids    删除的数据dataid数组字符串(逗号分割)
     * @return 删除数据列表结果
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public Map<String, Object> deleteListDatas(User user, Long listId, String ids, boolean isMonitor) {
        // Resolves the list to its object and deletes through deleteListDatasByObjId with rights
        // checking enabled.
        com.zalmevel.ebuilder.form.common.entity.list.List listInfo = objDao.getListById(listId);
        Long objId = listInfo.getObjId();
        return deleteListDatasByObjId(objId, user, ids, isMonitor);
    }

    /**
     * 列表删除数据
     *
     * @param objId   表单对象id
     * @param user    当前用户
     * @param ids     删除的数据dataid数组字符串(逗号分割)
     * @return 删除数据列表结果
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public Map<String, Object> deleteListDatasByObjId(Long objId, User user, String ids, boolean isMonitor) {
       // Delegates with rights checking enabled.
       return deleteListDatasByObjId(objId, user, ids, true, isMonitor);
    }

    /**
     * Deletes several records by id in one transaction and reports counts. ids is a comma list of
     * record ids, or of detail keys containing @ when detail rows are targeted. With checkRight
     * the ids are narrowed by getCanDelIds, otherwise every parsed id is used. Main records get
     * physical rows removed, linked flows marked, recycle logs written on the pool and status
     * updated, while detail keys delete matching detail rows. The result holds success and
     * no-right counts and ids, trigger beans and the user, and follow sync, delete logs and search
     * notices run afterwards on the pool.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public Map<String, Object> deleteListDatasByObjId(Long objId, User user, String ids, boolean checkRight, boolean isMonitor) {
        String tenantKey = user.getTenantKey();
        Map<String, Object> result = new HashMap<>();
        Obj obj = objDao.selectByPrimaryKey(objId, tenantKey);
        // An unknown object returns an empty map with no counts and no events.
        if (obj == null) {
            return result;
        }
        ebRuntimeHelper.checkCorrectRouteByObj(obj);
        // Any @ in the string switches the whole call to detail mode.
        boolean isDetailData = ids.contains("@");
        String detailDataIds = ids;
        // In main mode these comma-split strings are the requested ids used for counting and for
        // the no-right list.
        List<String> dataIds = Arrays.stream(ids.split(",")).collect(Collectors.toList());
        String[] detailIdArr = ids.split(",");
        int noRight = 0, success = 0;
        String noRightIds = "", successIds = "";
        List<TriggerBean> triggerBeans = new ArrayList<>();
        List<Map<String, Object>> willDelDatas = new ArrayList<>();
        // Detail keys are reduced to their first segment and de-duplicated; for example
        // "5@7@9,5@8@9,6@1@2" gives requested ids 5 and 6, and ids becomes "5,6".
        if (isDetailData) {
            dataIds = new ArrayList<>();
            for (String id : detailIdArr) {
                try {
                    String[] s = id.split("@");
                    dataIds.add(s[0]);
                } catch (IndexOutOfBoundsException e) {
                    ;
                }
            }
            // distinct keeps the first occurrence, so the order of first appearance is kept.
            dataIds = dataIds.stream().distinct().collect(Collectors.toList());
            ids = String.join(",", dataIds);
        }
        // Drops one trailing comma, e.g. "5,6," becomes "5,6", so the split below and getCanDelIds
        // see no empty last entry.
        ids = ids.endsWith(",") ? ids.substring(0, ids.length() - 1) : ids;
        // An empty request leaves every count at 0 and both id strings empty.
        if (dataIds.size() > 0) {
            List<Long> canDelIds = new ArrayList<>();
            List<Long> flowDataIds = new ArrayList<>();

            List<Long> flowDelIds = new ArrayList<>();
            // getCanDelIds returns ids the user may delete, including flow records in an allowed
            // state and the caller's own staging records without a flow.
            if (checkRight) {
                canDelIds = getCanDelIds(canDelIds, flowDataIds, obj, user, ids, isMonitor, flowDelIds);
            } else {
                // Without rights checking every entry is parsed with Util.getLongValue and treated
                // as deletable.
                canDelIds = Arrays.stream(ids.split(",")).map(Util::getLongValue).collect(Collectors.toList());
            }
            // A record's flow is marked deleted along with it only when its flow status is "0",
            // "3" or "4".
            List<String> canDelFlowStatuses = Arrays.asList("0", "3", "4");
            if (canDelIds.size() > 0) {
                // The permitted ids' stored rows are loaded once and indexed by id for the loop
                // below.
                List<Map<String, Object>> simpleDatas = dataDao.getSimpleDatasByDataIds(canDelIds, tenantKey);
                Map<Long, Map<String, Object>> simpleDatasMap = dataUtil.listToMap(simpleDatas, "id");
                List<String> canDelIdStrings = new ArrayList<>();

                Set<Long> willDelIds = new HashSet<>();
                for (Long id : canDelIds) {
                    canDelIdStrings.add(Util.null2String(id));
                    Map<String, Object> simpleData = simpleDatasMap.get(id);
                    // A permitted id without a stored row is treated as an empty row: it still
                    // counts, gets an id string and a trigger bean, but has no form data id.
                    if (Util.isEmpty(simpleData)) {
                        simpleData = new HashMap<>();
                    }
                    // Collects the flow ids of rows whose flow is in an allowed status; the same
                    // list may already hold values passed into getCanDelIds.
                    if (Util.isNotEmpty(simpleData.get("flow_id")) && canDelFlowStatuses.contains(Util.null2String(simpleData.get("flow_status")))) {
                        flowDelIds.add(Util.getLongValue(Util.null2String(simpleData.get("flow_id"))));
                    }
                    String formDataId = Util.null2String(simpleData.get("form_data_id"));
                    // Detail mode deletes detail rows only; the record itself is not queued for
                    // deletion, its status is not updated and no recycle log is written.
                    if (isDetailData) {
                        // 明细

                        SimpleEmployee simpleEmployee = new SimpleEmployee();
                        simpleEmployee.setTenantKey(tenantKey);
                        simpleEmployee.setUserId(user.getEmployeeId());
                        List<String> detailDeleteSqls = new ArrayList<>();
                        // Each key starting with this record's form data id and @ deletes one
                        // detail row from its second and third segments; e.g. form data id 5 and
                        // key "5@7@9" call deleteDataDetail(5, 7, 9).
                        for (String detailId : detailIdArr) {
                            if (detailId.startsWith(formDataId + "@")) {
                                String[] detailIdSplit = detailId.split("@");
                                formDataDetailService.deleteDataDetail(Util.getLongValue(formDataId), Util.getLongValue(detailIdSplit[1]), Util.getLongValue(detailIdSplit[2]), null, simpleEmployee);
                            }
                        }
                    } else {
                        // 主表
                        willDelDatas.add(simpleData);
                        // Main mode queues the row for follow sync and logging and its form data
                        // id for physical-row removal.
                        willDelIds.add(Util.getLongValue(formDataId));
                    }
                    String dataStatus = Util.null2String(simpleData.get("data_status"));
                    // One trigger bean per permitted id, built from the row's id and status with
                    // "2" as the operation value, returned under triggerBeans for the caller to
                    // send.
                    TriggerBean triggerBean = sendMessageUtil.buildTriggerBean(Util.null2String(simpleData.get("id")), objId, dataStatus, "2", false);
                    triggerBeans.add(triggerBean);
                }
                SimpleEmployee simpleEmployee = new SimpleEmployee();
                simpleEmployee.setTenantKey(tenantKey);
                simpleEmployee.setUserId(user.getEmployeeId());
                // In detail mode willDelIds is empty, so no main physical rows are removed.
                physicalTableDeleteCmd.batchDeleteTableDatas(obj, willDelIds, simpleEmployee);

                // Everything below in this block applies to main mode only.
                if (!isDetailData) {
                    // 更新流程状态

                    if (flowDelIds.size() > 0) {
                        // The collected flow ids are joined into one comma string and marked with
                        // status "1" in a single call; a failure is logged and the delete carries
                        // on.
                        try {
                            List<String> canDelRequestIdStrings = new ArrayList<>();
                            for (Long id : flowDelIds) {
                                canDelRequestIdStrings.add(Util.null2String(id));
                            }
                            // Example: flow ids 31 and 32 become "31,32".
                            String requestIds=String.join(",", canDelRequestIdStrings);
                            //更新对象台帐的删除流程状态为 1标识已删除流程
                            logger.info("start", LocalDateTime.now());
                            // Uses the object's app id and the minimal employee built above.
                            ebuilderFlowDataUtil.updateFlowDataStatus(obj.getAppId(),requestIds,simpleEmployee,"1");
                            logger.info("end", LocalDateTime.now());
                        } catch (Exception e) {
                            logger.error("error", e);
                        }

                    }
                    // Recycle entries are built for every stored row found, each with a new id,
                    // operate type 3 and the same operate date string.
                    List<Map<String, Object>> RecycleLogList = new ArrayList<>();

                        // A null row list becomes empty, so no recycle log is queued.
                        simpleDatas = Optional.ofNullable(simpleDatas).orElse(new ArrayList<>());
                        String operateDate = DateUtils.getCurrentDateString() + " " + DateUtils.getCurrentTimeString();
                        for (Map<String, Object> data : simpleDatas) {
                            Map<String, Object> RecycleLog = new HashMap<>();
                            RecycleLog.put("id", IdGenerator.generate());
                            RecycleLog.put("objId", objId);
                            RecycleLog.put("objName", obj.getName());
                            RecycleLog.put("targetId", data.get("id"));
                            RecycleLog.put("name", Util.null2String(data.get("name")));
                            RecycleLog.put("operateType", 3);
                            RecycleLog.put("operator", user.getEmployeeId());
                            RecycleLog.put("operateDate", operateDate);
                            RecycleLog.put("tenantKey", tenantKey);
                            RecycleLogList.add(RecycleLog);
                        }
                        // Recycle logs are saved in one call on the pool, after this method's
                        // transaction scope.
                        if (!CollectionUtils.isEmpty(RecycleLogList)) {
                            commonExecutor.execute(() -> {
                                objDao.saveRecycleLogList(RecycleLogList);
                            });
                        }


                    // Every permitted id, including ones with no stored row, is updated in one
                    // call with value 1, the current timestamp and the operator.
                    dataDao.updateDataStatusNew(String.join(",", canDelIdStrings), 1, user.getTenantKey(), DateUtils.getCurrentTimestamp(), user.getEmployeeId());
                }
            }
            // Example: five requested ids with three permitted give successNum 3 and noRightNum 2.
            success = canDelIds.size();
            // noRight stays 0 when the permitted list ends up longer than the request.
            if (success <= dataIds.size()) {
                noRight = dataIds.size() - success;
            }
            List<Long> finalCanDelIds = canDelIds;
            // successIds joins the permitted ids with commas, in their list order.
            successIds = org.apache.commons.lang3.StringUtils.join(canDelIds, ",");
            // noRightIds lists requested entries whose parsed value is not among the permitted
            // ids.
            noRightIds = dataIds.stream().filter((String dataId) -> (!finalCanDelIds.contains(Util.getLongValue(dataId)))).collect(Collectors.joining(","));
        }
        // Search enablement is read once, on the calling thread, and captured for the background
        // task.
        boolean sendES = false;
        if(sendESNotification.checkEnableFullSearchByObjId(StringUtils.toString(objId),tenantKey)){
            sendES=true;
        }
        boolean finalSendES = sendES;
        // The lambda calls updateDataForFollowRemote through this reference typed as DataService.
        DataService dataService = this;
        // For each queued main record on the pool: follow-service DELETE, a delete log when the
        // record id is non-empty and, when search is enabled, a type 1 notification. Detail-mode
        // calls queue nothing here.
        commonExecutor.execute(() -> {
            // 异步同步已删除数据、记录操作日志并发送es全文检索通知
            for (Map<String, Object> data : willDelDatas) {
                dataService.updateDataForFollowRemote(data, SyncType.DELETE, tenantKey);
                String id = StringUtils.toString(data.get("id"));
                if (Util.isNotEmpty(id)) {
                    logUtil.operateLog(user, "delete", id, objId);
                    if (finalSendES) {
                        sendESNotification.sendDataNotification(id, tenantKey, 1);
                    }
                }
            }
        });
        // successNum and noRightNum are ints; successIds and noRightIds are comma strings,
        // possibly empty.
        result.put("successNum", success);
        result.put("successIds", successIds);
        result.put("noRightNum", noRight);
        result.put("noRightIds", noRightIds);
        result.put("triggerBeans", triggerBeans);
        result.put("user", user);
        // failMsg is added only when some requested ids were not permitted, prefixed with their
        // count in the user's language.
        if (noRight > 0) {
            int languageId = I18nLanguageUtil.getLangId(user.getEmployeeId());
            result.put("failMsg", noRight + SystemEnv.getHtmlLabelName(136875L, languageId, tenantKey, "条数据无删除权限'"));
        }
        // 发布数据变更事件：删除数据
        DataChangeEventUtil.publish4Delete(objId, Arrays.stream(successIds.split(",")).collect(Collectors.toList()), user);
        return result;
    }

    /**
     * Works out which of the given ebdf_data ids the user may delete. canDelIds is always replaced
     * by a query result; flowDataIds is replaced too, except in monitor mode without object-level
     * right, where the passed list is kept. Monitor mode uses monitor delete rights; normal mode
     * combines the object-wide delete right or rights SQL for records without a flow, and workflow
     * rights for records whose flow is in status 3 or 4. Flow ids are appended, then the caller's
     * own staging records without a flow.
     */
    @Override
    public List<Long> getCanDelIds(List<Long> canDelIds, List<Long> flowDataIds, Obj obj, User user, String ids, boolean isMonitor, List<Long> flowDelIds) {
        Long objId = obj.getId();
        String tenantKey = user.getTenantKey();
        // 只保留数字id，用于拼接sql
        String numericIds = Arrays.stream(ids.split(",")).map(String::trim).filter(s -> !s.isEmpty())
                .map(Util::getLongValue).map(Util::null2String).collect(Collectors.joining(","));
        // Staging rows are read with the raw ids string, while the SQL built below uses the
        // numeric ids string prepared just above, in which blank entries are dropped and every
        // remaining entry is trimmed and passed through Util.getLongValue before being joined
        // again.
        List<Map<String, Object>> stagingDatas = dataDao.getStagingDatasByIds(ids, tenantKey);
        // Set below from the workflow rights; it decides whether all flow records among the ids
        // are deletable.
        boolean canDeleteWFAll = false;
        boolean canDeleteAll = false;
        //监控删除
        if (isMonitor) {
            // With object-level monitor delete right, all deletable record ids and flow record ids
            // among the requested ones come straight from the DAO with no permission id.
            if (permissionService.checkMonitorRight(objId, DataPermissionTypeEnum.monitor_delete.getValue(), (SimpleEmployee) user)) {
                // ebdf_data is passed as the table name and an empty permission id.
                canDelIds = dataDao.getAllCanDelDataIds("ebdf_data", "", objId, ids, tenantKey);
                flowDataIds = dataDao.getAllCanDelFlowDataIds("ebdf_data", "", objId, ids, tenantKey);
            } else {
                // 拼接权限
                String permissionId = obj.getPermissionId();
                // Without object-level right, the object's permission id is turned into its
                // permission key for the rights SQL.
                permissionId = permissionUtils.getPermissionKey(permissionId);
                // Base select of the object's rows in this tenant among the requested ids, both
                // with and without flows.
                String canDelDataIdSql = "select ebdf_data.id from ebdf_data  where obj_id = " + objId + " and ebdf_data.tenant_key = '" + tenantKey + "' and ebdf_data.id in (" + String.join(",", numericIds) + ")";

                // Rights SQL parameters: monitor_delete permission type compared with "=", no
                // subordinate rights, ebdf_data as main table and alias, id as key.
                PermissionAnnotationValue permissionAnnotationValue = PermissionAnnotationValue.builder()
                        .permissionId(permissionId)
                        .permissionExtra("1")
                        .mainDataTable("ebdf_data")
                        .mainDataTableAlias("ebdf_data")
                        .permissionSubordinate("0")
                        .permissionType(DataPermissionTypeEnum.monitor_delete.getValue())
                        .permissionTypeCompare("=")
                        .primaryKey("id")
                        .currentUserId(Util.null2String(user.getEmployeeId()))
                        .tenantKey(user.getTenantKey())
                        .rightSql(canDelDataIdSql.toString()).build();
                // Wraps the base select in the permission SQL for the user.
                String permissionSql = rightSqlUtil.getPermissionSql(permissionAnnotationValue, (SimpleEmployee) user);
                // Runs the SQL through the select service and takes the returned ids as the
                // deletable list.
                canDelIds = ebBaseSelectService.getCanDelDataIdsProvider(permissionSql, new ArrayList<>(), obj, (SimpleEmployee) user);
            }
        } else {
            // Normal delete rights follow.
            String permissionId = obj.getPermissionId();
            permissionId = permissionUtils.getPermissionKey(permissionId);
            // Maps each workflow linked to the object to its switch state; the keys are all linked
            // workflows and enableWorkflowIds keeps those DataSqlUtil reports as enabled.
            Map<Long, Boolean> workflowSwitchMapping = rightSqlUtil.getWorkflowSwitchMapping(objId, (SimpleEmployee) user);
            List<Long> validWorkflowIdsByObjId = workflowSwitchMapping.keySet().stream().collect(Collectors.toList());
            // Enabled workflows limit the flow records considered further down.
            List<Long> enableWorkflowIds = DataSqlUtil.getEnableWorkflowIds(workflowSwitchMapping);

            //1 判断全部删除权限
            canDeleteAll = rightSqlUtil.hasAllDataRight(obj.getId(), (SimpleEmployee) user, "3", "obj");

            // Shared rights SQL parameters for both the non-flow and flow queries; permissionType
            // is added per query.
            Map<String, String> annotationValueMap = new HashMap<>();
            annotationValueMap.put("permissionExtra", "1");
            annotationValueMap.put("mainDataTable", "ebdf_data");
            annotationValueMap.put("mainDataTableAlias", "ebdf_data");
            annotationValueMap.put("permissionId", permissionId);
            annotationValueMap.put("permissionSubordinate", "0");
            annotationValueMap.put("primaryKey", "id");
            annotationValueMap.put("permissionTypeCompare","=");
            annotationValueMap.put("tenantKey", user.getTenantKey());
            annotationValueMap.put("currentUserId", Util.null2String(user.getEmployeeId()));
            // Builds an extra where clause from the object's permission extensions with permission
            // type "3"; when non-empty it is added to the rights SQL as a union all branch.
            SqlWhereParam sqlWhereParam = new SqlWhereParam(obj, permissionId, "3",
                    false, "ebdf_data", (SimpleEmployee) user, null, "", new ArrayList<>());
            // Only the data SQL of the returned SqlAndParam is used.
            SqlAndParam sqlAndParam = dataSqlUtil.permissionExtendSqlWhere(sqlWhereParam);
            String permissionExtendSqlWhere = sqlAndParam.getDataSql();
            // With the object-wide delete right, all requested ids come straight from
            // getAllCanDelDataIds.
            if (canDeleteAll) {
                // Uses the object's permission key and the raw ids string.
                canDelIds = dataDao.getAllCanDelDataIds("ebdf_data", permissionId, objId, ids, tenantKey);
            } else {
                //1.判断编辑的权限
                //2.判断权限扩展编辑的条件

                annotationValueMap.put("permissionType", "3");
                // Base select for non-flow records: the object's rows in this tenant with no flow
                // id among the requested ids.
                String canDelDataIdSql = "select ebdf_data.id from ebdf_data  where obj_id = " + objId + " and ebdf_data.tenant_key = '" + tenantKey + "' and flow_id is null  and ebdf_data.id in (" + String.join(",", numericIds) + ")";

                // Permission type "3" with the creator allowed, so a creator who has no other
                // right on a record still matches it.
                annotationValueMap.put("containCreatorSelf", "1");
                annotationValueMap.put("rightType", "3");
                // Wraps the base select in the user's permission SQL.
                String canDelDataIdRightSql = permissionUtils.rightSql(obj, canDelDataIdSql, new ArrayList<>(), annotationValueMap, (SimpleEmployee) user);

                // With an extension clause the final SQL becomes the rights SQL, then union all,
                // then the base select with and plus the extension clause, so a row passes by
                // either route.
                if (!Util.isEmpty(permissionExtendSqlWhere)) {
                    StringBuilder canDelRightSqlBuilder = new StringBuilder(canDelDataIdRightSql);
                    canDelRightSqlBuilder.append(" union all ")
                            .append(canDelDataIdSql)
                            .append(" and ")
                            .append(permissionExtendSqlWhere);
                    canDelDataIdRightSql = canDelRightSqlBuilder.toString();
                }
                // Replaces canDelIds with the ids returned by the combined SQL.
                canDelIds = ebBaseSelectService.getCanDelDataIdsProvider(canDelDataIdRightSql, new ArrayList<>(), obj, (SimpleEmployee) user);
            }

                // Without enabled workflows no flow records qualify, and flowDataIds becomes an
                // immutable empty list.
                if(CollectionUtils.isEmpty(enableWorkflowIds)){
                    flowDataIds = Collections.emptyList();
                }else{
                    // Asks which enabled workflows give the user the all-data right for permission
                    // type "7".
                    List<Long> allDataRightRefId = rightSqlUtil.allDataRightRefId(enableWorkflowIds, objId, "7", (SimpleEmployee) user);
                    // Example: three linked workflows with three returned gives true and every
                    // flow record among the ids counts; three linked with two returned goes to the
                    // rights SQL.
                    canDeleteWFAll = !CollectionUtils.isEmpty(validWorkflowIdsByObjId) && validWorkflowIdsByObjId.size() == allDataRightRefId.size();
                    if (canDeleteWFAll) {
                        //查询全部
                        flowDataIds = dataDao.getAllCanDelFlowDataIds("ebdf_data", permissionId, objId, ids, tenantKey);
                    } else {
                        // 查询流程参与
                        annotationValueMap.put("permissionType", "7");
                        // Flow base select: rows with a flow id and flow status 3 or 4 among the
                        // requested ids, limited by the condition on enabled workflow ids.
                        String canDelDataIdSql = "select ebdf_data.id from ebdf_data  where obj_id = " + objId + " and ebdf_data.tenant_key = '" + tenantKey + "' and flow_id is not null and flow_status in (3,4)  and ebdf_data.id in (" + String.join(",", numericIds) + ")";
                        // Appends the enabled-workflow condition built for the object's app.
                        canDelDataIdSql += dataSqlUtil.getWorkflowIdSqlCondition(obj.getAppId(), objId, "ebdf_data", enableWorkflowIds, (SimpleEmployee) user);
                        String canDelFlowDataIdRightSql = permissionUtils.rightSql(obj, canDelDataIdSql, new ArrayList<>(), annotationValueMap, (SimpleEmployee) user);
                        // The permission extension clause is appended to the flow query in the
                        // same union all form as for non-flow records.
                        if (!Util.isEmpty(permissionExtendSqlWhere)) {
                            StringBuilder canDelRightSqlBuilder = new StringBuilder(canDelFlowDataIdRightSql);
                            canDelRightSqlBuilder.append(" union all ")
                                    .append(canDelDataIdSql)
                                    .append(" and ")
                                    .append(permissionExtendSqlWhere);
                            canDelFlowDataIdRightSql = canDelRightSqlBuilder.toString();
                        }
                        // With more than one linked workflow and at least one workflow holding the
                        // all-data right, a plain union adds the flow rows of those workflows
                        // without the rights wrapper.
                        if (validWorkflowIdsByObjId.size() > 1 && !CollectionUtils.isEmpty(allDataRightRefId)) {
                            StringBuilder canDelRightSqlBuilder = new StringBuilder(canDelFlowDataIdRightSql);
                            canDelRightSqlBuilder.append(" union ")
                                    .append(canDelDataIdSql)
                                    .append(dataSqlUtil.getWorkflowIdSqlCondition(obj.getAppId(), obj.getId(), "ebdf_data", allDataRightRefId, (SimpleEmployee) user));

                            canDelFlowDataIdRightSql = canDelRightSqlBuilder.toString();
                        }
                        // Runs the combined flow SQL and takes its ids as the deletable flow
                        // records.
                        flowDataIds = ebBaseSelectService.getCanDelDataIdsProvider(canDelFlowDataIdRightSql, new ArrayList<>(), obj, (SimpleEmployee) user);
                    }
                }

        }
        // Flow record ids are appended to the non-flow ids, so the returned list is non-flow ids
        // first.
        if (flowDataIds.size() > 0) {
            canDelIds.addAll(flowDataIds);
        }
        // 无流程的待提交数据，创建者本人可删除
        for (Map<String, Object> stagingData : stagingDatas) {
            // Each staging row is checked by id and creator, read through string conversion.
            Long stagingDataId = Util.getLongValue(Util.null2String(stagingData.get("id")));
            Long creator = Util.getLongValue(Util.null2String(stagingData.get("creator")));
            // Added only when it has no flow id, the caller created it, and it is not listed yet,
            // so this step adds no duplicates.
            if (Util.isEmpty(stagingData.get("flow_id")) && Util.equals(user.getEmployeeId(), creator) && !canDelIds.contains(stagingDataId)) {
                canDelIds.add(stagingDataId);
            }
        }
        // The list returned is the one built here; callers reassign it rather than relying on the
        // passed list being filled.
        return canDelIds;
    }

    /**
     * Builds the card payload for opening a record, for creating (no ids or type "1"), viewing
     * (type "0") or editing (type "2"). It resolves the object, including old vform objects
     * through RPC, fetches a minimal row and answers isExist false when the row belongs to another
     * object. Create requests get create permission, copy data and possibly a temp id. View and
     * edit requests go through module rights, classification, monitor rights, workflow info for
     * flows in status 3 or 4, and permissions from the private getDetail, ending with hasRight,
     * isQuickEdit and display flags. A null object or one whose status is not 0 yields only
     * errMsg.
     */
    @Override
    public Map<String, Object> getDetail(Map<String, Object> params) {

        // Set to the association file-right token when one is generated, so it can be copied onto
        // the workflow answer as well.
        String fileToken = "";

        // The delegated operator, when given, drives the extra identity used for permission
        // checks.
        Long otherOperator = null;
        // A non-empty otherOperator must be a numeric String, since it is cast and parsed with
        // Long.valueOf.
        if (!org.springframework.util.StringUtils.isEmpty(params.get("otherOperator"))) {
            otherOperator = Long.valueOf((String) params.get("otherOperator"));
        }
        // The caller puts the SimpleEmployee into params under "user"; every check below uses it.
        SimpleEmployee user = (SimpleEmployee) params.get("user");
        Long objId = Util.getLongValue(Util.null2String(params.get("objId")), 0L);
        String dataId = Util.null2String(params.get("dataId"));
        String fromMatter = Util.null2String(params.get("fromMatter"));
        // Associated authorization is on only for the exact string "1".
        boolean associatedAuthorization = Util.equals("1", Util.null2String(params.get("associatedAuthorization")));
        String objectModule = Util.null2String(params.get("objectModule"));
        String fromRecycle = Util.null2String(params.get("fromRecycle"));
        String objectId = Util.null2String(params.get("objectId"));
        String objectAppId = Util.null2String(params.get("objectAppId"));
        String forwardSerialId = Util.null2String(params.get("forwardSerialId"));

        // A request with both objectId and objectModule is treated as coming from a matter,
        // fromMatter "1".
        if (!Util.isEmpty(objectId) && !Util.isEmpty(objectModule)){
            fromMatter = "1";
        }
        // When acting for another operator, a copy of the user carrying that id and the extra flag
        // is used for the create and permission checks, while the original user serves everything
        // else.
        SimpleEmployee extraSimpleEmployee = user;
        if (Objects.nonNull(otherOperator)){
            SimpleEmployee tempExtra = new SimpleEmployee();
            BeanUtils.copyProperties(user, tempExtra);
            tempExtra.setId(otherOperator);
            tempExtra.setExtra(true);
            extraSimpleEmployee = tempExtra;
        }


        String tenantKey = user.getTenantKey();
        // A non-empty token is cached under the employee id, "secauth_" and the object id, before
        // the object id is resolved, so objId 0 gives a key ending in 0.
        String token = Util.null2String(params.get("token"));
        // Cached only when present; an empty token leaves any earlier value in place.
        if (Util.isNotEmpty(token)) {
            baseCache.add("EBUILDER_FORM", user.getEmployeeId() + "secauth_" + objId, token);
        }
        // Object id 0 is resolved from the record id.
        if (objId == 0) {
            objId = Util.getLongValue(dataDao.getObjIdByDataId(Util.getLongValue(dataId, 0L), tenantKey), 0L);
        }
        // result is the map returned in most branches; the create branch replaces it with detail.
        Map<String, Object> result = new HashMap<String, Object>();
        //先获取到当前的obj
        Obj curObj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
        //水印设置
        Map<String, Object> waterMark = waterMarkUtil.getViewWaterMark(objId, "FORM", user,Util.null2String(curObj.getAppId()));
        // The watermark goes into both result and detail, so it survives when the create branch
        // replaces result with detail.
        result.put("watermark", waterMark);
        //路由检验
        try {
            // A wrong route is not an error here: the caller receives only the object's app id and
            // isRuntime true.
            ebRuntimeHelper.checkCorrectRouteByObj(curObj);
        } catch (IncorrectRouteException e){
            // This early answer has no watermark and no existence flags.
            return MapUtil.constructMap("appId", Util.null2String(curObj.getAppId()), "isRuntime", true);
        }

        //判断是否旧表单
        boolean isVform = VformUtil.checkVformByObj(curObj);
        // Old vform objects force type to "1" before type is read below, so monitor mode never
        // applies to them. EB-sourced vforms switch objId to the vform source id and keep the
        // layout title; others hide it.
        if (isVform) {
            params.put("type", "1");
            //EB 表单显示布局标题，其余隐藏
            if (VformUtil.checkEbForm(curObj)){
                // From here on objId means the source form id, while curObj still refers to the
                // vform object.
                objId = Util.getLongValue(curObj.getVformSourceId());
                result.put("isHiddenTitleForPagelayout", false);
            }else {
                result.put("isHiddenTitleForPagelayout", true);
            }
        }
        // formDataId stays a string throughout and may be empty.
        String formDataId = Util.null2String(params.get("formDataId"));
        String type = Util.null2String(params.get("type"));
        // Monitor mode needs isMonitor "1" and type "0" or "2"; a create request never runs in
        // monitor mode.
        boolean isMonitor = Util.null2String(params.get("isMonitor")).equals("1") && (type.equals("0") || type.equals("2"));
        I18nLanguageUtil.getLangId(user.getEmployeeId());
        // copyid above 0 asks for the data of the record being copied.
        Long copyid = Util.getLongValue(Util.null2String(params.get("copyid")));
        // isMobile defaults to "0" when empty.
        String isMobile = Util.null2String(Util.null2String(params.get("isMobile")), "0");
        Map<String, Object> detail = new HashMap<String, Object>();
        // detail starts as the create-branch payload; in the view branch it is replaced by the
        // private getDetail's map.
        detail.put("watermark", waterMark);
        Map<String, Object> detailForCopy = new HashMap<String, Object>();
        Obj obj;
        // For vforms the real object comes from the runtime RPC using the vform's app id, falling
        // back to the vform object itself when the RPC returns nothing.
        if (isVform) {
            //返回真实的obj信息
            obj = ebFormRuntimeRPCService.selectByPrimaryKey(objId, Util.getLongValue(curObj.getEbAppId()), tenantKey);
            // After the fallback, objId is reset to the vform object's own id.
            if (obj == null && curObj != null) {
                obj = curObj;
                objId = curObj.getId();
            }
        } else {
            obj = curObj;
        }
        // Only objects whose status is 0 go further; everything else gets the not-found message.
        if (obj != null && obj.getStatus() == 0) {
            //增加isHiddenHeader
            result.put("isHiddenHeader", Util.isEmpty(obj.getIsHiddenHeader()) ? 0 : obj.getIsHiddenHeader());
            // Display flags default to 0 when the object leaves them empty.
            result.put("hiddenFormTitle", Util.isEmpty(obj.getHiddenFormTitle()) ? 0 : obj.getHiddenFormTitle());
            result.put("associatedAuthorization", obj.getAssociatedAuthorization());

            // Minimal row used for the ownership check, the flow check and the creator repair at
            // the end.
            SimpleEbdfData simpleData = null;
            // Recycle requests pass null as the delete filter to the row lookups, all others pass
            // 0.
            boolean isFromRecycle = "true".equals(fromRecycle) ? true : false;
            // Old vforms read the row through the runtime RPC and convert the returned map to
            // SimpleEbdfData.
            if (isVform) {
                //旧表单逻辑
                Map<String, Object> simpleDataMap = ebFormRuntimeRPCService
                        .getSimpleDataBeanByDataId(
                                Util.getLongValue(curObj.getEbAppId()), // ebAppId
                                "physical".equalsIgnoreCase(obj.getTableType()),
                                obj.getTableName(),
                                Util.getLongValue(dataId, 0L), // id
                                tenantKey,
                                isFromRecycle ? null : 0);
                // A null map from the RPC leaves simpleData null, and it is replaced by an empty
                // bean below.
                if (simpleDataMap != null) {
                    simpleData = JSONUtil.convertMapToBean(simpleDataMap, SimpleEbdfData.class);
                }
            } else if ("physical".equalsIgnoreCase(obj.getTableType())) {
                // Physical objects read from their own table.
                simpleData = dataDao.getSimpleDataBeanByDataIdForPhysical(obj.getTableName(), Util.getLongValue(dataId, 0L), tenantKey,
                        isFromRecycle ? null : 0);
            } else if ("vform".equalsIgnoreCase(obj.getTableType())) {
                // Vform table types get a placeholder row on this object with no flow.
                simpleData = new SimpleEbdfData();
                simpleData.setObjId(objId);
                simpleData.setIsFlow(0);
            } else {
                // Shared-table objects read from ebdf_data.
                simpleData = dataDao.getSimpleDataBeanByDataId(Util.getLongValue(dataId, 0L), tenantKey, isFromRecycle ? null : 0);
            }
            // A missing row becomes an empty bean, whose object id reads as 0.
            if (Util.isEmpty(simpleData)) {
                simpleData = new SimpleEbdfData();
            }
            // Example: an empty bean gives 0, which differs from any real object id, so the check
            // below answers isExist false unless type is "1".
            Long dataObjId = Util.getLongValue(simpleData.getObjId(), 0L);
            // Create requests (type "1") skip the ownership check, since there may be no row yet.
            if (!dataObjId.equals(objId) && !"1".equals(type)) {
                result.put("objId", Util.null2String(objId));
                result.put("isExist", "false");
                return result;
            } else {
                // viewType comes from the object as opened, which for vforms is the vform object.
                result.put("viewType", curObj.getTableType());
                result.put("objId", Util.null2String(objId));
                result.put("isExist", "true");
                result.put("hasCopyRight", false);
                if (!isVform) {
                    result.put("enableComment", obj.getEnableComment());
                    result.put("enableLog", obj.getEnableLog());
                }
                // matterModule is returned only for single-matter objects.
                String matterModule = "ebuilderform";
                // Example: object 42 with matter single set to 1 gives "ebuilderform_42".
                if (Objects.nonNull(obj.getMatterSingle()) && obj.getMatterSingle() == 1) {
                    matterModule = matterModule + "_" + objId;
                    result.put("matterModule", matterModule);
                }
                ObjConstants.AUTO_SAVE_STATUS.ON.equals(obj.getAutoSave());
                // Quick edit is on when the object's quickEdit equals the AUTO_SAVE_STATUS ON
                // value.
                boolean quickEdit = ObjConstants.AUTO_SAVE_STATUS.ON.equals(obj.getQuickEdit());

                // These three default to false and are only changed by the approval check below.
                Boolean relateApproval = false; //是否关联流程
                Boolean useWfCustomTitle = false; //是否使用流程标题
                boolean flowDownGrade = false; //是否降级；
                List<String> workflowIdList = new ArrayList<String>();
                // Flow linkage is checked for flow records, for create requests (no ids, or type
                // "1") and for drafts; other records keep the defaults.
                if (Util.equals(simpleData.getIsFlow(), 1) || ((StringUtils.isEmpty(dataId) && StringUtils.isEmpty(formDataId)))
                        || "1".equals(type) || Util.equals(simpleData.getDataStatus(), 0)) {
                    // Only RpcException is caught; it is logged and the defaults (no approval, no
                    // custom title, no downgrade) remain.
                    try {
                        logger.info("getDetail==gotocheckRelateApproval==objId:" + objId + "<<<TenantKey" + user.getTenantKey());
                        Map<String, Object> validApprovalMap = ebuilderFlowForFormService.checkRelateApproval(
                                Objects.isNull(employeeUtil.getCurrentUser()) ? user : employeeUtil.getCurrentUser(), objId);
                        // A null answer leaves every default in place.
                        if (Objects.nonNull(validApprovalMap)) {
                            relateApproval = (Boolean)validApprovalMap.getOrDefault("relateApproval", false);
                            workflowIdList = (List)validApprovalMap.getOrDefault("workflowId",new ArrayList<String>());
                            logger.info("getDetail==gotocheckRelateApproval=====relateApproval:" + relateApproval);
                            useWfCustomTitle = (Boolean)validApprovalMap.getOrDefault("useCustomTitle", false);
                            logger.info("getDetail==gotocheckRelateApproval=====useWfCustomTitle:" + useWfCustomTitle);
                            // flowDownGrade is parsed from the answer's string form; it is only
                            // logged.
                            flowDownGrade = Boolean.parseBoolean(Util.null2String(validApprovalMap.get("flowDownGrade")));
                            logger.info("getDetail==gotocheckRelateApproval==是否降级:" +"===flowDownGrade:" + flowDownGrade);
                        }
                    } catch (RpcException e) {
                        logger.error("getDetail==objId:" + objId + "<<<" + ExceptionUtils.getStackTrace(e), e);
                    }
                }
                // workflowId and viewType go on detail, so they reach the caller only through the
                // create branch or the final vform answer.
                detail.put("workflowId", workflowIdList);
                detail.put("viewType", curObj.getTableType());

                //echo代码
                if (isVform) {
                    // Old vform records are only checked for view right on the object's first page
                    // layout; with no layouts the answer is hasRight false.
                    List<PageLayout> pageLayouts = pageLayoutService.getPageLayoutsByObjId(StringUtils.toString(curObj.getId()), null, null, user);
                    if (Util.isEmpty(pageLayouts)) {
                        result.put("hasRight", false);
                        return result;
                    }
                    // The first layout, or an empty one when that entry is null, decides the
                    // answer.
                    PageLayout pageLayout = Util.emptyOr(pageLayouts.get(0), new PageLayout());
                    // The layout service answers view right for the user's employee id and tenant;
                    // its data becomes hasRight.
                    Boolean canCreate = ebFormLayoutService.checkPageLayoutRight(pageLayout.getId(), OptType.VIEW, user.getEmployeeId(), user.getTenantKey()).getData();
                    result.put("hasRight", canCreate);
                    return result;
                }

                // Create branch: taken when both ids are empty or type is "1".
                if (StringUtils.isEmpty(dataId) && StringUtils.isEmpty(formDataId) || type.equals("1")) {

                    // Create permission is checked for the extra identity when another operator is
                    // given, otherwise for the user.
                    boolean canCreate = permissionUtils.checkCreatePermissionForCard(Objects.nonNull(otherOperator), extraSimpleEmployee, objId);
                    detail.put("hasRight", canCreate);
                    // When creation is not allowed, the earlier result map is returned.
                    if (!canCreate) {
                        return result;
                    }
                    // When creation is allowed, result is replaced by detail, so only keys placed
                    // on detail plus those added afterwards reach the caller.
                    detail.put("useWfCustomTitle", useWfCustomTitle);
                    detail.put("appId", Util.null2String(obj.getAppId()));
                    detail.put("associatedAuthorization", obj.getAssociatedAuthorization());
                    //以创建卡片方式解析
                    result = detail;
                    //增加isHiddenHeader
                    result.put("isHiddenHeader", Util.isEmpty(obj.getIsHiddenHeader()) ? 0 : obj.getIsHiddenHeader());
                    // Display flags and autoSave are copied onto the create answer.
                    result.put("hiddenFormTitle", Util.isEmpty(obj.getHiddenFormTitle()) ? 0 : obj.getHiddenFormTitle());
                    result.put("autoSave", obj.getAutoSave());
                    // Type "1" also gets a create file-right token for this object and employee as
                    // secretKey.
                    if (Objects.equals("1", type)) {
                        result.put("secretKey", fileRightUtil.generateCreateFileRightToken(objId + "", user.getEmployeeId()));
                    }
                    // Copying needs agree right on the source record, or read or update permission
                    // on it from the private getDetail; only then is the source's full form data,
                    // processed by the form data service, returned.
                    if (copyid != null && copyid > 0) {
                        //判断是否有被复制人的权限
                        boolean hasCopyRight = moduleRightUtil.getAgreeRight(copyid.toString(), user);
                        // Checks only data_read and data_update on the source record, using the
                        // extra identity when given.
                        detailForCopy = getDetail(otherOperator, extraSimpleEmployee, obj, copyid, hasCopyRight, Util.null2String(params.get("fromRecycle")), isMonitor,
                                new DataPermissionTypeEnum[] { DataPermissionTypeEnum.data_read, DataPermissionTypeEnum.data_update });
                        // hasCopyRight becomes true when the source's permissions include
                        // data_update or data_read.
                        if (detailForCopy != null && detailForCopy.containsKey("permissions")) {
                            List<String> permissionsForCopy = (List<String>) detailForCopy.get("permissions");
                            if (permissionsForCopy.contains("data_update") || permissionsForCopy.contains("data_read")) {
                                result.put("hasCopyRight", true);
                            }
                        }
                        // Either the agree right or the permission-based copy right is enough to
                        // return the form data.
                        if (hasCopyRight || Boolean.TRUE.equals(result.get("hasCopyRight"))) {
                            FormData formData = formDataService.getFullFormData(copyid, user);
                            formData = formDataService.processFormData(formData, user);
                            result.put("formData", formData);
                        }

                        // 保存被复制的单据id
                        String copyFormDataId = dataDao.getFormDataIdByDataId(tenantKey, copyid);
                        // copyFormDataId is always set when copying: the source's form data id, or
                        // an empty string when none is found.
                        if (Util.isNotEmpty(copyFormDataId)) {
                            result.put("copyFormDataId", copyFormDataId);
                        } else {
                            result.put("copyFormDataId", "");

                        }

                    }

                    // Create matter show type defaults to 2; types 0 and 1 also get a
                    // pre-generated tempDataId, which addData uses as the record id when positive.
                    int matterShowType = Util.getIntValue(Util.null2String(obj.getCreateCardMatter()), 2);
                    result.put("matterShowType", matterShowType);
                    // Example: createCardMatter "1" gives matterShowType 1 and a tempDataId; empty
                    // gives 2 and none.
                    if (matterShowType == 0 || matterShowType == 1)
                        result.put("tempDataId", Util.null2String(IdGenerator.generate()));
                } else {
                    // View and edit matter show type defaults to 1.
                    int matterShowType = Util.getIntValue(Util.null2String(obj.getReadCardMatter()), 1);
                    result.put("matterShowType", matterShowType);

                    // objectDataRight lets a user without data permissions still read, through
                    // module or agree rights.
                    boolean objectDataRight = false;
                    boolean moduleDataRight = false;
                    //查看卡片方式
                    if (type.equals("0") && (fromMatter.equals("1") || associatedAuthorization)) {
                        // Module data right is checked only for view requests coming from a matter
                        // or with associated authorization.
                        String fieldId = Util.null2String(params.get("fieldId"));
                        // With associated authorization the related record id is taken from
                        // modeDataId instead of objectId.
                        if (associatedAuthorization) {
                            objectId = Util.null2String(params.get("modeDataId"));
                        }
                        // Module data right for the record given the field, object, module and app
                        // context.
                        moduleDataRight = moduleRightUtil.getModuleDataRight(associatedAuthorization, fieldId, obj, dataId, objectId, objectModule, objectAppId, user);
                        // An association or module-linked access that passes also gets an
                        // association file-right token as secretKey.
                        boolean isAssociatedFlag = associatedAuthorization || Util.isNotEmpty(objectModule);
                        if (isAssociatedFlag && moduleDataRight) {
                            fileToken = fileRightUtil.generateAssociationFileRightToken(objId, dataId, user.getEmployeeId());
                            result.put("secretKey", fileToken);
                        }
                    }

                    // Module right, when granted, is enough; otherwise the agree right on the
                    // record is asked.
                    if (moduleDataRight) {
                        objectDataRight = moduleDataRight;
                    } else {
                        objectDataRight = moduleRightUtil.getAgreeRight(dataId, user);
                    }
                    // Whichever of record id and form data id is missing is looked up from the
                    // other.
                    if (StringUtils.isEmpty(dataId)) {
                        dataId = getDataIdByFormDataId(user, Util.getLongValue(formDataId));
                    } else if (StringUtils.isEmpty(formDataId)) {
                        formDataId = dataDao.getFormDataIdByDataId(tenantKey, Util.getLongValue(dataId));
                    }
                    // A record that cannot be resolved from either id answers isExist false.
                    if (StringUtils.isEmpty(dataId)) {
                        result.put("isExist", "false");
                        return result;
                    }

                    // data stays an empty map when fromRecycle is neither "true" nor "false".
                    Map<String, Object> data = new HashMap<String, Object>();
                    Boolean fromNotDelete = false;
                    // "false" reads the live row; "true" reads the deleted row first and falls
                    // back to the live one, marking that fallback with fromNotDelete.
                    if ("false".equals(fromRecycle)) {
                        data = dataDao.getSimpleDataByDataId(Util.getLongValue(dataId, 0L), user.getTenantKey());
                    } else if ("true".equals(fromRecycle)) {
                        data = dataDao.getDelete_SimpleDataByDataId(Util.getLongValue(dataId, 0L), user.getTenantKey());
                        if (Util.isEmpty(data)) {
                            data = dataDao.getSimpleDataByDataId(Util.getLongValue(dataId, 0L), user.getTenantKey());
                            fromNotDelete = true;
                        }
                    }

                    //表单是否开启了密级
                    Integer classification = obj.getClassification();
                    // Classification applies only when protection is on for both the object and
                    // the tenant and the object has a classification value.
                    boolean isOpenClassForObj = classficationHelper.openClassfication(objId, tenantKey);
                    boolean openClassifiedProtection = classficationHelper.isOpenClassifiedProtection(user.getTenantKey());
                    // 权限校验
                    if (isOpenClassForObj && openClassifiedProtection && Objects.nonNull(classification)) {
                        // A null row under protection answers isExist false before the level
                        // check.
                        if (data == null) {
                            result.put("isExist", "false");
                            return result;
                        }
                        // The row's level defaults to 0 when absent or unparsable.
                        int dataResourceLevel = Util.getIntValue(Util.null2String(data.get("classification")), 0);
                        ClassificationExtendParam classificationExtendParam = new ClassificationExtendParam();
                        HttpServletRequest request = RequestHolder.getRequest();
                        if (request != null) {
                            String agent = request.getHeader("user-agent");
                            classificationExtendParam.setUserAgent(agent);
                        }
                        // The level is checked for the user with the request's user agent, when a
                        // request is bound to the thread.
                        boolean resourceSeclevelRight = classifiedProtectionCommonService.hasResourceSeclevelRight(
                                dataResourceLevel, user.getEmployeeId(), user.getTenantKey(), classificationExtendParam);
                        if (!resourceSeclevelRight) {
                            logger.info("用户 id: {} 的密级 不足查看数据 ，鉴权结果: {}", user.getEmployeeId(), resourceSeclevelRight);
                            result.put("hasRight", false);
                            return result;
                        }
                    }
                    // 是否有监控权限
                    if (isMonitor && !permissionService.checkMonitorRight(objId, DataPermissionTypeEnum.monitor_read.getValue(), user)
                            && !permissionService.checkDataMonitorRight(Util.getLongValue(dataId), DataPermissionTypeEnum.monitor_read.getValue(), objId,
                            user)) {
                        // Monitor view needs object-level or record-level monitor read right;
                        // lacking both answers hasRight false.
                        result.put("hasRight", false);
                        return result;
                    }

                    // A forward serial id triggers the forward-encryption handling for this user
                    // and record.
                    if (Util.isNotEmpty(forwardSerialId)) {
                        encryptHelper.handleForwardEncrypt(user, forwardSerialId, Util.getLongValue(dataId));
                    }
                    // A null row answers isExist false.
                    if (data == null) {
                        result.put("isExist", "false");
                        return result;
                    }
                    result.put("title", Util.null2String(data.get("name")));
                    // Flow id and status decide between the workflow answer and the permission
                    // path.
                    String flowId = Util.null2String(data.get("flow_id"));
                    String flow_status = Util.null2String(data.get("flow_status"));
                    Util.null2String(data.get("id"));
                    // imGroupRight can grant access on its own when a weappAuthStr is sent and the
                    // group check passes.
                    boolean imGroupRight = false;
                    String weappAuthStr = Util.null2String(params.get("weappAuthStr"));
                    // The group check runs only for a non-empty weappAuthStr.
                    if (Util.isNotEmpty(weappAuthStr)) {
                        //判断权限
                        imGroupRight = groupChatUtil.checkImGroupAuth(dataId, weappAuthStr, user);
                    }
                    //如果有流程
                    if (!Util.isEmpty(flowId) && (flow_status.equals("3") || flow_status.equals("4"))) {
                        // Records whose flow is in status "3" or "4" answer with workflow info
                        // from WfUtil plus display flags, and write both a flow read log and a
                        // data read log; the permission steps below are skipped.
                        result = wfUtil.getWfInfo(obj, Util.getLongValue(dataId, 0L), user, type, objectDataRight, fromMatter, quickEdit, isMobile.equals("1"), isMonitor);
                        result.put("watermark", waterMark);
                        if (Util.isNotEmpty(fileToken)) {
                            result.put("secretKey", fileToken);
                        }
                        result.put("title", Util.null2String(data.get("name")));
                        result.put("autoSave", obj.getAutoSave());
                        // The flow read log uses the flow id, the data read log a few lines down
                        // uses the record id.
                        logUtil.operateFlowLog(user, "read", flowId, objId);
                        CompanySeclevelEntity companySeclevelEntity = objService.companySeclevelEntity(user);
                        result.put("showCompany", companySeclevelEntity.isSupportCompany());
                        result.put("showSecLevel", companySeclevelEntity.isSupportSeclevel());
                        result.put("matterShowType", matterShowType);
                        result.put("associatedAuthorization", obj.getAssociatedAuthorization());
                        result.put("isHiddenHeader", Util.isEmpty(obj.getIsHiddenHeader()) ? 0 : obj.getIsHiddenHeader());
                        result.put("hiddenFormTitle", Util.isEmpty(obj.getHiddenFormTitle()) ? 0 : obj.getHiddenFormTitle());
                        result.put("enableLog", obj.getEnableLog());
                        logUtil.operateLog(user, "read", dataId, objId);
                        return result;
                    }
                    // Permissions limited to data_read and data_update, using the extra identity
                    // when another operator is given.
                    detail = getDetail(otherOperator, extraSimpleEmployee, obj, Util.getLongValue(dataId),
                            objectDataRight, fromRecycle, isMonitor,
                            new DataPermissionTypeEnum[]{
                                    DataPermissionTypeEnum.data_read,
                                    DataPermissionTypeEnum.data_update});
                    // Company and security-level support flags come from the object service for
                    // the user.
                    CompanySeclevelEntity companySeclevelEntity = objService.companySeclevelEntity(user);
                    result.put("showCompany", companySeclevelEntity.isSupportCompany());
                    result.put("showSecLevel", companySeclevelEntity.isSupportSeclevel());
                    // In the view branch copy rights are checked for the source record the same
                    // way, but no form data is loaded.
                    if (copyid != null && copyid > 0) {
                        detailForCopy = getDetail(otherOperator, extraSimpleEmployee, obj, copyid,
                                objectDataRight, fromRecycle, isMonitor,
                                new DataPermissionTypeEnum[]{
                                        DataPermissionTypeEnum.data_read,
                                        DataPermissionTypeEnum.data_update});
                        if (detailForCopy != null && detailForCopy.containsKey("permissions")) {
                            List<String> permissionsForCopy = (List<String>) detailForCopy.get("permissions");
                            if (permissionsForCopy.contains("data_update") || permissionsForCopy.contains("data_read")) {
                                result.put("hasCopyRight", true);
                            }
                        }

                    }
                    // The status is taken from the row returned by the private getDetail.
                    String dataStatus = StringUtils.toString(detail.get("data_status"));
                    // After a flow create-save action the record is treated as a draft, status
                    // "0", for the checks below.
                    boolean fromDoFlowCreateSaveAction = Boolean.parseBoolean(Util.null2String(params.get("fromDoFlowCreateSaveAction")));
                    if (fromDoFlowCreateSaveAction) {
                        dataStatus = "0";
                    }


                    // A missing row answers isExist false.
                    if (detail.get("isExist") != null && !(Boolean) detail.get("isExist")) {
                        result.put("isExist", "false");
                        return result;
                    } else if ((detail.get("hasRight") != null && !(Boolean) detail.get("hasRight")) && !imGroupRight) {
                        // No permissions and no object right answer hasRight false, unless the
                        // group check passed. showApply is added for matter views of non-draft
                        // records.
                        result.put("hasRight", false);
                        //增加申请权限逻辑
                        if (fromMatter.equals("1") && !"0".equals(dataStatus) && type.equals("0")) {
                            //流程审批通过后，才显示申请权限
                            result.put("showApply", true);
                            result.put("objId", Util.null2String(objId));
                            result.put("dataId", Util.null2String(dataId));
                        }
                        return result;
                    } else {
                        // hasRight starts from the group check; the permission test below can only
                        // raise it to true.
                        result.put("hasRight", imGroupRight); //imgroup权限传入
                    }
                    // A missing or empty permission list becomes an empty one, so the additions
                    // below work.
                    List<String> permissions = Util.isEmpty((List<String>) detail.get("permissions")) ? new ArrayList<String>() : (List<String>) detail.get("permissions");
                    // Object right adds data_read to the list.
                    if (!permissions.contains("data_read") && objectDataRight) {
                        permissions.add("data_read");
                    }

                    // isQuickEdit defaults to false and is always returned.
                    boolean isQuickEdit = false;
                    // Quick edit needs a non-monitor view, quick edit on for the object, and
                    // data_update.
                    if (!isMonitor && type.equals("0") && quickEdit && permissions.contains("data_update")) {
                        isQuickEdit = true;
                    }

                    result.put("isQuickEdit", isQuickEdit);
                    // Type "0" needs data_read and type "2" needs data_update; a granted view also
                    // writes a read log. Example: type "2" with only data_read and no group right
                    // leaves hasRight false.
                    if ((type.equals("0") && permissions.contains("data_read")) || (type.equals("2") && permissions.contains("data_update"))) {
                        result.put("hasRight", true);
                        if (type.equals("0")) {
                            logUtil.operateLog(user, "read", dataId, objId);
                        }
                    }
                    // A still-false hasRight returns here, with showApply for matter views of
                    // non-draft records.
                    if ((result.get("hasRight") != null && !(Boolean) result.get("hasRight"))) {
                        //增加申请权限逻辑
                        if (fromMatter.equals("1") && !"0".equals(dataStatus) && type.equals("0")) {
                            //流程审批通过后，才显示申请权限
                            result.put("showApply", true);
                            result.put("objId", Util.null2String(objId));
                            result.put("dataId", Util.null2String(dataId));
                        }
                        return result;
                    }

                    // appId goes on the row map from the private getDetail, which is not returned.
                    detail.put("appId", Util.null2String(obj.getAppId()));

                    //是否在回收站中
                    if (("false".equals(fromRecycle) || (fromNotDelete && "true".equals(fromRecycle)))
                            && "0".equals(dataStatus) && relateApproval) {
                        // Drafts of objects with a linked approval, opened outside the recycle bin
                        // or through the live fallback, get the workflow ids.
                        result.put("workflowId", workflowIdList);
                    }

                }

                // appId and hasOldPage are added to every successful non-vform answer.
                result.put("appId", Util.null2String(obj.getAppId()));
                result.put("hasOldPage", obj.getHasOldPage());

                // 处理特殊字段的数据
                repairData(simpleData, user);
                // Auto-save settings for the card and its edit and new layouts close the answer.
                result.put("autoSave", obj.getAutoSave());
                result.put("autoSaveEditLayout", obj.getAutoSaveEditLayout());
                result.put("autoSaveNewLayout", obj.getAutoSaveNewLayout());
            }
            return result;
        } else {
            // Object missing or with a status other than 0.
            result.put("errMsg", SystemEnv.getHtmlLabelName(190461L, "表单不存在或已被删除") + "！");
            return result;
        }
    }

    /**
     * 修复数据
     *
     * @param simpleData
     * @param user
     */
    private void repairData(SimpleEbdfData simpleData, SimpleEmployee user) {
        // Replaces a creator of -1 with the tenant's default external user, both in the row
        // (matched by form data id) and in the bean. Any failure is swallowed with an info log, so
        // the card still renders.
        try {
            if (Util.equals(-1L, simpleData.getCreator())) {
                SimpleEmployee defaultExternal = hrmRemoteExternalRPCService.queryAndInitDefaultExternal(user.getTenantKey(), user.getId());
                Long defaultExternalId = Util.getLongValue(defaultExternal.getId());
                dataDao.updateCreator(defaultExternalId, simpleData.getFormDataId(), user.getTenantKey());
                simpleData.setCreator(defaultExternalId);
            }
        } catch (Exception e) {
            logger.info("data repair failed");
        }

    }

    /**
     * Keeps button actions whose key is not in the exclusion list, preserving their order.
     */
    private List<ButtonWithAction> filterButtonActions(List<ButtonWithAction> buttonWithActions, List<String> excludeButtonKeys) {
        return buttonWithActions.stream().filter(n -> !excludeButtonKeys.contains(n.getButtonKey())).collect(Collectors.toList());
    }

    /**
     * Returns like and dislike counts plus the user's own like state for one record.
     */
    private LikeInfoDTO getLikeInfoByDataId(Long dataId, SimpleEmployee user) {
        String tenantKey = user.getTenantKey();
        LikeInfoDTO likeInfoDTO = dataDao.getLikeNums(dataId, tenantKey);
        // With no stored counts it returns zeros and like info -1; otherwise the user's state
        // comes from queryIsLike.
        if (Util.isNotEmpty(likeInfoDTO)) {
            int isLike = dataDao.queryIsLike(dataId, null, user.getEmployeeId(), tenantKey);
            likeInfoDTO.setLikeInfo(isLike);
        } else {
            likeInfoDTO = new LikeInfoDTO();
            likeInfoDTO.setLikeCount(0);
            likeInfoDTO.setDislikeCount(0);
            likeInfoDTO.setLikeInfo(-1);
        }
        return likeInfoDTO;
    }

    /**
     * Returns workflow info for a record whose flow is in status "3" or "4"; other existing
     * records get an empty map and a missing record gets isExist false.
     */
    @Override
    public Map<String, Object> getWfButton(Map<String, Object> params, SimpleEmployee user) {
        Map<String, Object> result = new HashMap<String, Object>();
        Long dataId = Util.getLongValue(Util.null2String(params.get("dataId")));
        Long objId = Util.getLongValue(Util.null2String(params.get("objId")));
        Obj obj = null;
        String type = Util.null2String(params.get("type"));
        String fromMatter = "0";
        //根据dataId，取行中的搜索字段的值
        Map<String, Object> data = dataDao.getSimpleDataByDataId(dataId, user.getTenantKey());

        // The row is read from ebdf_data by record id for the user's tenant.
        if (data != null) {
            String flowId = Util.null2String(data.get("flow_id"));
            String flow_status = Util.null2String(data.get("flow_status"));
            //如果存在工作流程，则获取工作流的相关信息，如果不是，则不需要获取
            if (!Util.isEmpty(flowId) && (flow_status.equals("3") || flow_status.equals("4"))) {
                // objectDataRight stays false except for view requests.
                boolean objectDataRight = false;
                // Module right is computed only for view requests (type "0"), which also load the
                // object.
                if (type.equals("0")) {
                    obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
                    String objectId = Util.null2String(params.get("objectId"));
                    String objectModule = Util.null2String(params.get("objectModule"));
                    objectDataRight = moduleRightUtil.getModuleDataRight(obj, Util.null2String(dataId), objectId, objectModule, user);


                    // fromMatter becomes "1" when neither objectId nor objectModule is given.
                    if (Util.isEmpty(objectId) && Util.isEmpty(objectModule)) {
                        fromMatter = "1";//来自于普通列表
                    }
                }
                // Quick edit and monitor are passed as false; mobile comes from isMobile "1".
                result = wfUtil.getWfInfo(obj, dataId, user, type, objectDataRight, fromMatter, false, Util.null2String(params.get("isMobile")).equals("1"), false);

            }
        } else {
            // A missing row is the only case that sets isExist.
            result.put("isExist", "false");
        }
        return result;
    }

    /**
     * Loads the row (live, or deleted then live for recycle views) and attaches the permission
     * list. A missing row gives a map with just isExist false. No permissions and no object right
     * give the row with hasRight false. Otherwise the row gains permissions and the object's show
     * name. fromRecycle values other than "true" or "false" leave an empty map, which still goes
     * through the permission step.
     */
    private Map<String, Object> getDetail(Long isOtherOperator, SimpleEmployee user, Obj obj, Long id, boolean objectDataRight, String fromRecycle, boolean isMonitor, DataPermissionTypeEnum[] dataPermissionTypes) {
        String tenantKey = user.getTenantKey();
        Map<String, Object> data = new HashMap<String, Object>();
        // Same "false"/"true" handling as the view branch of the public getDetail.
        if ("false".equals(fromRecycle)) {
            data = dataDao.getSimpleDataByDataId(id, tenantKey);
        } else if ("true".equals(fromRecycle)) {
            data = dataDao.getDelete_SimpleDataByDataId(id, tenantKey);
            if (Util.isEmpty(data)) {
                data = dataDao.getSimpleDataByDataId(id, tenantKey);
            }
        }

        // Only null counts as missing here; an empty map continues.
        if (data == null) {
            data = new HashMap<String, Object>();
            data.put("isExist", false);
            return data;
        }
        // The delegated operator id, possibly null, travels on the returned row.
        data.put("otherOperator", isOtherOperator);

        // Permissions are computed for the given user with the requested types only.
        List<String> permissions = getPermissions(data, obj, isMonitor, user, dataPermissionTypes);
        // Object right rescues an empty permission list, so such a row is returned with an empty
        // list rather than hasRight false.
        if (permissions.isEmpty() && !objectDataRight) {
            data.put("hasRight", false);
            return data;
        }

        data.put("permissions", permissions);
        data.put("obj_show_name", obj.getShowName());
        return data;
    }

    /**
     * Overload that checks every DataPermissionTypeEnum value.
     */
    private Map<String, Object> getDetail(Long isOtherOperator, SimpleEmployee user, Obj obj, Long id, boolean objectDataRight, String fromRecycle, boolean isMonitor) {
        return getDetail(isOtherOperator, user, obj, id, objectDataRight, fromRecycle, isMonitor, DataPermissionTypeEnum.values());
    }

    /**
     * Computes permission names for one row. Status 100 gives only data_restore and data_delete,
     * and status 101 gives nothing from the checks. Monitor mode grants data_read and adds delete
     * and update from monitor rights; otherwise DataUtil supplies the list unless the row is a
     * draft of another user. A draft's creator always ends with read, update and delete, and
     * duplicates are removed at the end.
     */
    public List<String> getPermissions(Map<String, Object> data, Obj obj, boolean isMonitor, SimpleEmployee user, DataPermissionTypeEnum... dataPermissionTypes) {
        List<String> permissions = new ArrayList<String>();

        // The status is parsed from the row's data_status string.
        Integer status = Util.getIntValue(Util.null2String(data.get("data_status")));
        //已删除数据只有恢复和删除两个权限
        if (status == 100) {
            permissions.add("data_restore");
            permissions.add("data_delete");
        } else if (status != 101) {

            // Monitor permissions combine object-level and record-level monitor rights for delete
            // and update.
            if (isMonitor) {
                permissions.add("data_read");

                if (permissionService.checkMonitorRight(obj.getId(), DataPermissionTypeEnum.monitor_delete.getValue(), user) ||
                        permissionService.checkDataMonitorRight(Util.getLongValue(Util.null2String(data.get("id"))), DataPermissionTypeEnum.monitor_delete.getValue(), obj.getId(), user)) {
                    permissions.add("data_delete");
                }
                if (permissionService.checkMonitorRight(obj.getId(), DataPermissionTypeEnum.monitor_update.getValue(), user) ||
                        permissionService.checkDataMonitorRight(Util.getLongValue(Util.null2String(data.get("id"))), DataPermissionTypeEnum.monitor_update.getValue(), obj.getId(), user)) {
                    permissions.add("data_update");
                }
            } else {
                // Non-monitor rows go to DataUtil unless they are drafts of someone else; example:
                // status 0 created by another user yields an empty list.
                if (status != 0 || StringUtils.toString(data.get("creator")).equals(StringUtils.toString(user.getEmployeeId()))) {
                    permissions = this.dataUtil.getDataPermissions(user, obj, data, dataPermissionTypes);
                }
            }
        }


        //草稿数据的创建人始终具有“读取、编辑、删除”权限
        if (status == 0 && StringUtils.toString(data.get("creator")).equals(StringUtils.toString(user.getEmployeeId()))) {
            // Each missing name is added once, so an existing entry is not repeated.
            if (!permissions.contains("data_read")) {
                permissions.add("data_read");
            }
            if (!permissions.contains("data_update")) {
                permissions.add("data_update");
            }
            if (!permissions.contains("data_delete")) {
                permissions.add("data_delete");
            }
        }

        // distinct keeps the first occurrence of each name.
        permissions = permissions.stream().distinct().collect(Collectors.toList());//过滤重复权限ID
        return permissions;
    }

    /**
     * Overload that checks every DataPermissionTypeEnum value.
     */
    public List<String> getPermissions(Map<String, Object> data, Obj obj, boolean isMonitor, SimpleEmployee user) {
        return getPermissions(data, obj, isMonitor, user, DataPermissionTypeEnum.values());
    }

    /**
     * Clears a field's column for all of the object's rows after the route check; the column is
     * "field_" plus the field number, e.g. number 8 gives field_8.
     */
    @SuppressWarnings("Duplicates")
    @Override
    public void deleteFieldValue(String tenantKey, Long objId, Field field) {
        Obj obj = objDao.selectByPrimaryKey(objId, tenantKey);
        ebRuntimeHelper.checkCorrectRouteByObj(obj);
        // The column name comes from the field number, not the field id.
        dataDao.deleteFieldValue("field_" + field.getNumber(), objId, tenantKey);
    }

    /**
     * Fills a field's column for the object's rows from its stored values; the column is named the
     * same way as in deleteFieldValue.
     */
    @Override
    public void syncFieldValue(String tenantKey, Long objId, Field field) {
        logger.info("===fieldName=field_" + field.getNumber() + "===objId=" + objId + "===fieldId=" + field.getId() + "===tenantKey=" + tenantKey);
        dataDao.syncFieldValue("field_" + field.getNumber(), objId, field.getId(), tenantKey);
    }

    /**
     * Loads the record row for the form data id and copies all its synced field values into the
     * row.
     */
    @Override
    public void syncDataByFormDataId(String tenantKey, Long employeeId, Long formDataId) {
        Data data = dataDao.getDataByFormDataId(tenantKey, formDataId);
        syncData(tenantKey, employeeId, data, true);
    }

    //表建模全量同步单据
    private void syncData(String tenantKey, Long employeeId, Data data, boolean clearOrgs) {
        // Copies the stored form field values of one record into its ebdf_data columns with a
        // single UPDATE. Field names are used as form field ids. Multi-select fields configured as
        // multiple are left out of the value map and therefore written as null; other choice
        // fields store the option id, TextArea the text id, and others the plain value. Fields
        // with no value are set to null, and a type 2 search notification follows when search is
        // enabled.
        Obj obj = objDao.selectByPrimaryKey(data.getObjId(), tenantKey);
        ebRuntimeHelper.checkCorrectRouteByObj(obj);
        List<Long> formDataIds = new ArrayList<Long>(1);
        formDataIds.add(data.getFormDataId());

        // Only synced fields that are not deleted are copied; none means nothing is written.
        List<Field> fields = fieldService.getSyncedFieldsWithOutDelete(tenantKey, data.getObjId());
        if (fields == null || fields.isEmpty()) {
            return;
        }

        List<String> fieldIds = new ArrayList<String>(fields.size());
        List<Long> formFieldIds = new ArrayList<Long>(fields.size());
        Map<String, Integer> fieldIdNumbersMap = new HashMap<String, Integer>();
        Map<String, Boolean> fieldIdMultiSelectsMap = new HashMap<String, Boolean>();
        // Each field's name maps to its column number and its multi-select setting.
        for (Field field : fields) {
            String name = field.getName();
            // Names that Util.getLongValue cannot parse without throwing are left out of the value
            // lookup but still get a column below.
            try {
                formFieldIds.add(Util.getLongValue(name));
            } catch (Exception e) {
            }
            fieldIds.add(name);
            fieldIdNumbersMap.put(name, field.getNumber());
            fieldIdMultiSelectsMap.put(name, field.getMultiSelect());
        }

        // Values are loaded for the single form data id and the parsed field ids.
        List<FormFieldValue> fieldValues = dataPublicDao.getFormFieldValues(formDataIds, formFieldIds, UserUtils.getEmployee(employeeId, tenantKey));
        // The SQL targets the ebdf_DATA table by tenant and id.
        StringBuilder sql = new StringBuilder("UPDATE ebdf_DATA SET ");
        Map<String, String> fieldValuesMap = new HashMap<String, String>();
        if (fieldValues != null && !fieldValues.isEmpty()) {
            for (FormFieldValue fieldValue : fieldValues) {
                String fieldId = fieldValue.getFieldId().toString();
                String fieldType = fieldValue.getFieldType();
                if (fieldType == null) {
                    continue;
                }

                // Choice fields configured as multiple are skipped; single choice stores the
                // option id.
                if (ComponentKeyUtil.isDoMultiSelect(fieldType)) {
                    Boolean multiSelect = fieldIdMultiSelectsMap.get(fieldId);
                    if (multiSelect != null && multiSelect) {
                        continue;
                    } else {
                        String fieldOptionId = fieldValue.getFieldOptionId();
                        fieldValuesMap.put(fieldId, fieldOptionId);
                    }
                } else if (fieldType.equals("TextArea")) {
                    // TextArea stores the text record id, not the text itself.
                    fieldValuesMap.put(fieldId, fieldValue.getFieldTextId());
                } else {
                    fieldValuesMap.put(fieldId, fieldValue.getFieldValue());
                }
            }
        }

        List<Object> params = new ArrayList<Object>();
        // Example: fields a (number 3) and b (number 7) with a value only for a give "UPDATE
        // ebdf_DATA SET FIELD_3=?,FIELD_7=null WHERE TENANT_KEY=? AND ID=?" with parameters the
        // value, the tenant and the record id.
        for (int i = 0; i < fieldIds.size(); i++) {
            String fieldId = fieldIds.get(i);
            if (i > 0) {
                sql.append(",");
            }

            sql.append("FIELD_");
            sql.append(fieldIdNumbersMap.get(fieldId));
            sql.append("=");
            String fieldValue = fieldValuesMap.get(fieldId);
            // A field without a value is written as SQL null rather than a bound parameter.
            if (fieldValue == null) {
                sql.append("null");
            } else {
                sql.append("?");
                params.add(fieldValue.replace("'", "''"));
            }
        }
        // The tenant and record id are bound last, after all field parameters, in the same order
        // as the placeholders.
        sql.append(" WHERE TENANT_KEY=? AND ID=?");
        params.add(tenantKey);
        params.add(data.getId());

        // One statement for all fields.
        dataDao.updateAndInsertSql(sql.toString(), params);

        SimpleEmployee simpleEmployee = new SimpleEmployee(tenantKey);
        simpleEmployee.setId(employeeId);
        // Search collection for the updated record uses notification type 2.
        if (sendESNotification.checkEnableFullSearchByObjId(StringUtils.toString(data.getObjId()), tenantKey)) {

            sendESNotification.sendDataNotification(StringUtils.toString(data.getId()), tenantKey, 2);
        }
    }

    /**
     * Returns the form data id as a string.
     */
    @Override
    public String getFormDataIdByDataId(String tenantKey, Long dataId) {
        String formDataId = dataDao.getFormDataIdByDataId(tenantKey, dataId);
        return formDataId;
    }

    /**
     * Delegates with no delegated operator.
     */
    @Override
    public Map<String, Object> getDataName(Long objId, Long id, SimpleEmployee user, Boolean isFlowEnd) {
        return this.getDataName(objId, id, user, isFlowEnd, null);
    }

    /**
     * 取数据名称，默认规则：对象名称-创建人名称-创建时间(精确到分钟)
     *
     * @param objId
     * @param id
     * @param user
     * @param isFlowEnd
     * @param otherOperator 代理操作人,可为空
     * @return
     */
    @Override
    public Map<String, Object> getDataName(Long objId, Long id, SimpleEmployee user, Boolean isFlowEnd, Long otherOperator) {
        // Returns objInfo (name-edit flags and whether a flow title is set), dataInfo (name,
        // creator, department, times, status, classification, updater, flow number) and the record
        // id. For an existing row the values come from the row with keys matched
        // case-insensitively; with no row the creator is the delegated operator or the user, and
        // the time is now. An empty name falls back to the default pattern, an ended flow may
        // replace it with the flow name, and system variables in the final name are parsed.
        Map<String, Object> result = new HashMap<>(16);
        Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
        Map<String, Object> objInfo = new HashMap<String, Object>();

        // dnEnable and dnEdit describe the object's data-name settings; the defaults are "0" and
        // 0.
        String dnEnable = obj.getDnEnable();
        int dnEdit = 0;
        if (Util.isNotEmpty(obj.getDnEdit())) {
            dnEdit = obj.getDnEdit();
        }
        // Null or empty dnEnable becomes "0".
        if (dnEnable == null || "".equals(dnEnable)) {
            dnEnable = "0";
        }
        objInfo.put("dnEdit", dnEdit);
        objInfo.put("dnEnable", dnEnable);
        objInfo.put("isFlowTitleSet", "0");
        Map<String, Object> dataInfo = new HashMap<>();

        Map<String, Object> data = new HashMap<>();
        // A null or empty id skips the lookup and leaves an empty map.
        if (Util.isNotEmpty(id)) {
            data = dataDao.getDataByDataId(user.getTenantKey(), id);
        }
        // Existing row branch.
        if (Util.isNotEmpty(data)) {
            // Case-insensitive keys let both "creator" and "FLOW_ID" style keys work.
            data = EbuilderDBUtil.getCaseInsensitiveMap(data);

            Long creator = Util.getLongValue(StringUtils.toString(data.get("creator")));
            SimpleEmployee creatorSimpleEmployee = employeeUtil.getSimpleEmployeeById(user.getTenantKey(), creator);
            if (Util.isEmpty(creatorSimpleEmployee)) {
                logger.info("creatorSimpleEmployee is null,creator={}", creator);
            }
            // The stored name is HTML-unescaped before it is returned.
            dataInfo.put("dataName", StringEscapeUtils.unescapeHtml(data.get("name").toString()));
            String createTimeVal = Util.null2String(data.get("create_time"));
            // create_time is formatted with DateUtil.getFullDate when it is a Timestamp, otherwise
            // its string form is used.
            if (data.get("create_time") instanceof Timestamp) {
                Timestamp createTime = (Timestamp) data.get("create_time");
                createTimeVal = DateUtil.getFullDate(createTime);
            }
            dataInfo.put("createTime", createTimeVal);

            // 修改时间、修改人
            String updateTimeVal = Util.null2String(data.get("update_time"));
            if (data.get("update_time") instanceof Timestamp) {
                Timestamp updateTime = (Timestamp) data.get("update_time");
                updateTimeVal = DateUtil.getFullDate(updateTime);
            }
            dataInfo.put("updateTime", updateTimeVal);
            dataInfo.put("creator", StringUtils.toString(creator));
            dataInfo.put("dataStatus", data.get("data_status"));
            // A creator that is the tenant's default external user is shown with the guest label
            // and an empty department.
            boolean isDefaultExternal = hrmRemoteExternalRPCService.isDefaultExternal(null, data.get("creator"), user.getTenantKey());
            if (isDefaultExternal) {
                dataInfo.put("creatorName", SystemEnv.getHtmlLabelName(189940L, "游客"));
                dataInfo.put("department", "");
                dataInfo.put("departmentName", "");
            } else {
                // An unknown creator gets an empty name and no department keys.
                dataInfo.put("creatorName", Util.isEmpty(creatorSimpleEmployee) ? "" : creatorSimpleEmployee.getUsername());
                if (Util.isNotEmpty(creatorSimpleEmployee)) {
                    if (Util.isNotEmpty(creatorSimpleEmployee.getDepartment())) {
                        dataInfo.put("department", StringUtils.toString(creatorSimpleEmployee.getDepartment().getId()));
                        dataInfo.put("departmentName", creatorSimpleEmployee.getDepartment().getName());
                    }
                }
            }
            // Classification options are built from the row for the object and user.
            dataInfo.put("classification", this.handleDataClassification(data, obj, user));
            Map<String, Object> updaterMap = new HashMap<>();
            // updater is returned as id and name when it resolves to an employee, otherwise as an
            // empty map.
            if (Util.isNotEmpty(data.get("updater"))) {
                Long updaterId = Util.getLongValue(Util.null2String(data.get("updater")));
                SimpleEmployee updater = employeeUtil.getSimpleEmployeeById(user.getTenantKey(), updaterId);
                if (Util.isNotEmpty(updater)) {
                    updaterMap.put("id", Util.null2String(updater.getEmployeeId()));
                    updaterMap.put("name", Util.null2String(updater.getUsername()));
                }
            }
            dataInfo.put("updater", updaterMap);
            dataInfo.put("updateTime", StringUtils.toString(data.get("update_time")));

            // For an ended flow the flow system number is added.
            if (isFlowEnd) {
                boolean isView = true;
                Util.getLongValue(Util.null2String(data.get("FLOW_ID")));
                // flowSystemNumber is the row's flow_system_number as a string.
                dataInfo.put("flowSystemNumber", isView ? (Util.null2String(data.get("flow_system_number"))) : "");
            }

        } else {
            // With no existing row, the creator shown is the delegated operator when one is given,
            // otherwise the current user.
            Long creatorId = user.getEmployeeId();
            // With no existing row, a given delegated operator is shown as the creator.
            if (Util.isNotEmpty(otherOperator)) {
                creatorId = otherOperator;
            }
            // The creator's department is added only when the employee has one.
            SimpleEmployee creatorSimpleEmployee = employeeUtil.getSimpleEmployeeById(user.getTenantKey(), creatorId);
            dataInfo.put("createTime", DateUtils.getTimestampString(DateUtils.getCurrentTimestamp()));
            dataInfo.put("creator", StringUtils.toString(creatorId));
            dataInfo.put("creatorName", creatorSimpleEmployee.getUsername());

            if (Util.isNotEmpty(creatorSimpleEmployee.getDepartment())) {
                dataInfo.put("department", StringUtils.toString(creatorSimpleEmployee.getDepartment().getId()));
                dataInfo.put("departmentName", creatorSimpleEmployee.getDepartment().getName());
            }
            // A new record gets the user's classification options.
            this.handleUserClassification(dataInfo, user, obj);

        }
        // An internationalized show name is replaced with the user's language text before the
        // default name is built.
        if (mutilangSetHelper.hasBeenInternationalized(obj.getShowNameLabelId())) {
            obj.setShowName(mutilangSetHelper.replaceMultilangsetData(obj.getShowName(), "", user.getEmployeeId(), user.getTenantKey(), obj.getShowNameLabelId()));
        }
        // Example: an empty or blank name gives show name, "-" and user name, a space, and the
        // timestamp cut to 16 characters.
        if (StringUtils.toString(dataInfo.get("dataName")).trim().equals("")) {
            // 默认规则： 对象显示名称-人员姓名 日期
            dataInfo.put("dataName", obj.getShowName() + DataNameUtil.dealUserNameWithSymbol("-", user.getUsername()) + " " + Util.null2String(DateUtils.getCurrentTimestamp()).substring(0, 16));

        }
        // For an ended flow the flow service supplies the name and whether a flow title is set;
        // RpcException is logged and the earlier name kept.
        if (isFlowEnd) {
            try {
                // A non-empty flow name replaces the name.
                String flowName = ebuilderFlowForFormService.getFlowNameByDataId(obj.getAppId(), user.getTenantKey(), id);
                // isFlowTitleSet becomes "1" only when the flow service says a title is set.
                boolean isFlowTitleSet = ebuilderFlowForFormService.isFlowTitleSet(obj.getAppId(), id, user);
                if (isFlowTitleSet) {
                    objInfo.put("isFlowTitleSet", "1");
                }

                // An empty flow name leaves the current name.
                if (!StringUtils.isEmpty(flowName)) {
                    dataInfo.put("dataName", flowName);
                }

            } catch (RpcException e) {
                logger.error("getFlowNameByDataId==id:" + id + "<<<" + e.getMessage() + "," + ExceptionUtils.getStackTrace(e), e);

            }
        }

        // System variables in the final name are resolved last, whatever source the name came
        // from.
        dataInfo.put("dataName", SystemVariableParser.parse(Util.null2String(dataInfo.get("dataName"))));
        result.put("objInfo", objInfo);
        result.put("dataInfo", dataInfo);
        // The id is the row's id as a string, empty when no row was found.
        result.put("id", StringUtils.toString(data.get("id")));
        return result;
    }

	@Deprecated
	private List<WeaFormOption> handleDataClassification(Map<String,Object> dataInfo, Obj obj) {
		return Collections.emptyList();
	}

	/**
	 * Builds the classification option list for an existing row, only when the object's
	 * classification flag is 1, and returns an empty list otherwise. Drafts get the user's option
	 * list, with the stored level marked default and given the stored expiry; other rows get one
	 * option built from the cached classification for the stored level.
	 */
	private List<WeaDSFormOptionDto> handleDataClassification(Map<String, Object> dataInfo, Obj obj, SimpleEmployee user) {
		if(Objects.isNull(obj.getClassification()) || obj.getClassification() != 1) {
			return Collections.emptyList();
		}
		
		// Level and expiry are read before handleUserClassification overwrites the
		// "classification" key of the same map with the option list.
		String classification = StringUtils.toString(dataInfo.get("classification"));
		String classificationExpire = StringUtils.toString(dataInfo.get("classification_expire"));
		
		// 获取当前数据状态
		int dataStatus = Util.getIntValue(Util.null2String(dataInfo.get("data_status")));
		// Status 0 is treated as a draft.
		if (dataStatus == 0) {
			// 当前数据为草稿数据 获取默认数据分类列表
			handleUserClassification(dataInfo, UserContext.getCurrentUser(), obj);
			// The option list is read back from the map that handleUserClassification filled.
			@SuppressWarnings("unchecked")
			List<WeaDSFormOptionDto> classList = (List<WeaDSFormOptionDto>) dataInfo.get("classification");
			if(!CollectionUtils.isEmpty(classList)) {
				String tempClassficationExpire = classificationExpire;
				// Marks the option whose id equals the stored level as default and gives it the
				// stored expiry; every other option gets isDefault 0.
				final List<WeaDSFormOptionDto> collect = classList.stream().peek((weaFormOption) -> {
					if (classification.equals(weaFormOption.getId())) {
						weaFormOption.setIsDefault(1);
						weaFormOption.setValidity(tempClassficationExpire);
					} else {
						weaFormOption.setIsDefault(0);
					}
				}).collect(Collectors.toList());
				return collect;
			}
			// With no option list, whatever handleUserClassification stored is returned.
			return (List<WeaDSFormOptionDto>) dataInfo.get("classification");
		} else {
			// 数据分类处理
			int classificationCode = Util.getIntValue(classification);
			// The cached classification for the stored level supplies name, default flag and
			// validity.
			DSClassification classificationCache = classifiedProtectionCache.getResourceClassificationCache(obj.getTenantKey(), classificationCode);
			// 如果指定了分类的有效期就使用，否则使用资源绑定的分类的有效期
			String validity = Util.isNotEmpty(classificationExpire) ? classificationExpire : Util.null2String(
					classificationCache.getValidity());
			// The stored expiry wins over the cached validity; the option also carries the cached
			// default validity and identifier.
			WeaDSFormOptionDto formOption = new WeaDSFormOptionDto(classification, buildClassificationShowName(classificationCache),
					classificationCache.getIsDefault(), validity, classificationCache.getValidityDefault());
			formOption.setIdentifier(classificationCache.getIdentifier());
			return Collections.singletonList(formOption);
		}

	}

	/**
	 * Null cache entry gives an empty name; a custom show name wins over the standard one.
	 */
	private String buildClassificationShowName(DSClassification classificationCache) {
		if (classificationCache == null) {
			return "";
		}
		if (StringUtils.isEmpty(classificationCache.getCustomShowName())) {
			return classificationCache.getShowName();
		}
		return classificationCache.getCustomShowName();
	}

	/**
	 * Puts the user's classification options into dataInfo: the DTO list when classficationHelper
	 * returns one, else the raw options. Skipped unless the object's classification flag is 1.
	 */
	private void handleUserClassification(Map<String,Object> dataInfo, SimpleEmployee user, Obj obj) {
		if(Objects.isNull(obj.getClassification()) || obj.getClassification() != 1) {
			return;
		}
		// Options come from the object service for the user.
		List<WeaDSFormOption> weaDSFormOptions = objService.getWeaFormClassificationByUser(user);
		List<WeaDSFormOptionDto> weaDSFormOptionDtos = classficationHelper.getWeaDSFormResourceInfo(weaDSFormOptions, user);
		if (!CollectionUtils.isEmpty(weaDSFormOptionDtos)) {
			dataInfo.put("classification", weaDSFormOptionDtos);
		} else {
			dataInfo.put("classification", weaDSFormOptions);
		}
	}

	/**
	 * Checks one right on a record for a user. Drafts (status "0") are open only to their creator.
	 */
	@Override
	public boolean checkRight(String rightType, Long objId, Long dataId, SimpleEmployee user) {
		String dataStatus = "1";
		Long creatorId = 0L;
		// An id of 0 or less skips the lookup and is treated as status "1" with creator 0, so only
		// the permission checks apply; a positive id without a row returns false.
		if(dataId > 0){
			Map<String, Object> data = dataDao.getSimpleDataByDataId(dataId,user.getTenantKey());
			if (data == null) {
				return false;
			}
			dataStatus = Util.null2String(data.get("data_status"));
			creatorId = Util.getLongValue(Util.null2String(data.get("creator")),0l);
		}
		// Draft rule: creator only, whatever the right type.
		if (dataStatus.equals("0")) {
			if (creatorId.equals(user.getEmployeeId())) {
				return true;
			} else {
				return false;
			}
		}
		// Users flagged extra use the extra-identity check.
		if (user.isExtra()) {
			return permissionUtils.checkDataRightByExtra(user, objId, dataId, rightType);
		}
		return permissionUtils.checkDataRight(user, objId, dataId, rightType);
	}

	/**
	 * Collects prefill values for a new record as maps with fieldId and data. Precedence: system
	 * view or action values first, then association defaults for fields not yet present, then
	 * values derived from request parameters, tree conditions and the tableAdd button. For tenants
	 * using encryption, encrypted defaults are decrypted and desensitized fields of a copied
	 * record are added when missing. Empty entries are removed at the end.
	 */
	@Override
    public List<Map> getCreateDefaultValue(CreateDefaultValueRequest createDefaultValueRequest, SimpleEmployee user) {
        Long distributeId = createDefaultValueRequest.getDistributeId();
        // A distribute id switches the user to the one DistributeUtil picks for that distribution.
        if (Util.isNotEmpty(distributeId)) {
            Distribute distribute = distributeDao.getById(distributeId);
            user = distributeUtil.getCorrectUser(distribute, null, user);
        }
        List<Map> result = new ArrayList<>();
        String openSource = Util.null2String(createDefaultValueRequest.getOpenSource());
        String associationId = Util.null2String(createDefaultValueRequest.getAssociationId());
        String dataId = Util.null2String(createDefaultValueRequest.getAssociationDataId());
        Long objId = Util.getLongValue(Util.null2String(createDefaultValueRequest.getObjId()));

        // A null or empty paramWrapper is replaced with a new map on the request, so later steps
        // can add and remove keys.
        if (Util.isEmpty(createDefaultValueRequest.getParamWrapper())) {
            createDefaultValueRequest.setParamWrapper(new HashMap<>());
        }
        Map<String, Object> paramWrapper = createDefaultValueRequest.getParamWrapper();
        Object customParam = createDefaultValueRequest.getCustomParam();
        // customParam fills only absent or empty paramWrapper keys; example: wrapper {a: 1} and
        // customParam {a: 2, b: 3} give {a: 1, b: 3}.
        if (Util.isNotEmpty(customParam)) {
            JSONObject customParamNew = JSONObject.parseObject(JSONObject.toJSONString(customParam));
            for (Map.Entry<String, Object> customEntry : customParamNew.entrySet()) {
                String key = customEntry.getKey();
                Object value = customEntry.getValue();
                Object o = paramWrapper.get(key);
                if (Util.isEmpty(o)) {
                    paramWrapper.put(key, value);
                }
            }
        }
		// Runs before both lookups below: it may remove field_ keys from paramWrapper and sets the
		// request's link info, which the later steps read.
		boolean autoFullParams = resetRequestConfigForAutoFillParams(user, openSource, createDefaultValueRequest);

		// 获取通用按钮的默认值
        List<Map> urlResult = getCreateDefaultValueByParams(createDefaultValueRequest, user, openSource);
        // 获取系统创建按钮的默认值
        result = getCreateBySystemViewOrAction(createDefaultValueRequest, user, result, objId, autoFullParams);
        // 获取关联新建按钮的默认值
        if (!"".equals(associationId) && !"".equals(dataId)) {
            // Association defaults for the given association and record; merged after the system
            // values so those win.
            List<Map> defaultResult = dataAssociationService.getDefaultValueByDefaultAssociation(associationId, dataId, user);
            // merge defaultResult
            result = mergeResult(result,defaultResult);
        }
        // merge urlResult
        result = mergeResult(result,urlResult);
		
		// Decryption applies when the tenant uses form encryption and there are results.
		if (Util.isNotEmpty(result) && encryptHelper.isEbuilderEncrypt(user.getTenantKey())) {
			// 加密字段赋值默认值解密
			List<Long> allFieldIds = result.stream().map(n -> Util.getLongValue(Util.null2String(n.get("fieldId")))).collect(
					Collectors.toList());
			// Only fields that the encrypt helper reports as encrypted are decrypted.
			List<Long> encryptFieldIds = encryptHelper.getEncryptFieldIds(user.getTenantKey(), allFieldIds);
			if (Util.isNotEmpty(encryptFieldIds)) {
				// Each encrypted field's data content is replaced in place by its decrypted value.
				for (Map map : result) {
					Long fieldId = Util.getLongValue(Util.null2String(map.get("fieldId")));
					if (encryptFieldIds.contains(fieldId)) {
						Map<String, Object> data = (Map<String, Object>) map.get("data");
						String content = Util.null2String(data.get("content"));
						if (Util.isNotEmpty(content)) {
							String originValue = encryptHelper.decryptSingleData(content, fieldId, user.getTenantKey());
							data.put("content", originValue);
						}
					}
				}
			}
		}
		// Desensitized fields of the copied record are filled in only for encryption tenants.
		if (encryptHelper.isEbuilderEncrypt(user.getTenantKey())) {
			// 补充复制数据中脱敏字段的默认值
			List<Long> desenseFieldIds = getDesenseFormFieldIds(createDefaultValueRequest, user);
			// Only when copy fields carry desensitization settings.
			if (Util.isNotEmpty(desenseFieldIds)) {
				// 获取复制页面的脱敏字段内容
				Long isCopy = Util.getLongValue(Util.null2String(createDefaultValueRequest.getIsCopy()));
				// The isCopy value is the id of the record being copied; its desensitized details
				// become extra entries.
				List<Map> formDataDetails = getFormDataDetails(isCopy, user, desenseFieldIds);
				// 去掉result 已经有的值
				Set<Long> existFieldIds = result.stream()
						.map(n -> Util.getLongValue(Util.null2String(n.get("fieldId"))))
						.collect(Collectors.toSet());
				List<Map> addFormDataDetails;
				// Details for fields already in the result are dropped, so existing defaults win.
				if (Util.isNotEmpty(existFieldIds)) {
					addFormDataDetails = formDataDetails.stream()
							.filter((n) -> !existFieldIds.contains(
									Util.getLongValue(Util.null2String(n.get("fieldId")))))
							.collect(Collectors.toList());
				} else {
					addFormDataDetails = formDataDetails;
				}
				// Added entries carry fieldId, data, dataIndex and subFormId.
				result.addAll(addFormDataDetails);
			}
		}
        // Logging serializes request and result; a serialization failure is logged and ignored.
        try {
            if (logger.isInfoEnabled()) {
                logger.info("getCreateDefaultValue:params:{} result:{}", JSONObject.toJSONString(createDefaultValueRequest), JSONObject.toJSONString(result));
            }
        } catch (Exception e) {
            logger.info("getCreateDefaultValue:catch", e);
        }
        // Drops empty entries and returns a mutable ArrayList.
        result = result.stream().filter(Util::isNotEmpty).collect(Collectors.toCollection(ArrayList::new));
        return result;
    }

    /**
     * Applies only to create or standard-action openings whose paramWrapper openSource is
     * "associated". It loads that associated action's URL config, removes the field_<id> keys
     * named by its params from paramWrapper, drops params whose field is already set by the
     * tableAdd button's system params, and stores the trimmed config as the request's link info.
     * Returns the config's autoFillParams flag; every other case and any error return false.
     */
    private boolean resetRequestConfigForAutoFillParams(SimpleEmployee user, String openSource,
                                                        CreateDefaultValueRequest createDefaultValueRequest) {
        try {
            Map<String, Object> paramWrapper = createDefaultValueRequest.getParamWrapper();
            // Other openings return false with the request untouched.
            if (!"create".equals(openSource) && !ActionTypeEnum.isStandardAction(openSource)) {
                return false;
            }
            // Only an "associated" openSource inside paramWrapper continues.
            String pwOpenSource = Util.null2String(paramWrapper.get("openSource"));
            if (!ActionTypeEnum.associated.name().equals(pwOpenSource)) {
                return false;
            }
            // The action is looked up by the targetConditionId from paramWrapper.
            BaseAction baseAction = actionParamsUtil.getBaseActionByActionId(ActionTypeEnum.associated, Util.getLongValue(
                    paramWrapper.get(
                            "targetConditionId")), user.getTenantKey());
            JSONObject urlObj = ActionParamsUtil.getUrlWithBastAction(baseAction);
            // No URL config or no params returns false.
            if (Util.isEmpty(urlObj) || Util.isEmpty(urlObj.get("params"))) {
                return false;
            }
            List<Object> params = (List<Object>) urlObj.get("params");
            // Example: a param whose name is {id: 12} removes "field_12" from paramWrapper.
            for (Object param : params) {
                JSONObject paramObj = (JSONObject) param;
                Object name = paramObj.get("name");
                if (name instanceof JSONObject) {
                    JSONObject nameObj =  (JSONObject) name;
                    // Only names given as objects carry a field id.
                    String idKey = "field_" + Util.null2String(nameObj.get("id"));
                    paramWrapper.remove(idKey);
                }
            }

            // 去掉配置和新建按钮冲突的配置中值
            List<Button> buttonsByButtonKey = buttonDao.getButtonsByButtonKey(
                    Util.getLongValue(createDefaultValueRequest.getObjId()),
                    new String[]{"tableAdd"}, user.getTenantKey());
            // Holds the tableAdd button's system params, when the object has such a button.
            JSONArray createActionParams = new JSONArray();
            // The first tableAdd button found supplies the params.
            if (Util.isNotEmpty(buttonsByButtonKey)) {
                Button button = buttonsByButtonKey.get(0);
                String sysParams = button.getSysParams();
                if (Util.isNotEmpty(sysParams)) {
                    createActionParams.addAll(JSONArray.parseArray(sysParams));
                }
            }
            // Field ids named by the tableAdd params; entries that are not objects or fail to read
            // are skipped.
            Set<String> createFieldIdSet = Optional.ofNullable(createActionParams).orElse(new JSONArray()).stream().map(e -> {
                try {
                    JSONObject paramObj = (JSONObject) e;
                    Object name = paramObj.get("name");
                    if (!(name instanceof JSONObject)) {
                        return null;
                    }
                    JSONObject nameObj =  (JSONObject) name;
                    return Util.null2String(nameObj.get("id"));
                } catch (Exception exception) {
                    return null;
                }
            }).filter(Util::isNotEmpty).collect(Collectors.toSet()
            );
            // Keeps only params naming a field that tableAdd does not set; entries that are not
            // objects are dropped.
            params = params.stream().filter(e -> {
                try {
                    JSONObject paramObj = (JSONObject) e;
                    Object name = paramObj.get("name");
                    if (!(name instanceof JSONObject)) {
                        return false;
                    }
                    JSONObject nameObj =  (JSONObject) name;
                    return !createFieldIdSet.contains(Util.null2String(nameObj.get("id")));
                } catch (Exception exception) {
                    return false;
                }
            }).collect(Collectors.toList());
            // The trimmed params are written back into the config before it becomes the link info.
            urlObj.put("params", params);
            createDefaultValueRequest.setLinkInfo(urlObj);
            // true only when autoFillParams is the boolean true.
            return Objects.equals(true, urlObj.get("autoFillParams"));
        } catch (Exception e) {
            logger.error("error:", e);
        }
        // Reached only after an exception, which is logged.
        return false;
    }

    /**
     * Chooses the default value source by openSource: tree, action openings (button, listline,
     * field, associated), app menus, grid fields and mind maps. Other sources return the passed
     * result unchanged. When autoFullParams is set, the request's open source, id and condition
     * are replaced from paramWrapper and the generic lookup result replaces whatever was found.
     */
    private List<Map> getCreateBySystemViewOrAction(CreateDefaultValueRequest createDefaultValueRequest, SimpleEmployee user, List<Map> result, Long objId, boolean autoFullParams) {
        String openSource = createDefaultValueRequest.getOpenSource();
        String openSourceId = createDefaultValueRequest.getOpenSourceId();
        String targetConditionId = createDefaultValueRequest.getTargetConditionId();
        // Trees use the object's view data source when the request lacks a dataset or link info,
        // else the generic lookup.
        if("tree".equals(openSource)){
            // Dataset and link info together mean the generic lookup can handle the tree opening.
            if(Util.isEmpty(createDefaultValueRequest.getDataset()) || Util.isEmpty(createDefaultValueRequest.getLinkInfo())){
                Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
                String tableType = obj == null ? "" : Util.null2String(obj.getTableType());
                if(Util.isNotEmpty(obj)){
                    String sourceType = "FORM";
                    String groupId = Util.null2String(obj.getGroupId());
                    String tableId = Util.null2String(obj.getId());
                    String appId = Util.null2String(obj.getAppId());
                    // Vform objects build the data source from the vform's source type, group,
                    // table and app instead of the form's own.
                    if(tableType.equalsIgnoreCase("vform")){
                        sourceType = Util.null2String(obj.getDsSourceType());
                        groupId = Util.null2String(obj.getVformGroupId());
                        tableId = Util.null2String(obj.getVformSourceId());
                        appId = Util.null2String(obj.getVformAppId());
                    }
                    // Example: a plain form object gives source type "FORM" with its own group, id
                    // and app.
                    DataSource dataSource = new ViewDataSource(sourceType,groupId,tableId,appId);
                    result = treeActionParmUtil.getCreateDefaultValue(dataSource,createDefaultValueRequest, user);
                }
            } else {
                // Generic lookup with the request's own configuration.
                result = getCreateDafaultValues.getCreateDefaultValue(createDefaultValueRequest,user);
            }
        } else if("button".equals(openSource) || "listline".equals(openSource) || "field".equals(openSource) || "associated".equals(openSource)){
			// Action openings load the action through the runtime RPC with the source app id.
			BaseAction action = ebFormRuntimeRPCService.getBaseActionByActionId(
					openSource, Util.getLongValue(targetConditionId), user.getTenantKey(),
					createDefaultValueRequest.getOpenSourceAppId());

			// A missing parse type counts as 0.
			Integer parseType = Optional.ofNullable(action.getParseType()).orElse(0);
			// Defaults from the action are used for flow requests or parse types below 2;
			// otherwise result stays as passed.
			if (Objects.equals(createDefaultValueRequest.getIsFlow(), "1") || parseType < 2) {
				result = getCreateDafaultValues.getCreateDefaultValue(createDefaultValueRequest,user, action);
			}
        } else if("appmenu".equals(openSource)){
            // App menus read their page params; see getAssociationParams.
            result = getAssociationParams(openSourceId, targetConditionId, user);
        } else if("gridField".equals(openSource)){
            // Grid fields read the grid's link configuration; see getGridCreateDefaultValue.
            result = getGridCreateDefaultValue(openSourceId, targetConditionId, user);
		} else if ("mindMap".equals(openSource)) {
			// Mind maps delegate to AssociationUtil.
			result = associationUtil.getMindMapCreateDefaultValue(openSourceId, targetConditionId, user);
        }
        // Auto fill replaces the request's source with the associated one from paramWrapper and
        // reruns the generic lookup.
        if (autoFullParams) {
            Map<String, Object> paramWrapper = createDefaultValueRequest.getParamWrapper();
            openSource = Util.null2String(paramWrapper.get("openSource"));
            openSourceId = Util.null2String(paramWrapper.get("openSourceId"));
            targetConditionId = Util.null2String(paramWrapper.get("targetConditionId"));
            createDefaultValueRequest.setOpenSource(openSource);
            createDefaultValueRequest.setOpenSourceId(openSourceId);
            createDefaultValueRequest.setTargetConditionId(targetConditionId);
            // This result replaces whatever the branches above produced.
            result = getCreateDafaultValues.getCreateDefaultValue(createDefaultValueRequest, user);
        }
        return result;
    }

	/**
	 * Deprecated map-based entry point; it returns null.
	 */
	@Override
	@Deprecated
	public List<Map> getCreateDefaultValue(Map<String, Object> params, SimpleEmployee user) {
		return null;
	}

	/**
	 * Appends entries of otherResult whose fieldId is not already in mainResult, so main entries
	 * win. otherResult entries are not added to the lookup, so two new entries with the same field
	 * id are both appended. Errors are logged and the partly merged main list is returned.
	 */
	private List<Map> mergeResult(List<Map> mainResult, List<Map> otherResult) {
		try {
			if (mainResult == null) {
				mainResult = new ArrayList<>();
			}
			// Field id strings to entries; a duplicate field id inside mainResult keeps the later
			// entry in this map.
			Map<String, Map> resultMap = mainResult.stream()
					.collect(Collectors.toMap((s) -> Util.null2String(s.get("fieldId")), (s) -> s, (pre, next) -> next));
			// Example: main holds field 5, other holds fields 5 and 6; only the field 6 entry is
			// appended.
			for (Map item : otherResult) {
				String fieldId = Util.null2String(item.get("fieldId"));
				if (Util.isEmpty(resultMap.get(fieldId))) {
					mainResult.add(item);
				}
			}
		} catch (Exception e) {
			// A null mainResult was already replaced, so the caller always gets a list back.
			logger.error("merge error:", e);
		}
		return mainResult;
	}

	/**
	 * Loads a record with its detail values by id and returns the details of the given field ids
	 * as entries with fieldId, data, dataIndex and subFormId.
	 */
	private List<Map> getFormDataDetails(Long isCopy, SimpleEmployee user, List<Long> desenseFieldIds) {
		List<Map> result = new ArrayList<>();
		// An empty answer gives an empty list.
		FormData formData = formAPIService.getFormDataContainsDataDetailsById(isCopy, user);
		if (Util.isNotEmpty(formData)) {
			for (FormDataDetail detail : formData.getDataDetails()) {
				// Matching is by the detail's form field id.
				if (desenseFieldIds.contains(detail.getFormField().getId())) {
					Map<String, Object> map = new HashMap<>();
					map.put("fieldId", Util.null2String(detail.getFormField().getId()));
					map.put("data", detail);
					map.put("dataIndex", detail.getDataIndex());
					map.put("subFormId",
							detail.getSubForm() == null ? "" : detail.getSubForm().getId());
					result.add(map);
				}
			}
		}
		return result;
	}

	/**
	 * Returns the field ids of copy fields whose encryption config has desensitization on; the ids
	 * are read from each config's dataType.
	 */
	private List<Long> getDesenseFormFieldIds(CreateDefaultValueRequest createDefaultValueRequest, SimpleEmployee user) {
		List<Long> desenseFieldIds = new ArrayList<>();
		if (Util.isNotEmpty(createDefaultValueRequest.getFormDataCopyFields())) {
			List<Map<String, Object>> formDataCopyFields = createDefaultValueRequest.getFormDataCopyFields();
			if (Util.isNotEmpty(formDataCopyFields)) {
				// Copy fields are reduced to distinct field ids.
				Set<Long> fieldIds = formDataCopyFields.stream()
						.map(n -> Util.getLongValue(Util.null2String(n.get("fieldId"))))
						.collect(Collectors.toSet());
				if (Util.isNotEmpty(fieldIds)) {
					// Encryption configs for those field ids.
					List<EncryptFieldConfig> encryptFieldConfigs = encryptHelper.getEncryptFieldConfigs(user.getTenantKey(), new ArrayList(fieldIds));
					if (Util.isNotEmpty(encryptFieldConfigs)) {
						// Keeps only desensitized configs.
						desenseFieldIds = encryptFieldConfigs.stream()
								.filter(EncryptFieldConfig::getDesensitization)
								.map(n -> Util.getLongValue(n.getDataType())).collect(
										Collectors.toList());
					}
				}
			}
		}
		return desenseFieldIds;
	}

    /**
     * Builds defaults from a grid field's column links. targetConditionId holds list and field ids
     * separated by "_", and each column whose link opens a layout page with view type "1"
     * contributes its FORMFIELDS params for main-table fields.
     */
    private List<Map> getGridCreateDefaultValue(String openSourceId, String targetConditionId,SimpleEmployee user){
        ArrayList<Map> result = new ArrayList<>();
        Long dataId = Util.getLongValue(openSourceId);
        Long listId  = 0L;  //列表上绑定的对应的列表id
        Long fieldId = 0L;
        Long objId = 0L;
        // Example: "10_20" gives list 10 and field 20; without "_" both stay 0.
        if(targetConditionId.indexOf("_") > -1){
            String[] s = targetConditionId.split("_");
            listId = Util.getLongValue(s[0]);
            fieldId = Util.getLongValue(s[1]);
        }
        // The list's grid info is read by list id.
        Map<String, Object> listInfo = fieldDao.getGirdShowColumn(listId,user.getTenantKey());
        // No grid info gives an empty result.
        if(listInfo == null) return result;
        String gridShowColumn = Util.null2String(listInfo.get("girdinfo"));
        objId = Util.getLongValue(Util.null2String(listInfo.get("girdinfo")));
        // The grid info is JSON whose column list is read next.
        JSONObject gridFieldsSetJson = JSONObject.parseObject(gridShowColumn);
        JSONArray listFieldJson = new JSONArray();
        //获取显示字段
        if (gridFieldsSetJson.containsKey("listField") && Util.isNotEmpty(gridFieldsSetJson.getJSONArray("listField"))) {
            // listField is preferred; tableField is used only when listField is missing or empty.
            listFieldJson = gridFieldsSetJson.getJSONArray("listField");
        }else if (gridFieldsSetJson.containsKey("tableField") && Util.isNotEmpty(gridFieldsSetJson.getJSONArray("tableField"))) {
            listFieldJson = gridFieldsSetJson.getJSONArray("tableField");
        }
        String listField = Util.null2String(listFieldJson);
        // Each column becomes a map with fieldId, formInfo and linkUrl.
        List<Map> fieldList = JSON.parseArray(listField,Map.class);
        objDao.getDataByDataId(user.getTenantKey(), Util.isEmpty(dataId) ? 0L : dataId);
        dataId = Util.getLongValue(dataId, -1L);
        objDao.getFormDataId(user.getTenantKey(),dataId);
        // Each grid column is checked for its own link configuration.
        for(int i=0;i < fieldList.size();i++){//获得表格中的字段，然后取出对应的链接字段配置，从那个对象中获取 参数
            Map fieldInfo = fieldList.get(i);
            Long configfieldId = null;//列表绑定的字段
            configfieldId = Util.getLongValue(Util.null2String(fieldInfo.get("fieldId")));
            // Columns with field id -1 are table definitions; the field id is read again from the
            // same column.
            if(configfieldId == null ||configfieldId == -1){//表格定义
                Object formInfo = fieldInfo.get("formInfo");
                if(formInfo != null && formInfo instanceof Map){
                    Map tempMap = (Map)formInfo;
                    configfieldId = Util.getLongValue(Util.null2String(fieldInfo.get("fieldId")));
                }
            }
            // Columns without a link are skipped.
            String linkUrl = Util.null2String(fieldInfo.get("linkUrl"));
            if("".equals(linkUrl)) continue;
            JSONObject urlObject = JSONObject.parseObject(linkUrl);
            if(Util.isEmpty(urlObject)) continue;
            List<Map<String,Object>> paramsList = (List<Map<String, Object>>) urlObject.get("params");
            // Only links whose page is a map are read.
            if(urlObject.get("page") instanceof Map){
                Map<String,String> page = (Map<String, String>) urlObject.get("page");
                String pageType = Util.null2String(page.get("pageType"));
                String pageViewType = Util.null2String(page.get("pageViewType"));
                // Only layout pages with view type "1" are used; other columns are skipped.
                if(!"LAYOUT".equals(pageType) || (pageType.equals("LAYOUT") && !"1".equals(pageViewType))) continue;
                String pageId = Util.null2String(page.get("pageId"));
                // Example: pageId "1/123" sets objId 123; other page id forms keep the previous
                // value.
                if(pageId.contains("/")){
                    String[] s = pageId.split("/");
                    if("1".equals(s[0])){//表单页面
                        objId=  Util.getLongValue(s[1],-1L);
                    }
                }
                // Links without params are skipped.
                if(Util.isEmpty(paramsList)) continue;
                for(int j=0;j < paramsList.size();j++){
                    Map<String, Object> fieldMap = new HashMap<>();
                    Map tempMap = paramsList.get(j);
                    String nameType = (String) tempMap.get("nameType");
                    String valueType = (String) tempMap.get("type");
                    // Only FORMFIELDS names count, and field-to-field mappings are skipped when
                    // openSourceId is "-1".
                    if(!"FORMFIELDS".equals(nameType) || ("-1".equals(openSourceId) && "FORMFIELDS".equals(valueType))) continue;
                    String name = "";
                    if(tempMap.get("name") instanceof  Map){
                        Map nameMap = (Map) tempMap.get("name");
                        name = (String)nameMap.get("id");
                    }
                    // The target field is looked up by the id inside the param's name.
                    Field leftFieldInfo = fieldPublicDao.getFieldById(Util.getLongValue(name),user.getTenantKey());
                    // Unknown fields and sub-form fields are skipped.
                    if (Util.isEmpty(leftFieldInfo) ||
                            (Util.isNotEmpty(leftFieldInfo) && Util.isNotEmpty(leftFieldInfo.getSubFormId()))) continue;
                    String leftComponentKey = leftFieldInfo.getComponentKey();
                    String value = "";
                    // The value is the id of a value object or the plain value string.
                    if(tempMap.get("value") instanceof Map) {
                        Map valueMap = (Map) tempMap.get("value");
                        value = (String) valueMap.get("id");
                    }else {
                        value = (String) tempMap.get("value");
                    }
                    String targetFieldName = "";
                    // FORMFIELDS values name a source field; fixed values have system variables
                    // resolved.
                    if("FORMFIELDS".equals(valueType)){
                        targetFieldName = fieldsUtil.getFieldName(value,user);
                    }else {
                        value = SystemVariableParser.parse(value);
                    }
                    Object fieldValue = "";
                    // FieldsUtil builds the display data for the field from the value and the
                    // record id.
                    Map dataMap1 = fieldsUtil.getDataMap(value, Util.getLongValue(openSourceId), targetFieldName, user, name, objId, leftComponentKey, valueType);
                    // Empty data skips the entry.
                    if(dataMap1.isEmpty()) continue;
                    fieldMap.put("data",dataMap1);//列表中选择框对象
                    fieldMap.put("fieldId",name);
                    result.add(fieldMap);
                }
            }
        }
        return result;
    }

    /**
     * Maps request parameters onto the object's fields and builds default entries. paramWrapper
     * keys match field_<id>, a column name or a data key; tree search values and, for create
     * openings, tableAdd button params are added. Vform objects return nothing. Each matched
     * main-table field yields a data map through FieldsUtil, and date fields with a complex field
     * definition go through setComplexField.
     */
    private List<Map> getCreateDefaultValueByParams(CreateDefaultValueRequest createDefaultValueRequest,SimpleEmployee user,String openSource){
        List<Map> result = new ArrayList<>();
        HashMap<String, Object> paramField = new HashMap<>();
        List<Long> fieldIdList = new ArrayList<>();
        Long objId = Util.getLongValue(Util.null2String(createDefaultValueRequest.getObjId()),0L);
        Map<String, Object> paramWrapper = createDefaultValueRequest.getParamWrapper();
        List<Field> leftFieldsInfo = new ArrayList<>();
        // Vform objects are answered with an empty list.
        boolean isVform = vformUtil.checkVformByObjId(objId);
        if(isVform){//vform
            return result;
        }else{
            leftFieldsInfo = fieldPublicDao.getAllFieldsByObjId(objId,user);
        }
        // Keys "field_<id>" and column names map to field ids; duplicate keys keep the first
        // field.
        Map<String, String> fieldShowMap = leftFieldsInfo.stream().collect(Collectors.toMap(f-> "field_" + f.getId(), f -> f.getId() + "",(key1,key2)->key1));
        // Column names are added into the same map, so a column name equal to a field_<id> key
        // overrides it.
        fieldShowMap.putAll(leftFieldsInfo.stream().collect(Collectors.toMap(Field::getColumnName, f -> f.getId() + "",(key1,key2)->key1)));
        // Data keys are a fallback lookup, used only when the key matched neither form.
        Map<String, String> dataKeyFieldMap = leftFieldsInfo.stream().collect(Collectors.toMap(Field::getDataKey, f -> f.getId() + "",(key1,key2)->key1));
        // Example: key "field_12" or the column of field 12 adds id 12 with the parameter's string
        // value.
        paramWrapper.entrySet().stream().forEach(entry->{
            String key = Util.null2String(entry.getKey());
            String fieldId = Util.null2String(fieldShowMap.get(key));
            // Data keys are tried only after the first map misses.
            if(Util.isEmpty(fieldId)){
                fieldId = dataKeyFieldMap.get(key);
            }
            if(Util.isNotEmpty(fieldId)){
                fieldIdList.add(Util.getLongValue(fieldId));
                String value = Util.null2String(entry.getValue());
                paramField.put(fieldId,value);
            }
        });

        //通过URL获取树默认值
        Map<String,String> treeFieldMap = getTreeDefaultByUrl(createDefaultValueRequest,user);
        // Tree values are added after the parameters, so the same field id takes the tree value.
        treeFieldMap.forEach((k,v)->{
            fieldIdList.add(Util.getLongValue(k));
            paramField.put(k,v);
        });

        //通过tableAdd按钮获取表单默认值
        if("create".equals(openSource)){
            // tableAdd values come last and override both earlier sources for the same field.
            Map<String,String> tableAddButtonMap = getTableAddButtonParams(createDefaultValueRequest,user,leftFieldsInfo);
            tableAddButtonMap.forEach((k,v)->{
                fieldIdList.add(Util.getLongValue(k));
                paramField.put(k,v);
            });
        }
        // No matched fields returns an empty list before any field lookup.
        if(fieldIdList.isEmpty()){
            return result;
        }

        // Field details for all matched ids.
        List<Field> fieldsInfo = fieldPublicDao.getFieldInfoByIds(objId,fieldIdList,user);
        // Date fields need their form-field metadata.
        List<Long> dateFieldIds = fieldsInfo.stream().filter(s -> ComponentKeyAndDesc.DateComponent.getComponentKey().equals(s.getComponentKey())).map(BaseEntity::getId).collect(Collectors.toList());
        Map<Long,FormField> dateFieldMap;
        // Date form fields are loaded once and indexed by id; duplicates keep the first.
        if(Util.isNotEmpty(dateFieldIds)){//获取需要使用元数据的属性
            dateFieldMap = Optional.ofNullable(formFieldService.getFieldByIds(dateFieldIds, 0, user)).orElse(new ArrayList<>()).stream().collect(Collectors.toMap(IdEntity::getId, s -> s, (pre, cur) -> pre));
        }else {
            dateFieldMap = new HashMap<>();
        }
        for(Field field:fieldsInfo){
            Map<String, Object> fieldMap = new HashMap<>();
            String componentKey = field.getComponentKey();
            String fieldId = Util.null2String(field.getId());
            Long subFormId = field.getSubFormId();
            String fieldValue = Util.null2String(paramField.get(field.getId()+""));
            // Sub-form fields are not returned.
            if(subFormId != null){
                fieldsUtil.getFieldValueByOptionIds(fieldId, componentKey, user, objId, new String[]{fieldValue});
                continue;
            }
            // objId is taken from each field, so later lookups use the field's own object.
            objId = field.getObjId();
            String fieldName = fieldsUtil.getFieldName(Util.null2String(fieldId), user);
            // "fixed" value type with record id -1.
            Map<String, Object> dataMap = fieldsUtil.getDataMap(fieldValue, -1L, fieldName, user, fieldId, objId, componentKey, "fixed");
            if(dataMap.isEmpty()) continue;
            fieldMap.put("data",dataMap);//列表中选择框对象
            fieldMap.put("fieldId",fieldId);
            // Date fields with a complex field definition are added by setComplexField instead of
            // directly.
            if (ComponentKeyAndDesc.DateComponent.getComponentKey().equals(field.getComponentKey())) {//如果是日期类型，需要使用FormField
                FormField formField = dateFieldMap.getOrDefault(field.getId(),new FormField());
                ComplexField complexField = formField.getComplexField();
                // setComplexField receives the result list and the entry; the entry is not added
                // here.
                if (Util.isNotEmpty(complexField)) {
                    actionParamsUtil.setComplexField(result, complexField, fieldMap);
                    continue;
                }
                result.add(fieldMap);
                continue;
            }
            result.add(fieldMap);
        }
        return result;
    }

    /**
     * Defaults from the tableAdd system button. It starts with search-condition values converted
     * by getDefalutMap, then for each button param with a non-fixed name type sets the named field
     * to the param value after system variable parsing. A value written as {key} is looked up in
     * customParam: "{dept}" with customParam {dept: 5} gives "5", and an unknown {key} becomes
     * empty and is ignored.
     */
    private Map<String,String> getTableAddButtonParams(CreateDefaultValueRequest createDefaultValueRequest, SimpleEmployee user, List<Field> leftFieldsInfo ){
        Map<String,String> field2ValueMap = new HashMap<>();//fieldId=value
        Long objId = Util.getLongValue(Util.null2String(createDefaultValueRequest.getObjId()));
        // Physical objects translate search keys from data keys to field_<id>.
        boolean isPhysical = physicalTableUtil.checkIsPhysicalTableByObjId(objId);
        Object customDfValueParam = createDefaultValueRequest.getCustomDfValueParam();// 前面的查询条件
        Object customParam = createDefaultValueRequest.getCustomParam();//表格行的信息

        Map<String,String> customParamMap = new HashMap<>();

        Map<String,Object> searchKeyMap = new HashMap<>();
        // Only a map customDfValueParam carrying a map searchParamData contributes.
        if(Util.isNotEmpty(customDfValueParam) && customDfValueParam instanceof Map){
            Object searchParamData = ((Map) customDfValueParam).get("searchParamData");//前面的查询条件
            if(Util.isNotEmpty(searchParamData) && searchParamData instanceof Map){
                ((Map) searchParamData).forEach((k,v)->{
                    // Example: a physical field with data key "amount" and id 9 turns the key
                    // "amount" into "field_9".
                    if(isPhysical){
                        for(Field field:leftFieldsInfo){
                            if(Util.null2String(k).equals(field.getDataKey())){
                                k = "field_" + field.getId();
                                break;
                            }
                        }
                    }
                    // Keys are stored as strings with their raw values.
                    searchKeyMap.put(Util.null2String(k),v);
                });
            }
        }

        // Search values form the base map that button params can override.
        field2ValueMap = getDefalutMap(objId+"",searchKeyMap,user);

        // customParam entries become "{key}" lookups for the button values.
        if(Util.isNotEmpty(customParam) && customParam instanceof Map){//如果主动传了，就使用主动传的
            Map customParamMapTemp = (Map)customParam;
            // Example: {dept: 5} becomes "{dept}" → "5".
            customParamMapTemp.forEach((k,v)-> customParamMap.put("{"+Util.null2String(k)+"}",Util.null2String(v)));
        }

        // No tableAdd button returns the search-based map.
        Button button = buttonDao.getSysButtonById(objId, "tableAdd",user.getTenantKey());
        if(Util.isEmpty(button)){
            return field2ValueMap;
        }
        String sysParams = button.getSysParams();
        // System params are a JSON array of param maps.
        if(Util.isNotEmpty(sysParams)){
            Object sysParamsJson = JSONArray.parse(sysParams);
            if(sysParamsJson instanceof List){
                List sysParamsList = (List)sysParamsJson;
                for(Object param:sysParamsList){
                    if(param==null || !(param instanceof Map)){
                        continue;
                    }
                    Map<String,Object> tempMap = (Map) param;
                    String nameType = Util.null2String(tempMap.get("nameType"));
                    // Params without a name type or with the "fixed" name type are skipped.
                    if(Util.isEmpty(nameType) || "fixed".equalsIgnoreCase(nameType)){
                        continue;
                    }
                    Object nameParam = tempMap.get("name");
                    String name = "";
                    // The field id is taken from the name object's id.
                    if(nameParam!=null && nameParam instanceof Map){
                        Map nameParamTemp = (Map) nameParam;
                        String id = Util.null2String(nameParamTemp.get("id"));
                        if(Util.isNotEmpty(id)){
                            name = id;
                        }
                    }
                    String value = Util.null2String(tempMap.get("value"));
                    // System variables are resolved before the {key} check.
                    value = SystemVariableParser.parse(value);
                    // A value in braces is replaced from customParam and parsed again, or emptied
                    // when customParam lacks it.
                    if(value.startsWith("{") && value.endsWith("}")){//如果是自定义表格数据
                        if(customParamMap.containsKey(value)){
                            value = Util.null2String(customParamMap.get(value));
                            value = SystemVariableParser.parse(value);
                        }else{
                            value = "";
                        }
                    }
                    // Only entries with both a field id and a value are kept.
                    if(Util.isNotEmpty(name) && Util.isNotEmpty(value)){
                        field2ValueMap.put(name,value);
                    }
                }
            }
        }
        return field2ValueMap;
    }

    /**
     * 通过url和参数获取 树默认值
     * @param createDefaultValueRequest
     * @param user
     * @return
     */
    private Map<String,String> getTreeDefaultByUrl(CreateDefaultValueRequest createDefaultValueRequest,SimpleEmployee user){
        // Returns field defaults from tree search conditions. Only when customParam's openSource
        // is "tree" are the search conditions used; otherwise getDefalutMap gets an empty map and
        // returns an empty one.
        String objId = Util.null2String(createDefaultValueRequest.getObjId());
        Object customDfValueParam = createDefaultValueRequest.getCustomDfValueParam();// 前面的查询条件参数
        Object customParam = createDefaultValueRequest.getCustomParam();//打开页面的参数

        Map<String,Object> searchKeyMap = new HashMap<>();
        boolean fromTree = false;

        // customParam must be a map with openSource "tree".
        if(Util.isNotEmpty(customParam) && customParam instanceof Map){
            String openSource = Util.null2String(((Map)customParam).get("openSource"));
            if("tree".equals(openSource)){
                fromTree = true;
            }
        }
        // searchParamData must also be a map.
        if(Util.isNotEmpty(customDfValueParam) && fromTree && customDfValueParam instanceof Map){
            Object searchParamData = ((Map) customDfValueParam).get("searchParamData");//前面的查询条件
            if(Util.isNotEmpty(searchParamData) && searchParamData instanceof Map){
                ((Map) searchParamData).forEach((k,v)->{
                    searchKeyMap.put(Util.null2String(k),v);
                });
            }
        }

        // Conversion of keys to field ids happens in getDefalutMap.
        return getDefalutMap(objId,searchKeyMap,user);
    }

    /**
     * 通过传入的map和查询条件参数，获取真实的(fieldId,value)
     * @param objId
     * @param searchKeyMap
     * @param user
     * @return
     */
    private Map<String,String> getDefalutMap(String objId,Map<String,Object> searchKeyMap,SimpleEmployee user){
        // Turns search conditions into field id to value pairs. Only keys containing "field_"
        // count, values from lists are joined, and errors on one key are logged and skipped.
        Map<String,String> field2ValueMap = new HashMap<>();
        boolean isPhysical = physicalTableUtil.checkIsPhysicalTableByObjId(Util.getLongValue(objId));
        // Only main-table fields (no sub form) of the object are considered.
        List<Field> fieldsByObjId = fieldPublicDao.getFieldsByObjId(Util.getLongValue(objId),user).stream().filter(f->Util.isEmpty(f.getSubFormId())).collect(Collectors.toList());

        searchKeyMap.forEach((key,value)->{
            try{

                String tempKey = "";
                String tempValue = "";
                // Keys without "field_" are ignored.
                if(key.indexOf("field_") > -1){//其他方式不考虑
                    if(!isPhysical){
                        //将field_编号转为字段id
                        String numberTemp = Util.null2String(key.replace("field_", ""));
                        // Shared-table objects match the number after field_ to a field's number;
                        // example: field_7 gives the id of the field numbered 7.
                        for(Field field:fieldsByObjId){
                            Integer number = field.getNumber();
                            if(numberTemp.equals(Util.null2String(number))){
                                tempKey = Util.null2String(field.getId());
                                break;
                            }
                        }
                    }else{
                        // Physical objects take the remainder as the id.
                        tempKey = Util.null2String(key.replace("field_", ""));
                        // A system field name empties the id.
                        if(SystemFieldEnum.checkSystemField(tempKey)){//系统字段不作为默认值
                            tempKey = "";
                        }
                    }

                    // List values are joined from the id entries of their maps; example:
                    // [{id:1},{id:2}] gives "1,2".
                    if(value instanceof List){
                        List<String> tempValueId = new ArrayList<>();
                        ((List<?>) value).forEach(m->{
                            if(m instanceof Map){
                                String id = Util.null2String(((Map)m).get("id"));
                                tempValueId.add(id);
                            }
                        });
                        // Elements that are not maps are skipped.
                        tempValue = tempValueId.stream().collect(Collectors.joining(","));
                    }else if(value instanceof String){
                        tempValue = Util.null2String(value);
                    }

                    // Only non-empty values are stored.
                    if(Util.isNotEmpty(tempValue)){
                        field2ValueMap.put(tempKey,tempValue);
                    }
                }
            }catch (Exception e){
                // The error is logged with key and value.
                logger.info("默认值添加：key："+key+"===value"+value);
            }
        });
        return field2ValueMap;
    }

    /**
     * Defaults from an app menu. The menu is fetched by targetConditionId, the object id is parsed
     * from its pageId, and each FORMFIELDS param of the menu's pageParam sets its named main-table
     * field to the parsed value.
     */
    private List<Map> getAssociationParams(String openSourceId, String targetConditionId, SimpleEmployee user) {
        ArrayList<Map> result = new ArrayList<>();
        AppMenuEntity menu = null;
        // A failed menu call is logged; a missing menu then throws AppException.
        try {
            WeaResult<AppMenuEntity> menuById = remoteEbMenuService.getMenuById(Util.getLongValue(targetConditionId));
            menu = menuById.getData();
        } catch (Exception e) {
            logger.error(" remoteEbMenuServiceImp.getMenuById=err:{}, msg:{} ",e.getMessage(), org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e), e);
        }
        // No menu aborts the whole default lookup.
        if (menu == null) {
            throw new AppException("获取菜单参数异常!");
        }
        String pageParam = menu.getPageParam();
        String pageId = Util.null2String(menu.getPageId(), "");
        Long objId = 0L;
        // Example: pageId "page_42:view" splits on ":" into two parts and the first on "_" into
        // two, giving object 42; any other shape leaves 0.
        if (pageId.contains(":")) {
            String[] split = pageId.split(":");
            if (split.length == 2) {
                String s = Util.null2String(split[0]);
                if (s.contains("_")) {
                    String[] split1 = s.split("_");
                    if (split1.length == 2) {
                        objId = Util.getLongValue(split1[1]);
                    }
                }
            }
        }
        // Without page params the result is empty.
        if (!Util.isEmpty(pageParam)) {
            JSONArray urlObject = JSONObject.parseArray(pageParam);
            List<Map> params = urlObject.toJavaList(Map.class);
            String nameType;
            String fieldName = ""; //赋值字段 名称
            String value = ""; //赋值字段内容
            String fieldId = "";//赋值字段的id

            for (Map param : params) {
                Map<String, Object> fieldMap = new HashMap<>();

                nameType = Util.null2String(param.get("nameType"));
                // Only FORMFIELDS params count.
                if (!"FORMFIELDS".equals(nameType)) {
                    continue;
                }
                value = Util.null2String(param.get("value")).trim();

                if (param.get("name") instanceof Map) {
                    Map nameMap = (Map) param.get("name");
                    fieldId = (String) nameMap.get("id");//赋值字段id
                }

                // Fields are looked up by the id in the param's name.
                Field fieldInfo = fieldPublicDao.getFieldById(Util.getLongValue(fieldId), user);
                if (Util.isEmpty(fieldInfo)){
                    continue;
                }
                // Sub-form fields are skipped.
                if (Util.isNotEmpty(fieldInfo) && Util.isNotEmpty(fieldInfo.getSubFormId())) {
                    continue;
                }
                String componentKey = fieldInfo.getComponentKey();
                fieldName = fieldsUtil.getFieldName(fieldId, user);
                // System variables in the value are resolved.
                value = SystemVariableParser.parse(value);
                // Fixed value type with record id -1.
                Map dataMap = fieldsUtil.getDataMap(value, -1L, fieldName, user,fieldId, objId, componentKey, "fixed");
                if (!dataMap.isEmpty()) {
                    fieldMap.put("data", dataMap);
                    fieldMap.put("fieldId", fieldId);
                    result.add(fieldMap);
                }
            }
        }
        return result;
    }

    /**
     * Older action-based lookup. It uses the first of the comma-separated openSourceIds and maps a
     * physical detail row to its main row when needed. Field mappings are read from the action URL
     * for layout pages with view type "1"; other pages return null.
     */
    @Deprecated
    private List<Map> getCreateDefaultValue(String openSourceId, String targetConditionId, SimpleEmployee user, String openSource) {
        // Only the first id drives the lookup.
        List<String> openSourceIds = Arrays.stream(openSourceId.split(",")).collect(Collectors.toList());
        if(openSourceIds.size() > 0){
            openSourceId = openSourceIds.get(0);
        }
        ArrayList<Map> result = new ArrayList<>();
        BaseAction action = actionParamsUtil.getBaseActionByActionId(ActionTypeEnum.getActionType(openSource), Util.getLongValue(targetConditionId), user.getTenantKey());
        Obj curObj = actionParamsUtil.getObjByActionId(ActionTypeEnum.getActionType(openSource), Util.getLongValue(targetConditionId), user.getTenantKey());
        // Physical objects with no form data for the ids try the detail-table mapping.
        if(PhysicalTableUtil.checkIsPhysicalTableByObj(curObj)){
            List<Long> formDataIds = physicalTableDataDao.getFormDataIds(openSourceIds, user.getTenantKey());
            // The first main-row id then replaces openSourceId.
            if(Util.isEmpty(formDataIds)){
                formDataIds = physicalTableDataDao.getMainDataIdsByDetailTableDataIds(openSourceIds, user.getTenantKey());
                if(Util.isNotEmpty(formDataIds)){
                    openSourceId = Util.null2String(formDataIds.get(0));
                }
            }
        }
        String url = Util.null2String(action.getUrl());
        Long objId = -1L;
        if (!"".equals(url)) {
            JSONObject urlObject = JSONObject.parseObject(url);

            if (!Util.isEmpty(urlObject)) {
                String nameType;
                String name = ""; //赋值字段 名称
                String value = ""; //赋值字段内容
                List<Map<String, Object>> paramsList = (List) urlObject.get("params");

                if (urlObject.get("page") instanceof Map) {
                    String pageType, pageViewType;
                    Map<String, String> page = (Map) urlObject.get("page");
                    pageType = Util.null2String(page.get("pageType"));
                    pageViewType = Util.null2String(page.get("pageViewType"));

                    // Other page types answer null.
                    if (!"LAYOUT".equals(pageType) || !"1".equals(pageViewType)) {
                        return null;
                    }
                    String pageId = Util.null2String(page.get("pageId"));
                    // Example: "1/123" sets objId 123.
                    if (pageId.contains("/")) {
                        String[] s = pageId.split("/");
                        if ("1".equals(s[0])) {
                            objId = Util.getLongValue(s[1], -1L);
                        }
                    }

                    // Vform objects map values through their vform fields.
                    boolean isVform = VformUtil.checkVformByObj(curObj);
                    if (!Util.isEmpty(paramsList)) {
                        Map<Long, VformField> vformFieldMap = Collections.emptyMap();
                        // Vform fields are indexed by id.
                        if(isVform){
                            vformFieldMap = Util.toMap(vformUtil.getVformFields(curObj), VformField::getId, e->e);
                        }
                        for (int i = 0; i < paramsList.size(); i++) {
                            Map<String, Object> fieldMap = new HashMap<>();
                            Map tempMap = paramsList.get(i);
                            nameType = Util.null2String(tempMap.get("nameType"));
                            String valueType = Util.null2String(tempMap.get("type"));
                            // Same skip rules as the grid lookup.
                            if (!"FORMFIELDS".equals(nameType) || (("-1".equals(openSourceId) && "FORMFIELDS".equals(valueType)))
                            ) {
                                continue;
                            }
                            name = "";//赋值字段id
                            if (tempMap.get("name") instanceof Map) {
                                Map nameMap = (Map) tempMap.get("name");
                                name = Util.null2String(nameMap.get("id"));
                            }

                            value = ""; //赋值字段内容
                            if (tempMap.get("value") instanceof Map) {
                                Map valueMap = (Map) tempMap.get("value");
                                value = Util.null2String(valueMap.get("id"));
                                fieldPublicDao.getFieldById(Util.getLongValue(value), user);
                            } else {
                                value = Util.null2String(tempMap.get("value"));
                            }
                            IField leftFieldInfo;
                            // For vforms the value id becomes the vform field's name.
                            if(isVform) {
                                VformField field = vformFieldMap.getOrDefault(Util.getLongValue(value), new VformField());
                                value = field.getName();
                                leftFieldInfo = field;
                            } else {
                                leftFieldInfo = fieldPublicDao.getFieldById(Util.getLongValue(name), user);
                            }
                            if (Util.isEmpty(leftFieldInfo) || Util.isNotEmpty(leftFieldInfo.getSubFormId())) {
                                continue;
                            }
                            String leftComponentKey = leftFieldInfo.getComponentKey();
                            String targetFieldName = "";
                            if ("FORMFIELDS".equals(valueType)) {
                                targetFieldName = fieldsUtil.getFieldName(value, user);
                            } else {
                                value = SystemVariableParser.parse(value);
                            }
                            Object fieldValue = "";
                            // Includes the object found by action id.
                            Map dataMap = fieldsUtil.getDataMap(value, Util.getLongValue(openSourceId), targetFieldName, user, name, objId, leftComponentKey, valueType, curObj);

                            if (!dataMap.isEmpty()) {
                                fieldMap.put("data", dataMap);
                                fieldMap.put("fieldId", name);
                                // Date fields with a complex definition go through
                                // setComplexField.
                                if (ComponentKeyAndDesc.DateComponent.getComponentKey().equals(leftComponentKey)) {
                                    FormField formFieldById = formFieldService.getFormFieldById(Util.getLongValue(name), user);
                                    ComplexField complexField = formFieldById.getComplexField();
                                    if(Util.isNotEmpty(complexField)) {
                                        actionParamsUtil.setComplexField(result, complexField, fieldMap);

                                    } else {
                                        result.add(fieldMap);
                                    }
                                } else{
                                    result.add(fieldMap);
                                }

                            }
                        }

                    }
                }
            }
        }
        return result;
    }

    /**
     * Sends the record to the watch sync service under module "ebuilderform" for the given tenant.
     */
    @Override
    public void updateDataForFollowRemote(Map<String, Object> data, SyncType type, String tenantKey) {
        EntityDTO dto = new EntityDTO();
        dto.setId(Util.getLongValue(StringUtils.toString(data.get("id"))));
        dto.setModule("ebuilderform");
        dto.setTenantKey(tenantKey);
        // The name is included only for UPDATE.
        if(SyncType.UPDATE == type) {
            dto.setName(StringUtils.toString(data.get("name")));
        }
        // The sync type is passed as given.
        syncWatchEntityService.SyncData(dto, type);
    }

    /**
     * Builds an info DTO from the arguments and returns every extra card permission from the
     * provider.
     */
    @Override
    public List fetchAllExtraInfos(SimpleEmployee currentUser, Long formId, Long dataId, String type, boolean isMonitor) {
        logger.info("请求参数： formid: {}, dataId: {}, type: {}", formId, dataId, type);
        ExtraBaseInfoDto baseInfoDto = new ExtraBaseInfoDto();
        baseInfoDto.setUser(currentUser);
        baseInfoDto.setFormId(formId);
        baseInfoDto.setDataId(dataId);
        baseInfoDto.setType(type);
        baseInfoDto.setMonitor(isMonitor);
        // The provider result is returned as a raw list.
        List<? extends OtherPermissionInfo> permissions = otherInfoPermissionFactory.getOtherCardPermissions(baseInfoDto);
        logger.info("返回结果： {}", permissions);
        return permissions;
    }

    /**
     * Same as fetchAllExtraInfos but asks only for the first set of permissions.
     */
    @Override
    public List fetchFirstExtraInfos(SimpleEmployee currentUser, Long formId, Long dataId, String type, boolean isMonitor) {
        logger.info("请求参数： formid: {}, dataId: {}, type: {}", formId, dataId, type);
        com.zalmevel.ebuilder.form.base.dto.ExtraBaseInfoDto baseInfoDto = new com.zalmevel.ebuilder.form.base.dto.ExtraBaseInfoDto();
        baseInfoDto.setUser(currentUser);
        baseInfoDto.setFormId(formId);
        baseInfoDto.setDataId(dataId);
        baseInfoDto.setType(type);
        baseInfoDto.setMonitor(isMonitor);
        // First-set permissions from the provider.
        List<? extends OtherPermissionInfo> permissions = otherInfoPermissionFactory.getFirstOtherCardPermissions(baseInfoDto);
        logger.info("返回结果： {}", permissions);
        return permissions;
    }

    /**
     * Shared-table form: no physical data, fields and form id loaded inside.
     */
    @Override
    public void handlerDocPermission(Long objId, Long dataId,Long formDataId, SimpleEmployee user) {
        this.handlerDocPermission(objId, dataId, formDataId, false, null, user);
    }

    /**
     * Delegates with fields and form id to be loaded.
     */
    @Override
    public void handlerDocPermission(Long objId, Long dataId,Long formDataId, boolean isPhysical, Map<String, Object> physicalData, SimpleEmployee user) {
        this.handlerDocPermission(objId, dataId, formDataId, isPhysical, physicalData, user, null, null);
    }

    /**
     * Collects file and image values of a record and registers the record as reference of those
     * documents with the file service under "form". Fields and form id are loaded when not given.
     * Shared-table records read the values with one DAO call; physical records read main fields
     * from physicalData and sub-form fields from each detail row. Values are comma lists of
     * document ids, trimmed and parsed to longs. Every exception is logged, so callers never see a
     * failure.
     */
    @Override
    public void handlerDocPermission(Long objId, Long dataId,Long formDataId, boolean isPhysical, Map<String, Object> physicalData,
                                     SimpleEmployee user, List<com.zalmevel.ebuilder.form.client.entity.field.Field> fieldsInfo, Long formId) {
        try {
            // Fields are loaded for the object when not passed.
            if (fieldsInfo == null) {
                fieldsInfo = fieldPublicDao.getFieldsByObjId(objId,  user);
            }
            // Form id is loaded for the object when not passed.
            if (formId == null) {
                formId = objDao.getFormIdById(objId, user.getTenantKey());
            }
            ArrayList<Long> fileIdList = new ArrayList<>();
            for (com.zalmevel.ebuilder.form.client.entity.field.Field field
                    : fieldsInfo) {
                 Long id = field.getId();
                 String fieldName = field.getName();
                 String componentKey = Util.null2String(field.getComponentKey());
                 String fieldNumber = Util.null2String(field.getNumber());

                 // Only FileComponent and ImageComponent fields hold document ids.
                 if ("FileComponent".equals(componentKey) || "ImageComponent".equals(componentKey)) {
                     fileIdList.add(id);
                 }
            }
            List<String> docIdListTemp = new ArrayList<>();
            if (!fileIdList.isEmpty()) {
                // Physical records need column names and detail rows.
                if (isPhysical) {
                    // Maps field ids to physical column names.
                    Map<String, String> fieldIdToNameMap = physicalTableUtil.getFieldsIdToNameMap(formId, user);

                    // Sub forms that contain file fields.
                    Set<Long> subFormIds = fieldsInfo.stream().filter(f ->
                            Util.getLongValue(f.getSubFormId(), -1L) > 0L && fileIdList.contains(f.getId())).map(com.zalmevel.ebuilder.form.client.entity.field.Field::getSubFormId)
                            .collect(Collectors.toSet());
                    Map<Long, List<Map<String, Object>>> subFormIdToDatas = new HashMap<>();
                    // Detail tables are read only when such sub forms exist.
                    if (!CollectionUtils.isEmpty(subFormIds)) {
                        List<Map<String, Object>> detailForms = Optional.
                                ofNullable(objDao.getPhyDetailFormName(new ArrayList<>(subFormIds))).
                                orElse(new ArrayList<>());

                        // Sub-form id to detail table name; duplicates keep the first.
                        Map<Long, String> subFormIdToName = detailForms.stream().collect(
                                Collectors.toMap(d -> Util.getLongValue(Util.null2String(d.get("id"))),
                                        (d -> Util.null2String(d.get("tname"))), (k1, k2) -> k1));

                        for (Long subFormId : subFormIds) {

                            String s = subFormIdToName.get(subFormId);
                            // Detail rows for this form data id per sub form.
                            if (!Util.isEmpty(s)) {
                                List<Map<String, Object>> detailDatas = objDao.getPhyDetailDatasByFormDataId(s, formDataId);
                                subFormIdToDatas.put(subFormId, detailDatas);
                            }
                        }
                    }
                    // Field id to field; duplicates keep the first.
                    Map<Long, Field> idToField = fieldsInfo.stream().collect(Collectors.toMap(f -> f.getId(), f -> f, (k1, k2) -> k1));
                    for (Long aLong : fileIdList) {
                        Field tempField = idToField.get(aLong);
                        if (Objects.isNull(tempField)) {
                            continue;
                        }
                        String fieldName = Util.null2String(fieldIdToNameMap.get(Util.null2String(aLong)));
                        // Sub-form file fields read every detail row; main fields read
                        // physicalData.
                        if (Util.getLongValue(tempField.getSubFormId(), -1L) > 0L) {
                            List<Map<String, Object>> detailDatas = Optional.ofNullable(subFormIdToDatas.get(tempField.getSubFormId())).
                                    orElse(new ArrayList<>());

                            for (Map<String, Object> detailData : detailDatas) {
                                // Example: "10, 11" adds two ids, trimmed at parse time.
                                String fileValue = Util.null2String(detailData.get(fieldName));
                                if (!Util.isEmpty(fileValue)) {
                                    docIdListTemp.addAll(Arrays.asList(fileValue.split(",")));
                                }
                            }
                        } else {
                            // Main-table values come from the passed physical row.
                            String fileValue = Util.null2String(physicalData.get(fieldName));
                            if (!Util.isEmpty(fileValue)) {
                                docIdListTemp.addAll(Arrays.asList(fileValue.split(",")));
                            }
                        }
                    }
                } else {
                    // Shared-table values come from one multi-select lookup.
                    docIdListTemp = objDao.getMultiSelectValuesByfields(formDataId, fileIdList,  user.getTenantKey());
                }
            }
            logger.info("调用文档中心 docIdListTemp是否为空：", CollectionUtils.isEmpty(docIdListTemp));
            // The file service is called only when at least one id was found.
            if ( !CollectionUtils.isEmpty(docIdListTemp)) {
                // Each entry is trimmed and parsed with Util.getLongValue.
                List<Long> docIdList = docIdListTemp.stream().map(s -> Util.getLongValue(s.trim())).collect(Collectors.toList());
                Long[] docIdArray = docIdList.toArray(new Long[0]);
                logger.info("调用文档中心 dataId{},docId{}", dataId, docIdList);
                // The record id becomes the reference for all listed documents.
                fileClientService.updateRefId(dataId, docIdArray, "form");
            }
        } catch (Exception e) {
            // Failures are only logged.
            logger.error("调用文档中心接口报错 {},", e);
        }
    }

	/**
	 * Filters ids to those the user may edit with permission type "2". The base select takes
	 * undeleted rows of the object's physical table or, for shared-table objects, undeleted rows
	 * without a flow. Without all-data right it is wrapped in rights SQL that allows the creator,
	 * and a share SQL for data_update is unioned in when present.
	 */
	@Override
    public List<Long> getCanEditDataIds(List<Long> ids, String permissionId, Long objId, SimpleEmployee user) {
		String tenantKey = user.getTenantKey();
		List<Long> editIds=new ArrayList<>();
		// Empty ids return an empty list.
		if (CollectionUtils.isEmpty(ids)) {
			return editIds;
		}
		List<String> stringIds=ids.stream().map(id->Util.null2String(id)).collect(Collectors.toList());
		// Ids are joined with commas for the in clause.
		String idString=String.join(",", stringIds);
		String sql="";
		Obj obj = objDao.selectByPrimaryKey(objId, tenantKey);
		Boolean isphysical =  false;
		// Physical objects select from their own table.
		if(physicalTableUtil.checkIsPhysicalTableByObjId(objId)){
			isphysical =  true;
			String tableName = obj.getTableName();
			sql= "select physical.id from "+tableName+" physical where physical.tenant_key = '"+tenantKey+"' and delete_type = 0 and physical.id in ("+idString+")";
		}else {
			// Shared-table rows with a flow are left to getCanEditFlowDataIds.
			sql="select ebdf_data.id from ebdf_data where obj_id = "+objId+" and ebdf_data.tenant_key = '"+tenantKey+"' and flow_id is null and delete_type = 0 and ebdf_data.id in ("+idString+")";
		}
		//判断全数据
		boolean hasAllDataRight = rightSqlUtil.hasAllDataRight(objId, user, "2","obj");
		// All-data right skips the wrapper and uses the base select as is.
		if (!hasAllDataRight) {//不是全数据
			Map<String,String> annotationValueMap = new HashMap<>();
			annotationValueMap.put("permissionExtra", "1");
			annotationValueMap.put("mainDataTable", "ebdf_data");
			// The alias follows the table the base select uses.
			if(isphysical){
				annotationValueMap.put("mainDataTableAlias", "physical");
			}else {
				annotationValueMap.put("mainDataTableAlias", "ebdf_data");
			}
			annotationValueMap.put("permissionId", permissionId);
			annotationValueMap.put("permissionSubordinate","0");
			annotationValueMap.put("primaryKey", "id");
			annotationValueMap.put("permissionTypeCompare", "=");
			annotationValueMap.put("tenantKey", user.getTenantKey());
			annotationValueMap.put("currentUserId", Util.null2String(user.getEmployeeId()));
			annotationValueMap.put("permissionType", "2");
			// Creator-self is allowed.
			annotationValueMap.put("containCreatorSelf", "1");
			annotationValueMap.put("rightType", "2");
			//添加权限SQL
			sql = permissionUtils.rightSql(obj, sql, new ArrayList(), annotationValueMap, user);
			//判断是否有共享
			String shareSql = rightSqlUtil.getShareSql(obj.getId(), user, DataPermissionTypeEnum.data_update.name());
			//判断共享SQL是否存在
			if(Util.isNotEmpty(shareSql)){
				//后拼接共享SQL
				sql += " union " + shareSql + "and data_id in("+idString+")";
			}
		}
		// Runs the final SQL through the select service.
		editIds = ebBaseSelectService.getCanDelDataIdsProvider(sql, new ArrayList(), obj, user);
		return editIds;
    }

	/**
	 * Like getCanEditDataIds for flow records: shared-table rows need a flow in status 3 or 4, and
	 * the rights SQL uses permission type "6" with no creator rule and no share SQL.
	 */
	@Override
	public List<Long> getCanEditFlowDataIds(List<Long> ids, String permissionId, Long objId, SimpleEmployee user) {
		String tenantKey = user.getTenantKey();
		List<Long> editIds=new ArrayList<>();
		if (CollectionUtils.isEmpty(ids)) {
			return editIds;
		}
		List<String> stringIds=ids.stream().map(id->Util.null2String(id)).collect(Collectors.toList());
		String idString=String.join(",", stringIds);

		String sql="";
		Obj obj = objDao.selectByPrimaryKey(objId, tenantKey);
		Boolean isphysical =  false;
		if(physicalTableUtil.checkIsPhysicalTableByObjId(objId)){
			isphysical =  true;
			String tableName = obj.getTableName();
			sql= "select physical.id from "+tableName+" physical where physical.tenant_key = '"+tenantKey+"' and delete_type = 0 and physical.id in ("+idString+")";
		}else {
			// Flow records in status 3 or 4 only.
			sql="select ebdf_data.id from ebdf_data where obj_id = "+objId+" and ebdf_data.tenant_key = '"+tenantKey+"' and flow_id is not null and flow_status in (3,4) and delete_type = 0 and ebdf_data.id in ("+idString+")";
		}
		//判断全数据
		boolean hasAllDataRight = rightSqlUtil.hasAllDataRight(objId, user, "2","obj");
		// All-data right for type "2" skips the wrapper here too.
		if (!hasAllDataRight) {//不是全数据
			Map<String,String> annotationValueMap = new HashMap<>();
			annotationValueMap.put("permissionExtra", "1");
			annotationValueMap.put("mainDataTable", "ebdf_data");
			if(isphysical){
				annotationValueMap.put("mainDataTableAlias", "physical");
			}else {
				annotationValueMap.put("mainDataTableAlias", "ebdf_data");
			}
			annotationValueMap.put("permissionId", permissionId);
			annotationValueMap.put("permissionSubordinate","0");
			annotationValueMap.put("primaryKey", "id");
			annotationValueMap.put("permissionTypeCompare", "=");
			annotationValueMap.put("tenantKey", user.getTenantKey());
			annotationValueMap.put("currentUserId", Util.null2String(user.getEmployeeId()));
			// Flow edit permission type.
			annotationValueMap.put("permissionType", "6");
			//添加权限SQL
			sql = permissionUtils.rightSql(obj, sql, new ArrayList(), annotationValueMap, user);
		}
		// Runs the final SQL through the select service.
		editIds = ebBaseSelectService.getCanDelDataIdsProvider(sql, new ArrayList(), obj, user);
		return editIds;
	}

	/**
	 * Returns read state 0, 1 or 2 for one record. The latest log id and operator come from the
	 * last row returned by the DAO.
	 */
	@Override
	public int getReadStatusById(Long dataId, SimpleEmployee user) {
		int retint = 0;
		Long lastId = 0L;
		Long operateuserid = 0L;
		// No rows leaves lastId and operator at 0.
		List<Map<String, Object>> maps = dataDao.queryMaxIdByEmpIdAndType(user.getTenantKey(), Util.null2String(dataId));
		if (maps != null) {
			// Each row overwrites the previous values, so the last row wins.
			for(Map<String, Object> map:maps){
				lastId = Util.getLongValue(Util.null2String(map.get("id")));
				operateuserid = Util.getLongValue(Util.null2String(map.get("log_operator")));
			}
		}
		// A latest action by the user counts as read.
		if(user.getEmployeeId().equals(operateuserid)) {
			retint = 0;
		} else {
			// A non-zero answer from queryLastReadLog means read.
			Long logFlag = dataDao.queryLastReadLog(user.getTenantKey(), Util.null2String(dataId), user.getEmployeeId(), lastId);
			if(logFlag == 0) {
				// Otherwise a non-zero queryReadLogByEmployeeId gives 2 and zero gives 1.
				logFlag = dataDao.queryReadLogByEmployeeId(user.getTenantKey(), Util.null2String(dataId), user.getEmployeeId(), lastId);
				if(logFlag != 0) {
					retint = 2;//标记
				} else {
					retint = 1;//未读
				}
			} else {
				retint = 0;
			}
		}
		return retint;
	}

	/**
	 * Batch read state keyed by record id. Example: a latest log id 90 with the user's id from
	 * queryLastReadLogList absent gives 1, 50 gives 2, 95 gives 0.
	 */
	@Override
	public Map<String, Object> getReadStatusByIdList(List<Long> dataIdList, SimpleEmployee user) {
		Map<String, Object> result = new HashMap<>();
		if(Util.isEmpty(dataIdList)) {
			return result;
		}
		// One row per record with its latest log id and operator.
		List<Map<String, Object>> mapList = dataDao.queryMaxIdByEmpIdAndTypeList(user.getTenantKey(), dataIdList);
		if(Util.isNotEmpty(mapList)) {
			// The user's ids per record.
			List<Map<String, Object>> readAndMarkDatas = Optional.ofNullable(dataDao.queryLastReadLogList(user.getTenantKey(), dataIdList, user.getEmployeeId())).orElse(new ArrayList<>());
			// Expects one row per target id, since Collectors.toMap throws IllegalStateException
			// on a duplicate key.
			Map<String, String> dataIdToId = readAndMarkDatas.stream().collect(Collectors.toMap(e -> Util.null2String(e.get("targetid")), e -> Util.null2String(e.get("id"))));
			for(Map<String, Object> map:mapList) {
				int retint = 0;
				Long operateuserid = Util.getLongValue(Util.null2String(map.get("log_operator")));
				String dataId = Util.null2String(map.get("targetid"));
				// The user's own latest action counts as read.
				if(user.getEmployeeId().equals(operateuserid)) {
					retint = 0;
				} else {
					// Missing ids read as -1.
					long logId = Util.getLongValue(Util.null2String(map.get("id")), -1L);
					long latestId = Util.getLongValue(Util.null2String(dataIdToId.get(dataId)), -1L);
					// A user id below the log id means not read or marked, and a negative one
					// means no read at all.
					if(latestId < logId) {
						if(latestId < 0) {
							retint = 1;//未读
						} else {
							retint = 2;//标记
						}
					} else {
						retint = 0; //已读
					}
				}
				result.put(dataId, retint);
			}
		}
		return result;
	}

	/**
	 * Returns classification info for a shared-table record, or null for physical objects and
	 * missing records.
	 */
	@Override
	public DataClassificationInfo getDataClassificationInfo(Long objId, Long dataId, SimpleEmployee currentUser) {
		boolean physicalTable = physicalTableUtil.checkIsPhysicalTableByObjId(objId);
		// Only shared-table records have classification here.
		if(!physicalTable) {
			String tenantKey = currentUser.getTenantKey();
			Map<String, Object> selectedData = dataDao.getDataByDataId(tenantKey, dataId);
			if(CollectionUtils.isEmpty(selectedData)) {
				return null;
			}
			DataClassificationInfo classificationInfo = new DataClassificationInfo();
			// A missing level defaults to 4.
			int classification = Util.getIntValue(Util.null2String(selectedData.get("classification")),4);
			DSClassification classificationCache = classifiedProtectionCache.getResourceClassificationCache(tenantKey, classification);
			String classificationExpire = Util.null2String(selectedData.get("classification_expire"));
			classificationInfo.setClassificationLevel(classification);
			classificationInfo.setClassificationContent(buildClassificationShowName(classificationCache));
			classificationInfo.setClassificationExpire(classificationExpire);
			classificationInfo.setId(String.valueOf(dataId));
			return classificationInfo;
		}
		// Physical objects answer null.
		return null;
	}

	/**
	 * Flattens a record's form data to field-id keyed strings, plus system fields and tag JSON.
	 * Empty fieldIds means all fields; otherwise system-field ids are dropped and only custom
	 * fields are loaded. dataId -1 returns an empty map, and when dataInfo is not passed it is
	 * read by dataId if the id is valid.
	 */
	@Override
	public Map<String, String> getDataInfoByFormDataId(Long dataId, Long formDataId, Set<String> fieldIds, SimpleEmployee user, EbdfData dataInfo) {
		Map<String, String> result = new HashMap<>();
		boolean needAllFields = false;
		// Empty or null fieldIds means all fields.
		if(Util.isEmpty(fieldIds)) {
			fieldIds = new HashSet<>();
			needAllFields = true;
		}
		// System field names are removed before loading.
		List<Long> cusFields = fieldIds.stream().filter(e -> !SystemFieldEnum.checkSystemField(e)).map(Util::getLongValue).collect(Collectors.toList());

		FormData formData;
		// All fields are loaded for the form data id.
		if(needAllFields) {
			formData = formDataService.getFullFormData(formDataId, user);
		} else if(Util.isNotEmpty(cusFields)) {
			formData = formDataService.findAllFormDataFields(formDataId, cusFields, user);
		} else {
			// Only system fields requested gives an empty FormData.
			formData = new FormData();
		}

		// Empty form data or dataId -1 returns the empty map.
		if(Util.isEmpty(formData) || dataId == -1) {
			return result;
		}
		// Converted through DataUtil.
		result = this.convertFormDataToMap(formData);
		//未得到信息 再查一次数据表
		if(Util.isEmpty(dataInfo)) {
			// dataInfo is looked up only when not passed and the id is valid.
			dataInfo = Util.validId(dataId) ? dataDao.getSystemFieldValueById(dataId, user.getTenantKey()) : null;
		}

		// System fields are added only when dataInfo is available.
		if(Util.isNotEmpty(dataInfo)) {
			result.put("id", Util.null2String(dataId));
			result.put("name", Util.null2String(dataInfo.getName()));
			result.put("creator", Util.null2String(dataInfo.getCreator()));
			result.put("create_time", Util.null2String(dataInfo.getCreateTime()));
			result.put("updater", Util.null2String(dataInfo.getUpdater()));
			result.put("update_time", Util.null2String(dataInfo.getUpdateTime()));
			result.put("data_status", Util.null2String(dataInfo.getDataStatus()));
			result.put("classification", Util.null2String(dataInfo.getClassification()));
			result.put("flow_id", Util.null2String(dataInfo.getFlowId()));
			result.put("flow_status", Util.null2String(dataInfo.getDataStatus()));
			List<Long> dataIds = new ArrayList<>();
			dataIds.add(dataId);
			//获取我的标签信息
			Map<Long, List<Map<String, Object>>> myTagMap  = tagUtil.getTagInfoByDataIds(dataIds,1,user);
			// Personal tags (kind 1) are serialized to JSON, or empty when none.
			String myTagStr = Util.isNotEmpty(myTagMap.get(dataId)) ? JSONObject.toJSONString(myTagMap.get(dataId)):"";
			//获取公共标签信息
			Map<Long, List<Map<String, Object>>>  pubTagMap  = tagUtil.getTagInfoByDataIds(dataIds,0,user);
			// Public tags (kind 0) likewise.
			String pubTagStr = Util.isNotEmpty(pubTagMap.get(dataId)) ? JSONObject.toJSONString(pubTagMap.get(dataId)):"";
			result.put(SystemFieldEnum.batchmytags.getFieldName(), myTagStr);
			result.put(SystemFieldEnum.batchpubtags.getFieldName(), pubTagStr);
		}
		return result;
	}

	/**
	 * Delegates with all fields and no preloaded dataInfo.
	 */
	@Override
	public Map<String, String> getDataInfoByFormDataId(Long dataId, Long formDataId, SimpleEmployee user){
		return this.getDataInfoByFormDataId(dataId, formDataId, null, user, null);
	}

	/**
	 * Reads a record's values for an object: vform records through VformUtil, form records through
	 * their form data id.
	 */
	@Override
	public Map<String, String> getDataInfoByObjIdAndDataId(Long dataId, Long objId, SimpleEmployee user) {
		Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
		boolean isVform = VformUtil.checkVformByObj(obj);
		Map<String, String> dataInfo = new HashMap<>();
		// Missing or non-positive ids and a missing object id return an empty map.
		if (Util.isEmpty(dataId) || dataId <= 0 || Util.isEmpty(objId)) {
			return dataInfo;
		}
		// Vform objects read the row from the vform source.
		if (isVform) {// 建模
			dataInfo = getVformDataInfoByCreate(dataId, obj, user);
		} else {// 表单
			// 根据dataId获取表单数据id
			Long formDataId = Util.getLongValue(dataDao.getFormDataIdByDataId(user.getTenantKey(), dataId));
			// A record without a form data id may be a physical detail row; its main row supplies
			// the form data id.
			if(formDataId <= 0) {
				// 通过明细表得到主表id
				formDataId = physicalTableDataDao.getMainTableDataIdByDetailTableDataId(dataId, user.getTenantKey());
			}
			// Record id and form data id together give the flattened values.
			dataInfo = this.getDataInfoByFormDataId(dataId, formDataId, user);
		}
		return dataInfo;
	}

	/**
	 * Returns the object id stored for the record.
	 */
	@Override
	public Long getObjIdByDataId(Long dataId, String tenantKey) {
		return dataDao.getObjIdByDataId(dataId, tenantKey);
	}

	/**
	 * True when no undeleted row exists for the id, so an unknown id also counts as deleted.
	 */
	@Override
	public boolean isDeleteData(Long dataId, String tenantKey) {
		// Only undeleted rows are considered.
		Long objIdByNoDeleteDataId = dataDao.getObjIdByNoDeleteDataId(dataId, tenantKey);
		return Util.isEmpty(objIdByNoDeleteDataId);
	}

	/**
	 * 获取建模数据信息
	 */
	private Map<String, String> getVformDataInfoByCreate(Long dataId, Obj obj, SimpleEmployee user) {
		// Reads the vform row by id.
		Map<String, Object> data = vformUtil.getDataById(obj, StringUtils.toString(dataId), user);
		Map<String, String> dataInfo = new HashMap<>();
		if (Util.isEmpty(data)) {
			return dataInfo;
		}
		// Non-empty rows are formatted by FieldsUtil.
		return fieldsUtil.formatDataInfo(data);
	}

	/**
	 * Sends the delete to the physical-table service or to deleteListDatasByObjId, depending on
	 * the object's table type.
	 */
	@Override
	public Map<String, Object> batchDeleteDataByIds(Long objId, String ids,User user, boolean checkRight, boolean isMonitor) {
		// The table type is checked for the user's tenant.
		boolean isPhysical = physicalTableUtil.checkIsPhysicalTableByObjId(objId,user.getTenantKey());
		Map<String, Object> result;
		if(isPhysical) {
			result = physicalTableDataService.deleteListDatasByObjId(objId, user, ids, checkRight, isMonitor);
		} else {
			result = deleteListDatasByObjId(objId, user, ids, checkRight, isMonitor);
		}
		return result;
	}

	/**
	 * Resolves the list to its object and computes deletable ids with fresh lists.
	 */
	@Override
	public List<Long> getCanDelIds(Long listId, String dataIds, boolean isMonitor,User user) {
		com.zalmevel.ebuilder.form.common.entity.list.List listInfo = objDao.getListById(listId);
		Long objId = listInfo.getObjId();
		List<Long> canDelIds = new ArrayList<Long>();
		List<Long> flowDataIds = new ArrayList<Long>();
		List<Long> flowDelIds = new ArrayList<Long>();
		Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
		canDelIds = getCanDelIds(canDelIds, flowDataIds, obj, user, dataIds, isMonitor, flowDelIds);
		return canDelIds;
	}

	/**
	 * Physical objects use the physical service with permission "3"; others use getCanDelIds with
	 * fresh lists.
	 */
	@Override
	public List<Long> getCanDelIds(Obj obj, User user, String ids, boolean isMonitor) {
		// Decided from the object itself.
		boolean isPhysical = PhysicalTableUtil.checkIsPhysicalTableByObj(obj);
		List<Long> canDelIds = new ArrayList<>();
		if(isPhysical) {
			canDelIds = physicalTableDataService.getCanDelIds(obj.getId(), ids, isMonitor, "3", user);
		} else {
			List<Long> flowDataIds = new ArrayList<Long>();
			List<Long> flowDelIds = new ArrayList<Long>();
			canDelIds = getCanDelIds(canDelIds, flowDataIds, obj, user, ids, isMonitor, flowDelIds);
		}
		return canDelIds;
	}

	/**
	 * Returns one field's value per form data id. System fields read the system column from the
	 * data rows; other fields read the form data details and format the value by component type.
	 */
	@Override
	public Map<String, Object> getDataInfoByFormDataIds(List<Long> formDataIds, Long fieldId, SimpleEmployee user) {
		Map<String, Object> result = new HashMap<>();
		// 如果是系统字段
		if(FieldsUtil.isSystemField(fieldId)) {
			// The system column name comes from FieldsUtil.
			String systemFieldName = FieldsUtil.getSystemKey(Util.null2String(fieldId));
			// 获取值
			List<Map<String, Object>> sysfieldVals = Optional.ofNullable(dataDao.getSysFieldValByIds(formDataIds, user.getTenantKey())).orElse(new ArrayList<>());
			// Keyed by form data id string.
			for(Map<String, Object> systemFieldValue : sysfieldVals) {
				String value = Util.null2String(systemFieldValue.get(systemFieldName));
				String formDataId = Util.null2String(systemFieldValue.get("form_data_id"));
				result.put(formDataId, value);
			}
		} else {
			// Only this field is loaded.
			List<Long> fieldIds = new ArrayList<>();
			fieldIds.add(fieldId);
			// Null from the service becomes an empty list.
			List<FormData> formDataList = Optional.ofNullable(formDataService.getFullFormDatasByIds(formDataIds, fieldIds, user)).orElse(new ArrayList<>());
			for(FormData formData : formDataList) {
				List<FormDataDetail> dataDetails = formData.getDataDetails();
				String formDataId = Util.null2String(formData.getId());
				for(FormDataDetail dataDetail : dataDetails) {
					FormField formField = dataDetail.getFormField();
					String fid = Util.null2String(formField.getId());
					// 匹配字段
					if(fid.equals(Util.null2String(fieldId))) {
						// The component key decides how the value is read.
						String componentKey = formField.getComponentKey();
						String fieldValue = null;
						// Text, progress bar and position components use the content directly.
						if("Text".equals(componentKey) || "ProgressBar".equals(componentKey) || "PositionComponent".equals(componentKey)) {
							fieldValue = dataDetail.getContent();
						} else if ("TextArea".equals(componentKey)) {
							// TextArea prefers rich content and falls back to plain content.
							if(Util.isNotEmpty(dataDetail.getDataText())) {
								String content = Util.null2String(dataDetail.getDataText().getContent());
								String richContent = Util.null2String(dataDetail.getDataText().getRichContent());
								// Empty rich content selects the plain content.
								fieldValue = "".equals(richContent) ? content : richContent;
							} else {
								fieldValue = "";
							}
						} else if (ComponentKeyAndDesc.isMultiSelect(componentKey) || ComponentKeyAndDesc.isOptionKey(componentKey)) {
							// Choice fields join option ids.
							List<FormDataOption> dataOptions = Optional.ofNullable(dataDetail.getDataOptions()).orElse(new ArrayList<>());
							// Example: options "3" and "5" give "3,5".
							fieldValue = dataOptions.stream().map(FormDataOption::getOptionId).collect(Collectors.joining(","));
						}	else {
							fieldValue = dataDetail.getContent();
						}
						result.put(formDataId, fieldValue);
					}
				}
			}
		}
		return result;
	}

    /**
     * Marks a record read. It checks that the object and record exist (Preconditions throws
     * IllegalArgumentException with a localized message), then read right type "1" or flow view
     * right; without right the answer is code 4004. A positive readState writes a markread log,
     * and zero or less only returns the empty map.
     */
    @Override
    public Map<String, Object> markDataRead(Long objId, Long dataId, Integer readState, SimpleEmployee currentUser) {
        Obj obj = objDao.selectByPrimaryKey(objId, currentUser.getTenantKey());
        ebRuntimeHelper.checkCorrectRouteByObj(obj);
        Map<String, Object> response = new HashMap<>();
        // Existence is checked through the object's name.
        Preconditions.checkArgument(checkObj(objId, currentUser.getTenantKey()), SystemEnv.getHtmlLabelName(190467L, "此表单") + ": " + objId + " " + SystemEnv.getHtmlLabelName(190468L, "不存在") + "！");
        Preconditions.checkArgument(checkDataById(currentUser.getTenantKey(), dataId), SystemEnv.getHtmlLabelName(189923L, "数据") + "id: " + dataId + " " + SystemEnv.getHtmlLabelName(190469L, "对应的数据不存在"));
        // Read right type "1" first.
        boolean hasRight = permissionUtils.checkDataRight(currentUser, objId, dataId, "1");
        // The flow view right is tried as a fallback.
        if (!hasRight) {
            hasRight = checkFlowCanView(objId, dataId, currentUser, hasRight);
        }
        // 4004 with a localized message.
        if (!hasRight) {
            response.put("code", 4004);
            response.put("message", SystemEnv.getHtmlLabelName(190470L, "对不起") + "！" + SystemEnv.getHtmlLabelName(190471L, "您暂时没有权限") + "！");
            return response;
        }
        // Only a positive readState writes the log.
        if (readState > 0) {
            logUtil.operateLog(currentUser, "markread", String.valueOf(dataId), objId);
            logger.info("表单: {} 中的数据: {} 已被标记为已读", objId, dataId);
        }
        return response;
    }

    /**
     * Asks the flow service whether the user can view the record; its answer is returned.
     */
    private boolean checkFlowCanView(Long objId, Long dataId, SimpleEmployee currentUser, boolean hasRight) {
        hasRight = ebuilderFlowForFormService.chekFlowCanView(dataId, currentUser);
        return hasRight;
    }

    /**
     * Writes one markread log per record id after the route check.
     */
    @Override
    public void markDataReadBatch(BatchMarkReadStateRequest batchMarkReadStateRequest) {
        Obj obj = objDao.selectByPrimaryKey(batchMarkReadStateRequest.getObjId(), batchMarkReadStateRequest.getSimpleEmployee().getTenantKey());
        ebRuntimeHelper.checkCorrectRouteByObj(obj);
        List<Long> dataIds = batchMarkReadStateRequest.getDataIds();
        // An empty list stops after the route check.
        if (CollectionUtils.isEmpty(dataIds)) {
            return;
        }
        logger.info("表单: {} 开始执行批量已读逻辑, 操作数据量大小 = {}", batchMarkReadStateRequest.getObjId(), batchMarkReadStateRequest.getDataIds().size());
        // Logs are written one by one.
        dataIds.forEach(dataId -> logUtil.operateLog(batchMarkReadStateRequest.getSimpleEmployee(), "markread", String.valueOf(dataId), batchMarkReadStateRequest.getObjId()));
        logger.info("表单: {} 执行批量已读逻辑完成, 操作数据量大小 = {}", batchMarkReadStateRequest.getObjId(), batchMarkReadStateRequest.getDataIds().size());
    }

    /**
     * @param objId          表单id
     * @param tenantKey      租户key
     * @description: 判断表单是否存在
     */
    private boolean checkObj(Long objId, String tenantKey) {
        // An object counts as present when it has a non-blank name.
        String objName = objDao.getObjName(objId, tenantKey);
        return StringUtils.isNotBlank(objName);
    }

    /**
     * @param dataId 数据id
     * @description: 判断数据id对应的数据是否存在
     */
    private boolean checkDataById(String tenantKey, Long dataId) {
        // Shared table first, then the physical table by form table id.
        Map<String, Object> data = dataDao.getDataByDataId(tenantKey, dataId);
        // Only an empty shared-table row triggers the physical lookup.
        if (CollectionUtils.isEmpty(data)) {
            PhysicalData physicalData = physicalTableDataDao.getPhysicalDataByFormTableId(dataId);
            return Objects.nonNull(physicalData);
        }
        return true;
    }

    /**
     * Loads records by form data ids and copies the listed fields into them.
     */
    @Override
    public List<String> syncDataByFormDataIds(SimpleEmployee user, List<Long> formDataIds, List<String> batchEditFields) {
        List<Data> datas = dataDao.getDataByFormDataIds(user.getTenantKey(), formDataIds);
        List<String> dataIds = syncData(user, datas, true, batchEditFields);
        return dataIds;
    }

    /**
     * Copies selected field values from form data into ebdf_data for several records. Only synced,
     * undeleted fields listed in batchEditFields (as id strings) are used, and the field list
     * comes from the first record's object. Field names are treated as field id strings, as in the
     * single-record sync. Each value goes through a setField<number> setter found by reflection,
     * and the rows are written with one selective batch update. Returns the ids of the records
     * built.
     */
    private List<String> syncData(SimpleEmployee user, List<Data> datas, boolean clearOrgs, List<String> batchEditFields) {
        ArrayList<String> resultIds = new ArrayList<>();
        if (CollectionUtils.isEmpty(datas)) {
            return resultIds;
        }
        // Form data ids in record order.
        List<Long> formDataIds = datas.stream().map(Data::getFormDataId).collect(Collectors.toList());
        // Form data id to record id; duplicates keep the later record.
        Map<Long, Long> formDataIdMap = datas.stream().collect(Collectors.toMap(Data::getFormDataId, BaseEntity::getId, (oldValue, newValue) -> newValue));
        // The first record's object supplies the fields for every record.
        List<Field> fields = fieldService.getSyncedFieldsWithOutDelete(user.getTenantKey(), datas.get(0).getObjId()); //去除对应的删除字段
        if (fields == null || fields.isEmpty()) {
            return resultIds;
        }
        // Only fields whose id appears in batchEditFields stay.
        fields = fields.stream().filter(field1 -> batchEditFields.contains(Util.null2String(field1.getId()))).collect(Collectors.toList());//去除不同步的字段
        //先取出所有字段对应的field_id
        List<Long> fieldDataIds = fields.stream().map(BaseEntity::getId).collect(Collectors.toList());
        Map<String, Integer> fieldIdNumbersMap = new HashMap<>();
        Map<String, Boolean> fieldIdMultiSelectsMap = new HashMap<>();
        for (Field field : fields) {
            String name = field.getName();
            fieldIdNumbersMap.put(name, field.getNumber());
            fieldIdMultiSelectsMap.put(name, field.getMultiSelect());
        }
        //获取formdata信息
        List<FormData> formDatas = formDataService.getFullFormDatasByIds(formDataIds, fieldDataIds, user);
        // One EbdfData per form data, carrying tenant and record id.
        ArrayList<EbdfData> ebdfDataList = new ArrayList<>();
        Class<EbdfData> ebdfDataClazz = EbdfData.class;
        for (FormData formData : formDatas) {
            EbdfData ebdfData = new EbdfData();
            ebdfData.setTenantKey(user.getTenantKey());
            // The record id is mapped from the form data id.
            ebdfData.setId(formDataIdMap.get(formData.getId()));
            List<FormDataDetail> dataDetails = formData.getDataDetails();
            for (FormDataDetail dataDetail : dataDetails) {
                FormField formField = dataDetail.getFormField();
                String componentKey = formField.getComponentKey();
                Long fieldId = formField.getId();
                // Example: field number 12 gives the setter setField12.
                String fieldName = "setField" + fieldIdNumbersMap.get(fieldId + "");//对应setField赋值字段
                String fieldValue = "";
                //首先判断是否为多选字段，多选字段不同步
                if (ComponentKeyUtil.isDoMultiSelect(componentKey)) {
                    // Multiple-choice fields are skipped; single choice stores the first option
                    // id.
                    Boolean multiSelect = fieldIdMultiSelectsMap.get(fieldId + "");
                    if (multiSelect != null && multiSelect) {
                        continue;
                    }
                    // No options leaves an empty value.
                    List<FormDataOption> dataOptions = dataDetail.getDataOptions();
                    if (!Util.isEmpty(dataOptions)) {
                        fieldValue = dataOptions.get(0).getOptionId();
                    }
                } else if ("TextArea".equalsIgnoreCase(componentKey)) {
                    // TextArea stores the text record id.
                    fieldValue = dataDetail.getDataText().getId() + "";
                } else {
                    fieldValue = dataDetail.getContent();
                }
                // Reflection sets the value; failures are logged.
                ebdfData = buildObject(ebdfDataClazz, ebdfData, fieldName, fieldValue);
            }
            resultIds.add(formDataIdMap.get(formData.getId()) + "");
            ebdfDataList.add(ebdfData);
        }
        // One selective batch write.
        ebdfDataDao.updateBatchSelective(ebdfDataList);
        return resultIds;
    }

    /**
     * Calls the named String setter on EbdfData; a missing setter or failure is logged and the
     * object returned unchanged.
     */
    private EbdfData buildObject(Class clazz, EbdfData ebdfData, String fieldName, String value) {
        try {
            // Only setters declared on EbdfData itself are found.
            Method method = clazz.getDeclaredMethod(fieldName, String.class);
            method.invoke(ebdfData, value);
        } catch (Exception e) {
            logger.error("buildObject invoke ex：", e);
        }
        return ebdfData;
    }

    /**
     * Delegates to GetFormButtonsCmd.
     */
    @Override
    public List<ButtonWithAction> getFormButtons(Map<String, Object> params) {
        return getFormButtonsCmd.getButtons(params);
    }

    /**
     * Decides file read and download rights for one record, using the physical table when the
     * record lives there.
     */
    @Override
    public FileRight checkFileRight(Long dataId, SimpleEmployee user) {
        FileRight fileRight = new FileRight();
        String flowId = "";
        String flowStatus = "";
        Long objId = 0L;
        boolean dataNull = false;
        // The record id decides which table is read.
        if (physicalTableUtil.checkIsPhysicalTableByDataId(dataId)) {
            PhysicalData physicalData = physicalTableDataDao.getPhysicalDataByFormTableId(dataId);
            if (Objects.isNull(physicalData)) {
                dataNull = true;
            } else {
                flowId = Util.null2String(physicalData.getFlowId());
                flowStatus = Util.null2String(physicalData.getFlowStatus());
                objId = Util.getLongValue(Util.null2String(physicalData.getObjId()), 0L);
            }
        } else {
            // Shared-table row by record id.
            Map<String, Object> data = dataDao.getSimpleDataByDataId(dataId, user.getTenantKey());
            if (Objects.isNull(data)) {
                dataNull = true;
            } else {
                flowId = Util.null2String(data.get("flow_id"));
                flowStatus = Util.null2String(data.get("flow_status"));
                objId = Util.getLongValue(Util.null2String(data.get("obj_id")), 0L);
            }
        }
        // Missing rows deny both rights.
        if (!dataNull) {
            // A record with a flow id whose flow status is neither "3" nor "4" gets both rights
            // directly.
            if (!Util.isEmpty(flowId) && (Util.isEmpty(flowId) || (!flowStatus.equals("3") && !flowStatus.equals("4")))) {
                //带流程且状态不为3、4的数据，附件直接可查看和下载
                fileRight.setFileDownload(true);
                fileRight.setFileRead(true);
            } else {
                // Records without a flow, or with flow status 3 or 4, are checked by
                // PermissionService with the flow flag.
                boolean isFlow = Util.isEmpty(flowId) ? false : true;
                fileRight = permissionService.checkFileRight(objId, isFlow, dataId, user);
            }
        } else {
            // Both rights false.
            fileRight.setFileDownload(false);
            fileRight.setFileRead(false);
        }
        return fileRight;
    }

    /**
     * Returns a record's values keyed by field data key, or by field id when there is no data key.
     * Sub-form rows are grouped under the sub-form table's data key as a list of maps. The result
     * is merged with dataInfo from getDataName plus formDataId and id.
     */
    @Override
    public Map<String, Object> getDataKeyDataInfoByDataId(Long objId, String dataId, SimpleEmployee user) {
        // Physical objects find the form data id through their table.
        boolean isPhysical = physicalTableUtil.checkIsPhysicalTableByObjId(objId);
        String tenantKey = user.getTenantKey();
        Long formDataId = null;
        /* 根据dataId查询formDataId信息 */
        if (isPhysical) {
            // A missing physical row becomes an empty one with a null form data id.
            PhysicalData physicalData = Util.emptyOr(physicalTableDataDao.getPhysicalDataByFormTableId(Util.getLongValue(dataId)), new PhysicalData());
            formDataId = physicalData.getFormDataId();
        } else {
            // Shared-table lookup by record id.
            formDataId = dataDao.getFormDataId(tenantKey, Util.getLongValue(dataId));
        }
        /* 根据formDataId查询数据详情，然后获取组件信息 */
        Map<String, Object> result = new HashMap<>();

        // Full form data for the resolved id.
        FormData formData = formDataService.getFullFormData(formDataId, user);

        // Null ids or form data return the empty map.
        if ((null != formDataId) && (null != formData)) {
            //获取 对应fieldKey 的值
            List<FormDataDetail> dataDetails = (List<FormDataDetail>) Util.emptyOr(formData.getDataDetails(), new ArrayList<>());
            // Details are grouped by data index; the empty index holds main-table values.
            Map<String, List<FormDataDetail>> dataIndexDataDetailMap = dataDetails.stream().collect(Collectors.groupingBy(e -> Util.null2String(e.getDataIndex())));
            // Form field metadata for the object.
            Map<Long, FormField> formFieldMap = ebFormFieldService.getFormFieldByObjId(objId, user, false);
            /* 主表逻辑 */
            List<FormDataDetail> mainTableFormDataDetails = (List<FormDataDetail>) Util.emptyOr(dataIndexDataDetailMap.get(""), new ArrayList<>());
            // Each main-table detail becomes one entry.
            for (FormDataDetail mainTableFormDataDetail : mainTableFormDataDetails) {
                FormField dataFormField = mainTableFormDataDetail.getFormField();
                Long fieldId = Util.getLongValue(Util.null2String(dataFormField.getId()));

                FormField formField = formFieldMap.get(fieldId);
                // Fields without a data key use the field id as key.
                String dataKey = formField.getDataKey();
                // Example: field 9 without a data key gives key "9".
                dataKey = Util.isEmpty(dataKey) ? StringUtils.toString(fieldId) : dataKey;
                String componentKey = formField.getComponentKey();
                result.putAll(handleDataDetailValue(dataKey, componentKey, mainTableFormDataDetail, new HashMap<>()));
            }
            /* 子表逻辑 */
            if (Util.isNotEmpty(dataIndexDataDetailMap) && dataIndexDataDetailMap.size() > 1) { //除主表外还存在子表数据
                // Sub-form table info by form id.
                Map<Long, FormTableDto> formIdTableDto = ebFormFieldService.getFormIdTableDtoByObjId(objId, user, false);
                dataIndexDataDetailMap.forEach((key, value) -> {
                    // The empty index is the main table and is skipped.
                    if (Util.isEmpty(key) || Util.isEmpty(value)) {
                        return;
                    }
                    //一个dataIndex下值对应多个子表id，相当于1对多。
                    Map<Long, List<FormDataDetail>> subFormDetailValues = value.stream().collect(Collectors.groupingBy(e -> Util.getLongValue(Util.null2String(e.getSubForm().getId()))));
                    // Each data index yields one map per sub form.
                    subFormDetailValues.forEach((subFormId, subVals) -> {
                        //子表标识信息
                        FormTableDto formTableDto = formIdTableDto.get(subFormId);
                        // Unknown sub forms are skipped.
                        if (Util.isEmpty(formIdTableDto) || Util.isEmpty(subVals) || Util.isEmpty(formTableDto)) {
                            return;
                        }
                        // The sub form's data key becomes the result key.
                        String subFormTableKey = Util.null2String(formTableDto.getDataKey());
                        //结果集合中是否已存在对应key
                        List subFormValues = (List) Util.emptyOr(result.get(subFormTableKey), new ArrayList<>());
                        // One row map per data index and sub form.
                        Map<String, Object> curSubData = new HashMap<>();
                        for (FormDataDetail subFormDataDetail : subVals) {
                            FormField dataFormField = subFormDataDetail.getFormField();
                            Long fieldId = Util.getLongValue(Util.null2String(dataFormField.getId()));

                            FormField formField = formFieldMap.get(fieldId);
                            String dataKey = formField.getDataKey();
                            dataKey = Util.isEmpty(dataKey) ? StringUtils.toString(fieldId) : dataKey;
                            String componentKey = formField.getComponentKey();
                            // Values collect into the row map.
                            curSubData = handleDataDetailValue(dataKey, componentKey, subFormDataDetail, curSubData);
                        }
                        // Rows append to the list under the sub-form key.
                        subFormValues.add(curSubData);
                        result.put(subFormTableKey, subFormValues);
                    });
                });
            }

            //合并数据的dataInfo信息
            Map<String, Object> dataMap = null;
            // Physical objects take dataInfo from the physical service by form data id.
            if (isPhysical) {
                dataMap = physicalTableDataService.getDataName(objId, null, formDataId, user, false);
            } else {
                dataMap = objService.getDataName(objId, Util.getLongValue(dataId), user, false);
            }

            // dataInfo keys are merged into the result.
            Map<String, Object> dataInfo = JSONObject.parseObject(JSON.toJSONString(dataMap.get("dataInfo")));
            result.putAll(dataInfo);
            // formDataId and id override same-named keys from dataInfo.
            result.put("formDataId", Util.null2String(formDataId));
            result.put("id", dataId);
            return result;
        }
        return result;
    }

    /**
     * Shapes a detail's value by component type and stores it under fieldKey. Text gives content,
     * position gives content with latitude and longitude, TextArea gives content and rich content,
     * and choice fields give a list of id/name maps. A Map result receives the key, a List result
     * receives a one-entry map, and the same object is returned.
     */
    private <T> T handleDataDetailValue(String fieldKey, String componentKey, FormDataDetail dataDetail, T result) {
        Object fieldValue = null;
        // Simple text uses the content directly.
        if (ComponentKeyAndDesc.isSimpleText(componentKey)) {
            fieldValue = dataDetail.getContent();
        } else if (ComponentKeyAndDesc.isPosition(componentKey)) {
            // Position value with coordinates.
            HashMap<String, Object> positionMap = new HashMap<>();
            String content = Util.null2String(dataDetail.getContent());
            String latitude = Util.null2String(dataDetail.getLatitude());
            String longitude = Util.null2String(dataDetail.getLongitude());
            positionMap.put("content", content);
            positionMap.put("latitude", latitude);
            positionMap.put("longitude", longitude);
            fieldValue = positionMap;
        } else if (ComponentType.TextArea.toString().equals(componentKey)) {
            // TextArea with plain and rich content.
            HashMap<String, Object> textAreaMap = new HashMap<>();
            String content = Util.null2String(dataDetail.getDataText().getContent());
            String richContent = Util.null2String(dataDetail.getDataText().getRichContent());
            textAreaMap.put("content", content);
            textAreaMap.put("richContent", richContent);
            fieldValue = textAreaMap;
        } else if (ComponentKeyAndDesc.isMultiSelect(componentKey) || ComponentKeyAndDesc.isOptionKey(componentKey)) {
            // One id/name map per option.
            List<FormDataOption> dataOptions = dataDetail.getDataOptions();
            ArrayList<Map<String, Object>> multiSelectList = new ArrayList<>();
            for (FormDataOption dataOption : dataOptions) {
                HashMap<String, Object> dataOptionMap = new HashMap<>();
                String optionId = dataOption.getOptionId();
                String content = dataOption.getContent();
                dataOptionMap.put("id", optionId);
                dataOptionMap.put("name", content);
                multiSelectList.add(dataOptionMap);
            }
            fieldValue = multiSelectList;
        } else {
            fieldValue = dataDetail.getContent();
        }
        // Maps are filled in place.
        if (result instanceof Map) {
            ((Map) result).put(fieldKey, fieldValue);
        } else if (result instanceof List) {
            // Lists receive a single-entry map.
            Map<String, Object> tempMap = new HashMap<>(3);
            tempMap.put(fieldKey, fieldValue);
            ((List) result).add(tempMap);
        }
        return result;
    }

    /**
     * Loads form data with details for given ids. Physical or not is decided from the first id
     * only, so all ids should belong to one kind. The shared-table path rebuilds details from
     * option values: grouped by form data id and then by detail id, with one option per value row.
     */
    @Override
    public List<FormData> getFullFormDatasByIds(List<Long> formDataIds, List<Long> fieldIds, SimpleEmployee user) {
        // Empty ids return an empty list.
        if (Util.isEmpty(formDataIds)) {
            return new ArrayList<>();
        }
        // Duplicate ids are removed while keeping their order.
        Set<Long> idSet = new LinkedHashSet<>(formDataIds);
        //看数据是否为physicalTable
        boolean isPhysical = physicalTableUtil.checkIsPhysicalTableByFormDataId(formDataIds.get(0));

        // The physical path uses the table service.
        List<FormData> list;
        // Physical ids go to the form table service with the field ids.
        if (isPhysical) {
            list = formTableDataService.findAllFormDataList(formDataIds,user,fieldIds);
        } else {
            //查询FormData
            list = formDataDao.getFormDatasByIds(idSet,user);
            // Option values for the ids and fields.
            List<FormFieldValue> formFieldValues = dataDao.getFormFieldValuesOnlyOption(formDataIds, fieldIds, null, null, user.getTenantKey());
            // Detail id to a representative value.
            Map<Long, FormFieldValue> detailMap = Util.toMap(formFieldValues, FormFieldValue::getId, e -> e);
            // Values grouped by form data id.
            Map<Long, List<FormFieldValue>> detailOptionGroup = Util.toGroup(formFieldValues, FormFieldValue::getFormDataId, true);
            // Each form data gets freshly built details.
            for (FormData formData : list) {
                List<FormFieldValue> detailOptions = detailOptionGroup.getOrDefault(formData.getId(), Collections.emptyList());
                // Values grouped by detail id.
                Map<Long, List<FormFieldValue>> detailGroup = Util.toGroup(detailOptions, FormFieldValue::getId, true);
                List<FormDataDetail> dataDetails = new ArrayList<>(detailGroup.size());
                for (Map.Entry<Long, List<FormFieldValue>> detailEntry : detailGroup.entrySet()) {
                    FormDataDetail detail = new FormDataDetail();
                    detail.setId(detailEntry.getKey());

                    // Field, sub form and index come from the representative value.
                    FormFieldValue formFieldValue = detailMap.get(detailEntry.getKey());
                    if (Util.isNotEmpty(formFieldValue) && Util.isNotEmpty(formFieldValue.getFieldId())) {
                        FormField formField = new FormField(formFieldValue.getFieldId());
                        if (Util.isNotEmpty(formFieldValue.getSubFormId())) {
                            formField.setSubForm(new SubForm(formFieldValue.getSubFormId()));
                        }
                        detail.setFormField(formField);
                        detail.setDataIndex(formFieldValue.getDataIndex());
                    }

                    // One option per value row.
                    List<FormDataOption> options = new ArrayList<>();
                    detail.setDataOptions(options);
                    for (FormFieldValue value : detailEntry.getValue()) {
                        FormDataOption option = new FormDataOption();
                        option.setOptionId(value.getFieldOptionId());
                        option.setContent(value.getFieldOptionName());
                        options.add(option);
                    }
                    dataDetails.add(detail);
                }
                // Replaces any details the form data had.
                formData.setDataDetails(dataDetails);
            }
        }
        return list;
    }

    /**
     * Deprecated overload that always throws a DeprecationException naming the four-argument
     * method.
     */
    @Override
    @Deprecated
    public CommentRightResult checkCommentByDataId(Long dataId, Boolean isFlow, SimpleEmployee user) {
        // Callers must use the overload with isMonitor.
        throw new groovy.lang.DeprecationException( "Deprecated method ；use ：com.zalmevel.ebuilder.form.data.service.impl.data.DataServiceImpl.checkCommentByDataId(java.lang.Long, boolean, com.zalmevel.teams.domain.user.SimpleEmployee)");
    }

    /**
     * Returns read, like and comment rights plus comment settings for a record. isFlow true means
     * dataId is a flow request id, replaced by the record found for it. Drafts return at once with
     * temporaryStorage true, and deleted rows are readable only by their creator. Read right also
     * enables like ("12") and comment ("13") rights, and the comment config adds upload directory,
     * scopes and at type, with the form data id for the record.
     */
    @Override
    public CommentRightResult checkCommentByDataId(Long dataId, Boolean isFlow, SimpleEmployee user, @Nullable String isMonitor){
        Boolean dataReadRight = false;
        EbdfData data  = null;
        Long objId = null;
        CommentRightResult commentRightResult = new CommentRightResult(false, false, false);
        // An empty id returns all false.
        if(Util.isEmpty(dataId)){
            return commentRightResult;
        }
        // Flow branch.
        if(isFlow){
            // The id is treated as the flow request id.
            Long requestId = dataId;
            // No row for the request returns all false.
            data = dataDao.getFlowStatusByFlowId(requestId,user.getTenantKey());
            if(Util.isEmpty(data)){
                return commentRightResult;
            }
            // From here on dataId is the record id.
            dataId = data.getId();
            objId = data.getObjId();
            Long appId = objDao.getappIdById(user.getTenantKey(),objId);
            String flowStatus = data.getFlowStatus();
            //查看流程是否可查看
            try {
                // Read right comes from the flow service's view check for the flow's request id;
                // failures are logged.
                Map<String, String> requestIdMap = ebuilderFlowForFormService.getFlowIdAndFlowStatusByDataId(appId, user.getTenantKey(), dataId);
                if(Objects.nonNull(requestIdMap)){
                    Map<String, Object> requestParam = new HashMap<>();
                    requestParam.put("requestId", Util.null2String(requestIdMap.get("requestId")));
                    requestParam.put("isCreate", "0");
                    dataReadRight = ebuilderFlowForFormService.verifyRequestViewAuthority(appId, employeeUtil.getCurrentUser(), requestParam);
                }
            } catch (Exception e) {
                logger.error("error", e);
            }
            //已归档和归档中的重新校验查看权限
            if(("3".equals(flowStatus) || "4".equals(flowStatus)) && !dataReadRight){
                //正式库查看权限
                dataReadRight = permissionUtils.checkDataRight(user, objId, dataId, "5");
            }
        }else{
            //非流程
            data = dataDao.getDataStatusOrIsFlowById(dataId, user.getTenantKey());
            // No row returns all false.
            if(Util.isEmpty(data)){
                return commentRightResult;
            }
            dataId = data.getId();
            Integer dataStatus = data.getDataStatus();
            // Drafts answer temporaryStorage true with no rights.
            if(dataStatus == 0){
                commentRightResult.setTemporaryStorage(true);
                return commentRightResult;
            }
            objId = data.getObjId();
            //是否为删除数据
            boolean isDataDelete = !Util.equals(Integer.valueOf(data.getDeleteType()), 0);
            // Live rows need read right type "1"; deleted rows are readable by their creator only.
            if(!isDataDelete){
                //查看数据查看权限
                dataReadRight = permissionUtils.checkDataRight(user, objId, dataId, "1");
            }else{
                //删除数据仅创建人可查看
                dataReadRight = Objects.equals(data.getCreator(), user.getEmployeeId());
            }
            //关联流程/表单是否可查看
            if(!dataReadRight){
                // The flow view right is a fallback.
                dataReadRight = ebuilderFlowForFormService.chekFlowCanView(dataId,user);
            }

        }

        // Monitor "1" adds monitor read rights at object or record level.
        if(!dataReadRight && (Objects.equals(isMonitor, "1"))){
            dataReadRight = permissionService.checkMonitorRight(objId, DataPermissionTypeEnum.monitor_read.getValue(), user) || permissionService.checkDataMonitorRight(dataId, DataPermissionTypeEnum.monitor_read.getValue(), objId, user);
        }

        // 查看数据类型的授权
        commentRightResult.setDataReadRight(dataReadRight);

        // Like and comment rights are read only with read right.
        if(dataReadRight){
            //点赞权限
            HashSet<String> commentRightSet = new HashSet<>(commentRightUtil.getDataCommentRights(objDao.selectObjByPrimaryKey(objId), dataId, user));
            // 点赞
            commentRightResult.setEnableComment(commentRightSet.contains("12"));
            // 评论
            commentRightResult.setEnableCreateComment(commentRightSet.contains("13"));
        }

        // Comment settings for the object.
        CommentConfigResponse commentConfigResponse = ebuilderCommentConfigService.getCommentSetting(objId,user);

        // The first upload directory is used.
        JSONArray directory = commentConfigResponse.getUploadDirectory();
        if (Util.isNotEmpty(directory)) {
            List<UploadDirectoryDTO> uploadDirectory = directory.toJavaList(UploadDirectoryDTO.class);
            // Its id is set.
            UploadDirectoryDTO uploadDirectoryDTO = uploadDirectory.get(0);
            commentRightResult.setUploadDirectory(uploadDirectoryDTO.getId());
        }

        // Scopes, at type and matter type come from the config.
        commentRightResult.setRelateMatterScopes(commentConfigResponse.getRelateMatterScopes());
        commentRightResult.setAtType(commentConfigResponse.getAtType());
        commentRightResult.setRelateMatterType(commentConfigResponse.getRelateMatterType());

        // The object id is returned with the rights.
        commentRightResult.setObjId(objId);

        // Physical objects use the record id as form data id.
        Obj obj = objDao.getObjById(objId);
        Long formDataId = dataId;
        // Other table types look up the form data id.
        if(!"physical".toLowerCase().equals(obj.getTableType())){
            formDataId = dataDao.getFormDataId(user.getTenantKey(), dataId);
        }
        // The id for the comment target.
        commentRightResult.setEbFormDataId(formDataId);

        return commentRightResult;
    }

    /**
     * Resolves an app id from type app, obj, data or flow and asks the app service for its
     * document directory; "-1" is returned when no directory is found or the call fails. Empty
     * type or typeId throws AppException.
     */
    @Override
    public String getDocDirectoryId(String typeId, String type, SimpleEmployee user){
        type = Util.null2String(type);
        typeId = Util.null2String(typeId);
        Long appId = null;
        // Both arguments must be non-empty.
        if(Util.isEmpty(type) || Util.isEmpty(typeId)){
            throw new AppException("非法参数!");
        }
        // "app" uses the id as the app id.
        if("app".equals(type)){
            //应用获取目录
            appId = Util.getLongValue(typeId);
        }else if("obj".equals(type)){
            //数据对象获取目录
            Obj obj;
            // Without a user, the object is loaded without tenant and a user holding only its
            // tenant is created.
            if(user == null){
                obj = objDao.getObjById(Util.getLongValue(typeId));
                user = new SimpleEmployee();
                // The new user carries only the tenant key.
                user.setTenantKey(obj.getTenantKey());
            }else{
                obj = objDao.selectByPrimaryKey(Util.getLongValue(typeId),user.getTenantKey());
            }
            if(Util.isNotEmpty(obj)){
                appId = obj.getAppId();
            }
        }else if("data".equals(type)){
            //表单数据获取目录
            EbdfData dataInfo = Util.validId(Util.getLongValue(typeId)) ? dataDao.getSystemFieldValueById(Util.getLongValue(typeId), user.getTenantKey()) : null;
            // "data" reads the record's object by record id.
            if (Util.isNotEmpty(dataInfo)) {
                Long objId = dataInfo.getObjId();
                Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
                if (Util.isNotEmpty(obj)) {
                    appId = obj.getAppId();
                }
            }
        }else if("flow".equals(type)){
            logger.info("getDocDirectoryId>>>type={},typeId={}", type, typeId);
            //流程获取目录
            EbdfData dataInfo = dataDao.getSystemFieldValueByFlowId(Util.getLongValue(typeId), user.getTenantKey());
            // "flow" reads the record by flow id.
            if (Util.isNotEmpty(dataInfo)) {
                Long objId = dataInfo.getObjId();
                Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
                if (Util.isNotEmpty(obj)) {
                    appId = obj.getAppId();
                }
            }
            //未取到应用时取流程关联的第一个应用
            if(Util.isEmpty(appId)){
                // Falls back to the first app linked to the workflow.
                List<Long> appIds = dataDao.getAppIdByWorkflowId(Util.getLongValue(typeId), user.getTenantKey());
                if(Util.isNotEmpty(appIds)){
                    appId = appIds.get(0);
                }
            }
        }
        String docDirId = null;
        // The directory is asked only with an app id; failures are logged.
        if(Util.isNotEmpty(appId)){
            try{
                WeaResult<Long> docDirInfo = appRest.getDocDirId(appId, user.getTenantKey());
                docDirId = Util.null2String(docDirInfo.getData());
            } catch (Exception e) {
                logger.error(" appRest=err:{}, msg:{} ",
                        e.getMessage() , org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e), e);

            }
        }
        // No directory gives "-1".
        if(Util.isEmpty(docDirId)){
            docDirId = "-1";
            logger.info("获取菜单参数异常!，appId" + appId);
        }

        return docDirId;
    }

    /**
     * 获取评论数量
     * @param ids  formdataIds
     */
    @Override
    public Map<String, Integer> getCommentCountByDataIds( List<Long> ids, SimpleEmployee user){
        // Counts comments per target id under the "ebuilderform" module.
        String module = "ebuilderform";
        Map<String, Integer> commentCountMap = new HashMap<>();
        // An empty list returns an empty map without calling the service.
        if(ids.isEmpty()){
            return commentCountMap;
        }
        // Counts come back as strings.
        Map<String, String> tempMap = commonCommentService.countByTargetIds(ids, module, user.getTenantKey());
        // Each count is converted with Util.getIntValue.
        tempMap.forEach((k,v)->{
            Integer integer = commentCountMap.put(k,Util.getIntValue(v));
        });
        return commentCountMap;
    }

    /***
     * <p>
     *     getCommentCountByDataIds入参有多种,尽量用具体参数的接口
     * </p>
     */
    @Override
    public Map<String, Integer> getCommentCountByDataIds(Object idsObj, SimpleEmployee user) {
        // Accepts a List of any values, keeping those Util.getLongValue turns into non-empty
        // longs, with a null default; anything other than a List gives an empty result.
        List<Long> dataIds = new ArrayList<>();
        // Only List inputs are read.
        if (idsObj instanceof List) {
            List<Object> dataIdsList = (List)idsObj;
            dataIds = dataIdsList.stream().map(s ->
                    Util.getLongValue(Util.null2String(s), null)
            ).filter(Util::isNotEmpty).collect(Collectors.toList());
        }
        // Delegates to the typed overload.
        return getCommentCountByDataIds(dataIds, user);
    }

    /**
     * 获取数据对象的formDataId 和 dataId对应关系
     */
    @Override
    public List<PhysicalData> getSimpleDataMap(Obj obj, List<String> formDataIds, SimpleEmployee user){
        // Maps form data ids to simple record data; vform objects give an empty list.
        List<PhysicalData> datas = new ArrayList<>();
        List<Long> formDataIdLongList = formDataIds.stream().map(Util::getLongValue).collect(Collectors.toList());
        // Physical objects read from their table.
        if ("physical".equalsIgnoreCase(obj.getTableType())) {
            datas = physicalTableDataDao.getPhysicalDataByObjIdFormDataIds(formDataIdLongList,obj.getId());
        }else{
            // Shared-table rows become PhysicalData with the record id as form table id.
            if(!VformUtil.checkVformByObj(obj)){
                List<EbdfData> simpleDatas = dataDao.getSimpleDataFormDataIds(formDataIdLongList,obj.getId(),user.getTenantKey());
                for (EbdfData simpleData : simpleDatas) {
                    PhysicalData data = new PhysicalData();
                    data.setId(simpleData.getId());
                    data.setFormDataId(simpleData.getFormDataId());
                    data.setFormTableId(simpleData.getId());
                    data.setName(simpleData.getName());
                    data.setCreator(simpleData.getCreator());
                    data.setCreateTime(simpleData.getCreateTime());
                    data.setUpdater(simpleData.getUpdater());
                    data.setUpdateTime(simpleData.getUpdateTime());
                    // A missing status becomes 0.
                    data.setDataStatus(Util.emptyOr(simpleData.getDataStatus(),0));
                    datas.add(data);
                }
            }
        }
        return datas;
    }

    @Override
    public List<PhysicalData> getRealSimpleDataMap(Obj obj, List<String> formDataIds, SimpleEmployee user){
        // Like getSimpleDataMap but reads the physical table with its name and tenant, and does
        // not set status.
        List<PhysicalData> datas = new ArrayList<>();
        List<Long> formDataIdLongList = formDataIds.stream().map(Util::getLongValue).collect(Collectors.toList());
        // Physical path.
        if ("physical".equalsIgnoreCase(obj.getTableType())) {
            // System physical data by ids.
            datas = physicalTableDataDao.getSystemPhysicalDatasByIds(formDataIdLongList,obj.getId(), obj.getTableName(), user.getTenantKey());
        }else{
            if(!VformUtil.checkVformByObj(obj)){
                List<EbdfData> simpleDatas = dataDao.getSimpleDataFormDataIds(formDataIdLongList,obj.getId(), user.getTenantKey());
                for (EbdfData simpleData : simpleDatas) {
                    PhysicalData data = new PhysicalData();
                    data.setId(simpleData.getId());
                    data.setFormDataId(simpleData.getFormDataId());
                    data.setFormTableId(simpleData.getId());
                    data.setName(simpleData.getName());
                    data.setCreator(simpleData.getCreator());
                    data.setCreateTime(simpleData.getCreateTime());
                    data.setUpdater(simpleData.getUpdater());
                    data.setUpdateTime(simpleData.getUpdateTime());
                    datas.add(data);
                }
            }
        }
        return datas;
    }

    /**
     * 获取创建人信息
     */
    @Override
    public Map<Long,SimpleEmployee> getCreatorMap(List<PhysicalData> datas,SimpleEmployee user){
        // Distinct creator ids.
        List<Long> creatorIds = datas.stream().map(PhysicalData::getCreator).distinct().collect(Collectors.toList());
        Map<Long,SimpleEmployee> creatorMap = new HashMap<>();
        // Only non-empty lists are looked up.
        if(Util.isNotEmpty(creatorIds)){
            creatorMap = hrmCommonEmployeeService.getEmployeeMapByIds(creatorIds,user.getTenantKey(),true);
        }
        return creatorMap;
    }

    /**
     * 根据formDataId获取完整的formData数据
     */
    @Override
    public List<FormData> getFullFormDatasByFormDataIds(List<String> formDataIds,Obj obj, SimpleEmployee user){
        // Empty ids or no object give an empty list.
        if (Util.isEmpty(formDataIds) || Util.isEmpty(obj)) {
            return new ArrayList<>();
        }
        List<FormData> formDatas;
        // Vform objects give an empty list.
        if(VformUtil.checkVformByObj(obj)){
            formDatas = new ArrayList<>();
        }else{
            List<Long> formDataIdLongList = formDataIds.stream().map(Util::getLongValue).collect(Collectors.toList());
            // Form data ids with the object's form id.
            formDatas = formDataService.getFullFormDatasByIds(formDataIdLongList, Util.getLongValue(obj.getFormId()), user);
        }
        return formDatas;
    }

    @Override
    public FormData getFullFormDatasByFormDataId(Long formDataId,SimpleEmployee user){
        // Full form data for one id.
        FormData formData = formDataService.getFullFormData(formDataId, user);
        return formData;
    }

    /**
     * Resyncs existing records after their form data changed. It finds the record ids and
     * record-to-form-data pairs, builds base Data rows, runs batchUpdate on the physical service
     * or this class, and returns form data id to record id. Search notifications of type 2 go out
     * for the ids from getFormTableIdByFormDataIds.
     */
    @Override
    public Map<String, String> syncFormDataForUpdate1(List<FormDataDto> formDataDtoList, Long objId, SimpleEmployee user) {
        Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
        ebRuntimeHelper.checkCorrectRouteByObj(obj);
        Map<String, String> result = new HashMap<>();
        // The DTO data ids are form data ids.
        List<Long> formDataIds = formDataDtoList.stream().map(e -> e.getDataId()).collect(Collectors.toList());
        // Record ids for the form data ids.
        List<String> ids = dataDao.getFormTableIdByFormDataIds(formDataIds, user.getTenantKey());
        // Record id and form data id pairs.
        List<EbdfData> ebdfDataList = dataDao.getDataIdByFormDataIds(formDataIds, user.getTenantKey());
        if (Util.isNotEmpty(ebdfDataList)) {
            // Record id to form data id; duplicates keep the later one.
            Map<Long, Long> dataMap = ebdfDataList.stream().collect(Collectors.toMap(EbdfData::getId, EbdfData::getFormDataId,
                    (value1,value2)->value2));
            boolean isPhysical = physicalTableUtil.checkIsPhysicalTableByObjId(objId);
            List<Data> datas = new ArrayList<>(ids.size());
            // Each record id gives one base Data row.
            for(String id:ids){
                // The form data id is read through the map.
                Data targetData = FormDataCommonUtil.buildBaseData(objId, Util.getLongValue(id), Util.getLongValue(dataMap.get(Util.getLongValue(id))));
                result.put(Util.null2String(dataMap.get(Util.getLongValue(id))), id);
                datas.add(targetData);
            }
            FormTableDatasDto formTableDatasDto = new FormTableDatasDto();
            formTableDatasDto.setObjId(objId);
            formTableDatasDto.setSimpleEmployee(user);
            formTableDatasDto.setDatas(datas);
            formTableDatasDto.setFrom("");
            formTableDatasDto.setDataOperateType(DataOperateType.update);
            // Physical objects update through their service.
            if (isPhysical) {
                physicalTableDataService.batchUpdate(formTableDatasDto);
            } else {
                this.batchUpdate(formTableDatasDto);
            }
        }

        // Notifications use type 2.
        if (sendESNotification.checkEnableFullSearchByObjId(StringUtils.toString(objId), user.getTenantKey())) {
            String tenantKey = user.getTenantKey();
            ids.forEach(e -> sendESNotification.sendDataNotification(e, tenantKey, 2));
        }
        return result;
    }

    @Override
    public List<String> syncFormDataForUpdate(List<FormDataDto> formDataDtoList,Long objId, SimpleEmployee user){
       return null;
    }

    /**
     * Creates records for new form data. Each DTO's data id is used as both record id and form
     * data id, with classification from customParams when given. It runs batchAdd on the right
     * service and returns form data id to record id.
     */
    @Override
    public Map<String, String> syncFormData(List<FormDataDto> formDataDtoList, Long objId, Long formId, SimpleEmployee employee) {
        Obj obj = objDao.selectByPrimaryKey(objId, employee.getTenantKey());
        ebRuntimeHelper.checkCorrectRouteByObj(obj);
        boolean isPhysical = physicalTableUtil.checkIsPhysicalTableByObjId(objId);
        List<Data> datas = new ArrayList<>(formDataDtoList.size());
        for (FormDataDto formDataDto : formDataDtoList) {
            // The same id is passed as both record id and form data id.
            Data data = FormDataCommonUtil.buildBaseData(objId, formDataDto.getDataId(), formDataDto.getDataId());
            // Classification is set from customParams when present.
            if(Util.isNotEmpty(formDataDto.getCustomParams())){
                FormDataCommonUtil.handleClassification(data, Util.getIntValue((Object) formDataDto.getCustomParams().get("classificationLevel")),
                        Util.null2String((Object) formDataDto.getCustomParams().get("classificationExpire")));
            }
            datas.add(data);
        }
        FormTableDatasDto formTableDatasDto = new FormTableDatasDto();
        formTableDatasDto.setObjId(objId);
        formTableDatasDto.setSimpleEmployee(employee);
        // Four-argument strategy for this add.
        formTableDatasDto.setDataStrategy(new DataStrategy(true,false,false,true));
        formTableDatasDto.setDatas(datas);
        formTableDatasDto.setFrom("");
        formTableDatasDto.setDataOperateType(DataOperateType.add);
        // 添加数据
        FormTableDataRes formTableDataRes = null;
        // Physical objects add through their service.
        if (isPhysical) {
            formTableDataRes = physicalTableDataService.batchAdd(formTableDatasDto);
        } else {
            formTableDataRes = this.batchAdd(formTableDatasDto);
        }
        List<Data> dataRes = formTableDataRes.getDatas();
        // Form data id to record id.
        return  Util.toMap(dataRes, e -> Util.null2String(e.getFormDataId()), e -> Util.null2String(e.getId()));
    }

    /**
     * Like getDataInfoByFormDataId for all fields, looked up by record id, with flow_status taken
     * from the row's flow status.
     */
    @Override
    public Map<String, String> getDataInfoByDataId(Long dataId, SimpleEmployee user) {
        Map<String, String> result = new HashMap<String, String>();

        // Null inputs give an empty map.
        if (dataId == null || user == null) {
            return result;
        }

        // Missing or invalid ids give an empty map.
        EbdfData dataInfo = this.getBaseEbdfDataByDataId(dataId, user);
        if (Util.isEmpty(dataInfo)) {
            return result;
        }

        /* 获取表单数据 */
        Long formDataId = dataInfo.getFormDataId();
        FormData formData = formDataService.getFullFormData(formDataId, user);

        /* 处理返回值 */
        result = this.convertFormDataToMap(formData);
        // System fields from the row.
        if (Util.isNotEmpty(dataInfo)) {
            result.put("id", Util.null2String(dataId));
            result.put("name", Util.null2String(dataInfo.getName()));
            result.put("creator", Util.null2String(dataInfo.getCreator()));
            result.put("create_time", Util.null2String(dataInfo.getCreateTime()));
            result.put("updater", Util.null2String(dataInfo.getUpdater()));
            result.put("update_time", Util.null2String(dataInfo.getUpdateTime()));
            result.put("data_status", Util.null2String(dataInfo.getDataStatus()));
            result.put("classification", Util.null2String(dataInfo.getClassification()));
            result.put("flow_id", Util.null2String(dataInfo.getFlowId()));
            // flow_status here comes from the row's flow status.
            result.put("flow_status", Util.null2String(dataInfo.getFlowStatus()));
        }

        return result;
    }

    /**
     * Null inputs or an invalid id give null; otherwise the system-field row.
     */
    @Override
    public EbdfData getBaseEbdfDataByDataId(Long dataId, SimpleEmployee user) {
        if (dataId == null || user == null) {
            return null;
        }

        // Util.validId guards the lookup.
        EbdfData dataInfo = Util.validId(dataId) ? dataDao.getSystemFieldValueById(dataId, user.getTenantKey()) : null;

        return dataInfo;
    }

    /**
     * Delegates to DataUtil.
     */
    private Map<String, String> convertFormDataToMap(FormData formData) {
        return dataUtil.convertFormDataToMap(formData);
    }

    /**
     * Adds detail field values into per-record maps as field_<id> entries. dataIds and formDataIds
     * are parallel lists, so index i of one matches index i of the other.
     */
    public void getDetailFieldValue(List<Long> dataIds, List<Long> formDataIds, List<Long> detailFieldIds,
                                    Map<Long, Map<String, String>> dataPermissionfieldValuesMap, SimpleEmployee user) {
        // Details for all form data ids at once.
        List<FormData> detailFieldDatas = formDataService.getFullFormDatasByIds(formDataIds, detailFieldIds, user);
        // Form data by id; duplicates keep the first.
        Map<Long, FormData> formDataMap = detailFieldDatas.stream()
                .collect(Collectors.toMap(FormData::getId, data -> data,(k1,k2)->k1));

        // Example: form data 50 at index 2 pairs with the record id at index 2.
        for (int i = 0; i < formDataIds.size(); i++) {
            Long formDataId = formDataIds.get(i);
            FormData detailData = formDataMap.get(formDataId);
            if (detailData == null) {
                continue;
            }
            // The record id comes from the same index.
            Long dataId = dataIds.get(i);
            // A missing map for the record is created.
            Map<String, String> dataPermissionfieldValue = Optional.ofNullable(dataPermissionfieldValuesMap
                    .get(dataId)).orElse(new HashMap<>());
            Map<String, String> detailDataMap = this.convertFormDataToMap(detailData);
            for (Long detailFieldId : detailFieldIds) {
                String detailFieldValue = detailDataMap.get(Util.null2String(detailFieldId));
                // Empty values are not written.
                if (Util.isNotEmpty(detailFieldValue)) {
                    dataPermissionfieldValue.put("field_" + detailFieldId, detailFieldValue);
                }
            }
            // The map is stored back under the record id.
            dataPermissionfieldValuesMap.put(dataId, dataPermissionfieldValue);
        }
    }

    /**
     * Returns whether to show association settings for the object.
     */
    @Override
    public DataConfigVO getDataConfig(Long objId, Long dataId, SimpleEmployee user) {
        DataConfigVO dataConfigVO = new DataConfigVO();
        Integer showAssociationSetting = 0;
        // 显示关联数据中的设置
        AssociationBaseConfigPO associationBaseConfigPO = associationBaseConfigService.getConfigByObjId(objId, user);
        // Example: showAssociationSetting 1 in the config gives 1; a missing config or any other
        // value gives 0.
        if (Util.isNotEmpty(associationBaseConfigPO) && Util.equals(1, associationBaseConfigPO.getShowAssociationSetting())) {
            // 按钮权限默认视为具备
            boolean haveRight = true;
            if (haveRight) {
                showAssociationSetting = 1;
            }
        }

        // The flag is the only field set on the returned VO.
        dataConfigVO.setShowAssociationSetting(showAssociationSetting);

        return dataConfigVO;
    }
}
