package com.zalmevel.ebuilder.form.extend.service.impl.javaaction;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.Map;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/*
 * 功能描述：自定义类
 */
@Component
public class EbCommonDataHelper {
	
    private static final Logger logger = LoggerFactory.getLogger(EbCommonDataHelper.class);
    
    /** Runs the data interface; its result, or null when it fails. */
    public JSONObject doInterface(SimpleEmployee user, Map<String, Object> params) {
    	// One data interface per call: its user and params are fields, so a shared one would mix requests.
    	EbCommonEbuilderDataInterface ebCommonebuilderDataInterface = new EbCommonEbuilderDataInterface();
    	ebCommonebuilderDataInterface.setUser(user);
    	ebCommonebuilderDataInterface.setParams(params);
        try {
            Map<String, String> execute = ebCommonebuilderDataInterface.execute();
            // Round-trips through a JSON string to turn the plain string map into a JSONObject for
            // the caller.
            return JSONObject.parseObject(JSONObject.toJSONString(execute));
        } catch (Exception e) {
        	logger.info("{} 执行自定义接口动作异常 err:{}, msg:{}", params.get("dataIds"), e.getMessage(), ExceptionUtils.getStackTrace(e));
        	// The service reads null as a failed run and reports every selected row as failed.
        	return null;
        }
    }

}
