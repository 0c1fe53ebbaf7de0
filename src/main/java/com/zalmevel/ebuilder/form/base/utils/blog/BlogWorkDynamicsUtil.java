/*
 * Builds blog dynamics messages and hands them to the asynchronous client, which delivers them on
 * one of two fixed queues. sendMsg posts a base message for a record event, and sendMsgComment
 * posts a comment message. Both copy the employee's id and tenant key into the message, along with
 * the caller's module, record id, title and type, and stamp it with the current time. Neither
 * method returns a result; any exception is logged and swallowed, so the caller's flow goes on
 * whether or not the send worked.
 */
package com.zalmevel.ebuilder.form.base.utils.blog;

import com.zalmevel.blog.mq.BlogMqBaseMessage;
import com.zalmevel.blog.mq.BlogMqCommentMessage;
import com.zalmevel.common.async.bean.AsyncBean;
import com.zalmevel.common.async.producer.client.AsyncClient;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.sql.Timestamp;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class BlogWorkDynamicsUtil {

    @Autowired
    private AsyncClient asyncClient;

    /**
     * Base messages and comment messages go to different queues, so each kind is consumed
     * separately.
     */
    private String mqBlogQueue = "blogMQBaseQueue";

    private String mqCommentQueue = "blogMQCommentQueue";

    private static final Logger logger = LoggerFactory.getLogger(BlogWorkDynamicsUtil.class);


    public void sendMsg(SimpleEmployee employee, String appId, Long dataId, String title, String mqType,Long objId) {
        try {
            AsyncBean asyncBean = new AsyncBean();
            asyncBean.setQueue(mqBlogQueue);
            BlogMqBaseMessage mqBaseMessage = new BlogMqBaseMessage();
            mqBaseMessage.setCreator(employee.getEmployeeId());
            mqBaseMessage.setModule(appId);
            mqBaseMessage.setRefId(dataId);
            mqBaseMessage.setTitle(title);
            // The object id is carried in the message's formData property.
            mqBaseMessage.setFormData(objId);
            mqBaseMessage.setType(mqType);
            mqBaseMessage.setCreateTime(new Timestamp(System.currentTimeMillis()));
            mqBaseMessage.setTenantKey(employee.getTenantKey());
            asyncBean.setMessage(mqBaseMessage);
            asyncClient.send(asyncBean);
        } catch (Exception e) {
            logger.error("asyncClient==send error:", e);
        }
    }

    public void sendMsgComment(SimpleEmployee employee,String appId,Long dataId,String title,String mqType){
        try {
            AsyncBean asyncBean = new AsyncBean();
            asyncBean.setQueue(mqCommentQueue);
            BlogMqCommentMessage mqCommentMessage = new BlogMqCommentMessage();
            mqCommentMessage.setCreator(employee.getEmployeeId());
            mqCommentMessage.setModule(appId);
            mqCommentMessage.setRefId(dataId);
            mqCommentMessage.setTitle(title);
            mqCommentMessage.setType(mqType);
            mqCommentMessage.setCreateTime(new Date());
            mqCommentMessage.setTenantKey(employee.getTenantKey());
            // The target id is the constant 1 and does not come from any parameter. The content is
            // a localized label looked up by its id, with the given text as the fallback.
            mqCommentMessage.setTargetId(1L);
            mqCommentMessage.setContent(SystemEnv.getHtmlLabelName(190364L,"评论内容"));
            asyncBean.setMessage(mqCommentMessage);
            asyncClient.send(asyncBean);
        } catch (Exception e) {
            logger.error("asyncClient==send error:", e);
        }
    }
}
