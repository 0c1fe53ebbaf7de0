/*
 * Forwards installer imports and license checks to the remote InstallerRpcService and returns its
 * WeaResult unchanged, with no error handling of its own.
 */
package com.zalmevel.ebuilder.form.rpc;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.common.installer.common.bean.ImportParam;
import com.zalmevel.ebuilder.common.installer.interaction.rpc.InstallerRpcService;
import com.zalmevel.framework.rpc.annotation.RpcReference;

import org.springframework.stereotype.Service;

@Service
public class InstallerRPCService {
    @RpcReference
    private InstallerRpcService installerRpcService;

    public WeaResult<String> importRpc(ImportParam param) {
        return installerRpcService.importRpc(param);
    }

    public WeaResult<Boolean> checkLicenseForEb(String path,String license) {
        return installerRpcService.checkLicenseForEb(path,license);
    }
}
