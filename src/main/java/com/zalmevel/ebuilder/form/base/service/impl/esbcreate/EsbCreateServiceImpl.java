/*
 * Builds the display payload for one app, one object and, optionally, one button. The result has
 * "app" and "obj" entries, each a one-element list of id/content/name maps, plus a "button" list
 * when buttonId is not -1. The app name comes from the app RPC, the object name from the object
 * table and the button name from the button table. Names are translated or suffixed first and then
 * copied into both "content" and "name".
 */
package com.zalmevel.ebuilder.form.base.service.impl.esbcreate;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.i18n.tool.util.I18nLanguageUtil;
import com.zalmevel.ebuilder.common.module.app.entity.AppEntity;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.service.esbcreate.EsbCreateService;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.button.Button;
import com.zalmevel.ebuilder.form.common.utils.LanguageUtil;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.rpc.AppRestRPCService;
import com.zalmevel.ebuilder.form.sdk.dao.button.ButtonDao;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class EsbCreateServiceImpl implements EsbCreateService {
	private static final Logger logger = LoggerFactory.getLogger(EsbCreateServiceImpl.class);

	@Autowired
	private AppRestRPCService appRest;

	@Autowired
	private ObjDao objDao;

	@Autowired
	private ButtonDao buttonDao;

	@Override
	public Map<String, Object> getNameForEsbCreate(Long appId, Long objId, Long buttonId, SimpleEmployee user) {
		Map<String, Object> result = new HashMap<>();

		Map<String, Object> app = new HashMap<>();
		Map<String, Object> obj = new HashMap<>();
		Map<String, Object> button = new HashMap<>();

		String appName = "";
		// A failed or empty app lookup is logged and leaves appName as the empty string, so the
		// result still carries the app id with a blank name.
		try {
			WeaResult<AppEntity> dataResult = appRest.info(appId);
			if (dataResult != null) {
				AppEntity appEntity = dataResult.getData();
				if (appEntity != null) {
					appName = appEntity.getName();
				}
			}
		} catch (Exception e) {
			logger.error("error", e);
		}

		app.put("id", StringUtils.toString(appId));
		app.put("content", appName);
		app.put("name", appName);
		List<Map<String, Object>> appList = new ArrayList<>();
		appList.add(app);

		// The object and the button are both read within the user's tenant.
		Obj objinfo = objDao.selectByPrimaryKey(objId, user.getTenantKey());
		obj.put("id", StringUtils.toString(objId));
		obj.put("content", objinfo.getName());
		obj.put("name", objinfo.getName());
		List<Map<String, Object>> objList = new ArrayList<>();
		objList.add(obj);

		Button buttonInfo = buttonDao.selectButtonById(StringUtils.toString(buttonId), user.getTenantKey());
		String buttonName = "";
		String typeKey = "";
		if (buttonId != -1) {

			int languageId = I18nLanguageUtil.getLangId(user.getEmployeeId());

			// System buttons (system flag 1) have their stored name replaced by the translation
			// for their button key in the user's language before any suffix is added.
			if (buttonInfo.getSystem() == 1) {
				buttonInfo.setName(LanguageUtil.transLanguageBtnName(buttonInfo.getButtonKey(), buttonInfo.getName(),
						user.getTenantKey(), languageId));
			}
			buttonName = Util.null2String(buttonInfo.getName());
			// The two save keys get a parenthesised localized label appended, so a system "save"
			// button ends up as its translated name followed by "(" label ")"; any other key keeps
			// the bare name.
			if ("save".equals(buttonInfo.getButtonKey())) {
				buttonName += "(" + SystemEnv.getHtmlLabelName(189956, "新建保存") + ")";
			} else if ("editSave".equals(buttonInfo.getButtonKey())) {
				buttonName += "(" + SystemEnv.getHtmlLabelName(189957, "编辑保存") + ")";
			}
			// typeKey follows the same system flag as the translation step: 1 gives "system",
			// anything else gives "custom".
			if (buttonInfo.getSystem().equals(1)) {
				typeKey = "system";
			} else {
				typeKey = "custom";
			}

			button.put("id", StringUtils.toString(buttonId));
			button.put("content", buttonName);
			button.put("name", buttonName);
			button.put("buttonLocation", "after"); // 固定为after
			button.put("typeKey", typeKey);

			List<Map<String, Object>> buttonList = new ArrayList<>();
			buttonList.add(button);
			// When buttonId is -1 this block is skipped and the result has no "button" key at all,
			// only "app" and "obj".
			result.put("button", buttonList);
		}

		result.put("app", appList);
		result.put("obj", objList);

		return result;
	}

}
