package com.zalmevel.ebuilder.form.rpc;

import org.springframework.stereotype.Service;

/**
 * @Description: 平台RPC接口
 */
@Service
public class ComsDubboRPCService {

}
