/*
 * Handles a custom-action request. It resolves the acting user, checks for an interface path,
 * builds the parameter map and runs it through EbCommonDataHelper. It then turns the returned JSON
 * into a response with status, refresh flags, success and fail counts and messages. The failure
 * fields are set first, and each failure case returns early with status false.
 */
package com.zalmevel.ebuilder.form.extend.service.impl.javaaction;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.i18n.tool.util.I18nLanguageUtil;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.request.javaaction.JavaActionRequest;
import com.zalmevel.ebuilder.form.base.utils.distribute.DistributeUtil;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.service.javaaction.JavaActionService;
import com.zalmevel.ebuilder.form.externalShare.ExternalShareUtil;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/*
 * 功能描述：接口地址自定义添加
 *
 */
@Service("ebuilderform_EbCommonJavaActionServiceImpl")
public class EbCommonJavaActionServiceImpl implements JavaActionService {

    @Autowired
    private EbCommonDataHelper ebCommondataHelper;

    
    @Autowired
	private ObjDao objDao;
    
    @Autowired
	private DistributeUtil distributeUtil;
    
    @Autowired
    private ExternalShareUtil externalShareUtil;

    private static final Logger log = LoggerFactory.getLogger(EbCommonJavaActionServiceImpl.class);

    @Override
    public JSONObject doCustomAction(JavaActionRequest javaActionRequest, SimpleEmployee emp) {
    	// The user is first passed through the distribution step and then through the
    	// external-share lookup. Each step may replace emp, and the later steps use the final
    	// value.
    	emp = distributeUtil.beforeDoAction(javaActionRequest.getCustomParam(), emp);
    	emp = externalShareUtil.getExternalShareUser(javaActionRequest.getCustomParam(), emp);
        JSONObject result = new JSONObject();
        String tenantKey = emp.getTenantKey();
		int langId = I18nLanguageUtil.getLangId(emp.getEmployeeId().longValue());
        result.put("status",false);
        result.put("needRefresh", false);
        result.put("refreshCard",false);
        // This check runs before any tenant setup or data lookup, so a request without an
        // interface path costs nothing beyond building the user.
        if(Util.isEmpty(javaActionRequest) || Util.isEmpty(javaActionRequest.getInterfacePath())) {
			result.put("failMsg",SystemEnv.getHtmlLabelName(190093L, langId, tenantKey,"请勾选数据执行自定义接口动作或联系管理员检查后台自定义接口地址是否异常")+ "！");
			return result;
        }
        String eteamsId = UserUtils.getEteamsId();
		// The tenant info is built before the helper runs the custom code.
		UserUtils.buildTenantInfo(emp.getTenantKey(), emp.getEmployeeId(), eteamsId);
        Map<String,Object> customMap = new HashMap<>();
        log.info("doCustomAction= dataIds:{}, objId:{}, interfacePath:{}, eteamsId:{} <<", javaActionRequest.getDataIds(), javaActionRequest.getObjId(), javaActionRequest.getInterfacePath(), eteamsId);
        customMap.put("dataIds",javaActionRequest.getDataIds());
        customMap.put("obj_id",javaActionRequest.getObjId());
        customMap.put("interfacePath",javaActionRequest.getInterfacePath());
        customMap.put("form_data_id",javaActionRequest.getFormDataId());
        customMap.put("eteamsId", eteamsId);
        customMap.put("cusParams", javaActionRequest.getCusParams());
        customMap.put("interfaceType", Util.null2String(javaActionRequest.getInterfaceType()));
        // The app id is found from the object id and added to the parameters as "appId".
        Long appId = this.objDao.getappIdById(emp.getTenantKey(), Util.getLongValue(javaActionRequest.getObjId()));
		customMap.put("appId", appId);
        JSONObject dataInterfaceResult = ebCommondataHelper.doInterface(emp, customMap);

        // The count is the number of comma-separated ids. "11,12,13" gives 3, and "11,12," also
        // gives 2 under String.split's dropping of trailing empty parts. This count is reported as
        // failNum or as the default successNum.
        int dataCount = Util.isEmpty(javaActionRequest.getDataIds()) ? 0 : javaActionRequest.getDataIds().split(",").length;
        // A null result means the helper caught an exception. failNum here is the int count,
        // whereas later branches put the string dataNum.
        if(Objects.isNull(dataInterfaceResult)) {
        	result.put("failNum",dataCount);
        	result.put("failMsg",SystemEnv.getHtmlLabelName(190094L, langId, tenantKey,"接口执行异常") + "，" + SystemEnv.getHtmlLabelName(190015L,"请联系管理员查看日志")+ "！");
            return result;
        }
        
		String dataNum = Util.null2String(Integer.valueOf(dataCount));
        // An errmsg from the custom code is checked before the flag, so its own text becomes the
        // failMsg.
        if(Objects.nonNull(dataInterfaceResult.get("errmsg"))){
        	result.put("failNum",dataNum);
        	result.put("successNum","0");
            result.put("failMsg",dataInterfaceResult.get("errmsg"));
            return result;
        }
        // A flag that is present but not "true" (compared ignoring case) fails with a generic
        // message. A missing flag falls through to success.
        if(Objects.nonNull(dataInterfaceResult.get("flag")) && !(Boolean.parseBoolean(Util.null2String(dataInterfaceResult.get("flag"))))) {
        	result.put("failNum",dataNum);
        	result.put("successNum","0");
        	result.put("failMsg",SystemEnv.getHtmlLabelName(190095L, langId, tenantKey,"接口执行中异常") + "，" + SystemEnv.getHtmlLabelName(190015L,"请联系管理员查看日志")+ "！");
            return result;
        }
        result.put("status",true);
        String needRefresh1 = Util.null2String(dataInterfaceResult.get("needRefresh"));
        String refreshCard1 = Util.null2String(dataInterfaceResult.get("refreshCard"));
        String successedIds = Util.null2String(dataInterfaceResult.get("successedIds"));
        String successNum = Util.null2String(dataInterfaceResult.get("successNum"));
        String successMsg = Util.null2String(dataInterfaceResult.get("successMsg"));
        String failNum = Util.null2String(dataInterfaceResult.get("failNum"));
        String failMsg = Util.null2String(dataInterfaceResult.get("failMsg"));
        // needRefresh defaults to true when the code leaves it empty: "" gives true, "false" gives
        // false, "TRUE" gives true. refreshCard defaults to false: "" gives false and "true" gives
        // true.
        boolean needRefresh = "".equals(needRefresh1) || Boolean.parseBoolean(needRefresh1);
        boolean refreshCard = !"".equals(refreshCard1) && Boolean.parseBoolean(refreshCard1);

        result.put("needRefresh",needRefresh);
        result.put("refreshCard",refreshCard);
        // When the code reports no successedIds or successNum, the request's own dataIds and count
        // are used. This means every requested row counts as succeeded.
        result.put("successedIds",getDefaultValue(successedIds, javaActionRequest.getDataIds()));
        result.put("successNum",getDefaultValue(successNum, dataNum));

		// With no dataIds, a plain success label is used. Otherwise a count label is used with
		// dataNum as its argument; for three ids it reads "3条数据成功执行自定义接口!". In both cases a
		// non-empty successMsg from the code wins.
		String returnSuccessMsg = Util.isEmpty(javaActionRequest.getDataIds())
        ? getDefaultValue(successMsg, SystemEnv.getHtmlLabelName(209846L, langId, tenantKey,"成功执行自定义接口"))
        : getDefaultValue(successMsg, SystemEnv.getHtmlLabelName(150284L, langId, tenantKey,dataNum + "条数据成功执行自定义接口!", Collections.singletonList(dataNum)));

        result.put("successMsg", returnSuccessMsg);
        result.put("failNum",getDefaultValue(failNum,"0"));
        result.put("failMsg",getDefaultValue(failMsg,""));
        return result;
    }

    /**
     * Only the empty string falls back to def. Any other value, including whitespace, is returned
     * unchanged.
     */
    private String getDefaultValue(String s,String def){
        return "".equals(s) ? def : s;
    }
}
