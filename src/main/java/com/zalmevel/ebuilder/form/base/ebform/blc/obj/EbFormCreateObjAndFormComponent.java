/*
 * Validates and creates an e-Builder object together with its form. addObjCheck runs its checks in
 * order: the table type on private deployments, then the tenant's form quota through
 * checkTenantKey, then table-name rules and a database existence check for physical tables. Each
 * failure carries its own numeric code. createByFormAndLayoutInfo validates its input, runs
 * addObjCheck and repairs the table name for codes 1 to 3. It then creates the form, followed by
 * the object, field sync, permissions, default list and system config, in that order.
 */
package com.zalmevel.ebuilder.form.base.ebform.blc.obj;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.form.builder.FormBuilderService;
import com.zalmevel.common.form.dto.form.FormInitDto;
import com.zalmevel.common.form.formapi.FormLayoutMultipleAPIService;
import com.zalmevel.common.form.layout.FormLayoutVersion;
import com.zalmevel.common.form.param.FormCompParam;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.i18n.tool.util.I18nLanguageUtil;
import com.zalmevel.common.mybatis.database.mapper.DatabaseMapper;
import com.zalmevel.common.security.util.SecurityUtil;
import com.zalmevel.ebuilder.form.base.service.impl.physicaltable.PhysicalTableInstallerServiceImpl;
import com.zalmevel.ebuilder.form.base.utils.obj.EbuilderTenantUtil;
import com.zalmevel.ebuilder.form.base.utils.obj.ObjUtil;
import com.zalmevel.ebuilder.form.client.ebform.obj.entity.CreateByFormAndLayoutInfoParam;
import com.zalmevel.ebuilder.form.client.ebform.obj.entity.CreateByFormAndLayoutInfoResult;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.list.List;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.remote.util.EbCommonEbFormImportHelper;
import com.zalmevel.ebuilder.form.sdk.threadlocal.SaveFieldThreadLocal;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class EbFormCreateObjAndFormComponent {

    private static final Logger log = LoggerFactory.getLogger(EbFormCreateObjAndFormComponent.class);

    @Autowired
    private FormBuilderService formBuilderService;

    @Autowired
    private FormLayoutMultipleAPIService formLayoutMultipleAPIService;

    @Autowired
    private EbCommonEbFormImportHelper ebCommonEbFormImportHelper;

    @Value("${weaver.deploy}")
    private String deploy;

    @Autowired
    private EbuilderTenantUtil tenantUtil;

    @Autowired
    private DatabaseMapper databaseMapper;

    @Autowired
    private PhysicalTableInstallerServiceImpl physicalTableInstallerService;

    @Autowired
    private EbFormAddPhysicalTableCheckComponent ebFormAddPhysicalTableCheckComponent;

    @Autowired
    private ObjUtil objUtil;


    public WeaResult<String> addObjCheck(String tableType, String tableName, SimpleEmployee user) {
        // Only private deployments require a table type; elsewhere an empty type passes this step.
        if ("private".equals(deploy) && Util.isEmpty(tableType)) {
            return WeaResult.fail("tableType param is error!", true);
        }
        // The quota check runs before any table-name rule, so a tenant over its quota gets that
        // failure first.
        WeaResult<String> tenantResult = checkTenantKey(user.getEmployeeId(), user.getTenantKey());
        if (tenantResult.isFail()) {
            return tenantResult;
        }

        log.info("ObjServiceImpl#add:=== checkFormCount");

        // The codes for physical tables are 1 for an empty name, 2 for a missing uf_ prefix and 3
        // for a name that already exists. createByFormAndLayoutInfo relies on these codes to pick
        // a name repair.
        if ("physical".equals(tableType)) {
            // tableName cant`t be null
            if (Util.isEmpty(tableName)) {
                return WeaResult.fail(1, "tableName cant`t be null", true);
            }
            // must start with uf_
            if (!tableName.startsWith("uf_")) {
                return WeaResult.fail(2, "tableName must start with uf_", true);
            }

            // tableName must check
            SecurityUtil.sqlCheck(tableName);

            //判断是否重名
            int num = databaseMapper.exists(tableName);
            // A non-zero count from the exists query means a table with this name is already in
            // the database.
            if (num > 0) {
                return WeaResult.fail(3, SystemEnv.getHtmlLabelName(190336L, "数据库中已存在相同名称的表"), true);
            }

        } else if ("shared".equals(tableType) && objUtil.canCreatePhysaicalTable(new FormCompParam(), user)) {
            return WeaResult.fail(4, "current tenantKey:" + user.getTenantKey() + " can`t create share table!", true);
        }

        // Any other table type, including an empty one, succeeds once the quota check has passed.
        return WeaResult.success("success");
    }

    /**
     * Fails with a localized message when the tenant has built more forms than it bought, and
     * succeeds otherwise.
     */
    public WeaResult<String> checkTenantKey(Long employeeId, String tenatnKey) {
        String throwMsg = "";
        if (!tenantUtil.checkFormCount(tenatnKey)) {
            // This message, composed from separate labels, is kept as the fallback text.
            throwMsg = SystemEnv.getHtmlLabelName(190061L, "您的团队通过") + "e-Builder" +
                    SystemEnv.getHtmlLabelName(190062L, "构建的" + SystemEnv.getHtmlLabelName(190069L, "表单") + "数已超过购买的数量") + "，" +
                    SystemEnv.getHtmlLabelName(190063L, "请联系客服购买") + "!";
            // This tries a single label in the employee's own language and tenant. If that lookup
            // throws, the error is logged and the composed fallback text above is kept.
            try {
                throwMsg = SystemEnv.getHtmlLabelName(81914L, I18nLanguageUtil.getLangId(employeeId.longValue()), tenatnKey, "您的团队通过e-Builder构建的表单数已超过购买的数量，请联系客服购买!");
            } catch (Exception e) {
                log.error("error", e);
            }
            return WeaResult.fail(throwMsg, false);
        }
        return WeaResult.success("success");
    }


    /**
     * appId, the form, its targetId and its name must all be non-empty, or AppException is thrown
     * before anything is created.
     */
    public CreateByFormAndLayoutInfoResult createByFormAndLayoutInfo(CreateByFormAndLayoutInfoParam createByFormAndLayoutInfoParam, FormInitDto formInitDto, SimpleEmployee employee) {
        if (Util.isEmpty(createByFormAndLayoutInfoParam.getAppId())) {
            throw new AppException("createByFormAndLayoutInfoParam.getAppId() can`t be empty！");
        }
        if (formInitDto.getForm() == null) {
            throw new AppException("formInitDto.getForm()  can`t be null！");
        }
        if (Util.isEmpty(formInitDto.getForm().getTargetId())) {
            throw new AppException("formInitDto.getForm().getTargetId()  can`t be empty！");
        }

        if (Util.isEmpty(formInitDto.getForm().getName())) {
            throw new AppException("formInitDto.getForm().getName()  can`t be empty！");
        }

        //表单数量校验 表名唯一校验
        WeaResult<String> checkResult = addObjCheck(formInitDto.getForm().isPhysicalTable() ? "physical" : "", formInitDto.getForm().getTableName(), employee);
        // Codes 1 and 2 mean the name is empty or lacks uf_, so a new name is derived from the
        // form. Only codes 1, 2 and 3 change the flow here; creation continues on any other code.
        if (checkResult.getCode() == 1 || checkResult.getCode() == 2) {
            //表名为空 或者 不是以uf_开头
            String tableName = physicalTableInstallerService.getNewTableNameByForm(formInitDto.getForm());
            formInitDto.getForm().setTableName(tableName);
        }

        // Code 3 means the name is taken, so a new name is derived from the existing one. If that
        // derivation throws, the name falls back to "FORM_TD_" plus a generated id.
        if (checkResult.getCode() == 3) {
            //重复
            String tableName = null;
            try {
                tableName = physicalTableInstallerService.getNewTableName(formInitDto.getForm().getTableName());
            } catch (Exception e) {
                tableName = "FORM_TD_" + IdGenerator.generate();
                log.error("error，表名生成失败", e);
            }
            formInitDto.getForm().setTableName(tableName);
        }

        // If form creation throws, the method returns a result with status false and the exception
        // message, and no object, list or config is created.
        FormLayoutVersion formLayoutVersion = null;
        try {
            formLayoutVersion = formBuilderService.createFormByInitDto(formInitDto, employee);
        } catch (Exception e) {
            log.error("调用表单引起方法异常:" + e.getMessage(), e);
            CreateByFormAndLayoutInfoResult createByFormAndLayoutInfoResult = new CreateByFormAndLayoutInfoResult();
            createByFormAndLayoutInfoResult.setStatus(false);
            createByFormAndLayoutInfoResult.setMsg(e.getMessage());
            return createByFormAndLayoutInfoResult;
        }

        // The object is built from the form inside the returned layout version and placed in the
        // given app and group.
        Obj obj = ebCommonEbFormImportHelper.createObjWithForm(formLayoutVersion.getForm(), createByFormAndLayoutInfoParam.getAppId(), employee, formInitDto.getForm().getName(), createByFormAndLayoutInfoParam.getGroupId());
        ebCommonEbFormImportHelper.syncFields(formLayoutVersion, employee);
        ebCommonEbFormImportHelper.savePermssion(obj, employee);


        // This List is the e-Builder list entity, not java.util.List; its id becomes the default
        // list id in the result.
        List list = ebCommonEbFormImportHelper.generateDefaultList(formInitDto.getForm().getId(), obj, employee);
        ebCommonEbFormImportHelper.generateSystemConfig(obj, employee);

        CreateByFormAndLayoutInfoResult createByFormAndLayoutInfoResult = new CreateByFormAndLayoutInfoResult();
        createByFormAndLayoutInfoResult.setStatus(true);
        createByFormAndLayoutInfoResult.setObjId(obj.getId());
        createByFormAndLayoutInfoResult.setDefaultListId(list.getId());

        // Clears the field thread-local once every creation step has finished.
        SaveFieldThreadLocal.remove();
        return createByFormAndLayoutInfoResult;
    }

    public void Demo(SimpleEmployee employee) {
    }


}
