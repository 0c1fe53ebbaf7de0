/*
 * Configures batch import and export for a form identified by objId. The operations cover export
 * styles and file names, the list of allowed tpa menu entries, import methods and options, custom
 * advice text, and export field formats. Many operations come in overload families, where the
 * longer form adds an int type or mold, a tpaId or an EbdfTpaImpExpSetting. Import options travel
 * as an ImportOptionEntity that is both the request and the result.
 */
package com.zalmevel.ebuilder.form.base.service.impExp;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.zalmevel.common.batch.entity.ExcelSheet;
import com.zalmevel.ebuilder.form.apprun.vo.EbuilderTpaMenuSetVO;
import com.zalmevel.ebuilder.form.base.entity.impExp.BatchImpExpSetting;
import com.zalmevel.ebuilder.form.base.entity.impExp.ImpExpSettingInfo;
import com.zalmevel.ebuilder.form.base.entity.impExp.ImportMethodsVo;
import com.zalmevel.ebuilder.form.base.entity.impExp.UpdateImportConditionsDto;
import com.zalmevel.ebuilder.form.common.entity.apprun.EbdfTpaImpExpSetting;
import com.zalmevel.ebuilder.form.core.domain.batch.ImportOptionEntity;
import com.zalmevel.ebuilder.form.entity.view.list.batch.ExportSettingFieldFormat;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;

import javax.validation.Valid;

public interface ImpExpService {

    // --------------------------------- 导入导出样式设置 ------------------------------

    ImpExpSettingInfo getSettingInfo(Long objId, SimpleEmployee loginUser);

    /**
     * Same lookup as above with an extra int type argument.
     */
    ImpExpSettingInfo getSettingInfo(Long objId, SimpleEmployee loginUser, int type);

    ImpExpSettingInfo saveCustomExpStyle(ImpExpSettingInfo format, SimpleEmployee loginUser);

    String getExpStyle(Long objId, String type);

    String getExpStyle(Long objId, String type, int mold);

    /**
     * Style lookup that takes an explicit EbdfTpaImpExpSetting instead of a mold number.
     */
    String getExpStyle(Long objId, String type, EbdfTpaImpExpSetting setting);

    /**
     * Applies style values held in a JSON object to an Excel sheet.
     */
    void customExportStyle(ExcelSheet sheet, JSONObject styleJon);

    void saveExpFilename(Long objId, String aFilename, SimpleEmployee loginUser);

    void saveExpFilename(Long objId, String aFilename, SimpleEmployee loginUser, int mold);

    void saveExpFilenameEnable(Long objId, boolean enable, SimpleEmployee loginUser);

    void saveExpFilenameEnable(Long objId, boolean enable, SimpleEmployee loginUser, int mold);

    ImpExpSettingInfo getExpFilenameInfo(Long objId, SimpleEmployee loginUser);

    ImpExpSettingInfo getExpFilenameInfo(Long objId, SimpleEmployee loginUser, int type);

    /**
     * Most specific filename lookup, adding a tpaId to the type.
     */
    ImpExpSettingInfo getExpFilenameInfo(Long objId, SimpleEmployee loginUser, int type, Long tpaId);

    String restoreDefault(Long objId, SimpleEmployee loginUser, int type);

    /**
     * Pages the EbuilderTpaMenuSetVO entries for a form, filtered by keyword and mold; pageNo and
     * pageSize are Long.
     */
    Page<EbuilderTpaMenuSetVO> getTpaObjAllowList(Long objId, Long pageNo, Long pageSize, String keyword, int mold, SimpleEmployee loginUser);

    void saveCustomFieldStateChange(Long objId, Integer mold, SimpleEmployee loginUser);

    // --------------------------------- 导入导出配置中导入部分 ----------------------------

    @Deprecated
    ImportMethodsVo getImportMethods();

    /**
     * Per-form, per-user form of the deprecated no-argument getImportMethods.
     */
    ImportMethodsVo getImportMethods(Long objId, SimpleEmployee loginUser);

    /**
     * Takes an ImportOptionEntity as the lookup input and returns an ImportOptionEntity.
     */
    ImportOptionEntity getImportOptions(ImportOptionEntity option);

    boolean saveImportOptions(ImportOptionEntity option);

    /**
     * Also keyed by an ImportOptionEntity, and returns the options as an entity.
     */
    ImportOptionEntity restoreImportOptions(ImportOptionEntity option);

    Boolean saveCustomImportAdvice(Long objId, String param, SimpleEmployee loginUser);
    Boolean saveCustomExportAdvice(Long objId, String param, SimpleEmployee loginUser);

    /**
     * 检查导出设置中是否允许导出附件 (开启自定义导出功能并且允许导出附件)
     */
    boolean checkExportAttachment(Long objId);

    // --------------------------------- 导入导出配置中导出部分 ----------------------------

    Boolean savePersonalUpdateConditions(@Valid UpdateImportConditionsDto param);

    /**
     * Reads the export field format for a form for the operating user; saveExportFieldFormat
     * writes the same type.
     */
    ExportSettingFieldFormat getExportFieldFormat(Long objId, SimpleEmployee currentOperateUser);

    /**
     * Takes one BatchImpExpSetting together with a list of form ids.
     */
    void batchSetting(BatchImpExpSetting param, List<Long> objId, SimpleEmployee currentOperateUser);

    Boolean saveExportFieldFormat(ExportSettingFieldFormat param, SimpleEmployee currentOperateUser);
}
