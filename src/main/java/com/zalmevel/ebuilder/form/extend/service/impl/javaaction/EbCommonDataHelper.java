package com.zalmevel.ebuilder.form.extend.service.impl.javaaction;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.Map;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/*
 * 功能描述：自定义类
 */
@Component
public class EbCommonDataHelper {
	
	@Autowired
	private EbCommonEbuilderDataInterface ebCommonebuilderDataInterface;
    private JSONObject dataInterfaceResult = null;
    
    private static final Logger logger = LoggerFactory.getLogger(EbCommonDataHelper.class);
    
    public void doInterface(SimpleEmployee user, Map<String, Object> params) {
    	ebCommonebuilderDataInterface.setUser(user);
    	ebCommonebuilderDataInterface.setParams(params);
        try {
            Map<String, String> execute = ebCommonebuilderDataInterface.execute();
            dataInterfaceResult = JSONObject.parseObject(JSONObject.toJSONString(execute));
        } catch (Exception e) {
        	dataInterfaceResult = null;
        	logger.info("{} 执行自定义接口动作异常 err:{}, msg:{}", params.get("dataIds"), e.getMessage(), ExceptionUtils.getStackTrace(e));
        }
    }

    public JSONObject getDataInterfaceResult() {
        return dataInterfaceResult;
    }

}
