/*
 * Handles group chats for form records through the IM service. Every operation builds a
 * synchronous Request with a path and a params map, sends it through OaRestRpcService.executeIm,
 * and parses the JSON string in the response's data with fastjson. The acting user always goes in
 * as a cid/uid map built from their IM ids. Results come back in GroupRespDTO, with the group id
 * stored under GroupChatTypeEnum.IM. The lookup and the membership check log and swallow errors.
 * Creation and joining let them propagate, and createGroupChat in the parent wraps them.
 */
package com.zalmevel.ebuilder.form.base.groupchat.facade.impl;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.ebuilder.form.base.groupchat.dto.CreateGroupChatDTO;
import com.zalmevel.ebuilder.form.base.groupchat.dto.GroupEmpDTO;
import com.zalmevel.ebuilder.form.base.groupchat.dto.GroupRespDTO;
import com.zalmevel.ebuilder.form.base.groupchat.enums.GroupChatTypeEnum;
import com.zalmevel.ebuilder.form.base.groupchat.facade.AbsGroupChatHandle;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.rpc.OaRestRpcService;
import com.zalmevel.em.msg.api.entity.Request;
import com.zalmevel.em.msg.api.entity.Response;
import com.zalmevel.mc.api.entity.MessageModule;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class IMChatGroupHandle extends AbsGroupChatHandle {


    private static final Logger log = LoggerFactory.getLogger(IMChatGroupHandle.class);

    @Autowired
    private OaRestRpcService oaRestRpcService;

    @Override
    public GroupRespDTO getCurrentGroupChatIfExists(String dataId, SimpleEmployee user) {
        // Starts empty so that any failure below leaves the result with no group map.
        String groupId = "";
        try{
            Request request = new Request();
            request.setAsync(false);
            request.setUrl("/group/entity/checkEntityGroup");
            request.setTenantKey(user.getTenantKey());
            Map<String,Object> paramsMap = new HashMap<>();
            paramsMap.put("entityId",dataId);
            paramsMap.put("module",MessageModule.EBUILDER.getYqModule());
            Map<String,Object> operator = new HashMap<>();
            operator.put("cid",Util.null2String(user.getImCid()));
            operator.put("uid",Util.null2String(user.getImUid()));
            paramsMap.put("user",operator);
            paramsMap.put("join",1);
            request.setParamsMap(paramsMap);
            Response response = oaRestRpcService.executeIm(request);
            if (Util.isNotEmpty(response.getData())) {
                Map<String, Object> data = JSONObject.parseObject(response.getData(), Map.class);
                groupId = Util.null2String(data.get("data"));
            }
        } catch (Exception e) {
           // Errors are logged, not thrown, so a failed lookup looks like "no chat yet" and
           // createGroupChat goes on to create one.
           log.error("imGroupExist Error:",e);
        }
        GroupRespDTO respDTO = new GroupRespDTO();
        // No map is set when the id is empty, which createGroupChat treats as no existing chat.
        if (Util.isNotEmpty(groupId)) {
            HashMap<GroupChatTypeEnum, String> groupChatTypeEnumStringHashMap = new HashMap<>();
            groupChatTypeEnumStringHashMap.put(GroupChatTypeEnum.IM,groupId);
            respDTO.setGroupChatMap(groupChatTypeEnumStringHashMap);
        }
        return respDTO;
    }


    @Override
    protected GroupRespDTO createGroupChatInLock(CreateGroupChatDTO groupChatDTO,  SimpleEmployee user) {
        GroupRespDTO respDTO = new GroupRespDTO();
        Request request = new Request();
        request.setAsync(false);
        request.setUrl("/group/createEntityGroup");
        request.setTenantKey(user.getTenantKey());
        Map<String,Object> paramsMap = getParamsMap(groupChatDTO, user);
        request.setParamsMap(paramsMap);
        Response response = oaRestRpcService.executeIm(request);
        // The full response is logged so failed creations can be traced.
        log.info("createGroupChatInLock:im:{}",JSONObject.toJSONString(response));
        if (Util.isNotEmpty(response.getData())) {
            Map rdata = JSONObject.parseObject(response.getData(), Map.class);
            Map<String, Object> data = (Map<String, Object>) rdata.get("data");
            // If data is missing, the raw response JSON goes into actionMsg and no group map is
            // set. An empty response body instead gives a DTO with neither.
            if (Util.isEmpty(data)) {
                respDTO.setActionMsg(JSONObject.toJSONString(response));
                return respDTO;
            }
            Map<String,Object> info = (Map<String, Object>) data.get("info");
            if (Util.isEmpty(info)) {
                respDTO.setActionMsg(JSONObject.toJSONString(response));
                return respDTO;
            }
            String groupId = Util.null2String(info.get("group_id"));
            if (Util.isNotEmpty(groupId)) {
                // On success the DTO records both the new group id and that the current user is in
                // the group; the creator is sent as the operator in getParamsMap.
                respDTO.setGroupChatMap(new HashMap<GroupChatTypeEnum, String>(){{
                    put(GroupChatTypeEnum.IM, groupId);
                }});
                respDTO.setCurUserInMap(new HashMap<GroupChatTypeEnum, Boolean>(){{
                    put(GroupChatTypeEnum.IM, true);
                }});
            }
        }
        return respDTO;
    }

    @Override
    public boolean checkEmployeeInGroupChat(String groupId, SimpleEmployee user) {
        boolean flag = false;
        try {
            Request request = new Request();
            request.setAsync(false);
            request.setUrl("/group/getGroupUsers");
            Map<String,Object> paramsMap = new HashMap<>();
            Map<String,Object> operator = new HashMap<>();
            operator.put("cid",Util.null2String(user.getImCid()));
            operator.put("uid",Util.null2String(user.getImUid()));
            paramsMap.put("user",operator);
            paramsMap.put("group_id",groupId);
            paramsMap.put("type",0);
            paramsMap.put("sync_type",0);
            paramsMap.put("member_mask",0);
            request.setParamsMap(paramsMap);
            Response response = oaRestRpcService.executeIm(request);
            if (Util.isNotEmpty(response.getData())) {
                Map<String, Object> resData = JSONObject.parseObject(response.getData(), Map.class);
                if (Util.isNotEmpty(resData.get("data"))) {
                    Map<String, Object> data = (Map<String, Object>) resData.get("data");
                    // The instanceof check makes a non-list datas value give false instead of a
                    // failed cast.
                    if (Util.isNotEmpty(data.get("datas")) && data.get("datas") instanceof List) {
                        List<Map<String, Object>> members = (List<Map<String, Object>>) data.get("datas");
                        for (Map<String, Object> member : members) {
                            String uid = Util.null2String(member.get("uid"));
                            if (Util.equals(uid,Util.null2String(user.getImUid()))){
                                flag = true;
                                // Stops at the first match, since one match is enough.
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure in the call or in parsing gives false.
            log.error("imMemberExist Error:",e);
        }
        return flag;
    }

    @Override
    public GroupRespDTO joinEmployeeInGroupChat(Long buttonId, String dataId, Long actionId, SimpleEmployee user) {
       Request request = new Request();
        request.setAsync(false);
        request.setUrl("/group/entity/joinEntityGroup");
        request.setTenantKey(user.getTenantKey());
        Map<String,Object> paramsMap = new HashMap<>();
        paramsMap.put("entityId",dataId);
        paramsMap.put("module",MessageModule.EBUILDER.getYqModule());
        Map<String,Object> operator = new HashMap<>();
        operator.put("cid",Util.null2String(user.getImCid()));
        operator.put("uid",Util.null2String(user.getImUid()));
        paramsMap.put("user",operator);
        request.setParamsMap(paramsMap);
        Response response = oaRestRpcService.executeIm(request);
        GroupRespDTO result = new GroupRespDTO();
        if (Util.isNotEmpty(response.getData())) {
            Map<String, Object> data = JSONObject.parseObject(response.getData(), Map.class);
            String groupId = Util.null2String(data.get("data"));
            if (Util.isNotEmpty(groupId)) {
                // When the id is empty the result has no group map, which tells the caller the
                // join did not yield a group.
                result.setGroupChatMap(new HashMap<GroupChatTypeEnum, String>() {{put(GroupChatTypeEnum.IM,groupId);}});
            }
        }
        return result;
    }

    /**
     * Builds the creation payload: the form module name and code, the record id as entity id, the
     * group name, the target members, the operator, and an empty rules list.
     */
    private Map<String, Object> getParamsMap(CreateGroupChatDTO groupChatDTO, SimpleEmployee user) {
        Map<String, Object> paramsMap = new HashMap<>();
        String module = MessageModule.EBUILDER.getYqModule();
        int moduleId = MessageModule.EBUILDER.getCode();
        List<GroupEmpDTO> targetEmps = groupChatDTO.getTargetEmpyees();
        List<Map<String, Object>> users = Optional.ofNullable(getUsers(targetEmps)).orElse(new ArrayList<>());
        paramsMap.put("module",module);
        paramsMap.put("moduleId",moduleId);
        paramsMap.put("entityId",groupChatDTO.getDataId());
        paramsMap.put("name",groupChatDTO.getGroupName());
        // The entity info is sent as a JSON string, not as a nested map.
        paramsMap.put("entityInfo",JSONObject.toJSONString(getEntityInfo(groupChatDTO.getDataId(),groupChatDTO.getGroupName(),groupChatDTO.getObjId())));
        paramsMap.put("users",users);
        Map<String,Object> operator = new HashMap<>();
        operator.put("cid",Util.null2String(user.getImCid()));
        operator.put("uid",Util.null2String(user.getImUid()));
        paramsMap.put("user",operator);
        paramsMap.put("rules",new ArrayList<>());
        paramsMap.put("isFront",0);
        return paramsMap;
    }

    /**
     * Turns each GroupEmpDTO into a map with cid and uid, using the DTO's id as uid. The list
     * stays empty when isNotEmpty rejects targetEmps, so the group is created with the operator
     * only.
     */
    private List<Map<String,Object>> getUsers(List<GroupEmpDTO> targetEmps) {
        List<Map<String,Object>> users = new ArrayList<>();
        if (Util.isNotEmpty(targetEmps)) {
            for (GroupEmpDTO empDTO : targetEmps) {
                Map<String,Object> user = new HashMap<>();
                user.put("cid",empDTO.getCid());
                user.put("uid",empDTO.getId());
                users.add(user);
            }
        }
        return users;
    }

    /**
     * Describes the linked record for the IM service. pu and hu are built from objId and dataId
     * under the /sp and /mobile prefixes. For example, objId 7 and dataId "42" give
     * /sp/ebdfpage/card/0/7/42 and /mobile/ebdfpage/card/0/7/42. A null objId is joined in as the
     * text null.
     */
    private Map<String,Object> getEntityInfo(String dataId,String groupName,Long objId){
        Map<String,Object> entityInfo = new HashMap<>();
        entityInfo.put("type",8);
        entityInfo.put("entityId",dataId);
        entityInfo.put("entityName",groupName);
        entityInfo.put("imType",MessageModule.EBUILDER.getCode());
        entityInfo.put("module",MessageModule.EBUILDER.getYqModule());
        Map<String,Object> ups = new HashMap<>();
        // The record id is sent a second time as targetId inside ups.
        ups.put("targetId",dataId);
        entityInfo.put("ups",ups);
        entityInfo.put("lt",1);
        entityInfo.put("pu","/sp/ebdfpage/card/0/"+objId +"/"+dataId);
        entityInfo.put("ht",1);
        entityInfo.put("hu","/mobile/ebdfpage/card/0/"+ objId +"/"+ dataId);
        return entityInfo;
    }

}
