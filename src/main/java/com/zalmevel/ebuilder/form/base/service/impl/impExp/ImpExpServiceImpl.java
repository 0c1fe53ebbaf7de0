/*
 * Reads and writes the import/export settings of a form object: export file name and its on/off
 * switch, Excel export style, import options, custom advice bean names, export field format and
 * per-user remembered choices. A third-party variant (thirdPartyFlag 1) keeps its own override row
 * per object and tenant; when that row has a value it wins over the object's stored value, which
 * in turn falls back to built-in defaults. Read paths such as getSettingInfo and
 * getExpFilenameInfo combine the object record, the shared ImportExportSettingPO, export file
 * fields, personal settings and permission checks into one ImpExpSettingInfo. Several write paths
 * read the old value before persisting so that an operation log can record both old and new
 * values.
 */
package com.zalmevel.ebuilder.form.base.service.impl.impExp;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.common.batch.entity.BatchExcelCellStyle;
import com.zalmevel.common.batch.entity.BatchExcelCustomColor;
import com.zalmevel.common.batch.entity.BatchExcelFont;
import com.zalmevel.common.batch.entity.BatchExcelStyle;
import com.zalmevel.common.batch.entity.ExcelSheet;
import com.zalmevel.common.elog.annotation.Elog;
import com.zalmevel.common.elog.annotation.ElogPrimaryBean;
import com.zalmevel.common.elog.annotation.ElogPrimaryKey;
import com.zalmevel.common.elog.dto.LoggerContext;
import com.zalmevel.common.elog.util.ElogUtils;
import com.zalmevel.common.form.component.base.ComponentType;
import com.zalmevel.common.form.formdataimport.repeatretry.FormDataImportRepeatRetryType;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.i18n.tool.util.I18nLanguageUtil;
import com.zalmevel.ebuilder.form.apprun.dao.EbuilderTpaMenuSetDao;
import com.zalmevel.ebuilder.form.apprun.vo.EbuilderTpaMenuSetVO;
import com.zalmevel.ebuilder.form.base.config.EbuilderConfiguration;
import com.zalmevel.ebuilder.form.base.config.EbuilderLoggerTemplate;
import com.zalmevel.ebuilder.form.base.config.refresh.EbuilderListConfig;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.dao.obj.TemplateFieldDao;
import com.zalmevel.ebuilder.form.base.dao.obj.TpaImpExpDao;
import com.zalmevel.ebuilder.form.base.dao.obj.po.EbdfTpaImpExpPO;
import com.zalmevel.ebuilder.form.base.entity.impExp.BatchImpExpSetting;
import com.zalmevel.ebuilder.form.base.entity.impExp.ExportDataFileFieldDto;
import com.zalmevel.ebuilder.form.base.entity.impExp.ExportFolderAndZipDto;
import com.zalmevel.ebuilder.form.base.entity.impExp.ImpExpSettingInfo;
import com.zalmevel.ebuilder.form.base.entity.impExp.ImportMethodsVo;
import com.zalmevel.ebuilder.form.base.entity.impExp.ImportOptionSetDto;
import com.zalmevel.ebuilder.form.base.entity.impExp.UpdateImportConditionsDto;
import com.zalmevel.ebuilder.form.base.entity.viewlist.LayoutDetail;
import com.zalmevel.ebuilder.form.base.parser.sysvariable.SystemVariableParser;
import com.zalmevel.ebuilder.form.base.service.MultilangSetService;
import com.zalmevel.ebuilder.form.base.service.field.FieldService;
import com.zalmevel.ebuilder.form.base.service.impExp.ImpExpService;
import com.zalmevel.ebuilder.form.base.service.impl.permission.config.PermissionMergeService;
import com.zalmevel.ebuilder.form.base.service.obj.formlayout.MultipleLayoutService;
import com.zalmevel.ebuilder.form.base.service.permission.config.PermissionService;
import com.zalmevel.ebuilder.form.base.utils.EbuilderLogUtil;
import com.zalmevel.ebuilder.form.base.utils.FileUtils;
import com.zalmevel.ebuilder.form.base.utils.batchsetting.BatchSettingUtils;
import com.zalmevel.ebuilder.form.base.utils.multilangset.MutilangSetUtil;
import com.zalmevel.ebuilder.form.base.utils.right.DataSqlUtil;
import com.zalmevel.ebuilder.form.base.utils.right.RightSqlUtil;
import com.zalmevel.ebuilder.form.base.utils.vform.VformUtil;
import com.zalmevel.ebuilder.form.client.entity.field.ModuleField;
import com.zalmevel.ebuilder.form.client.entity.list.SimpleItem;
import com.zalmevel.ebuilder.form.client.entity.obj.EBSubFormInfo;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.apprun.EbdfTpaImpExpSetting;
import com.zalmevel.ebuilder.form.common.entity.apprun.enums.MenuType;
import com.zalmevel.ebuilder.form.common.entity.impexp.DataOperateType;
import com.zalmevel.ebuilder.form.common.entity.impexp.DataType;
import com.zalmevel.ebuilder.form.common.entity.permission.Permission;
import com.zalmevel.ebuilder.form.base.utils.BaseEntityUtil;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.MapUtil;
import com.zalmevel.ebuilder.form.common.utils.OrgType;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.core.dao.batch.enums.ExportTemplateTypeEnum;
import com.zalmevel.ebuilder.form.core.dao.batch.po.ExportFileFieldPO;
import com.zalmevel.ebuilder.form.core.dao.batch.po.ImportExportSettingPO;
import com.zalmevel.ebuilder.form.core.dao.batch.po.ImportExportSettingPersonalPO;
import com.zalmevel.ebuilder.form.core.domain.batch.ImportOptionEntity;
import com.zalmevel.ebuilder.form.core.service.batch.ExportFileFieldBaseService;
import com.zalmevel.ebuilder.form.core.service.batch.ImportExportSettingBaseService;
import com.zalmevel.ebuilder.form.core.service.batch.ImportExportSettingPersonalBaseService;
import com.zalmevel.ebuilder.form.core.service.batch.ImportSettingOptionBaseService;
import com.zalmevel.ebuilder.form.entity.view.list.batch.ExportSettingFieldFormat;
import com.zalmevel.ebuilder.form.rpc.FileClientRPCService;
import com.zalmevel.eteams.file.client.file.FileObj;
import com.zalmevel.publishkit.PublishkitBaseConfigService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * @Description 导入导出设置
 */
@Service
public class ImpExpServiceImpl implements ImpExpService, MultilangSetService {

    /**
     * Supplies the import/export permission entries of an object; getSettingInfo, getExportDetails
     * and setExportDetailsAndFileForImpExpSetting all start from its list.
     */
    @Autowired
    private PermissionMergeService permissionMergeService;
    /**
     * Qualified bean used only by getSettingInfo, which passes each permission entry to it
     * together with the user, the language id and a field map.
     */
    @Autowired
    @Qualifier("PermissionServiceImpl")
    private PermissionService permissionService;
    @Autowired
    private FieldService fieldService;
    @Autowired
    private MultipleLayoutService multipleLayoutService;

    @Autowired
    private ObjDao objDao;
    /**
     * Third-party override rows, looked up by object, tenant and delete_type 0; read by
     * getTpaimpExpSetting and written by the style, filename and switch save methods and by
     * restoreDefault.
     */
    @Autowired
    private TpaImpExpDao tpaImpExpDao;
    @Autowired
    private MutilangSetUtil mutilangSetUtil;
    @Autowired
    private EbuilderTpaMenuSetDao ebuilderTpaMenuSetDao;
    @Autowired
    private EbuilderLoggerTemplate ebuilderLoggerTemplate;
    @Autowired
    private TemplateFieldDao templateFieldDao;
    @Autowired
    private RightSqlUtil rightSqlUtil;
    /**
     * Callers below use the row returned by getOrCreateByObjId directly, with no null check, and
     * save it back through saveOrUpdate.
     */
    @Autowired
    private ImportExportSettingBaseService importExportSettingBaseService;
    @Autowired
    private ExportFileFieldBaseService exportFileFieldBaseService;
    @Autowired
    private EbuilderConfiguration ebuilderConfiguration;
    @Autowired
    private VformUtil vformUtil;
    @Autowired
    private FileClientRPCService fileClientRPCService;
    @Autowired
    private ImportSettingOptionBaseService importSettingOptionBaseService;
    @Autowired
    private EbuilderLogUtil ebuilderLogUtil;
    @Autowired
    private DataSqlUtil dataSqlUtil;
    /**
     * Per-user records holding the remembered export fields, the remembered import-option choice
     * per operate type and the remembered update conditions.
     */
    @Autowired
    private ImportExportSettingPersonalBaseService importExportSettingPersonalBaseService;
    @Autowired
    private PublishkitBaseConfigService publishkitBaseConfigService;
    @Autowired
    private TemplateFieldService templateFieldService;

    // 自定义导出字体映射
    private static final Map<String, String> FONTTYPE = new HashMap<>();
    /**
     * Values of a permission's exportDetails: 1 turns detail export on; 0 is returned when no
     * qualifying permission carries 1.
     */
    private static final Integer OPENEXPORTDETAILS = 1;
    private static final Integer CLOSEEXPORTDETAILS = 0;
    private static final Logger log = LoggerFactory.getLogger(ImpExpServiceImpl.class);

    static {
        // Codes and names are paired by index, so both arrays must keep the same length and order;
        // the style JSON stores the code, e.g. fontName "18" resolves to "Calibri" and "7" to
        // "宋体", the two codes getDefaultStyle uses.
        String[] fontCode = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16",
                "17", "18" };
        String[] fontName = { "等线", "等线Light", "仿宋", "黑体", "楷体", "隶书", "宋体", "微软雅黑", "新宋体", "幼圆", "Arial Unicode MS", "Arial",
                "Arial Black", "Arial Narrow", "Microsoft YaHei UI", "Microsoft YaHei UI Light", "Times New Roman",
                "Calibri" };
        for (int i = 0; i < fontCode.length; i++) {
            FONTTYPE.put(fontCode[i], fontName[i]);
        }
    }

    /**
     * Shorthand with flag 0: permissions and layouts are included and no third-party override is
     * loaded.
     */
    @Override
    public ImpExpSettingInfo getSettingInfo(Long objId, SimpleEmployee user) {
        return getSettingInfo(objId, user, 0);
    }

    /**
     * Builds the full settings screen model. With thirdPartyFlag 0 it adds the user's processed
     * permissions and a map of layout id to layout name; any other value skips both. Only flag 1
     * loads an override row, which then takes priority for the export style and file name.
     * Template type, advice bean names, zip settings and export data file fields always come from
     * the shared setting row and field table, and the template file's metadata is fetched only
     * when a template field id is stored.
     */
    @Override
    public ImpExpSettingInfo getSettingInfo(Long objId, SimpleEmployee user, int thirdPartyFlag) {
        ImpExpSettingInfo impExpSettingInfo = new ImpExpSettingInfo();
        String tenantKey = user.getTenantKey();
        impExpSettingInfo.setObjId(objId);
        if (thirdPartyFlag == 0) {
            List<Permission> impExpPermissions = permissionMergeService.getImpExpPermissions(user.getTenantKey(),
                    objId);
            // No permissions yields an empty list instead of null.
            if (CollectionUtils.isEmpty(impExpPermissions)) {
                impExpSettingInfo.setImpExpPermissions(new ArrayList<Permission>());

            } else {
                // The language id and field map are built once and shared by every permission
                // handed to dealWithPermission.
                int languageId = I18nLanguageUtil.getLangId(user.getEmployeeId());
                List<ModuleField> fieldList = fieldService.getOrgFields(user, objId);
                Map<String, ModuleField> moduleFieldMap = new HashMap<>(16);
                for (ModuleField moduleField : fieldList) {
                    moduleFieldMap.put(moduleField.getFieldId(), moduleField);
                }
                for (Permission impExpPermission : impExpPermissions) {
                    permissionService.dealWithPermission(impExpPermission, user, languageId, moduleFieldMap);
                }
                impExpSettingInfo.setImpExpPermissions(impExpPermissions);
            }
            // 获取列表视图map
            Map<String, Object> layoutMap = new HashMap<>();
            List<LayoutDetail> layoutDetailList = multipleLayoutService.getLayoutsByObjId(objId, user);
            for (LayoutDetail layoutDetail : layoutDetailList) {
                // Layout ids become string keys, e.g. id 42 is stored under "42".
                layoutMap.put((layoutDetail.getId() + ""), layoutDetail.getName());
            }
            impExpSettingInfo.setLayoutMap(layoutMap);
        }
        // Loaded once and passed to both the style and the file-name lookup, so the override table
        // is queried a single time.
        EbdfTpaImpExpSetting ebdfTpaImpExpSetting = getTpaimpExpSetting(objId, tenantKey, thirdPartyFlag);

        // 获取导出样式（默认、"自定义样式"/“跟随列表样式”）
        impExpSettingInfo.setCustomExpStyle(
                JSONObject.parseObject(getExpStyle(objId, user.getTenantKey(), ebdfTpaImpExpSetting)));
        // 默认视图
        impExpSettingInfo.setDefaultListId(objDao.getDefaultListIdForExpImp(objId, user.getTenantKey()));
        Map<String, Object> expFileNameSetting = getExpFileNameSetting(objId, user, ebdfTpaImpExpSetting);

        // 查询当前表单是否启用导入模板
        impExpSettingInfo.setExpFilename(Util.null2String(expFileNameSetting.get("expFilename")));
        Integer enableImpTemplate = templateFieldDao.getEnableImpTemplate(objId, user.getTenantKey());
        Integer enableImportCsv = objDao.getImportCsv(objId, user.getTenantKey());

        // 获取导出打包压缩下载设置-新增导出数据文件字段
        ImportExportSettingPO setting = importExportSettingBaseService.getOrCreateByObjId(objId, user);
        List<ExportFileFieldPO> exportFileFields = exportFileFieldBaseService
                .list(exportFileFieldBaseService.singleConditionQuery(ExportFileFieldPO::getObjId, objId, user.getTenantKey()));

        // A missing template switch is reported as 0.
        enableImpTemplate = Util.isEmpty(enableImpTemplate) ? 0 : enableImpTemplate;
        impExpSettingInfo.setEnableImpTemplate(enableImpTemplate);
        impExpSettingInfo.setEnableImportCsv(Util.compare(enableImportCsv, 1));
        impExpSettingInfo.setExportFolderAndZip(new ExportFolderAndZipDto(setting));
        impExpSettingInfo.setExportDataFileFields(new ExportDataFileFieldDto(exportFileFields));
        impExpSettingInfo.setImportAdviceBeanName(setting.getImportAdviceBeanName());
        impExpSettingInfo.setExportAdviceBeanName(setting.getExportAdviceBeanName());
        impExpSettingInfo.setExpFilenameEnable(
                Util.getBooleanValue(Util.null2String(expFileNameSetting.get("expFilenameEnable"))));
        impExpSettingInfo.setCustomFieldStateChange(
                Util.getIntValue(Util.null2String(expFileNameSetting.get("customFieldStateChange")), 0));
        impExpSettingInfo.setShowExportAttachment(checkExportAttachment(objId));
        impExpSettingInfo.setExportTemplateType(setting.getExportTemplateType());
        impExpSettingInfo.setExportTemplateFieldId(setting.getExportTemplateFieldId());
        // A setting row without this flag is reported as allowing custom import templates.
        impExpSettingInfo.setAllowCustomImportTemplate(Util.emptyOr(setting.getAllowCustomImportTemplate(),
                true));
        // The file metadata is fetched with the current employee id, only when a template file id
        // exists.
        if (Util.isNotEmpty(setting.getExportTemplateFieldId())) {
            FileObj file = fileClientRPCService.getFileObjById(setting.getExportTemplateFieldId(), user.getEmployeeId());
            impExpSettingInfo.setExportTemplateFieldObj(file);
        }

        return impExpSettingInfo;
    }

    /**
     * 是否显示导出附件
     */
    @Override
    public boolean checkExportAttachment(Long objId) {
        // Decides from the list configuration: an empty value means no object shows attachment
        // export, "all" in any letter case means every object does, and otherwise the value is a
        // comma-separated list of object ids compared as exact strings, e.g. "101,205" with objId
        // 205 gives true, while "101, 205" keeps the space before 205 and does not match it.
        EbuilderListConfig listConfig = ebuilderConfiguration.getListConfig();
        String objsStr = listConfig.getExportAttachmentObjs();
        if (Util.isEmpty(objsStr)) {
            return false;
        }
        if ("all".equalsIgnoreCase(objsStr)) {
            return true;
        }
        List<String> objs = Arrays.asList(objsStr.split(","));
        return objs.contains(objId.toString());
    }

    /**
     * Applies one batch request to every object in turn. Each part is applied only when the
     * request carries it. The same option objects are reused and re-stamped with the current objId
     * (and user) before each save, so the loop has to stay sequential. After each object the
     * progress is set to the rounded share finished, e.g. with 3 objects it goes 33, 67, 100.
     */
    @Override
    public void batchSetting(BatchImpExpSetting batchImpExp, List<Long> objIds, SimpleEmployee user) {
        for (int i = 0; i < objIds.size(); i++) {
            Long objId = objIds.get(i);
            if (Util.isNotEmpty(batchImpExp.getImpExpSettingInfo())) {
                batchImpExp.getImpExpSettingInfo().setObjId(objId);
                saveCustomExpStyle(batchImpExp.getImpExpSettingInfo(), user);
            }
            if (Util.isNotEmpty(batchImpExp.getCustomFieldStateChange())) {
                saveCustomFieldStateChange(objId, batchImpExp.getCustomFieldStateChange(), user);
            }
            if (Util.isNotEmpty(batchImpExp.getEnableAllowCustomImportTemplate())) {
                templateFieldService.enableAllowCustomImportTemplate(objId,
                        batchImpExp.getEnableAllowCustomImportTemplate(), user);
            }
            // handleImportOptionParam stamps add/update, the system data type, the user and the
            // objId onto both options; saveImportOptions relies on those fields to select the
            // record and to decide on logging.
            if (Util.isNotEmpty(batchImpExp.getImportOptionSet())) {
                ImportOptionSetDto importOptionSet = batchImpExp.getImportOptionSet();
                importOptionSet.setUser(user);
                importOptionSet.setObjId(objId);
                handleImportOptionParam(importOptionSet, DataType.system);
                saveImportOptions(importOptionSet.getAddOption());
                saveImportOptions(importOptionSet.getUpdateOption());
            }
            if (Util.isNotEmpty(batchImpExp.getEnableImportCsv())) {
                templateFieldService.enableImportCsv(objId, batchImpExp.getEnableImportCsv(), user);
            }
            if (Util.isNotEmpty(batchImpExp.getImportAdviceBeanName())) {
                saveCustomImportAdvice(objId, batchImpExp.getImportAdviceBeanName(), user);
            }
            if (Util.isNotEmpty(batchImpExp.getExportAdviceBeanName())) {
                saveCustomExportAdvice(objId, batchImpExp.getExportAdviceBeanName(), user);
            }
            BatchSettingUtils.setProgress(Util.getIntValue(Math.round((double) (i + 1) / objIds.size() * 100)));
        }
    }

    /**
     * Loads the object's filename record and delegates; that record is the fallback for every
     * value the override row lacks.
     */
    private Map<String, Object> getExpFileNameSetting(Long objId, SimpleEmployee user,
            EbdfTpaImpExpSetting ebdfTpaImpExpSetting) {
        Obj expFilenameSetup = objDao.getExpFilenameSetup(objId, user.getTenantKey());
        return getExpFileNameSetting(expFilenameSetup, user, ebdfTpaImpExpSetting);
    }

    /**
     * Resolution order: with an override row, its filename is used, and its enable flag when
     * non-null (1 gives true, anything else false), otherwise the object's flag; without an
     * override, both come from the object record. A null filename then falls back to the object
     * name, first passed through replaceMultilangsetData when a label id exists.
     * customFieldStateChange always comes from the object record.
     */
    private Map<String, Object> getExpFileNameSetting(Obj expFilenameSetup, SimpleEmployee user,
            EbdfTpaImpExpSetting ebdfTpaImpExpSetting) {
        Map<String, Object> expFileNameMap = new HashMap<>();
        String expFilename = "";
        boolean expFilenameEnable = false;
        if (Objects.nonNull(ebdfTpaImpExpSetting)) {
            expFilename = ebdfTpaImpExpSetting.getExpFilename();
            if (Objects.isNull(ebdfTpaImpExpSetting.getExpFilenameEnable())) {
                expFilenameEnable = expFilenameSetup.isExpFilenameEnable();
            } else {
                expFilenameEnable = ebdfTpaImpExpSetting.getExpFilenameEnable() == 1 ? true : false;
            }
        } else {
            expFilename = expFilenameSetup.getExpFilename();
            expFilenameEnable = expFilenameSetup.isExpFilenameEnable();
        }

        // Entered only when the filename is null, since the second test requires it; an empty
        // string is returned as stored.
        if (Util.isEmpty(expFilename) && expFilename == null) {
            // 这一步的作用是再多语言化
            if (Util.isNotEmpty(expFilenameSetup.getObjNameLabelId())) {
                // This writes the localised name back into the passed record, so later reads of
                // getObjName on the same record see it.
                expFilenameSetup.setObjName(replaceMultilangsetData(expFilenameSetup.getObjName(), "",
                        user.getEmployeeId(), user.getTenantKey(), expFilenameSetup.getObjNameLabelId()));
            }
            expFilename = expFilenameSetup.getObjName();
        }
        expFileNameMap.put("expFilename", expFilename);
        expFileNameMap.put("expFilenameEnable", expFilenameEnable);
        expFileNameMap.put("customFieldStateChange", expFilenameSetup.getCustomFieldStateChange());
        return expFileNameMap;
    }

    /**
     * Returns a setting only when thirdPartyFlag is 1 and a non-deleted row exists for the object
     * and tenant; otherwise null, which callers treat as "use the object's own values".
     * MyBatis-Plus selectOne throws if more than one row matches.
     */
    private EbdfTpaImpExpSetting getTpaimpExpSetting(Long objId, String tenantKey, int thirdPartyFlag) {
        EbdfTpaImpExpSetting ebdfTpaImpExpSetting = null;
        if (thirdPartyFlag == 1) {
            QueryWrapper<EbdfTpaImpExpPO> queryWrapper = new QueryWrapper<>();
            queryWrapper.lambda().eq(EbdfTpaImpExpPO::getObjId, objId).eq(EbdfTpaImpExpPO::getTenantKey, tenantKey)
                    .eq(EbdfTpaImpExpPO::getDeleteType, 0);
            EbdfTpaImpExpPO ebdfTpaImpExpPO = tpaImpExpDao.selectOne(queryWrapper);
            if (ebdfTpaImpExpPO != null) {
                ebdfTpaImpExpSetting = EbdfTpaImpExpPO.convert(ebdfTpaImpExpPO, EbdfTpaImpExpSetting.class);
            }
        }
        return ebdfTpaImpExpSetting;
    }

    @Override
    public String getExpStyle(Long objId, String tenantKey) {
        return getExpStyle(objId, tenantKey, 0);
    }

    /**
     * Flag 1 loads the override row; any other flag passes null, so only the object's stored style
     * or the default can apply.
     */
    @Override
    public String getExpStyle(Long objId, String tenantKey, int thirdPartyFlag) {
        return getExpStyle(objId, tenantKey, getTpaimpExpSetting(objId, tenantKey, thirdPartyFlag));
    }

    /**
     * Returns the first non-empty of: override custom style, object's stored style, built-in
     * default, so the result is never empty.
     */
    @Override
    public String getExpStyle(Long objId, String tenantKey, EbdfTpaImpExpSetting ebdfTpaImpExpSetting) {
        String expStyle = "";
        if (Objects.nonNull(ebdfTpaImpExpSetting)) {
            expStyle = Util.null2String(ebdfTpaImpExpSetting.getCustomExpStyle());
        }
        if (Util.isEmpty(expStyle)) {
            expStyle = Util.null2String(objDao.getExpStyle(objId, tenantKey));
        }
        if (Util.isEmpty(expStyle)) {
            expStyle = getDefaultStyle();
        }
        return expStyle;
    }

    /**
     * Built-in style JSON with the three sections customExportStyle reads. Colours are "R,G,B"
     * strings for getColor, fonts are FONTTYPE codes ("18" for the header, "7" for the body),
     * heights are point sizes, alignment is the enum, which fastjson writes by name so valueOf can
     * read it back, and border width is the POI code of BorderStyle.THIN.
     */
    private String getDefaultStyle() {
        JSONObject defaultStyle = new JSONObject();
        JSONObject headerStyle = new JSONObject();
        headerStyle.put("bgColor", "105,105,105");
        headerStyle.put("fontName", "18");
        headerStyle.put("fontColor", "255,255,255");
        headerStyle.put("fontHeight", "12");
        headerStyle.put("alignment", HorizontalAlignment.CENTER);
        defaultStyle.put("headerStyle", headerStyle);
        JSONObject contentStyle = new JSONObject();
        contentStyle.put("doubleColor", "255,255,255");
        contentStyle.put("singleColor", "255,255,255");
        contentStyle.put("fontName", "7");
        contentStyle.put("fontColor", "0,0,0");
        contentStyle.put("fontHeight", "12");
        contentStyle.put("alignment", HorizontalAlignment.CENTER);
        defaultStyle.put("contentStyle", contentStyle);
        JSONObject borderStyle = new JSONObject();
        borderStyle.put("borderWidth", BorderStyle.THIN.getCode());
        borderStyle.put("borderColor", "195,203,221");
        defaultStyle.put("borderStyle", borderStyle);
        return defaultStyle.toJSONString();
    }

    /**
     * Persists the export style only for a positive objId and a non-null style. Third-party
     * requests update the override row's style, or insert a new row, and move the log to a
     * separate group. Other requests record the template type on the shared setting row, write the
     * style to the object only for type "style", and store the template file id only for type
     * "custom". The annotation names getImpExpSetting as its info method.
     */
    @Override
    @Elog(module = "form", function = "customExp", operateType = "2", operateTypeName = "219574", infoMethod = "getImpExpSetting", groupid = "CustomExp", groupName = "219571")
    public ImpExpSettingInfo saveCustomExpStyle(@ElogPrimaryBean ImpExpSettingInfo impExpSettingInfo,
            SimpleEmployee user) {
        // A missing objId becomes -1 and so fails the positive check below, making the call a
        // no-op.
        Long objId = Util.getLongValue(impExpSettingInfo.getObjId(), -1L);
        JSONObject customStyle = impExpSettingInfo.getCustomExpStyle();
        if (objId > 0 && Objects.nonNull(customStyle) && !Util.isEmpty(customStyle.toJSONString())) {
            if (Objects.nonNull(impExpSettingInfo.getThirdPartyFlag())
                    && impExpSettingInfo.getThirdPartyFlag() == 1) {
                // Changes the group of the log context already open for this call, so third-party
                // style changes are grouped apart from ordinary ones.
                ElogUtils.currentElogContext().setGroupId("CustomExp_tpa");
                EbdfTpaImpExpSetting ebdfTpaImpExpSetting = getTpaimpExpSetting(objId, user.getTenantKey(), 1);
                if (Objects.nonNull(ebdfTpaImpExpSetting)) {
                    UpdateWrapper<EbdfTpaImpExpPO> updateWrapper = new UpdateWrapper<>();
                    updateWrapper.lambda().eq(EbdfTpaImpExpPO::getId, ebdfTpaImpExpSetting.getId())
                            .set(EbdfTpaImpExpPO::getCustomExpStyle, customStyle.toJSONString());
                    tpaImpExpDao.update(null, updateWrapper);
                } else {
                    EbdfTpaImpExpPO ebdfTpaImpExpPO = new EbdfTpaImpExpPO();
                    // A new row needs its base attributes (tenant and creator data from the user)
                    // filled before insert.
                    BaseEntityUtil.initBaseAttr(ebdfTpaImpExpPO, user);
                    ebdfTpaImpExpPO.setObjId(objId);
                    ebdfTpaImpExpPO.setCustomExpStyle(customStyle.toJSONString());
                    tpaImpExpDao.insert(ebdfTpaImpExpPO);
                }
            } else {
                String exportTemplateType = impExpSettingInfo.getExportTemplateType();
                // The type is saved even when it is neither "style" nor "custom", so a switch
                // between template types is always recorded.
                ImportExportSettingPO setting = importExportSettingBaseService.getOrCreateByObjId(objId, user);
                // 自定义样式(为空兼容原始样式)
                setting.setExportTemplateType(exportTemplateType);
                if (ExportTemplateTypeEnum.get(exportTemplateType) == ExportTemplateTypeEnum.style) {
                    objDao.saveExpStyle(objId, customStyle.toJSONString(), user.getTenantKey());
                }

                if (ExportTemplateTypeEnum.get(exportTemplateType) == ExportTemplateTypeEnum.custom) {
                    setting.setExportTemplateFieldId(impExpSettingInfo.getExportTemplateFieldId());
                }
                importExportSettingBaseService.saveOrUpdate(setting);
            }
        }
        return impExpSettingInfo;
    }

    /**
     * Parses "R,G,B", e.g. "105,105,105" gives red, green and blue of 105. Empty input gives black
     * (0,0,0); a non-empty string that does not split into exactly three parts returns a colour
     * whose channels were never set.
     */
    public BatchExcelCustomColor getColor(String color) {
        BatchExcelCustomColor headerBgColor = new BatchExcelCustomColor();
        if (Util.isNotEmpty(color)) {
            String[] hb = color.split(",");
            if (hb.length == 3) {
                headerBgColor.setRed(Util.getIntValue(hb[0]));
                headerBgColor.setGreen(Util.getIntValue(hb[1]));
                headerBgColor.setBlue(Util.getIntValue(hb[2]));
            }
        } else {
            headerBgColor.setRed(0);
            headerBgColor.setGreen(0);
            headerBgColor.setBlue(0);
        }
        return headerBgColor;
    }

    /**
     * Gives all four sides one width and one colour. The width is a POI border code read through
     * getIntValue with 1 as its fallback; BorderStyle.valueOf(short) maps the code back to the
     * enum, so the stored number must be a valid POI code.
     */
    public void setBorderStyle(BatchExcelCellStyle batchExcelCellStyle, JSONObject borderStyle) {
        int borderWidth = Util.getIntValue(borderStyle.getString("borderWidth"), 1);
        BatchExcelCustomColor borderColor = getColor(borderStyle.getString("borderColor"));
        batchExcelCellStyle.setBorderRight(BorderStyle.valueOf((short) borderWidth));
        batchExcelCellStyle.setRightBorderColor(borderColor);
        batchExcelCellStyle.setBorderLeft(BorderStyle.valueOf((short) borderWidth));
        batchExcelCellStyle.setLeftBorderColor(borderColor);
        batchExcelCellStyle.setBorderTop(BorderStyle.valueOf((short) borderWidth));
        batchExcelCellStyle.setTopBorderColor(borderColor);
        batchExcelCellStyle.setBorderBottom(BorderStyle.valueOf((short) borderWidth));
        batchExcelCellStyle.setBottomBorderColor(borderColor);
    }

    /**
     * Turns the stored style JSON into the sheet's style set. The JSON must contain headerStyle,
     * contentStyle and borderStyle objects, because each is read without a null check, and each
     * alignment must be an exact HorizontalAlignment constant name such as "CENTER", since valueOf
     * throws for anything else. The header style serves both title and header rows; body rows use
     * doubleColor for DataA and singleColor for DataB, sharing one font and alignment.
     */
    @Override
    public void customExportStyle(ExcelSheet excelSheet, JSONObject expStyle) {
        BatchExcelStyle batchExcelStyle = new BatchExcelStyle();
        JSONObject borderStyle = expStyle.getJSONObject("borderStyle");
        JSONObject headerStyle = expStyle.getJSONObject("headerStyle");
        // 表头背景色
        String headerBgColorString = Util.null2String(headerStyle.getString("bgColor"));
        BatchExcelCustomColor headerBgColor = getColor(headerBgColorString);
        // 表头字体
        BatchExcelFont headerFont = new BatchExcelFont();
        // The code is looked up in FONTTYPE; an unknown code gives a null font name.
        headerFont.setFontName(FONTTYPE.get(Util.null2String(headerStyle.getString("fontName"))));
        BatchExcelCustomColor headerFontColor = getColor(Util.null2String(headerStyle.getString("fontColor")));
        headerFont.setColor(headerFontColor);
        // The stored size is multiplied by 20, e.g. "12" becomes 240; a missing size gives 0.
        headerFont.setShortFontHeight(
                (short) (20 * Util.getIntValue(Util.null2String(headerStyle.getString("fontHeight")), 0)));
        // 表头对齐
        HorizontalAlignment headerAlignment = HorizontalAlignment
                .valueOf(Util.null2String(headerStyle.getString("alignment")));

        BatchExcelCellStyle headerCellStyle = new BatchExcelCellStyle();
        headerCellStyle.setAlignment(headerAlignment);
        headerCellStyle.setFillForegroundColors(headerBgColor);
        headerCellStyle.setFont(headerFont);
        setBorderStyle(headerCellStyle, borderStyle);
        // POI draws the foreground fill colour only with a fill pattern, so without
        // SOLID_FOREGROUND the background colour would not appear.
        headerCellStyle.setFillPatternType(FillPatternType.SOLID_FOREGROUND);
        batchExcelStyle.setHeaderStyle(headerCellStyle);
        // The title row reuses the very same header style object.
        batchExcelStyle.setTitleStyle(headerCellStyle);

        JSONObject contentStyle = expStyle.getJSONObject("contentStyle");
        // 内容-偶数行背景色
        String doubleColorString = Util.null2String(contentStyle.getString("doubleColor"));
        BatchExcelCustomColor doubleColor = getColor(doubleColorString);
        // 内容-奇数行背景色
        String singleColorString = Util.null2String(contentStyle.getString("singleColor"));
        BatchExcelCustomColor singleColor = getColor(singleColorString);

        // 内容字体
        BatchExcelFont contentFont = new BatchExcelFont();
        contentFont.setFontName(FONTTYPE.get(Util.null2String(contentStyle.getString("fontName"))));
        BatchExcelCustomColor contentFontColor = getColor(Util.null2String(contentStyle.getString("fontColor")));
        contentFont.setColor(contentFontColor);
        contentFont.setShortFontHeight(
                (short) (20 * Util.getIntValue(Util.null2String(contentStyle.getString("fontHeight")), 0)));
        // 内容对齐
        HorizontalAlignment contentAlignment = HorizontalAlignment
                .valueOf(Util.null2String(contentStyle.getString("alignment")));
        BatchExcelCellStyle doubleCellStyle = new BatchExcelCellStyle();
        doubleCellStyle.setAlignment(contentAlignment);
        doubleCellStyle.setFillForegroundColors(doubleColor);
        // The same font object is shared by both body styles, so a change to one changes both.
        doubleCellStyle.setFont(contentFont);
        setBorderStyle(doubleCellStyle, borderStyle);
        doubleCellStyle.setFillPatternType(FillPatternType.SOLID_FOREGROUND);
        batchExcelStyle.setDataAStyle(doubleCellStyle);
        BatchExcelCellStyle singleCellStyle = new BatchExcelCellStyle();
        singleCellStyle.setAlignment(contentAlignment);
        singleCellStyle.setFillForegroundColors(singleColor);

        singleCellStyle.setFont(contentFont);
        setBorderStyle(singleCellStyle, borderStyle);
        singleCellStyle.setFillPatternType(FillPatternType.SOLID_FOREGROUND);

        batchExcelStyle.setDataBStyle(singleCellStyle);

        excelSheet.setBatchExcelStyle(batchExcelStyle);
    }

    @Override
    public void saveExpFilename(Long objId, String expFilename, SimpleEmployee user) {
        saveExpFilename(objId, expFilename, user, 0);
    }

    /**
     * Saves the export filename, replacing null or empty input with the object name. The object
     * record is read before any write so its old name can be logged. Flag 1 writes to the override
     * row, updating it and taking its filename as the old value when it exists, or inserting a new
     * row otherwise; any other flag writes to the object with the current timestamp. A log entry
     * with old and new names is written last.
     */
    @Override
    public void saveExpFilename(Long objId, String expFilename, SimpleEmployee user, int thirdPartyFlag) {
        if (expFilename == null || "".equals(expFilename)) {
            // 导出文件名为空时，获取默认值，目前为obj_name
            expFilename = objDao.getObjName(objId, user.getTenantKey());
        }
        Obj expFilenameSetup = objDao.getExpFilenameSetup(objId, user.getTenantKey());
        String oldFileName = expFilenameSetup.getExpFilename();
        String groupId = "CustomExp";
        if (thirdPartyFlag == 1) {
            groupId = "CustomExp_tpa";
            EbdfTpaImpExpSetting ebdfTpaImpExpSetting = getTpaimpExpSetting(objId, user.getTenantKey(), 1);
            if (Objects.nonNull(ebdfTpaImpExpSetting)) {
                oldFileName = ebdfTpaImpExpSetting.getExpFilename();
                UpdateWrapper<EbdfTpaImpExpPO> updateWrapper = new UpdateWrapper<>();
                updateWrapper.lambda().eq(EbdfTpaImpExpPO::getId, ebdfTpaImpExpSetting.getId())
                        .set(EbdfTpaImpExpPO::getExpFilename, expFilename);
                tpaImpExpDao.update(null, updateWrapper);
            } else {
                EbdfTpaImpExpPO ebdfTpaImpExpPO = new EbdfTpaImpExpPO();
                BaseEntityUtil.initBaseAttr(ebdfTpaImpExpPO, user);
                ebdfTpaImpExpPO.setObjId(objId);
                ebdfTpaImpExpPO.setExpFilename(expFilename);
                tpaImpExpDao.insert(ebdfTpaImpExpPO);
            }
        } else {
            objDao.saveExpFilename(objId, expFilename, user.getTenantKey(), DateUtils.getCurrentTimestamp());
        }

        // 记录Log
        LoggerContext loggerContext = getLoggerContext(objId, "219572", "219571", groupId, expFilenameSetup, user);
        Map<String, Object> newDatas = new HashMap<>();
        Map<String, Object> oldDatas = new HashMap<>();
        newDatas.put("expFileName", expFilename);
        oldDatas.put("expFileName", oldFileName);
        loggerContext.setOldValues(oldDatas);
        loggerContext.setNewValues(newDatas);
        ebuilderLoggerTemplate.write(loggerContext);
    }

    /**
     * objId is marked for the log annotation processing; the call delegates with flag 0.
     */
    @Override
    public void saveExpFilenameEnable(@ElogPrimaryKey Long objId, boolean expFilenameEnable, SimpleEmployee user) {
        saveExpFilenameEnable(objId, expFilenameEnable, user, 0);
    }

    /**
     * Same flow as saveExpFilename for the on/off switch. The override row stores the switch as 1
     * or 0, and a null stored value counts as off when taken as the old value; when no override
     * row exists, the object's own flag is logged as the old value even for flag 1.
     */
    @Override
    public void saveExpFilenameEnable(Long objId, boolean expFilenameEnable, SimpleEmployee user, int thirdPartyFlag) {
        String groupId = "CustomExp";
        Obj expFilenameSetup = objDao.getExpFilenameSetup(objId, user.getTenantKey());
        boolean oldEnable = expFilenameSetup.isExpFilenameEnable();

        if (thirdPartyFlag == 1) {
            groupId = "CustomExp_tpa";
            EbdfTpaImpExpSetting ebdfTpaImpExpSetting = getTpaimpExpSetting(objId, user.getTenantKey(), 1);
            if (Objects.nonNull(ebdfTpaImpExpSetting)) {
                oldEnable = (ebdfTpaImpExpSetting.getExpFilenameEnable() != null
                        && ebdfTpaImpExpSetting.getExpFilenameEnable() == 1) ? true : false;
                UpdateWrapper<EbdfTpaImpExpPO> updateWrapper = new UpdateWrapper<>();
                updateWrapper.lambda().eq(EbdfTpaImpExpPO::getId, ebdfTpaImpExpSetting.getId())
                        .set(EbdfTpaImpExpPO::getExpFilenameEnable, (expFilenameEnable ? 1 : 0));
                tpaImpExpDao.update(null, updateWrapper);
            } else {
                EbdfTpaImpExpPO ebdfTpaImpExpPO = new EbdfTpaImpExpPO();
                BaseEntityUtil.initBaseAttr(ebdfTpaImpExpPO, user);
                ebdfTpaImpExpPO.setObjId(objId);
                ebdfTpaImpExpPO.setExpFilenameEnable((expFilenameEnable ? 1 : 0));
                tpaImpExpDao.insert(ebdfTpaImpExpPO);
            }
        } else {
            objDao.saveExpFilenameEnable(objId, expFilenameEnable, user.getTenantKey(), DateUtils.getCurrentTimestamp());
        }
        // 记录Log
        LoggerContext loggerContext = getLoggerContext(objId, "219573", "219571", groupId, expFilenameSetup, user);
        Map<String, Object> newDatas = new HashMap<>(1);
        Map<String, Object> oldDatas = new HashMap<>(1);
        newDatas.put("isOpen", expFilenameEnable);
        oldDatas.put("isOpen", oldEnable);
        loggerContext.setOldValues(oldDatas);
        loggerContext.setNewValues(newDatas);
        ebuilderLoggerTemplate.write(loggerContext);
    }

    /**
     * Fills the fixed log fields shared by the filename, switch and field-state logs with the
     * caller's label ids and group, then sets the target name through handleLogToI18n, which needs
     * a non-null object record.
     */
    private LoggerContext getLoggerContext(Long objId, String operateTypeName, String groupName, String groupId,
            Obj expFilenameSetup, SimpleEmployee user) {
        LoggerContext loggerContext = new LoggerContext();
        loggerContext.setModuleName("form");
        loggerContext.setFunctionName("customExp");
        loggerContext.setOperateType("2");
        loggerContext.setOperateTypeName(operateTypeName);
        loggerContext.setGroupId(groupId);
        loggerContext.setGroupNameLabel(groupName);
        loggerContext.setTargetId(objId + "");
        handleLogToI18n(expFilenameSetup, loggerContext, user);
        return loggerContext;
    }

    /**
     * Supplies log info for style saves: it reads the current user from UserContext, sets target
     * id and name on the current log context when one exists, and returns the override's style for
     * third-party requests, with an empty map when there is no override row, or the object's style
     * plus the request's template type and field id otherwise.
     */
    public Map<String, Object> getImpExpSetting(ImpExpSettingInfo impExpSettingInfo) {
        Map<String, Object> apidatas = new HashMap<>();
        SimpleEmployee user = UserContext.getCurrentUser();
        Long id = impExpSettingInfo.getObjId();
        LoggerContext loggerContext = ElogUtils.currentElogContext();

        Obj expFilenameSetup = objDao.getExpFilenameSetup(id, user.getTenantKey());
        if (loggerContext != null) {
            loggerContext.setTargetId(id + "");
            handleLogToI18n(expFilenameSetup, loggerContext, user);
        }
        if (impExpSettingInfo.getThirdPartyFlag() != null && impExpSettingInfo.getThirdPartyFlag() == 1) {
            EbdfTpaImpExpSetting ebdfTpaImpExpSetting = getTpaimpExpSetting(id, user.getTenantKey(), 1);
            if (ebdfTpaImpExpSetting != null) {
                apidatas.put("customStyle", ebdfTpaImpExpSetting.getCustomExpStyle());
            }
        } else {
            apidatas.put("customStyle", expFilenameSetup.getCustomExpStyle());
            apidatas.put("exportTemplateType", impExpSettingInfo.getExportTemplateType());
            apidatas.put("exportTemplateFieldId", impExpSettingInfo.getExportTemplateFieldId());
        }
        return apidatas;
    }

    /**
     * Log helper for the filename switch: tags the current log context with the target id, the
     * name and the new switch value, and returns the value under "isOpen".
     */
    public Map<String, Object> expFileNameSetting(Long id, boolean expFilenameEnable) {
        Map<String, Object> apidatas = new HashMap<>();
        SimpleEmployee user = UserContext.getCurrentUser();
        LoggerContext loggerContext = ElogUtils.currentElogContext();
        Obj expFilenameSetup = objDao.getExpFilenameSetup(id, user.getTenantKey());
        if (loggerContext != null) {
            loggerContext.setTargetId(id + "");
            handleLogToI18n(expFilenameSetup, loggerContext, user);
            loggerContext.setCustomInfo(expFilenameEnable);
        }
        apidatas.put("isOpen", expFilenameEnable);
        return apidatas;
    }

    @Override
    public ImpExpSettingInfo getExpFilenameInfo(Long objId, SimpleEmployee user) {
        return getExpFilenameInfo(objId, user, 0);
    }

    /**
     * Delegates without a list id, so the remembered-export-fields flag is read from the
     * per-object personal record.
     */
    @Override
    public ImpExpSettingInfo getExpFilenameInfo(Long objId, SimpleEmployee user, int thirdPartyFlag) {
        return getExpFilenameInfo(objId, user, thirdPartyFlag, null);
    }

    /**
     * Builds what the export dialog needs. An id with no filename record is tried as a subform and
     * replaced by its parent objId, so every later lookup uses the parent; if neither resolves,
     * null is returned. When the custom filename is off the object name is used; when on, system
     * variables in it are expanded. Special characters are then replaced and the length checked.
     * Permissions next set detail and attachment flags, followed by template, zip and remember
     * settings.
     */
    @Override
    public ImpExpSettingInfo getExpFilenameInfo(Long objId, SimpleEmployee user, int thirdPartyFlag, Long listId) {
        Obj expFilenameSetup = objDao.getExpFilenameSetup(objId, user.getTenantKey());
        if (expFilenameSetup == null) {
            EBSubFormInfo ebSubFormInfo = objDao.getEBSubFormInfo(objId, user.getTenantKey());
            if (ebSubFormInfo != null) {
                objId = ebSubFormInfo.getObjId();
                expFilenameSetup = objDao.getExpFilenameSetup(ebSubFormInfo.getObjId(), user.getTenantKey());
            }
        }
        if (expFilenameSetup == null) {
            return null;
        }
        Map<String, Object> expFileNameSetting = getExpFileNameSetting(expFilenameSetup, user,
                getTpaimpExpSetting(objId, user.getTenantKey(), thirdPartyFlag));
        String filename = Util.null2String(expFileNameSetting.get("expFilename"));
        boolean expFilenameEnable = Util.getBooleanValue(Util.null2String(expFileNameSetting.get("expFilenameEnable")));

        ImpExpSettingInfo impExpSettingInfo = new ImpExpSettingInfo();

        impExpSettingInfo.setCustomFieldStateChange(
                Util.getIntValue(Util.null2String(expFilenameSetup.getCustomFieldStateChange()), 0));
        if (!expFilenameEnable) {
            // The exportDetails set here is set again by setExportDetailsAndFileForImpExpSetting
            // below, which also applies the matrix check.
            Integer exportDetails = getExportDetails(objId, user);
            impExpSettingInfo.setExportDetails(exportDetails);
            filename = expFilenameSetup.getObjName();
        }

        impExpSettingInfo.setExpFilenameEnable(expFilenameEnable);

        if (filename != null) {
            if (expFilenameEnable) {
                filename = SystemVariableParser.parse(filename);
            }
            filename = FileUtils.replaceAllSpecallChar(filename);
            filename = FileUtils.checkFileNameLength(filename);
            impExpSettingInfo.setExpFilename(filename);
        }
        // 获取权限-收集导出字段信息
        setExportDetailsAndFileForImpExpSetting(objId, user, impExpSettingInfo);

        // 获取导出打包压缩下载设置-打包压缩设置和导出数据文件字段设置
        ImportExportSettingPO setting = importExportSettingBaseService.getOrCreateByObjId(objId, user);
        List<ExportFileFieldPO> exportFileFields = exportFileFieldBaseService
                .list(exportFileFieldBaseService.singleConditionQuery(ExportFileFieldPO::getObjId, objId, user.getTenantKey()));
        // 获取记住导出字段设置
        ImportExportSettingPersonalPO personal;
        // A list id selects the per-list personal record, otherwise the per-object one; only its
        // remember-export-fields flag is used.
        if (Util.isNotEmpty(listId)) {
            personal = importExportSettingPersonalBaseService.getOrCreateByListId(listId, user);
        } else {
            personal = importExportSettingPersonalBaseService.getOrCreateByObjId(objId, user);
        }

        // Must come after setExportDetailsAndFileForImpExpSetting, which stored the user's
        // attachment permission in the info's zip settings. Data-file export is enabled only if
        // that permission holds and at least one export file field exists, e.g. permission true
        // but no fields configured gives false.
        ExportFolderAndZipDto exportFolderAndZip = new ExportFolderAndZipDto(setting);
        exportFolderAndZip
                .setEnableExportDataFile(Util.emptyOr(impExpSettingInfo.getExportFolderAndZip()
                        .getEnableExportDataFile(), false) && Util.isNotEmpty(exportFileFields));

        impExpSettingInfo.setExportFolderAndZip(exportFolderAndZip);
        impExpSettingInfo.setExportDataFileFields(new ExportDataFileFieldDto(exportFileFields));
        // A setting row without a template type reports "style".
        impExpSettingInfo.setExportTemplateType(Util.emptyOr(setting.getExportTemplateType(),
                ExportTemplateTypeEnum.style.name()));
        impExpSettingInfo.setExportTemplateFieldId(setting.getExportTemplateFieldId());
        impExpSettingInfo
                .setImportTemplateRequired(Util.emptyOr(setting.getImportTemplateRequired(), false));
        impExpSettingInfo
                .setAllowCustomImportTemplate(Util.emptyOr(setting.getAllowCustomImportTemplate(), true));
        impExpSettingInfo.setRememberExportFields(Util.emptyOr(personal.getRemExportExcelFields(), false));
        return impExpSettingInfo;
    }

    /**
     * For flag 1 it empties the override style of the object and tenant. It then returns the
     * object's stored style or, when that is empty, the built-in default; the override row is not
     * read here. Other flags change nothing and only return that style.
     */
    @Override
    public String restoreDefault(Long objId, SimpleEmployee user, int thirdPartyFlag) {
        if (thirdPartyFlag == 1) {
            UpdateWrapper<EbdfTpaImpExpPO> updateWrapper = new UpdateWrapper<>();
            updateWrapper.lambda().set(EbdfTpaImpExpPO::getCustomExpStyle, "")
                    .eq(EbdfTpaImpExpPO::getObjId, objId).eq(EbdfTpaImpExpPO::getTenantKey, user.getTenantKey());
            tpaImpExpDao.update(null, updateWrapper);
        }

        String expStyle = "";
        if (Util.isEmpty(expStyle)) {
            expStyle = Util.null2String(objDao.getExpStyle(objId, user.getTenantKey()));
        }
        if (Util.isEmpty(expStyle)) {
            expStyle = getDefaultStyle();
        }
        return expStyle;
    }

    /**
     * 获取应用内映射过页面有导入导出权限的实体信息
     *
     * @param appId
     * @param pageNo
     * @param pageSize
     * @param searchName
     * @param user
     * @return
     */
    @Override
    public Page<EbuilderTpaMenuSetVO> getTpaObjAllowList(Long appId, Long pageNo, Long pageSize, String searchName,
            int thirdPartyFlag, SimpleEmployee user) {
        // The page is created with total counting on. The name filter is added only when
        // searchName is non-empty, as a LIKE on obj_name. The aliases a and b must match the
        // tables in the query behind getTpaObjAllowList, which also receives the impexp menu type.
        Page<EbuilderTpaMenuSetVO> page = new Page<>(pageNo, pageSize, true);
        QueryWrapper<EbuilderTpaMenuSetVO> tpaQueryWrapper = new QueryWrapper<>();
        tpaQueryWrapper.eq("a.app_id", appId).eq("a.tenant_key", user.getTenantKey()).eq("a.delete_type", "0")
                .eq("b.allow_set", 1).like(Util.isNotEmpty(searchName), "a.obj_name", searchName)
                .orderByDesc("a.create_time");
        Page<EbuilderTpaMenuSetVO> tpaObjAllowList = ebuilderTpaMenuSetDao
                .getTpaObjAllowList(page, MenuType.impexp.name(), tpaQueryWrapper);
        return tpaObjAllowList;
    }

    /**
     * 记录弹性字段状态变更开关
     *
     * @param objId
     * @param customFieldStateChange
     * @param user
     */
    @Override
    public void saveCustomFieldStateChange(Long objId, Integer customFieldStateChange, SimpleEmployee user) {
        // Writes the switch with a timestamp and then logs it. The old value is not read from
        // storage; it is logged as the opposite of the new one, where only 1 counts as on.
        objDao.saveCustomFieldStateChange(objId, customFieldStateChange, user.getTenantKey(),
                DateUtils.getCurrentTimestamp());
        Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
        LoggerContext loggerContext = getLoggerContext(objId, "264814", "219571", "CustomExp", obj, user);
        Map<String, Object> newDatas = new HashMap<>(1);
        Map<String, Object> oldDatas = new HashMap<>(1);
        boolean enable = Util.equals(customFieldStateChange, 1);
        newDatas.put("isOpen", enable);
        oldDatas.put("isOpen", !enable);
        loggerContext.setOldValues(oldDatas);
        loggerContext.setNewValues(newDatas);
        ebuilderLoggerTemplate.write(loggerContext);
    }

    /**
     * 构建重复数据导入的匹配字段和数据处理方式选项
     *
     * @param objId
     * @param user
     * @return
     */
    @Override
    public ImportMethodsVo getImportMethods(Long objId, SimpleEmployee user) {
        // Adds app context to the generic options: isRuntime is true when the publish
        // configuration's runtime app id list contains the app id as a string. An object without
        // an app leaves both fields unset.
        ImportMethodsVo vo = getImportMethods();
        // 标识应用是否为运行软件
        Long appId = objDao.getappIdById(user.getTenantKey(), objId);
        if (appId != null) {
            vo.setAppId(appId);
            vo.setIsRuntime((publishkitBaseConfigService.getPublishkitBaseConfig().getPublishRuntimeAppIds())
                    .contains(Util.null2String(appId)));
        }
        return vo;
    }

    /**
     * 构建重复数据导入的匹配字段和数据处理方式选项
     *
     * @return
     */
    @Override
    public ImportMethodsVo getImportMethods() {
        // Turns each repeat-retry type into an option whose id is the constant name, and files it
        // under employee, department or subcompany by its component type; types of any other
        // component are not added. Grouped constants receive a shared localised label instead of
        // their description, e.g. employeeId, departmentId and subCompanyId all get the same
        // label. Lists are created on first use. An exception is logged and the options built so
        // far are returned.
        ImportMethodsVo importMethodsVo = new ImportMethodsVo();
        try {
            FormDataImportRepeatRetryType[] values = FormDataImportRepeatRetryType.values();
            for (FormDataImportRepeatRetryType formDataImportRepeatRetryType : values) {
                SimpleItem simpleItem = new SimpleItem();
                // 构建一个选项
                simpleItem.setId(formDataImportRepeatRetryType.name());
                simpleItem.setName(formDataImportRepeatRetryType.getDescription());
                switch (formDataImportRepeatRetryType) {
                    case employeeId:
                    case departmentId:
                    case subCompanyId:
                        simpleItem.setName(SystemEnv.getHtmlLabelName(235606, "##主键"));
                        break;
                    case employeeName:
                    case departmentName:
                    case subCompanyName:
                        simpleItem.setName(SystemEnv.getHtmlLabelName(53866, "名称"));
                        break;
                    case employeeNameAndId:
                    case departmentIdAndName:
                    case subCompanyNameAndId:
                        simpleItem.setName(SystemEnv.getHtmlLabelName(235525, "名称##主键"));
                        break;
                    case allPathEmployee:
                    case allPathDepartment:
                    case allPathSubCompany:
                        simpleItem.setName(SystemEnv.getHtmlLabelName(235537, "组织全路径"));
                        break;
                    case jobNumEmployee:
                        simpleItem.setName(SystemEnv.getHtmlLabelName(235608, "workcode_具体编号"));
                        break;
                    case nameAndJobNumEmployee:
                        simpleItem.setName(SystemEnv.getHtmlLabelName(235609, "名称workcode_具体编号"));
                        break;
                    case nameDepartmentAndState:
                        simpleItem.setName(SystemEnv.getHtmlLabelName(235529, "名称|所在部门|人员状态"));
                        break;
                    case departmentNum:
                        simpleItem.setName(SystemEnv.getHtmlLabelName(235610, "deptcode_具体编号"));
                        break;
                    case NameDepartmentNum:
                        simpleItem.setName(SystemEnv.getHtmlLabelName(235611, "名称deptcode_具体编号"));
                        break;
                    case organization:
                        // Inside the switch, continue moves the enclosing for loop on, so
                        // organization never becomes an option.
                        continue;
                    default:
                        break;
                }

                if (ComponentType.Employee.equals(formDataImportRepeatRetryType.getType())) {
                    List<SimpleItem> employeeImportMethods = (List) Util
                            .emptyOr(importMethodsVo.getEmployeeImportMethods(), new ArrayList<>());
                    employeeImportMethods.add(simpleItem);
                    importMethodsVo.setEmployeeImportMethods(employeeImportMethods);
                } else if (ComponentType.Department.equals(formDataImportRepeatRetryType.getType())) {
                    List<SimpleItem> departmentImportMethods = (List) Util
                            .emptyOr(importMethodsVo.getDepartmentImportMethods(), new ArrayList<>());
                    departmentImportMethods.add(simpleItem);
                    importMethodsVo.setDepartmentImportMethods(departmentImportMethods);
                } else if (ComponentType.Subcompany.equals(formDataImportRepeatRetryType.getType())) {
                    List<SimpleItem> subcompanyImportMethods = (List) Util
                            .emptyOr(importMethodsVo.getSubcompanyImportMethods(), new ArrayList<>());
                    subcompanyImportMethods.add(simpleItem);
                    importMethodsVo.setSubcompanyImportMethods(subcompanyImportMethods);
                }
            }
        } catch (Exception e) {
            log.error("getImportMethods", e);
        }
        return importMethodsVo;
    }

    /**
     * 保存导入自定义接口路径
     *
     * @param objId
     * @param adviceBeanName
     * @param user
     * @return
     */
    @Override
    public Boolean saveCustomImportAdvice(Long objId, String adviceBeanName, SimpleEmployee user) {
        // Reads the old bean name before overwriting so the log records both, keyed by the
        // localised interface-path label; returns the save result.
        ImportExportSettingPO setting = importExportSettingBaseService.getOrCreateByObjId(objId, user);
        String oldBeanName = setting.getImportAdviceBeanName();
        setting.setImportAdviceBeanName(adviceBeanName);
        boolean suc = importExportSettingBaseService.saveOrUpdate(setting);
        ebuilderLogUtil.writeLog(objId, user, "customExp", "2", "267122", "CustomExp", "219571",
                MapUtil.constructStrMap(SystemEnv.getHtmlLabelName(83406, "接口路径"), oldBeanName),
                MapUtil.constructStrMap(SystemEnv.getHtmlLabelName(83406, "接口路径"), adviceBeanName));
        return suc;
    }

    /**
     * 获取导入的数据类型(系统设置/个性化设置)
     *
     * @param request
     * @return
     */
    @Override
    public ImportOptionEntity getImportOptions(ImportOptionEntity request) {
        // System requests get the stored options as they are. For personalization it also reads
        // the user's remember flag for this operate type, then switches the request to system,
        // which changes the caller's object, and loads the system options. If the user has no
        // saved personal options, the system options object is returned instead. Otherwise each
        // paired item takes allowCustom from the system item, and also its default value when
        // custom values are not allowed.
        ImportOptionEntity result = importSettingOptionBaseService.getByObj(request);
        if (request.getDataType() == DataType.personalization) {
            // 导入选项记住上次勾选
            ImportExportSettingPersonalPO personal = importExportSettingPersonalBaseService
                    .getOrCreateByObjId(request.getObjId(), request.getUser());
            result.setRemember(personal.parseRemImportOption(request.getDataOperateType()));
            // 个性化导入时的部分项目必须依赖系统设置配置，所以需要连带查询一下
            request.setDataType(DataType.system);
            ImportOptionEntity sysImportOption = importSettingOptionBaseService.getByObj(request);
            if (!result.isSaved()) {
                result = sysImportOption;
            } else {
                List<ImportOptionEntity.ItemMap> itemMapList = result.getItemMap(sysImportOption);
                for (ImportOptionEntity.ItemMap itemMap : itemMapList) {
                    ImportOptionEntity.Item per = itemMap.getPersonalItem();
                    ImportOptionEntity.Item sys = itemMap.getSysItem();
                    // Items found on only one side are left as they are.
                    if (Util.isEmpty(per) || Util.isEmpty(sys)) {
                        continue;
                    }
                    per.setAllowCustom(sys.isAllowCustom());
                    if (!sys.isAllowCustom()) {
                        per.setDefaultValue(sys.getDefaultValue());
                    }
                }
            }
        }
        return result;
    }

    /**
     * 保存导入选项
     *
     * @param request
     * @return
     */
    @Override
    public boolean saveImportOptions(ImportOptionEntity request) {
        // Personalization first stores the remember bit for this operate type; when remember is
        // off it returns true there, so personal options are stored only while remembered. The old
        // options are read before saving so that system changes can be logged with old and new
        // values; personal saves are not logged. Add and update use different log labels.
        if (request.getDataType() == DataType.personalization) {
            ImportExportSettingPersonalPO personal = importExportSettingPersonalBaseService
                    .getOrCreateByObjId(request.getObjId(), request.getUser());
            personal.setRemImportOption(
                    personal.calcRemImportOption(request.isRemember(), request.getDataOperateType()));
            importExportSettingPersonalBaseService.saveOrUpdate(personal);
            if (!request.isRemember()) {
                return true;
            }
        }
        ImportOptionEntity old = importSettingOptionBaseService.getByObj(request);
        boolean suc = importSettingOptionBaseService.saveOrUpdateForObj(request);
        if (request.getDataType() == DataType.system) {
            String logOperateTypeName;
            if (request.getDataOperateType() == DataOperateType.add) {
                logOperateTypeName = "270153";
            } else {
                logOperateTypeName = "270154";
            }
            ebuilderLogUtil.writeLog(request.getObjId(), request.getUser(), "customExp", "2", logOperateTypeName,
                    "CustomExp", "219571", old, request);
        }
        return suc;
    }

    /**
     * 恢复系统默认设置保存导入选项
     *
     * @param request
     * @return
     */
    @Override
    public ImportOptionEntity restoreImportOptions(ImportOptionEntity request) {
        // Personalization clears the remember bit before restoring. System restores are logged
        // under their own group label, different from the one used for saves. For personalization
        // the request is switched to system and the system options are returned in place of the
        // restored result.
        if (request.getDataType() == DataType.personalization) {
            ImportExportSettingPersonalPO personal = importExportSettingPersonalBaseService
                    .getOrCreateByObjId(request.getObjId(), request.getUser());
            personal.setRemImportOption(personal.calcRemImportOption(false, request.getDataOperateType()));
            importExportSettingPersonalBaseService.saveOrUpdate(personal);
        }
        ImportOptionEntity result = importSettingOptionBaseService.restoreImportOptions(request);
        if (request.getDataType() == DataType.system) {
            ImportOptionEntity old = importSettingOptionBaseService.getByObj(request);
            String logOperateTypeName;
            if (request.getDataOperateType() == DataOperateType.add) {
                logOperateTypeName = "270153";
            } else {
                logOperateTypeName = "270154";
            }
            ebuilderLogUtil.writeLog(request.getObjId(), request.getUser(), "customExp", "2", logOperateTypeName,
                    "CustomExp", "265108", old, result);
        } else if (request.getDataType() == DataType.personalization) {
            request.setDataType(DataType.system);
            // 个性化导入时的部分项目必须依赖系统设置配置，所以需要连带查询一下
            result = importSettingOptionBaseService.getByObj(request);
        }
        return result;
    }

    /**
     * 保存导出自定义接口
     *
     * @param objId
     * @param adviceBeanName
     * @param user
     * @return
     */
    @Override
    public Boolean saveCustomExportAdvice(Long objId, String adviceBeanName, SimpleEmployee user) {
        // Reads the old bean name before overwriting so the log records both, keyed by the
        // localised interface-path label; returns the save result.
        ImportExportSettingPO setting = importExportSettingBaseService.getOrCreateByObjId(objId, user);
        String oldBeanName = setting.getExportAdviceBeanName();
        setting.setExportAdviceBeanName(adviceBeanName);
        boolean suc = importExportSettingBaseService.saveOrUpdate(setting);
        ebuilderLogUtil.writeLog(objId, user, "customExp", "2", "273365", "CustomExp", "219571",
                MapUtil.constructStrMap(SystemEnv.getHtmlLabelName(83406, "接口路径"), oldBeanName),
                MapUtil.constructStrMap(SystemEnv.getHtmlLabelName(83406, "接口路径"), adviceBeanName));
        return suc;
    }

    /**
     * 保存个性化更新导入条件
     *
     * @param request
     * @return
     */
    @Override
    public Boolean savePersonalUpdateConditions(UpdateImportConditionsDto request) {
        // The remember flag is always stored; conditions and the auto-add switch only when
        // remembering. Blank entries and the literal "null" in any case are dropped, e.g.
        // ["a","","null","b"] becomes "a,b"; if nothing remains, the previously stored conditions
        // are kept.
        ImportExportSettingPersonalPO setting = importExportSettingPersonalBaseService
                .getOrCreateByObjId(request.getObjId(), request.getUser());
        // 如果勾选了开启记住再保存数据
        if (request.isRemember()) {
            List<String> updateConditions = request.getUpdateConditions().stream()
                    .filter(e -> Util.isNotEmpty(e) && !"null".equalsIgnoreCase(e)).collect(Collectors.toList());
            if (Util.isNotEmpty(updateConditions)) {
                setting.setUpdateImportConditions(String.join(",", updateConditions));
            }
            setting.setUpdateImportAutoAdd(request.isAutoAdd());
        }
        setting.setRemUpdateImportConditions(request.isRemember());
        return importExportSettingPersonalBaseService.saveOrUpdate(setting);
    }

    @Override
    public ExportSettingFieldFormat getExportFieldFormat(Long objId, SimpleEmployee user) {
        // The format lives on the shared setting row of the object.
        ImportExportSettingPO setting = importExportSettingBaseService.getOrCreateByObjId(objId, user);
        return setting.getFieldExportFormat();
    }

    @Override
    public Boolean saveExportFieldFormat(ExportSettingFieldFormat exportSettingFieldFormat, SimpleEmployee user) {
        ImportExportSettingPO setting = importExportSettingBaseService
                .getOrCreateByObjId(exportSettingFieldFormat.getObjId(), user);
        // The old format is read before replacement so the log can show both.
        ExportSettingFieldFormat old = setting.getFieldExportFormat();
        setting.setFieldExportFormat(exportSettingFieldFormat);
        boolean suc = importExportSettingBaseService.saveOrUpdate(setting);
        ebuilderLogUtil.writeLog(exportSettingFieldFormat.getObjId(), user, "customExp", "2", "266909", "CustomExp",
                "219571", old, exportSettingFieldFormat);
        return suc;
    }

    private void handleLogToI18n(Obj expFilenameSetup, LoggerContext loggerContext, SimpleEmployee user) {
        // When the object name's label id counts as internationalised, the log target is the
        // localised text built from the record's name for this user and tenant; otherwise it is
        // the raw object name.
        if (hasBeenInternationalized(expFilenameSetup.getObjNameLabelId())) {
            loggerContext
                    .setTargetName(
                            replaceMultilangsetData(
                                    expFilenameSetup.getName(), "", user
                                            .getEmployeeId(),
                                    user.getTenantKey(),
                                    expFilenameSetup.getObjNameLabelId()));
        } else {
            loggerContext.setTargetName(expFilenameSetup.getObjName());
        }
    }

    @Deprecated
    private Integer getExportDetails(Long objId, SimpleEmployee user) {
        // Returns 1 if any permission the user passes through checkRightBase has exportDetails 1,
        // else 0. Unlike setExportDetailsAndFileForImpExpSetting it applies checkRightBase to form
        // and matrix permissions too, without the matrix check.
        List<Permission> impExpPermissions = permissionMergeService
                .getImpExpPermissions(user.getTenantKey(), objId);
        return impExpPermissions.stream().filter(permission -> rightSqlUtil.checkRightBase(user, permission))
                .map(Permission::getExportDetails)
                .filter(tempExportDetails -> tempExportDetails.equals(OPENEXPORTDETAILS))
                .findFirst()
                .orElse(CLOSEEXPORTDETAILS);
    }

    /**
     * 获取当前用户的所有导出详情权限，只要有一个为开启，则为开启。附件导出同样只要有一个开启则开启
     *
     * @param objId
     * @param user
     */
    private void setExportDetailsAndFileForImpExpSetting(Long objId, SimpleEmployee user,
            ImpExpSettingInfo impExpSettingInfo) {
        // Keeps only the permissions the current user satisfies: form- and matrix-type entries go
        // through the matrix check one at a time, each wrapped in its own single-item list, and
        // all others through checkRightBase. exportDetails becomes 1 if any kept entry has 1, else
        // 0. The attachment flag is true if any kept entry allows attachments and is written into
        // the info's zip settings, which must already be non-null.
        List<Permission> impExpPermissions = permissionMergeService
                .getImpExpPermissions(user.getTenantKey(), objId);

        // 只保留当前用户有权限的导入导出权限项
        List<Permission> permissions = impExpPermissions.stream().filter(permission -> {
            // 通过修改主子矩阵中的相应的导出详情的权限，需要额外的校验
            if (permission.getOrgType() == OrgType.ebuilder_form || permission.getOrgType() == OrgType.matrix) {
                return dataSqlUtil.checkMatrixRightForCreateAndImpExp(objId, (List<Permission>) new ArrayList<Permission>(
                        Arrays.asList(permission)), user);
            } else {
                return rightSqlUtil.checkRightBase(user, permission);
            }
        }).collect(Collectors.toList());
        Integer detailData = permissions.stream().map(Permission::getExportDetails)
                .filter(tempExportDetails -> tempExportDetails.equals(OPENEXPORTDETAILS))
                .findFirst()
                .orElse(CLOSEEXPORTDETAILS);
        impExpSettingInfo.setExportDetails(detailData);
        boolean exportAttachment = permissions.stream().anyMatch(Permission::getExportAttachment);
        impExpSettingInfo.getExportFolderAndZip().setEnableExportDataFile(exportAttachment);
    }

    public static void handleImportOptionParam(ImportOptionSetDto request, DataType dataType) {
        // Marks addOption as add and updateOption as update and copies the data type, user and
        // objId onto each one present; a missing option stays null and is left untouched.
        ImportOptionEntity addOption = request.getAddOption();
        if (Util.isNotEmpty(addOption)) {
            addOption.setDataOperateType(DataOperateType.add);
            addOption.setDataType(dataType);
            addOption.setUser(request.getUser());
            addOption.setObjId(request.getObjId());
        }
        ImportOptionEntity updateOption = request.getUpdateOption();
        if (Util.isNotEmpty(updateOption)) {
            updateOption.setDataOperateType(DataOperateType.update);
            updateOption.setDataType(dataType);
            updateOption.setUser(request.getUser());
            updateOption.setObjId(request.getObjId());
        }
    }

}
