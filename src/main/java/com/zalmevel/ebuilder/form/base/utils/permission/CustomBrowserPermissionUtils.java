/*
 * Turns a caller's field list into the fields whose browser types the remote custom-browser
 * service returns configuration for. getCustomBrowserModuleInfo collects the browser types of
 * fields marked "CustomBrowser" and asks getEBCustomBrowserInfo for their configuration. It then
 * keeps field groups in the order of the returned rows. getEBCustomBrowserInfo is where remote
 * failures are logged and turned into an AppException.
 */
package com.zalmevel.ebuilder.form.base.utils.permission;

import com.google.common.collect.Lists;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.entity.CustomBrowserMoudle;
import com.zalmevel.ebuilder.form.rpc.RemoteCustomBrowserRPCService;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CustomBrowserPermissionUtils {

    @Autowired
    private RemoteCustomBrowserRPCService remoteCustomBrowserRPCService;

    private static final Logger logger = LoggerFactory.getLogger(CustomBrowserPermissionUtils.class);

    /**
     * 自定义浏览框字段的相关信息
     * @param orgCustomBrowserFields
     * @return
     */
    public List<CustomBrowserMoudle> getCustomBrowserModuleInfo(List<CustomBrowserMoudle> orgCustomBrowserFields, Long belongId, String tenantKey) {
        // An empty input skips all work and returns null, as does a remote call with no rows, so
        // callers must expect null rather than an empty list.
        if(Util.isNotEmpty(orgCustomBrowserFields)) {
            //自定义浏览框 类型
            List<String> customBrowserTypeList = orgCustomBrowserFields.stream().filter(orgField -> Util.isNotEmpty(orgField) && orgField.getFieldType().equals("CustomBrowser"))
                    .map(CustomBrowserMoudle::getBrowserType).collect(Collectors.toList());
            //自定义浏览框类型 对应的字段信息
            Map<String, List<CustomBrowserMoudle>> browser2FieldMap = orgCustomBrowserFields.stream().filter(o -> Util.isNotEmpty(o.getBrowserType())).collect(Collectors.groupingBy(CustomBrowserMoudle::getBrowserType));

            List<Map<String, Object>> customBrowserInfo = this.getEBCustomBrowserInfo(belongId, customBrowserTypeList, tenantKey);
            if (Util.isNotEmpty(customBrowserInfo)){
                List<CustomBrowserMoudle> newCustomBrowserFields = Lists.newArrayListWithExpectedSize(customBrowserInfo.size());
                // Rows with no matching group are dropped. A group is skipped whole if any of its
                // field ids is already in the result, compared case-insensitively with null read
                // as empty. For example, two rows for type A add A's fields once and skip the
                // second row.
                for (Map<String, Object> c  : customBrowserInfo) {
                    String browserType = Util.null2String(c.get("browserType"));
                    List<CustomBrowserMoudle> customBrowserMoudleList = browser2FieldMap.get(browserType);
                    if (Util.isNotEmpty(customBrowserMoudleList)){
                        if (Util.isNotEmpty(newCustomBrowserFields)){
                            boolean isContains = newCustomBrowserFields.stream().anyMatch(nb -> customBrowserMoudleList.stream().anyMatch(cm -> Util.null2String(cm.getFieldId()).equalsIgnoreCase(Util.null2String(nb.getFieldId()))));
                            if(isContains){
                                continue;
                            }
                        }
                        newCustomBrowserFields.addAll(customBrowserMoudleList);
                    }
                }
                return newCustomBrowserFields;
            }
        }
        return null;
    }


    /**
     * 获取EB框架自定义浏览框 所属组件信息
     * @param eBbusinessId
     * @param fieldBrowserTypeList
     */
    public List<Map<String, Object> > getEBCustomBrowserInfo(Long eBbusinessId, List<String> fieldBrowserTypeList, String tenantKey ) {
        try {
           // Any exception is logged and replaced by AppException with a user-facing message, so
           // callers never see the remote exception type.
           return remoteCustomBrowserRPCService.getEbuilderSourceInfo(fieldBrowserTypeList, tenantKey);
        } catch (Exception e) {
            logger.error("====>getEBCustomBrowserInfo exception:{}", e);
            throw new AppException("获取自定义浏览框配置信息异常，请联系管理员处理!");
        }
    }


}
