/*
 * Works out whom a user should ask for share access to a form data record, stores that request as
 * pending, lets the asked user approve or reject it, and reports the request state. getApplyUserId
 * reads the object's shareType and shareContent settings and falls back to the data creator
 * through getDataCreator. getApplyStatus first looks for the caller's pending requests (status 0)
 * and uses getApplyUserId only when there are none. addApplyInfo writes the status 0 rows that
 * applyStatus later moves to -1 or 1.
 */
package com.zalmevel.ebuilder.form.base.ebform.blc.data.dataapplyshare;

import com.zalmevel.common.cache.tablecache.impl.ComInfoCache;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.hrm.cache.HrmEmployeeComInfo;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.ebform.blc.data.datavalue.single.EbFormDataValueComponent;
import com.zalmevel.ebuilder.form.bean.ebform.entity.IdName;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.physicaltable.PhysicalData;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.MapUtil;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.core.ebform.dao.dataapplyshare.po.DataApplySharePO;
import com.zalmevel.ebuilder.form.core.ebform.service.dataapplyshare.DataApplyShareService;
import com.zalmevel.ebuilder.form.data.service.data.DataService;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 申请分享组件
 */
@Component
public class EbFormDataApplyShareComponent {

    @Autowired
    private EbFormDataValueComponent ebFormDataValueComponent;
    @Autowired
    private ObjDao objDao;
    @Autowired
    private DataApplyShareService dataApplyShareService;
    @Autowired
    private ComInfoCache comInfoCache;
    @Autowired
    private DataService dataService;

    /**
     * Requires objId to resolve to an object, since obj is dereferenced at once. Under shareType
     * "1", a positive shareContent is the fixed target user. Under "0", content "2" means the
     * creator and "6" the last updater; any other positive content is a field id whose value names
     * the user. Every unmatched or empty case falls back to the creator, and 0 comes back when no
     * creator is found either.
     */
    public Long getApplyUserId(Long objId,Long formDataId,SimpleEmployee simpleEmployee) {
        Obj obj = objDao.selectByPrimaryKey(objId,simpleEmployee.getTenantKey());
        Long formId = Util.getLongValue(obj.getFormId());
        if ("1".equals(Util.null2String(obj.getShareType()))){
            // Example: shareContent "1001" returns user 1001. A value that getLongValue reads as 0
            // or less uses the creator.
            if(obj.getShareContent() != null && Util.getLongValue(obj.getShareContent()) > 0) {
                return Util.getLongValue(obj.getShareContent());
            } else {
                return getDataCreator(formDataId,Util.getLongValue(obj.getFormId()),simpleEmployee);
            }

        } else if ("0".equals(Util.null2String(obj.getShareType()))){
            // "2" and "6" are matched before the numeric field-id branch, so they are never looked
            // up as field ids 2 or 6.
            if ("2".equals(obj.getShareContent())){
                return getDataCreator(formDataId,formId,simpleEmployee);
            } else if ("6".equals(obj.getShareContent())) {
                // Loads the stored row for this single data id, and only the first returned row is
                // examined.
                List<PhysicalData> physicalDatas = dataService.getRealSimpleDataMap(obj, Arrays.asList(Util.null2String(formDataId)), simpleEmployee);
                if (physicalDatas == null || physicalDatas.size() <= 0) {
                    return getDataCreator(formDataId,formId,simpleEmployee);
                } else {
                    // A missing or non-positive updater, for example on a row never edited, falls
                    // back to the creator.
                    if(physicalDatas.get(0).getUpdater() != null && physicalDatas.get(0).getUpdater() > 0) {
                        return  physicalDatas.get(0).getUpdater();
                    } else {
                        return getDataCreator(formDataId,formId,simpleEmployee);
                    }
                }
            }else {
                if(Util.getLongValue(obj.getShareContent()) > 0) {
                    // shareContent is used here as a field id, and the field's value on this
                    // record names the user.
                    IdName idName =  ebFormDataValueComponent.getFieldValue(formDataId,formId,Util.getLongValue(obj.getShareContent()),simpleEmployee);
                    if (idName != null && Util.isNotEmpty(idName.getId())){
                        // The field value may hold several ids; "305,306" yields 305.
                        return Util.getLongValue(idName.getId().split(",")[0]);
                    } else {
                        return getDataCreator(formDataId,formId,simpleEmployee);
                    }
                } else {
                    return getDataCreator(formDataId,formId,simpleEmployee);
                }
            }
        } else {
            return getDataCreator(formDataId,formId,simpleEmployee);
        }
    }

    //获取数据创建人
    private Long getDataCreator(Long formDataId,Long formId, SimpleEmployee employee){
        // Defaults to 0 rather than null, so callers always get a number even when no creator is
        // found.
        Long userId = 0L;
        SimpleEmployee applyUser = ebFormDataValueComponent.getDataCreator(formDataId,formId,employee);
        if(applyUser != null){
            userId = applyUser.getEmployeeId();
        }
        return userId;
    }

    /**
     * 添加申请记录
     * @param objId
     * @param dataId
     * @param applyTo
     * @param employee
     */
    public void addApplyInfo(Long objId, Long dataId, Long applyTo, SimpleEmployee employee) {
        DataApplySharePO dataApplySharePO = new DataApplySharePO();
        dataApplySharePO.setId(IdGenerator.generate());
        // Creator and applyFrom are both the requesting employee, and applyTo is the user who must
        // answer.
        dataApplySharePO.setCreator(employee.getEmployeeId());
        dataApplySharePO.setTenantKey(employee.getTenantKey());
        dataApplySharePO.setDataId(dataId);
        dataApplySharePO.setObjId(objId);
        dataApplySharePO.setApplyFrom(employee.getEmployeeId());
        dataApplySharePO.setApplyTo(applyTo);
        // Status 0 marks the request as pending. It is the only status that applyStatus and
        // getApplyStatus search for.
        dataApplySharePO.setApplyStatus(0);
        dataApplyShareService.save(dataApplySharePO);
    }

    /**
     * 批准拒绝申请
     * @param objId
     * @param dataId
     * @param applyStatus -1-拒绝 1-同意
     * @param applyUserId
     * @param employee
     */
    public void applyStatus(Long objId, Long dataId,Integer applyStatus, Long applyUserId, SimpleEmployee employee) {
        // Only -1 (reject) and 1 (approve) are accepted; 0 would leave the request pending.
        if(applyStatus != -1 && applyStatus != 1){
            throw new AppException("applyStatus invalid");
        }
        // Selects pending requests from applyUserId to the current employee for this object and
        // data. Every matching row is updated, so duplicate requests are answered together.
        List<DataApplySharePO> list = dataApplyShareService.getApplyInfo(objId,dataId,applyUserId,employee.getEmployeeId(), Arrays.asList(0),employee);
        if(list == null || list.size() == 0){
            // Also thrown for requests already answered, because they no longer have status 0.
            throw new AppException(" Application data not found");
        }
        list.stream().forEach(e -> {
            e.setApplyStatus(applyStatus);
            e.setUpdateTime(DateUtils.getCurrentTimestamp());
        });
        // 批量更新
        dataApplyShareService.updateBatchById(list);
    }

    /**
     * 获取申请状态
     * @param objId
     * @param formDataId
     * @param employee
     * @return
     */
    public Map<String, Object> getApplyStatus(Long objId, Long formDataId, SimpleEmployee employee) {
        // Searches the caller's own pending requests to any target (applyTo left null).
        // applyStatus "1" means a pending request exists, and "2" means none does.
        List<DataApplySharePO> list = dataApplyShareService.getApplyInfo(objId, formDataId, employee.getEmployeeId(), null, Arrays.asList(0), employee);
        String applyStatus = "2";
        Long userId;
        Map<String,String> applyUser = new HashMap<>();
        if(list != null && list.size() > 0){
            applyStatus = "1";
            DataApplySharePO dataApplySharePO = list.get(0);
            // When several requests are pending, the target of the first returned row is reported.
            userId = dataApplySharePO.getApplyTo();
        }else {
            // 从数据申请记录里找不到申请记录 去获取相关人
            userId = getApplyUserId(objId,formDataId,employee);
        }
        // userId may be 0 from getDataCreator. If the cache has no entry, both values come back as
        // empty strings, even when a request is pending.
        HrmEmployeeComInfo info = comInfoCache.getCacheById(HrmEmployeeComInfo.class, userId);
        if(info != null){
            applyUser.put("id", Util.null2String(info.getId()));
            applyUser.put("name", info.getUsername());
            applyUser.put("status", info.getStatus());
            return MapUtil.constructMap(new Object[]{"applyStatus", applyStatus, "applyUser", applyUser});
        }
        return MapUtil.constructMap(new Object[]{"applyStatus", "", "applyUser", ""});
    }
}
