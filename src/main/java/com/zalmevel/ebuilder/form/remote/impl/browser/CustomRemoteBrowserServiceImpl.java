/*
 * Exposes custom-browser field lookup for a form as a remote service. The work is delegated
 * entirely to the CustomBrowserService bean named ebuilderform_EbCommonCustomBrowserServiceImpl,
 * so parameter checks and the result come from that implementation.
 */
package com.zalmevel.ebuilder.form.remote.impl.browser;

import com.zalmevel.ebuilder.form.base.dao.field.FieldDao;
import com.zalmevel.ebuilder.form.client.entity.browser.CustomBrowserEntity;
import com.zalmevel.ebuilder.form.client.service.browser.CustomBrowserDubboService;
import com.zalmevel.ebuilder.form.service.CustomBrowserService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * 自定义浏览框dubbo接口实现类
 */
@Service("ebuilderform_CustomRemoteBrowserServiceImpl")
public class CustomRemoteBrowserServiceImpl implements CustomBrowserDubboService {

    /**
     * The qualifier picks the implementation registered under
     * ebuilderform_EbCommonCustomBrowserServiceImpl by name, not by type.
     */
    @Qualifier("ebuilderform_EbCommonCustomBrowserServiceImpl")
    @Autowired
    private CustomBrowserService customBrowserService;

    @Autowired
    private FieldDao fieldDao;

    private static final Logger logger = LoggerFactory.getLogger(CustomRemoteBrowserServiceImpl.class);

    /**
     * 根据表单id查询自定义框字段信息
     *
     * @param objId     表单id
     * @param tenantKey 租户key
     * @return List<CustomBrowserEntity>
     */
    @Override
    public List<CustomBrowserEntity> packageEBCustomBrowserForObjId(Long objId, String tenantKey) {
        // Exceptions from the delegate, such as an AppException for a missing form id or tenant
        // key, reach the caller unchanged.
        return customBrowserService.packageEBCustomBrowserForObjId(objId, tenantKey);
    }
}
