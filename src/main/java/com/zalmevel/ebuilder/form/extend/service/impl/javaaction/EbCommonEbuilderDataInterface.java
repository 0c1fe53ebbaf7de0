/*
 * Runs the custom Java code at the path in the params' "interfacePath" through CustomJavaCodeRun,
 * passing it a copy of the params plus the user, and returns its map with a "flag" entry. setUser
 * and setParams must be called before execute. doAction builds the call arguments and sets the
 * flag. doInterface makes the call and turns an exception into a map with flag "false" and a
 * localized errmsg.
 */
package com.zalmevel.ebuilder.form.extend.service.impl.javaaction;

import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.form.common.customjavacode.CustomJavaCodeRun;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Ebuilder数据接口：按interfacePath执行自定义Java接口，并在结果中补充flag字段
 */
public class EbCommonEbuilderDataInterface  {
	
	private static final Logger logger = LoggerFactory.getLogger(EbCommonEbuilderDataInterface.class);

    private SimpleEmployee user;
    private Map<String, Object> params;

    /**
     * A null user short-circuits to an empty map with no flag. The helper turns that map into an
     * empty JSON object, and the caller treats it as success.
     */
    public Map<String, String> execute() {
        if (user == null) {
            // 无用户时返回空结果
            return new HashMap<>();
        }
        Map<String, String> result = this.doAction();
    
        return result;
    }
    
    private Map<String, String> doAction() {
    	 Map<String, String> executeResult = new HashMap();
         // dataIds is used only to label log lines, not to select the code that runs.
         String dataIds = Util.null2String(params.get("dataIds"));
         String interfacePath = Util.null2String(params.get("interfacePath"));
         String javafileaddress = interfacePath;
         // A missing or empty interfacePath skips the call and returns an empty map with no flag.
         if (!javafileaddress.equals("")) {
             Map<String, Object> param = new HashMap<>();
             param.put("user", user);
             // The params are copied after "user" is set, so a "user" key in params replaces the
             // employee passed to setUser.
             if(Objects.nonNull(params)) {
            	 for (Map.Entry<String, Object> p : params.entrySet()){
            		 param.put(p.getKey(), p.getValue());
            	 }
             }
             Object result = this.doInterface(dataIds, javafileaddress, param);
             // Only a HashMap result is adopted. Any other return type leaves the empty
             // executeResult, which carries no flag.
             if (result instanceof HashMap) {
	             	 executeResult = (Map<String, String>) result;
		             // An errmsg always forces flag "false", even if the code returned "true". The
		             // error is logged only when dataIds is present.
		             if(executeResult.containsKey("errmsg")) {
		        		executeResult.put("flag", "false");;
		        		if(Objects.nonNull(params) && Objects.nonNull(params.get("dataIds"))) {
		        			logger.error(" CustomJavaCodeError== dataIds:{}, errmsg:{}", params.get("dataIds"), executeResult.get("errmsg"));
		        		}
		        	}else {
		        		// A flag the code set itself is kept. For example, {flag:"false"} with no
		        		// errmsg stays "false"; only a result with no flag gets "true".
		        		if (!executeResult.containsKey("flag")) {
		    				executeResult.put("flag","true");
		    			}
		        	}
             }
         }
         return executeResult;
    }
    
    private  Object doInterface(String dataIds, String javafileaddress, Map<String, Object> param){
    	Object result = null;
    	try {
    		// A null return becomes an empty HashMap, which doAction then marks with flag "true".
    		result = Optional.ofNullable(CustomJavaCodeRun.run(javafileaddress, param)).orElse(new HashMap<>());
    		if (result instanceof HashMap) {
           	 Map<String, String> executeResult = (Map) result;
	             if(executeResult.containsKey("errmsg")) {
	        		executeResult.put("flag", "false");;
	        		}
           }
		}catch (Exception e) {
        	// When run throws, result is still null, so a new map is created carrying flag "false"
        	// and the localized errmsg. doAction then takes its errmsg branch.
        	logger.error(" data:{}, doInterfaceException== err:{}, msg{} <<",dataIds,e.getMessage(),ExceptionUtils.getStackTrace(e));
        	if(Objects.isNull(result)) {
        		result = new HashMap<>();
        	} 
        	((Map) result).put("flag", "false");
    		((Map) result).put("errmsg", SystemEnv.getHtmlLabelName(190096L,"自定义接口执行异常"));
			
		}
    	return Objects.isNull(result) ? new HashMap<>().put("flag", "false") : result;
    	}

    public void setUser(SimpleEmployee user) {
        this.user = user;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }
}
