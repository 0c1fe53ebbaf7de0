/*
 * Builds data-change messages and posts them on the shared event bus. The publish4Add,
 * publish4Update and publish4Delete overloads fill in defaults and pass everything to publish,
 * which posts to the dataChange module. In that message only the id list for the change type is
 * set. The V2 methods build their own message for the dataChangeForThird module and add an
 * exclocation and a batch id. monitorData4Third hands off to the ObjActionUtil that Spring puts
 * into a static field, so it works only after this component bean has been created.
 */
package com.zalmevel.ebuilder.form.data.utils;

import com.zalmevel.ebuilder.form.base.utils.obj.ObjActionUtil;
import com.zalmevel.ebuilder.form.client.entity.customjavacode.CustomJavaParam;
import com.zalmevel.ebuilder.form.common.eventbus.EventBusFactory;
import com.zalmevel.ebuilder.form.common.eventbus.IEventBus;
import com.zalmevel.ebuilder.form.common.eventbus.enums.EventBusMessageModule;
import com.zalmevel.ebuilder.form.common.eventbus.enums.EventBusMessageType;
import com.zalmevel.ebuilder.form.common.eventbus.message.DataChangeEventBusMessage;
import com.zalmevel.teams.security.user.User;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DataChangeEventUtil {
    /**
     * Static so that the static helpers can reach it; it stays null until Spring calls the setter
     * below on the component bean.
     */
    private static ObjActionUtil objActionUtil;

    /**
     * Spring does not autowire static fields directly, so this instance setter is how the static
     * field gets filled.
     */
    @Autowired
    public void setObjActionUtil(ObjActionUtil objActionUtil) {
        DataChangeEventUtil.objActionUtil = objActionUtil;
    }

    private static final Logger logger = LoggerFactory.getLogger(DataChangeEventUtil.class);


    public static void publish4Add(Long objId, List<String> dataIdsAdd, User user) {
        // The trace id and the source both default to null here.
        publish4Add(objId, dataIdsAdd, user, null, null);
    }

    public static void publish4Add(Long objId, List<String> dataIdsAdd, User user, String from) {
        publish4Add(objId, dataIdsAdd, user, null, from);
    }

    public static void publish4Add(Long objId, List<String> dataIdsAdd, User user, String esbTraceId, String from) {
        // Only the add list is filled; the update and delete slots are passed as null.
        publish(objId, dataIdsAdd, null, null, user, EventBusMessageType.add, esbTraceId, from);
    }

    public static void publish4Update(Long objId, List<String> dataIdsUpdate, User user) {
        publish4Update(objId, dataIdsUpdate, user, null, null);
    }

    public static void publish4Update(Long objId, List<String> dataIdsUpdate, User user, String from) {
        publish4Update(objId, dataIdsUpdate, user, null, from);
    }

    public static void publish4Update(Long objId, List<String> dataIdsUpdate, User user, String esbTraceId, String from) {
        publish(objId, null, dataIdsUpdate, null, user, EventBusMessageType.update, esbTraceId, from);
    }

    public static void publish4Delete(Long objId, List<String> dataIdsDelete, User user) {
        // Delete has a single overload, so its messages always carry a null trace id and a null
        // source.
        publish(objId, null, null, dataIdsDelete, user, EventBusMessageType.remove, null, null);
    }

    public static void publish(Long objId,
                               List<String> dataIdsAdd, List<String> dataIdsUpdate, List<String> dataIdsDelete,
                               User user, EventBusMessageType type, String esbTraceId, String from) {
        // The bus is looked up on every call for the dataChange module; the V2 methods below use
        // the dataChangeForThird module instead.
        IEventBus instance = EventBusFactory.getCommonInstance(EventBusMessageModule.dataChange);

        DataChangeEventBusMessage message = new DataChangeEventBusMessage();
        message.setObjId(objId);
        message.setDataIdsAdd(dataIdsAdd);
        message.setDataIdsUpdate(dataIdsUpdate);
        message.setDataIdsDelete(dataIdsDelete);
        message.setType(type);
        message.setUser(user);
        message.setFrom(from);
        message.setTraceId(esbTraceId);


        // Posting is the only side effect; the id lists are stored by reference, not copied here.
        instance.post(message);

    }

    public static void publish4UpdateV2(Long objId, List<String> dataIdsUpdate, User user, String exclocation) {
        // Unlike publish4Update, the source defaults to an empty string rather than null, and the
        // batch id defaults to null.
        publish4UpdateV2(objId, dataIdsUpdate, user, exclocation, "", null);
    }

    public static void publish4UpdateV2(Long objId, List<String> dataIdsUpdate, User user, String exclocation, Long updateBatchId) {
        publish4UpdateV2(objId, dataIdsUpdate, user, exclocation, "", updateBatchId);
    }

    public static void publish4UpdateV2(Long objId, List<String> dataIdsUpdate, User user, String exclocation, String from, Long updateBatchId) {
        // V2 messages set no trace id and carry only the update list, exclocation, source and
        // batch id.
        IEventBus instance = EventBusFactory.getCommonInstance(EventBusMessageModule.dataChangeForThird);

        DataChangeEventBusMessage message = new DataChangeEventBusMessage();
        message.setObjId(objId);
        message.setDataIdsUpdate(dataIdsUpdate);
        message.setType(EventBusMessageType.update);
        message.setExclocation(exclocation);
        message.setUser(user);
        message.setFrom(from);
        message.setUpdateBatchId(updateBatchId);

        instance.post(message);
    }

    public static void publish4AddV2(Long objId, List<String> dataIdsAdd, User user, String exclocation) {
        // The defaults match the update V2 path: an empty source and a null batch id.
        publish4AddV2(objId, dataIdsAdd, user, exclocation, "", null);
    }

    public static void publish4AddV2(Long objId, List<String> dataIdsAdd, User user, String exclocation, Long addBatchId) {
        publish4AddV2(objId, dataIdsAdd, user, exclocation, "", addBatchId);
    }

    public static void publish4AddV2(Long objId, List<String> dataIdsAdd, User user, String exclocation, String from, Long addBatchId) {
        IEventBus instance = EventBusFactory.getCommonInstance(EventBusMessageModule.dataChangeForThird);

        DataChangeEventBusMessage message = new DataChangeEventBusMessage();
        message.setObjId(objId);
        message.setDataIdsAdd(dataIdsAdd);
        message.setType(EventBusMessageType.add);
        message.setExclocation(exclocation);
        message.setUser(user);
        message.setFrom(from);
        message.setAddBatchId(addBatchId);

        instance.post(message);
    }

    public static CustomJavaParam monitorData4Third(DataChangeEventBusMessage dataChangeEventBusMessage) {
        try {
            // If the bean was never created the field is null, and the resulting
            // NullPointerException is caught below like any other exception.
            return objActionUtil.monitorData4Third(dataChangeEventBusMessage);
        } catch (Exception e) {
            // Failures are logged and returned as null, so callers must handle a null result
            // rather than an exception.
            logger.error("monitorData4Third error", e);
            return null;
        }
    }
}
