/*
 * Spring service that stores, for each employee, a do-not-disturb status for one form data record,
 * and pushes reminder settings for older rows to the message center. saveOrUpdate and
 * getDisturbMessage look up the same key: form id, data id, employee id and tenant key.
 * saveOrUpdate then either changes the found row's status or inserts a new row. historyDataHandle
 * turns raw row maps into reminder entities and sends them all in one call.
 */
package com.zalmevel.ebuilder.form.message.service.impl;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.ebuilder.form.common.entity.message.DoNotDisturbMessage;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.message.dao.DoNotDisturbMessageDao;
import com.zalmevel.ebuilder.form.message.service.DoNotDisturbMessageService;
import com.zalmevel.mc.api.async.AsyncSystemMessageRest;
import com.zalmevel.mc.api.entity.MessageChannelEnum;
import com.zalmevel.mc.api.entity.RemindEntity;
import com.zalmevel.teams.security.user.User;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DoNotDisturbMessageServiceImpl implements DoNotDisturbMessageService {

    private static final Logger logger = LoggerFactory.getLogger(DoNotDisturbMessageServiceImpl.class);

    @Autowired
    private DoNotDisturbMessageDao disturbMessageDao;

    @Autowired
    private AsyncSystemMessageRest asyncSystemMessageRest;

    @Override
    public Map<String, Object> saveOrUpdate(User user, String formId, String formDataId, String dataId, Integer status){
        // The lookup runs before the try block, so a failure here propagates to the caller instead
        // of coming back as result false.
        DoNotDisturbMessage doNotDisturbMessage = disturbMessageDao.selectByParams(formId,dataId,user.getEmployeeId(),user.getTenantKey());
        // The id only reaches the result map after a successful write, so the 0 placeholder is
        // never returned.
        Long id = 0L;
        Map<String,Object> resultMap = new HashMap<>();
        try {
            if(doNotDisturbMessage != null){
                // Only the status changes on this branch; the formDataId passed in is ignored and
                // the row keeps its stored value.
                disturbMessageDao.changeDisturbMsgStatus(doNotDisturbMessage.getId(),user.getTenantKey(),status);
                id = doNotDisturbMessage.getId();
            }else{
                DoNotDisturbMessage insertDto = new DoNotDisturbMessage();
                id = IdGenerator.generate();
                insertDto.setId(id);
                insertDto.setEmployeeId(user.getEmployeeId());
                // Long.valueOf throws NumberFormatException for a null or non-numeric id such as
                // "abc". The catch below turns that into result false with the exception message,
                // and nothing is inserted.
                insertDto.setFormId(Long.valueOf(formId));
                insertDto.setDataId(Long.valueOf(dataId));
                insertDto.setFormDataId(Long.valueOf(formDataId));
                insertDto.setCreateTime(new Timestamp(new Date().getTime()));
                insertDto.setUpdateTime(new Timestamp(new Date().getTime()));
                insertDto.setTenantKey(user.getTenantKey());
                insertDto.setCreator(user.getEmployeeId());
                insertDto.setDisturbStatus(status);
                disturbMessageDao.insertSelective(insertDto);
            }
            // On success the map holds id and result true; on failure it holds result false and
            // errorMsg, with no id.
            resultMap.put("id",id);
            resultMap.put("result",true);
        }catch (Exception e){
            logger.error("[DoNotDisturbMessageService][saveOrUpdate][error]",e.getMessage());
            resultMap.put("result",false);
            resultMap.put("errorMsg",e.getMessage());
        }
        return resultMap;
    }

    @Override
    public DoNotDisturbMessage getDisturbMessage(User user, String formId, String dataId) {
        return disturbMessageDao.selectByParams(formId,dataId,user.getEmployeeId(),user.getTenantKey());
    }

    @Override
    public Boolean historyDataHandle(List<Map<String, Object>> records) {

        List<RemindEntity> remindEntityList = new ArrayList<>();
        for (Map<String, Object> record : records) {
            Long employeeId = Util.getLongValue(Util.null2String(record.get("employee_id")));
            String entityId = Util.null2String(record.get("data_id"));
            RemindEntity remindEntity = new RemindEntity();
            remindEntity.setModule("ebuilder");
            remindEntity.setEmployeeId(employeeId);
            remindEntity.setEntityId(entityId);
            // Each reminder gets its own set, holding only the IM channel.
            Set<MessageChannelEnum> channels = new HashSet<>();
            channels.add(MessageChannelEnum.IM);
            remindEntity.setChannels(channels);
            remindEntityList.add(remindEntity);
        }

        // All records go out in one batch call, and an empty records list sends an empty list. The
        // method returns the data field of the call's result.
        WeaResult<Boolean> booleanWeaResult = asyncSystemMessageRest.setEntityRemind(remindEntityList);
        return booleanWeaResult.getData();
    }
}
