// Stand-in for the e-builder task server's message, mail and text message services to the form engine (not in this
// repository). Nothing is sent from this program: each send is written to the log and answered as done; the remind
// rules and message groups it is handed get an id and are kept in memory.
package com.zalmevel.ebuildertask.standin;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.ebuilder.form.common.entity.common.KeyValue;
import com.zalmevel.ebuilder.form.common.entity.common.StatusMsg;
import com.zalmevel.ebuilder.form.common.entity.message.bean.TriggerBean;
import com.zalmevel.ebuilder.form.common.service.EbuilderFormEmailService;
import com.zalmevel.ebuilder.form.common.service.EbuilderFormSmsService;
import com.zalmevel.ebuilder.form.common.service.EbuilderMessageForFormService;
import com.zalmevel.teams.security.user.User;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Service
public class EbuilderTaskStandIn implements EbuilderMessageForFormService, EbuilderFormEmailService, EbuilderFormSmsService {

    private static final Logger log = LoggerFactory.getLogger(EbuilderTaskStandIn.class);

    private final Map<Long, String> rules = new ConcurrentHashMap<>();
    private final Map<Long, Map<String, Object>> messageGroups = new ConcurrentHashMap<>();

    @Override
    public WeaResult<Map<String, Object>> sendMessageBySet(User user, TriggerBean bean) {
        log.info("message of form {} for {} not sent: no message server here", bean == null ? null : bean.getFormId(), user == null ? null : user.getEmployeeId());
        Map<String, Object> result = new HashMap<>();
        result.put("formId", bean == null ? null : bean.getFormId());
        return WeaResult.success(result);
    }

    /** The message agents of a kind: none here. */
    @Override
    public WeaResult<Map<String, Object>> getAgentList(String tenantKey, String agentType) {
        return WeaResult.success(new HashMap<>());
    }

    @Override
    public WeaResult<Long> createRule(String businessId, String config) {
        Long id = IdGenerator.generate();
        rules.put(id, config);
        return WeaResult.success(id);
    }

    @Override
    public WeaResult<Long> addSysMsgGroup(Map<String, Object> params) {
        Long id = IdGenerator.generate();
        messageGroups.put(id, params == null ? new HashMap<>() : new HashMap<>(params));
        return WeaResult.success(id);
    }

    /** The public mail accounts: none here. */
    @Override
    public List<KeyValue> getMailPublicAccountList(Long resourceId, String tenantKey) {
        return new ArrayList<>();
    }

    @Override
    public StatusMsg send(String subject, String contentHtml, String receiveMailAccounts, Long senderMailAccountId, String tenantKey) {
        log.info("mail '{}' to {} not sent: no mail server here", subject, receiveMailAccounts);
        return status(true, "mail to " + receiveMailAccounts + " logged");
    }

    @Override
    public StatusMsg send(String[] args, String tel, String typeCode, String businessId, String tenantKey) {
        log.info("text message {} {} to {} not sent: no sms server here", typeCode, args == null ? null : Arrays.asList(args), tel);
        return status(true, "text message to " + tel + " logged");
    }

    private static StatusMsg status(boolean ok, String msg) {
        StatusMsg status = new StatusMsg();
        status.setStatus(ok);
        status.setMsg(msg);
        return status;
    }
}
