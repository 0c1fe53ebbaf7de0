/*
 * Builds the list of back-end mark settings for one object, each with a localized show name and
 * the edit table of its mark field. The settings are read for the user's tenant. Labels for all
 * their mark field ids are fetched in one call, and then the settings are filtered. Each remaining
 * setting gets its name, its edit-table data and, when it carries conditions, a condition id.
 */
package com.zalmevel.ebuilder.form.mark.cmd;

import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.mark.dao.EbuilderMarkDao;
import com.zalmevel.ebuilder.form.mark.entity.EbuilderMarkSet;
import com.zalmevel.ebuilder.form.mark.entity.MarkSourceType;
import com.zalmevel.ebuilder.form.sdk.field.utils.FieldI18nUtils;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.user.User;
import com.zalmevel.workflow.common.framework.util.ServiceUtil;
import com.zalmevel.workflow.common.util.OrgUtil;
import com.zalmevel.workflow.mark.services.MarkFieldService;
import com.zalmevel.workflow.mark.services.impl.MarkFieldServiceImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class GetEbuilderMarkSetListCmd {
    private static final Logger log = LoggerFactory.getLogger(GetEbuilderMarkSetListCmd.class);

    @Autowired
    private EbuilderMarkDao ebuilderMarkDao;

    @Autowired
    private FieldI18nUtils fieldI18nUtils;

    /**
     * 获取标记设置列表
     *
     * @param user
     * @return
     */
    public List<EbuilderMarkSet> getEbMarkSetList(User user, Long objId) {

        log.info("getEbMarkSetList>>>objid:{}",objId);


        List<EbuilderMarkSet> ebuilderMarkSetInfo = ebuilderMarkDao.getEbuilderMarkSetInfoList(objId, user.getTenantKey());



        // FieldI18nUtils needs a SimpleEmployee, so one is built from the user's employee id and
        // tenant.
        SimpleEmployee employee=new SimpleEmployee(user.getEmployeeId());

        employee.setTenantKey(user.getTenantKey());

        // Ids are collected before the filter below, so the single label lookup also covers
        // settings that are dropped later.
        List<Long> markFieldIds = ebuilderMarkSetInfo.stream().map(EbuilderMarkSet::getMarkFieldId).collect(Collectors.toList());

        Map<String, String> fieldIdToLabelValue = fieldI18nUtils.getFieldId2LabelValue(markFieldIds,employee);






        // Only settings whose source type equals BACK (ignoring case) and that have a mark field
        // id are kept.
        ebuilderMarkSetInfo = ebuilderMarkSetInfo.stream().filter(e -> MarkSourceType.BACK.getValue().equalsIgnoreCase(Util.null2String(e.getMarkSourceType())) && Objects.nonNull(e.getMarkFieldId())).collect(Collectors.toList());

        ebuilderMarkSetInfo.forEach(e -> {
            Long markDefId = e.getMarkDefId();

            Long workflowId=e.getWorkflowId();

            String markFieldId = StringUtils.toString(e.getMarkFieldId());

            // It stays an empty map unless both ids are present, so every returned setting carries
            // non-null data.
            Map<String, Object> markFieldEditTable = new HashMap<>();

            if (Objects.nonNull(markDefId)&&Objects.nonNull(workflowId)) {
                markFieldEditTable = getMarkFieldService().getMarkFieldEditTable(markDefId,workflowId);
            }

            //是否系统字段
            boolean isSystemField = SystemFieldEnum.checkSystemField(markFieldId);

            // System field names are resolved through SystemFieldEnum; otherwise the label map is
            // used when it holds the id, and the stored show name is kept if it doesn't.
            if (isSystemField) {  //系统字段
                //需要进行国际化处理

                e.setShowName(SystemFieldEnum.getI18Name(markFieldId,user.getEmployeeId(),user.getTenantKey()));

            } else {

                if (Util.isNotEmpty(fieldIdToLabelValue) && fieldIdToLabelValue.containsKey(markFieldId)) {

                    //流程中的字段做多语言处理
                    e.setShowName(fieldIdToLabelValue.get(markFieldId));
                }

            }
            e.setData(markFieldEditTable);



            // A setting with condition data uses its own id as its condition id.
            if(!Util.isEmpty(e.getConditionData())){
                e.setConditionId(e.getId());
            }
        });

        return ebuilderMarkSetInfo;

    }

    /**
     * The service is looked up through ServiceUtil for the current org user on every call, once
     * per setting in the loop above.
     */
    private MarkFieldService getMarkFieldService() {
        return (MarkFieldService) ServiceUtil.getService(MarkFieldServiceImpl.class, OrgUtil.getCurrentUser());
    }

}
