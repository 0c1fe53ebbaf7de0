/*
 * Resolves the external base address for reaching the system and rewrites addresses to include the
 * multipath front segment. getExternalDomain is the single source that the other two methods build
 * on, with hostUrl from the primary.domain property as its fallback.
 */
package com.zalmevel.ebuilder.form.base.utils.domain;

import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.multipath.utils.WeaMultipathConfigUtil;
import com.zalmevel.teams.domain.common.RemoteBasicCommonService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class SysConfigUtil {

    @RpcReference
    private RemoteBasicCommonService remoteBasicCommonService;

    @Value("${primary.domain}")
    private String hostUrl;

    public SysConfigUtil() {
    }

    private final static Logger log = LoggerFactory.getLogger(SysConfigUtil.class);

    /**
     * Reads the default_external_url system setting over RPC; an empty value or any exception,
     * which is logged, falls back to hostUrl.
     */
    public String getExternalDomain() {
    	try {
			 String externalDomain = remoteBasicCommonService.querySysConfigByKey("default_external_url");
			 if(Util.isNotEmpty(externalDomain)){
				 return externalDomain;
			 }
		}catch (Exception e){
    		log.error("getExternalDomain failed: ", e);
		}
		return hostUrl;
    }
	public String getSecondPathExternalDomain(){
    	return getExternalDomain() + WeaMultipathConfigUtil.getFrontUrl();
	}
	public String replaceSecondPathExternalDomain(String path){
    	if(Util.isEmpty(path)){
    		return path;
		}
    	//外部访问地址
		String externalDomain = getExternalDomain();
    	//第二路径访问地址
		String secondPathExternalDomain = getExternalDomain() + WeaMultipathConfigUtil.getFrontUrl();
		if(Util.isNotEmpty(secondPathExternalDomain)){
			// Every occurrence is replaced: with external domain D and front url F, the path D/x
			// becomes DF/x.
			return path.replace(externalDomain, secondPathExternalDomain);
		}
		return path;
	}

    public String getHostUrl() {
        return hostUrl;
    }

}
