/*
 * Grants file rights to Open API requests, acting only when checkPapi is true, which is the case
 * EbDataRefFileRightProcess, FileCreatorFileRightProcess and MonitorRightProcess skip. Two
 * EbuilderFileRightConfig settings list entries that may end in ":download". papiPreviewFile names
 * file ids that are granted directly. papiPreviewField names field ids that are granted only when
 * the file is stored in that field of the requested record, read through FormAPIService.
 */
package com.zalmevel.ebuilder.form.fileright.rightimpl;

import com.zalmevel.common.form.data.FormData;
import com.zalmevel.common.form.formapi.FormAPIService;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.ebuilder.form.base.config.refresh.EbuilderFileRightConfig;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.entity.permission.FileRight;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.dao.data.DataDao;
import com.zalmevel.ebuilder.form.fileright.AbsFileRightProcess;
import com.zalmevel.ebuilder.form.fileright.FileRightContext;
import com.zalmevel.ebuilder.form.fileright.PermissionCustomParam;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/** 开放API附件权限
 *@ClassName OpenPapiFileRightProcess
 */
@Component
public class OpenPapiFileRightProcess extends AbsFileRightProcess {
    @Autowired
    private EbuilderFileRightConfig ebuilderFileRightConfig;
    @Autowired
    private FormAPIService formAPIService;
    @Autowired
    private DataDao dataDao;
    @Autowired
    private ObjDao objDao;

    @Override
    public boolean process(FileRightContext context) {
        if (!this.checkPapi(context)) {
            return false;
        }
        String papiPreviewFile = ebuilderFileRightConfig.getPapiPreviewFile();
        String papiPreviewField = ebuilderFileRightConfig.getPapiPreviewField();
        if (Util.isEmpty(papiPreviewFile) && Util.isEmpty(papiPreviewField)) {
            return false;
        }
        // fixStr wraps both the setting and the searched id in commas, so only whole entries
        // match. With the setting "12,34:download", file 34 matches ",34:download," and gets
        // download, file 12 gets read only, and file 3 matches nothing even though 34 starts with
        // 3.
        papiPreviewFile = fixStr(papiPreviewFile);
        Long fileId = context.getFileId();
        boolean download = papiPreviewFile.contains(fixStr(fileId + ":download"));
        if (download || papiPreviewFile.contains(fixStr(fileId))) {
            FileRight fileRight = new FileRight();
            fileRight.setFileRead(true);
            fileRight.setFileDownload(download);
            context.putResut(this.getFileRightResult(fileRight));
            // A download grant from the file list ends the method. A read-only grant falls through
            // to the field list, which may put a second result.
            if (download) {
                return false;
            }
        }

        papiPreviewField = fixStr(papiPreviewField);
        PermissionCustomParam customParam = context.getCustomParam();
        Long fieldId = Util.getLongValue(customParam.getFieldId(), null);
        download = papiPreviewField.contains(fixStr(fieldId + ":download"));
        if (download || papiPreviewField.contains(fixStr(fieldId))) {
            String tenantKey = customParam.getTenantKey();
            Long dataId = Util.getLongValue(customParam.getDataId(), null);
            if (Util.isEmpty(dataId)) {
                return false;
            }
            Long objId = Util.getLongValue(customParam.getObjId(), null);
            if (Util.isEmpty(objId)) {
                objId = dataDao.getObjIdByDataId(dataId, tenantKey);
            }
            // The object id comes from the custom param or the data record; an empty or negative
            // object id stops here.
            if (Util.isEmpty(objId) || objId < 0) {
                return false;
            }

            Obj obj = objDao.selectByPrimaryKey(Util.getLongValue(objId), tenantKey);
            // Physical-table objects use the data id as the form data id; other objects map it
            // through getFormDataId.
            Long formDataId = PhysicalTableUtil.checkIsPhysicalTableByObj(obj) ? dataId : dataDao.getFormDataId(tenantKey, dataId);

            // The employee passed to the form API carries only the tenant key.
            SimpleEmployee simpleEmployee = new SimpleEmployee();
            simpleEmployee.setTenantKey(tenantKey);
            List<FormData> formDataList = Optional.ofNullable(formAPIService.listFormDataContainsDataDetailsByIds(Collections.singletonList(formDataId),
                    Util.getLongValue(obj.getFormId()), simpleEmployee)).orElse(new ArrayList<>());
            // Collects the option ids of every detail whose form field id equals fieldId. Null
            // detail lists, fields and options are treated as empty, and null option ids are
            // dropped. The file counts as stored in the field when its id is among them.
            Set<Long> formDataField = formDataList.stream()
                    .flatMap(e -> Optional.ofNullable(e.getDataDetails()).orElse(Collections.emptyList()).stream())
                    .filter(e -> Objects.equals(fieldId, Optional.ofNullable(e.getFormField()).orElse(new FormField()).getId()))
                    .flatMap(e -> Optional.ofNullable(e.getDataOptions()).orElse(Collections.emptyList()).stream())
                    .map(e -> Util.getLongValue(e.getOptionId(), null))
                    .filter(Util::isNotEmpty)
                    .collect(Collectors.toSet());
            if (formDataField.contains(fileId)) {
                FileRight fileRight = new FileRight();
                fileRight.setFileRead(true);
                fileRight.setFileDownload(download);
                context.putResut(this.getFileRightResult(fileRight));
            }

        }

        return false;
    }

    /**
     * Wraps any value in commas by string concatenation, so a Long such as 34 becomes ",34," and
     * null becomes ",null,".
     */
    public static String fixStr(Object str) {
        return ","+ str +",";
    }
}
