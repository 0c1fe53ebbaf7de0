/*
 * Extends FreeFormServiceImpl with ebuilder steps around the inherited form, layout and data
 * operations. The form and layout save paths first record recycle-bin field ids and a field
 * snapshot, then call super. After that they report field changes, cap main-table fields at 100
 * for shared (non-physical) tables, sync fields, and clear SaveFieldThreadLocal. Data saves
 * decrypt the data or swap the acting user before super, and sync shared data afterwards. Layout
 * and data reads replace the user for distribution and external-share requests, driven by keys in
 * customParam. Creating or copying layout multiples goes to a flow RPC service when customParam
 * holds a workflowId, and falls back to super if that throws.
 */
package com.zalmevel.ebuilder.form.remote.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.baseserver.info.BaseEnvInfoService;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.form.FreeFormServiceImpl;
import com.zalmevel.common.form.data.FormData;
import com.zalmevel.common.form.dto.form.FormInitDto;
import com.zalmevel.common.form.excel.ExcelUtil;
import com.zalmevel.common.form.exception.FormFieldException;
import com.zalmevel.common.form.layout.FormLayoutMultiple;
import com.zalmevel.common.form.layout.FormLayoutMultipleService;
import com.zalmevel.common.form.layout.FormLayoutVersion;
import com.zalmevel.common.form.metadata.Form;
import com.zalmevel.common.form.metadata.FormService;
import com.zalmevel.common.form.metadata.FormType;
import com.zalmevel.common.form.metadata.ModuleSource;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.common.form.param.FormDataParam;
import com.zalmevel.common.form.param.FormImportParam;
import com.zalmevel.common.form.param.FormParam;
import com.zalmevel.common.form.searchentity.FormLayoutMultipleSearchEntity;
import com.zalmevel.common.form.seclevel.FormSecLevelService;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.datasecurity.service.ClassifiedProtectionCommonService;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.form.base.dao.distribute.DistributeDao;
import com.zalmevel.ebuilder.form.base.dao.field.FieldDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.service.field.FieldService;
import com.zalmevel.ebuilder.form.base.service.impl.physicaltable.PhysicalTableInstallerServiceImpl;
import com.zalmevel.ebuilder.form.base.utils.FreeFormUtil;
import com.zalmevel.ebuilder.form.base.utils.distribute.DistributeUtil;
import com.zalmevel.ebuilder.form.base.utils.obj.MultipleLayoutUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.distribute.Distribute;
import com.zalmevel.ebuilder.form.common.entity.externalShare.EbExternalShare;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.dao.data.DataDao;
import com.zalmevel.ebuilder.form.data.service.data.DataService;
import com.zalmevel.ebuilder.form.datasecurity.ClassficationHelper;
import com.zalmevel.ebuilder.form.datasecurity.EbdfEncryptHelper;
import com.zalmevel.ebuilder.form.datasecurity.classfication.ClassificationCustomParams;
import com.zalmevel.ebuilder.form.ebform.field.EbCommonEbFormFieldChangeMonitor;
import com.zalmevel.ebuilder.form.externalShare.ExternalShareService;
import com.zalmevel.ebuilder.form.externalShare.ExternalShareUtil;
import com.zalmevel.ebuilder.form.remote.util.EbCommonEbFormImportHelper;
import com.zalmevel.ebuilder.form.rpc.EbuilderFlowForFormRPCService;
import com.zalmevel.ebuilder.form.rpc.FreeFormRPCService;
import com.zalmevel.ebuilder.form.sdk.threadlocal.SaveFieldThreadLocal;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.teams.core.orm.mybatis.Page;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Resource;

import org.apache.poi.ss.usermodel.Sheet;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("ebuilderFormFreeFormService")
@AopClass
public class EbuilderFreeFormServiceImpl extends FreeFormServiceImpl {

    public static final Logger logger = LoggerFactory.getLogger(EbuilderFreeFormServiceImpl.class);

    @Autowired
    private FieldService fieldService;
    @Autowired
    private DataService dataService;
    @Autowired
    private FormService formService;
    @Autowired
    private FormSecLevelService formSecLevelService;

    @Autowired
    private ClassifiedProtectionCommonService classifiedProtectionCommonService;

    @Autowired
    private ClassficationHelper classficationHelper;

    @Autowired
    private DataDao dataDao;

    @Autowired
    private EbCommonEbFormImportHelper ebCommonformImportHelper;

    @Autowired
    private EbdfEncryptHelper encryptHelper;

    @Resource(name = "ebuilderFormCommonExecutor")
    private ThreadPoolTaskExecutor commonExecutor;

    @Autowired
    private DistributeUtil distributeUtil;
    @Autowired
    private ExternalShareUtil externalShareUtil;
    @Autowired
    private DistributeDao distributeDao;
    @Autowired
    private ExternalShareService externalShareService;
    @Autowired
    private FieldDao fieldDao;
    @Autowired
    private BaseEnvInfoService baseEnvInfoService;
    @Autowired
    private EbuilderFlowForFormRPCService ebuilderFlowForFormService;

    @Autowired
    private PhysicalTableInstallerServiceImpl physicalTableInstallerServiceImpl;

    @Autowired
    private FreeFormRPCService freeFormService;

    @Autowired
    private MultipleLayoutUtil multipleLayoutUtil;

    @Autowired
    private ObjDao objDao;

    @Autowired
    private FormLayoutMultipleService formLayoutMultipleService;

    @Autowired
    private EbCommonEbFormFieldChangeMonitor ebFormFieldChangeMonitor;

    /**
     * rollbackFor Exception makes any exception after the inherited save, such as the field-count
     * AppException, roll the whole save back, including the fields the super call wrote.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public Form saveCompleteForm(Form form, FormLayoutVersion layout, SimpleEmployee user) {
        // 获取回收站中的字段id
        List<String> recycledFieldIds = fieldService.getRecycledFieldIds(form.getId());
        // The layout detail is rewritten before the super call, so the processed version is the
        // one that gets saved.
        layout.setLayoutDetail(FreeFormUtil.dealForSelectStyleConfig(layout.getLayoutDetail()));

        // before() and after() must bracket the super save: the snapshot taken here is compared
        // with the saved fields in after(), so taking it after the save would show no change.
        List<FormField> beforeFields = ebFormFieldChangeMonitor.before(form.getId(), user);
        Form _form = super.saveCompleteForm(form, layout, user);
        ebFormFieldChangeMonitor.after(beforeFields, form.getId(), user);
        // 只有共享表才校验
        if (!form.isPhysicalTable()) {
            // This check only runs for shared tables. It runs after the save and counts through
            // fieldService, so 101 fields throws and exactly 100 passes.
            Integer count = fieldService.getCount(user, form.getId());
            if (count > 100) {
                throw new AppException("字段数量不能大于100");
            }
        }
        // The recycle-bin ids were read before the save, so syncing works from the recycle state
        // as it stood before this call.
        fieldService.syncFields(user, _form.getId(), recycledFieldIds);

        //通用EbForm不需要开启系统字段建模
        SaveFieldThreadLocal.remove();

        return _form;

    }

    /**
     * Follows the same bracket as saveCompleteForm. It counts fields through
     * fieldDao.getMainTableFieldCount scoped to the tenant and syncs against the layout version
     * returned by super. The info logs mark the start, the end of super, and both ends of the
     * field sync.
     */
    @Override
    public FormLayoutVersion saveFormAndLayout(Form form, FormLayoutVersion formLayout, Map<String, Object> customParams, SimpleEmployee employee) {
        logger.info("saveFormAndLayout----开始进入-------dev01,死锁问题排查," + form.getId());

        List<String> recycledFieldIds = fieldService.getRecycledFieldIds(form.getId());

        List<FormField> beforeFields = ebFormFieldChangeMonitor.before(form.getId(), employee);
        FormLayoutVersion formLayoutVersion = super.saveFormAndLayout(form, formLayout, customParams, employee);
        ebFormFieldChangeMonitor.after(beforeFields, form.getId(), employee);

        logger.info("saveFormAndLayout----开始进入-------dev01,死锁问题排查," + form.getId() + ",super--结束");

        // 只有共享表才校验
        if (!form.isPhysicalTable()) {
            // Only main-table fields of this form under the employee's tenant are counted. Over
            // 100 raises FormFieldException with code 500 and a localized label, whose second
            // argument is the fallback text.
            int mainTableFieldCount = fieldDao.getMainTableFieldCount(form.getId(), employee.getTenantKey());
            if (mainTableFieldCount > 100) {//共享表字段不能超过100个
                throw new FormFieldException(500
                        , SystemEnv.getHtmlLabelName(148942L, "共享表字段不能超过100个"));
            }
        }

        logger.info("saveFormAndLayout----开始进入-------dev01,死锁问题排查," + form.getId() + ",同步字段--start");
        // The sync uses the layout version returned by super, not the formLayout passed in, so it
        // sees what was actually saved.
        fieldService.syncFieldsForNewLayout(employee, formLayoutVersion, recycledFieldIds);
        logger.info("saveFormAndLayout----开始进入-------dev01,死锁问题排查," + form.getId() + ",同步字段--end");

        //通用EbForm无需开启系统字段建模
        SaveFieldThreadLocal.remove();

        return formLayoutVersion;
    }

    /**
     * Performs the same save, field limit and field sync as saveFormAndLayout. It does not call
     * the field-change monitor, does not log, and does not clear SaveFieldThreadLocal.
     */
    public FormLayoutVersion saveFormAndLayout1(Form form, FormLayoutVersion formLayout, Map<String, Object> customParams, SimpleEmployee employee) {
        // 获取回收站中的字段id
        List<String> recycledFieldIds = fieldService.getRecycledFieldIds(form.getId());
        FormLayoutVersion formLayoutVersion = super.saveFormAndLayout(form, formLayout, customParams, employee);

        // 只有共享表才校验
        if (!form.isPhysicalTable()) {
            int mainTableFieldCount = fieldDao.getMainTableFieldCount(form.getId(), employee.getTenantKey());
            if (mainTableFieldCount > 100) {//共享表字段不能超过100个
                throw new FormFieldException(500
                        , SystemEnv.getHtmlLabelName(148942L, "共享表字段不能超过100个"));
            }
        }
        fieldService.syncFieldsForNewLayout(employee, formLayoutVersion, recycledFieldIds);

        return formLayoutVersion;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public FormData saveFieldData(FormData formData, List<Long> fieldIds, String sources, Long sourceId, boolean isRelate,
                                  SimpleEmployee user) {
        // The data is decrypted with the user's tenant key before super, so the inherited save
        // receives decrypted values.
        formData = encryptHelper.decryptFormData(formData, user.getTenantKey());
        FormData fd = super.saveFieldData(formData, fieldIds, sources, sourceId, isRelate, user);
        // The stored form is loaded by id. If it is not a physical table, shared data is synced
        // for the saved record using fd's id, not the incoming data's id.
        Form form = formService.getById(formData.getForm().getId());
        if (!form.isPhysicalTable()) {
            dataService.syncDataByFormDataId(user.getTenantKey(), user.getId(), fd.getId());
        }
        return fd;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public FormData saveFieldData(FormData formData, List<Long> fieldIds, String sources, Long sourceId, final SimpleEmployee user) {
        // This overload has no decryption step before the save, unlike the overload that takes
        // isRelate. The shared-data sync afterwards is the same.
        FormData fd = super.saveFieldData(formData, fieldIds, sources, sourceId, user);

        Form form = formService.getById(formData.getForm().getId());
        if (!form.isPhysicalTable()) {
            //更新共享数据
            dataService.syncDataByFormDataId(user.getTenantKey(), user.getId(), fd.getId());
        }
        return fd;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public FormData saveFormData(FormDataParam params, SimpleEmployee user) {
        // The user is swapped twice, in order. The distribution step runs first, and the
        // external-share step receives whatever user it returned.
        user = distributeUtil.dealSaveFormData(params, user);
        user = externalShareUtil.getExternalShareUser(params.getCustomParam(), user);
        //通用EbForm不需要开启系统字段建模
        return super.saveFormData(params, user);
    }

    /**
     * 表单获取数据
     */
    @Override
    public FormData getFormDataByParams(FormParam params, SimpleEmployee user) {
        // The params are turned into JSON only when info logging is on, so the cost is skipped
        // otherwise.
        if (logger.isInfoEnabled()) {
            logger.info("表单获取数据 FormDataParam : {}", JSON.toJSONString(params));
        }

        // 分布式-使用dataId获取数据问题 不校验创建者
        if (user == null) {
            // This path runs only when no user was given. customParam is read directly, so it must
            // be non-null here.
            Map<String, Object> customParam = params.getCustomParam();
            boolean isExtDist = distributeUtil.isExtDist(customParam);
            // The flag comes from the string value under "isExtShare". A missing key becomes an
            // empty string before it is converted to a boolean.
            boolean isExtShare = Util.getBooleanValue(Util.null2String(customParam.get("isExtShare")));
            // A user is built from the form's tenant and creator only in "read" mode. If both the
            // distribution and external-share flags are set, the external-share user wins because
            // it is assigned last.
            if (isExtDist) {
                String showType = Util.null2String(customParam.get("showType"));
                if ("read".equals(showType)) {
                    Form form = formService.getById(params.getFormId());
                    user = distributeUtil.constructUser(form.getTenantKey(), form.getCreator());
                }
            }
            if (isExtShare) {
                String showType = Util.null2String(customParam.get("showType"));
                if ("read".equals(showType)) {
                    Form form = formService.getById(params.getFormId());
                    user = externalShareUtil.constructUser(form.getTenantKey(), form.getCreator());
                }
            }
        }

        // 处理创建人
        distributeUtil.handPapiUser(user);

        // user can still be null here when neither flag is set or showType is not "read".
        FormData formData = super.getFormDataByParams(params, user);

        return formData;
    }

    private ClassificationCustomParams parseClassificationParams(Map<String, Object> customParam) {
        // Turns the map into a typed object by writing it to a JSON string and parsing that string
        // back with JSONUtil.
        String customJson = JSON.toJSONString(customParam);
        return JSONUtil.parse(customJson, ClassificationCustomParams.class);
    }

    @Override
    public FormLayoutVersion createFormByInitDto(FormInitDto formInitDto, SimpleEmployee employee) {
        Form form = formInitDto.getForm();
        // The physical-table flag is copied onto the DTO. A physical form also gets the "uf_"
        // prefix on its table name: "orders" becomes "uf_orders".
        if (!form.isPhysicalTable()) {
            formInitDto.setPhysicalTable(false);
        } else {
            formInitDto.setPhysicalTable(true);
            form.setPhysicalTable(true);
            form.setTableName("uf_" + form.getTableName());
        }
        // Module and ownership are always forced to ebuilder and company, whatever the caller set.
        form.setModule(ModuleSource.ebuilder);
        form.setOwnership(FormType.company);
        // Only an empty target id is replaced with a generated one; an id the caller supplied is
        // kept.
        if (Util.isEmpty(form.getTargetId())) {
            form.setTargetId(IdGenerator.generate());
        }
        formInitDto.setForm(form);

        return super.createFormByInitDto(formInitDto, employee);
    }

    /**
     * excel表名称包含特殊符号，修复统一使用sheet的名称
     */
    public FormImportParam resetImportFormName(FormImportParam param, SimpleEmployee employee) {
        byte[] data = param.getData();
        // With no file data the param is returned unchanged.
        if (Util.isNotEmpty(data)) {
            Integer sheetIndex = param.getSheetIndex();
            //处理文件
            InputStream is = new ByteArrayInputStream(data);
            // getSheet reads from the workbook that ExcelUtil.parse loaded, so parse must come
            // first.
            ExcelUtil.parse(is);
            Sheet sheet = ExcelUtil.getSheet(sheetIndex);
            if (Util.isNotEmpty(sheet)) {
                String sheetName = sheet.getSheetName();
                // Sheet names starting with "sheet" in any case keep the original file name.
                // Otherwise the sheet name takes its place: sheet "Orders" with "report.xlsx"
                // splits to ["report","xlsx"] and gives "Orders.xlsx".
                if (!sheetName.toLowerCase().startsWith("sheet")) {
                    String suffix = "";
                    String[] arr = param.getExcelFileName().split("\\.");
                    // A file name with no dot leaves suffix empty, so the result ends in a bare
                    // dot, as in "Orders.".
                    if (arr.length > 1) {
                        suffix = arr[arr.length - 1];
                    }
                    String fileName = sheetName + "." + suffix;
                    param.setExcelFileName(fileName);
                }
            }
        }
        return param;
    }

    @Override
    public FormLayoutVersion getFormLayoutByParams(FormParam params, SimpleEmployee user) {
        // customParam is read directly, so it must be non-null. Missing keys become empty strings
        // through null2String.
        Map<String, Object> customParam = params.getCustomParam();
        boolean isExtDist = distributeUtil.isExtDist(customParam);
        boolean isExtShare = Util.getBooleanValue(Util.null2String(customParam.get("isExtShare")));
        String showType = Util.null2String(customParam.get("showType"));
        String distributeId = Util.null2String(customParam.get("distributeId"));
        String externalShareId = Util.null2String(customParam.get("externalShareId"));
        String externalId = Util.null2String(customParam.get("externalId"));
        // 分布式因为某些数据是外部人员传过来的，租户信息不对需要重新获取
        String tenantKey = Util.null2String(customParam.get("tenantKey"));
        if (isExtDist && !Util.isEmpty(distributeId)) {
            Distribute distribute = distributeDao.getById(Util.getLongValue(distributeId));
            // A user with an empty username is dropped when the distribution's write scope is
            // "anyone". That way the correct user is resolved from the distribution and
            // externalId.
            if (user != null && "anyone".equals(distribute.getWriteScope())
                    && Util.isEmpty(user.getUsername())) {
                user = null;
            }
            if (user == null) {
                user = distributeUtil.getCorrectUser(distribute, externalId, user);
            }
        }
        // External-share resolution happens only when no user is left after the distribution step.
        if (isExtShare && !Util.isEmpty(externalShareId) && user == null) {
            EbExternalShare externalShare = externalShareService.getExternalShare(
                    Util.getLongValue(externalShareId), tenantKey);
            // 当共享指定区域，且获取主表数据时，只有在写范围人员才可以填写, 同时处理多租户
            user = externalShareUtil.getCorrectUser(externalShare, externalId, user);
        }
        // 处理创建人
        distributeUtil.handPapiUser(user);
        FormLayoutVersion formLayout = super.getFormLayoutByParams(params, user);
        // The distribution post-processing is skipped in "read" mode. The external-share
        // post-processing below runs whatever the showType is.
        if (!Util.isEmpty(distributeId) && isExtDist && !"read".equals(showType)) {
            distributeUtil.dealGetFormLayoutByParams(params, formLayout, user);
        }
        if (!Util.isEmpty(externalShareId) && isExtShare) {
            externalShareUtil.dealGetFormLayoutByParams(params, formLayout, user);
        }
        return formLayout;
    }

    @Transactional
    public FormLayoutMultiple createFormLayoutMultipleAndInitFormLayout(FormLayoutMultiple formLayoutMultiple, Form form, Map<String, Object> customParam, SimpleEmployee employee) {

        if (logger.isInfoEnabled()) {
            logger.info("createFormLayoutMultipleAndInitFormLayout>>>>customParam={}", customParam != null ? JSONObject.toJSONString(customParam) : "为空");
        }
        // With a workflowId, the app id comes from the Obj stored under the form's target id and
        // the tenant. The request then goes to the flow RPC service.
        if (customParam != null && Objects.nonNull(customParam.get("workflowId"))) {
            try {
                Obj obj = objDao.selectByPrimaryKey(form.getTargetId(), employee.getTenantKey());
                return freeFormService.createFormLayoutMultipleAndInitFormLayout(obj.getAppId(), formLayoutMultiple, form, customParam, employee);
            } catch (Exception e) {
                // The exception is logged and not rethrown. Control falls through to super, which
                // is called without customParam.
                logger.error("createFormLayoutMultipleAndInitFormLayout>>>error={}", e);
            }
        }
        return super.createFormLayoutMultipleAndInitFormLayout(formLayoutMultiple, form, employee);
    }

    @Transactional
    @Override
    public FormLayoutMultiple copyFormLayoutMultipleById(Long sourceId, FormLayoutMultiple targetLayoutMultiple, Map<String, Object> customParam, SimpleEmployee employee) {
        logger.info("copyFormLayoutMultipleById>>>sourceId={},customParam={}", sourceId, customParam);
        if (customParam != null && Objects.nonNull(customParam.get("workflowId"))) {
            try {
                // appId stays null when the source layout or its form is empty, and it is still
                // passed on.
                Long appId = null;
                FormLayoutMultiple sourceLayoutMultiple = formLayoutMultipleService.getById(sourceId);
                if (Util.isNotEmpty(sourceLayoutMultiple)) {
                    Form form = sourceLayoutMultiple.getForm();
                    if (Util.isNotEmpty(form)) {
                        appId = form.getTargetId();
                    }
                }
                // customParam is reassigned before the RPC copy. If that copy throws, the super
                // call below receives the replaced params, not the caller's.
                customParam = ebuilderFlowForFormService.getFlowCustomParam(appId, sourceId, customParam, employee);
                return freeFormService.copyFormLayoutMultipleById(appId, sourceId, targetLayoutMultiple, customParam, employee);
            } catch (Exception e) {
                logger.error("[copyFormLayoutMultipleById][error][{}]", e.getMessage());
            }
        }
        return super.copyFormLayoutMultipleById(sourceId, targetLayoutMultiple, customParam, employee);
    }

    public int getFormNameCount(Form form, SimpleEmployee currentUser) {
        // Returns 0 for any form and user.
        return 0;
    }

    @Override
    public Page<FormLayoutMultiple> getFormLayoutMultiplePageByEntity(FormLayoutMultipleSearchEntity entity, Page<FormLayoutMultiple> formLayoutMultiplePage, SimpleEmployee employee) {
        String layoutCustomSql = multipleLayoutUtil.getLayoutCustomSql(entity.getFormId(), employee);
        // The custom SQL from multipleLayoutUtil replaces the entity's only when it is non-empty.
        if (Util.isNotEmpty(layoutCustomSql)) {
            entity.setCustomSql(layoutCustomSql);
        }
        // Any refId is cleared, so the inherited page query never filters by refId.
        if (Util.isNotEmpty(entity.getRefId())) {
            entity.setRefId(null);
        }
        return super.getFormLayoutMultiplePageByEntity(entity, formLayoutMultiplePage, employee);
    }
}
