/*
 * Forwards a browser-field data-advice search to a remote service picked by the group named in the
 * request. It reads the group from the DTO and asks rpcClientTool for a proxy of
 * EbuilderBrowserAdviceDubboService in that group. It then passes the same DTO to dataAdvice. When
 * the group is absent or no proxy is found, it logs and returns a fresh empty result object.
 */
package com.zalmevel.ebuilder.form.rpc;

import com.zalmevel.ebuilder.form.client.service.browser.EbuilderBrowserAdviceDubboService;
import com.zalmevel.ebuilder.form.client.service.browser.dto.EbuilderBrowserCustomSearchDto;
import com.zalmevel.ebuilder.form.client.service.browser.vo.EbuilderBrowserSearchVo;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.remote.RpcClientTool;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 按分组调用浏览框数据建议的rpc服务
 */

@Service
public class EbuilderBrowserAdviceDubboRPCService {
    @Autowired
    private RpcClientTool rpcClientTool;

    private static final Logger logger = LoggerFactory.getLogger(EbuilderBrowserAdviceDubboRPCService.class);

    public EbuilderBrowserSearchVo dataAdvice(EbuilderBrowserCustomSearchDto ebuilderBrowserCustomSearchDto) {
        String dubboGroup = ebuilderBrowserCustomSearchDto.getDubboGroup();
        // Created before branching so both failure paths return a non-null object; a successful
        // remote call replaces it, so a null remote reply is returned as null.
        EbuilderBrowserSearchVo ebuilderBrowserSearchVo = new EbuilderBrowserSearchVo();
        if (Util.isNotEmpty(dubboGroup)) {
            EbuilderBrowserAdviceDubboService ebuilderBrowserAdviceDubboService = rpcClientTool.doInvoke(EbuilderBrowserAdviceDubboService.class, dubboGroup);
            if (Util.isNotEmpty(ebuilderBrowserAdviceDubboService)) {
                ebuilderBrowserSearchVo = ebuilderBrowserAdviceDubboService.dataAdvice(ebuilderBrowserCustomSearchDto);
            } else {
                // An unresolved group is logged at error level, while a missing group is only
                // logged at info.
                logger.error("groupName is not found!!! groupName={}", dubboGroup);
            }
        } else {
            logger.info("groupName is null!!!");
        }
        return ebuilderBrowserSearchVo;
    }
}
