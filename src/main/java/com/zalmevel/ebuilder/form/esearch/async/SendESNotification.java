/*
 * Turns form data, permission, reset and comment changes into search-index messages and puts them
 * on named queues. Data and permission messages go through the RPC message service, while reset
 * and comment messages go through the async client via doSend. The check methods let callers
 * decide first whether a notification is needed, either from an object's full-text search settings
 * or from data ids through DataDao. The RPC and reset senders log failures and do not rethrow
 * them, and the checks return false on any exception, so callers never see those errors.
 */
package com.zalmevel.ebuilder.form.esearch.async;

import com.zalmevel.common.async.bean.AsyncBean;
import com.zalmevel.common.async.producer.client.AsyncClient;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.dao.data.DataDao;
import com.zalmevel.ebuilder.form.esearch.consts.EBForm4ESConst;
import com.zalmevel.ebuilder.form.rpc.ESearchDataMQMessageRPCService;
import com.zalmevel.esearch.data.api.entity.aysnc.ESearchDataMessage;
import com.zalmevel.esearch.data.api.entity.aysnc.FeedbackDataMessage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 通知es保存数据发送者
 */
@Component
public class SendESNotification{

    @Autowired
    protected AsyncClient asyncClient;
    @Autowired
    private ObjDao objDao;
    @Autowired
    private DataDao dataDao;
    @Autowired
    private ESearchDataMQMessageRPCService eSearchDataMQMessageRPCService;
    private static final Logger logger=LoggerFactory.getLogger(SendESNotification.class);

    /**
     * 批量发送数据变更mq
     */
    public void sendDataNotification(List<String> dataId, String tenantKey, Integer operate){
        logger.error("sendDataNotification=startSend=dataId:{}, tenant:{}, operate:{}",dataId,tenantKey,operate);
        // A null or empty id list sends nothing; otherwise every id becomes its own message and
        // all of them go out in a single sendListToMQ call.
        if(Util.isNotEmpty(dataId)){
            List<ESearchDataMessage> msgList = new ArrayList<>();
            for(String id:dataId){
                ESearchDataMessage ebuilderMQMessage=new ESearchDataMessage(EBForm4ESConst.MODULE_KEY,
                        id,tenantKey,operate);
                msgList.add(ebuilderMQMessage);
            }
            try{
                // This is the batched form of the single-id overload below and uses the same
                // queue, so consumers get the same message shape either way.
                eSearchDataMQMessageRPCService.sendListToMQ(msgList,EBForm4ESConst.SEND_ES_DATA_QUEUE);
            }catch (Exception e){
                logger.error("sendDataNotification==dataId:{}, tenant:{}, operate:{}, ex:{}",dataId,tenantKey,operate,e);
            }
        }
    }

    public void sendDataNotification(String dataId, String tenantKey, Integer operate){
        logger.error("sendDataNotification=startSend=dataId:{}, tenant:{}, operate:{}",dataId,tenantKey,operate);
        ESearchDataMessage ebuilderMQMessage=new ESearchDataMessage(EBForm4ESConst.MODULE_KEY,
                dataId,tenantKey,operate);
        try{
            eSearchDataMQMessageRPCService.sendMQ(ebuilderMQMessage,EBForm4ESConst.SEND_ES_DATA_QUEUE);
        }catch (Exception e){
            logger.error("sendDataNotification==dataId:{}, tenant:{}, operate:{}, ex:{}",dataId,tenantKey,operate,e);
        }
    }

    /**
     * The id here is an object id, not a data id, and it is stamped with the permission module key
     * and sent to the permission queue, keeping it apart from data messages.
     */
    public void sendRightNotification(String objId, String tenantKey, Integer operate){
        logger.error("sendRightNotification=startSend=objId:{}, tenant:{}, operate:{}",objId,tenantKey,operate);
        ESearchDataMessage ebuilderMQMessage=new ESearchDataMessage(EBForm4ESConst.MODULE_RIGHT_KEY,
                objId,tenantKey,operate);
        try{
            eSearchDataMQMessageRPCService.sendMQ(ebuilderMQMessage,EBForm4ESConst.SEND_ES_RIGHT_QUEUE);
        }catch (Exception e){
            logger.error("sendRightNotification==objId:{}, tenant:{}, operate:{}, ex:{}",objId,tenantKey,operate,e);
        }
    }


    /**
     * 发送mq清除全部数据
     * @param objId 清全部数据，dataid就发objId
     * @param tenantKey
     * @param operate
     */
    public void sendResetAllDataNotification(String objId, String tenantKey, Integer operate){
        // Per the javadoc, the object id goes in the data-id slot. The module key is the literal
        // "ebuilderform" rather than MODULE_KEY.
        ESearchDataMessage ebuilderMQMessage=new ESearchDataMessage("ebuilderform",
                objId,tenantKey,operate);
        try {
            doSend(ebuilderMQMessage,EBForm4ESConst.RESET_ALL_HIS_DATA);
        }catch (Exception e){
            logger.error("sendResetAllDataNotification==objId:{}, tenant:{}, operate:{}, ex:{}",objId,tenantKey,operate,e);
        }
    }

    /**
     * Unlike the other senders, this has no try/catch, so an exception from doSend reaches the
     * caller. The message also carries the comment id and goes to the data queue.
     */
    public void sendCommentMQMessage(String dataId, String tenantKey, Integer operate, Long commentId) {
        FeedbackDataMessage ebuilderMQMessage=new FeedbackDataMessage("ebuilderform",dataId,tenantKey,operate, commentId);
        doSend(ebuilderMQMessage,EBForm4ESConst.SEND_ES_DATA_QUEUE);
    }

    /**
     * 校验obj开启是否需要开启了全文检索
     * @param objId
     * @param tenantKey
     * @return
     */
    public boolean checkEnableFullSearchByObjId(String objId, String tenantKey) {
        try{
            // The id string is converted with Util.getLongValue and the lookup skips deleted
            // objects. An empty result is rejected by checkEnableFullSearchByObj, and any
            // exception yields false.
            Obj obj = objDao.selectByPrimaryKeyByNotDelete(Util.getLongValue(objId),tenantKey);
            return checkEnableFullSearchByObj(obj);
        }catch(Exception e){
            logger.error("checkEnableFullSearchByObjId=err:",e);
            return false;
        }
    }

    /**
     * 校验obj开启是否需要开启了全文检索
     * @param obj
     * @return true 开了,并且需要刷数据到es,false 没开启,不需要刷数据到es,或者出问题
     */
    public static boolean checkEnableFullSearchByObj(Obj obj){
        if(Util.isEmpty(obj)){
            return false;
        }
        try {
            boolean enableFullSearch = obj.getEnableFullSearch();
            String fullSearch = Util.null2String(obj.getFullSearch());
            // All three conditions must hold. For example, enableFullSearch true with fullSearch
            // "1" gives true, while a null fullSearch or "0" gives false.
            return enableFullSearch && Util.isNotEmpty(fullSearch) && !"0".equals(fullSearch);
        }catch (Exception e){
            logger.error("checkEnableFullSearchByObj=err:",e);
            return false;
        }
    }

    /**
     * 根据数据ids校验是否需要通知到es
     * @param dataIds
     * @param tenantKey
     * @return true 开了全文检索,并且需要刷数据到es,false 没开启,不需要刷数据到es,或者出问题
     */
    public boolean checkEnableFullSearchByDataIds(Collection<String> dataIds,String tenantKey){
        try{
            // If the DAO returns an empty result, Util.emptyOr substitutes false, so only an
            // explicit positive result enables notification.
            return Util.emptyOr(dataDao.checkEnableFullSearchByDataIds(dataIds,tenantKey),false);
        }catch(Exception e){
            logger.error("checkEnableFullSearchByDataIds=err:{}",e);
            return false;
        }
    }



    /**
     * The message and its queue name are wrapped in an AsyncBean and handed to the async client;
     * the reset and comment senders rely on this path.
     */
    public void doSend(Object msg,String queue){
        AsyncBean asyncBean = new AsyncBean();
        asyncBean.setMessage(msg);
        asyncBean.setQueue(queue);
        asyncClient.send(asyncBean);
    }
}
