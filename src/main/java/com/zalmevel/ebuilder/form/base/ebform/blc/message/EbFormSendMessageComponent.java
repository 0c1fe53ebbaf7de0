/*
 * Builds one e-Builder system message and hands it to the asynchronous message service, returning
 * that service's result. The message comes from the system user. It carries the title as the email
 * subject and the content as both the text and the email body. It is tied to a linked entity with
 * a freshly generated id. The given employee ids are first resolved to employees of the tenant,
 * and getUserEntity then turns each one into a receiver.
 */
package com.zalmevel.ebuilder.form.base.ebform.blc.message;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.hrm.service.HrmCommonEmployeeService;
import com.zalmevel.common.i18n.tool.util.I18nLanguageUtil;
import com.zalmevel.mc.api.async.AsyncSystemMessageRest;
import com.zalmevel.mc.api.entity.EmailEntity;
import com.zalmevel.mc.api.entity.Entity;
import com.zalmevel.mc.api.entity.MessageEvent;
import com.zalmevel.mc.api.entity.MessageModule;
import com.zalmevel.mc.api.entity.SendMessageEntity;
import com.zalmevel.mc.api.entity.UserEntity;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class EbFormSendMessageComponent {

    @Autowired
    private AsyncSystemMessageRest asyncSystemMessageRest;
    @Autowired
    private HrmCommonEmployeeService hrmCommonEmployeeService;

    /**
     * The title is used twice, as the email subject and as the entity name. The content likewise
     * fills both the plain message text and the email body.
     */
    public WeaResult<Long> sendMessageFromMC(String mTitle, String content, List<Long> employeeIds, MessageEvent event, String tenantKey) {
        SendMessageEntity smg = new SendMessageEntity();
        smg.setModule(MessageModule.EBUILDER);
        smg.setEvent(event);
        smg.setSender(UserEntity.SYSTEM_USER);
        smg.setText(content);
        EmailEntity emailInfo = new EmailEntity();
        emailInfo.setEmailSubject(mTitle);
        emailInfo.setEmailContent(content);
        smg.setEmailInfo(emailInfo);
        Entity entity = new Entity();
        // Each call generates a new entity id, which is turned into a string by concatenation.
        entity.setId(IdGenerator.generate()+"");
        entity.setName(mTitle);
        entity.setPcLinkeType(0);
        entity.setH5LinkeType(0);
        entity.setModule("ebuilder");
        smg.setEntity(entity);

        // Receivers come only from the employees this lookup returns, so an id that resolves to no
        // employee produces no receiver.
        List<SimpleEmployee> simpleEmployeeList = hrmCommonEmployeeService.getEmployeeByIds(employeeIds,tenantKey);

        List<UserEntity> sendSupUserList = simpleEmployeeList.stream().map(e -> getUserEntity(e, tenantKey)).collect(Collectors.toList());
        smg.setReceivers(sendSupUserList);

        WeaResult<Long> response = asyncSystemMessageRest.sendMsg(smg);

        return response;
    }


    /**
     * The language is looked up from the employee id, so receivers in one message may each get a
     * different language.
     */
    public UserEntity getUserEntity(SimpleEmployee employee, String tenantKey) {
        UserEntity userEntity = new UserEntity();
        userEntity.setEmployeeId(employee.getEmployeeId());
        userEntity.setName(employee.getName());
        userEntity.setLanguage(I18nLanguageUtil.getLangId(employee.getEmployeeId().longValue()));
        userEntity.setTenantKey(tenantKey);
        userEntity.setPhone(employee.getMobile());
        userEntity.setEmail(employee.getEmail());
        return userEntity;
    }
}
