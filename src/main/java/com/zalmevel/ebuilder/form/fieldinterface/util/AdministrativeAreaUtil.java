/*
 * Resolves administrative-area ids to their names through a tenant-scoped remote lookup.
 * buildIdtoValueMap turns string ids into a deduplicated list of Longs, asks the remote service
 * once, and collects id-to-name pairs. buildStartDefaultLabel flattens nested id lists, builds
 * that map once, then maps each inner list back to names position by position. A failed remote
 * call is logged and treated as an empty result, so callers get missing names rather than an
 * exception.
 */
package com.zalmevel.ebuilder.form.fieldinterface.util;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.base.common.web.domain.AdministrativeArea;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.rpc.RemoteAdministrativeAreaRPCService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AdministrativeAreaUtil {
    private static final Logger log = LoggerFactory.getLogger(AdministrativeAreaUtil.class);
    @Autowired
    private RemoteAdministrativeAreaRPCService remoteAdministrativeAreaService;
    /**
     * 创建id对应参数值的map
     * @param idsTemp
     * @param tenantKey
     * @return
     */
    public  Map<String,String> buildIdtoValueMap( List<String> idsTemp,String tenantKey){
        Map<String, String> idToVlaue = new HashMap<>();
        // When Util.isEmpty reports the list empty, an empty mutable map is returned and the
        // remote service is not called.
        if(Util.isEmpty(idsTemp)){
            return  idToVlaue;
        }
        // Duplicates are removed on the raw strings before conversion to Long.
        List<Long> idList = idsTemp.stream().distinct().map(s -> Util.getLongValue(s)).collect(Collectors.toList());
        List<AdministrativeArea> administrativeAreas;
        try {
            administrativeAreas=new ArrayList<>();
            log.info("remoteAdministrativeAreaService.queryByDataIds:idList:{} tenantKey:{}",idList,tenantKey);
            administrativeAreas = remoteAdministrativeAreaService.queryByDataIds(idList,tenantKey);
            log.info("remoteAdministrativeAreaService.queryByDataIds:result:{}",JSONObject.toJSONString(administrativeAreas));
        }catch (Exception e){
            // Any exception from the remote call is logged and replaced by an empty list, so the
            // method returns an empty map instead of failing.
            log.error("后端组件Rpc接口异常",e);
            administrativeAreas = new ArrayList<>();
        }
        for (AdministrativeArea administrativeArea : administrativeAreas) {
            if(Util.isNotEmpty(administrativeArea)){
                // Keys are the returned id turned back into a string; if two returned areas share
                // an id, the later name overwrites the earlier one.
                idToVlaue.put(StringUtils.toString(administrativeArea.getId()),StringUtils.toString(administrativeArea.getName()));
            }
        }

        return  idToVlaue;
    }


    /**
     * 根据id映射到对应的名字
     * @param optionList
     * @param tenantKey
     * @return
     */
    public  List<List<String>>   buildStartDefaultLabel( List<List<String>> optionList ,String tenantKey){
            List<String> idList = new ArrayList<>();
        for (List<String> option : optionList) {
            idList.addAll(option);
        }
        // Duplicate ids across the inner lists are dropped here, so each id is sent to the remote
        // service once.
        idList = idList.stream().distinct().collect(Collectors.toList());
        Map<String, String> idtoValueMap = buildIdtoValueMap(idList,tenantKey);
        List<List<String>> nameOptionList = new ArrayList<>();
        for (List<String> option : optionList) {
            List<String> nameList = new ArrayList<>();
            for (String idStr : option) {
                // An id the service did not return maps to null, so each output list keeps the
                // length and order of its input list.
                nameList.add(idtoValueMap.get(idStr));
            }
            nameOptionList.add(nameList);
        }
        return  nameOptionList;
    }
}
