/*
 * Back-fills open-page actions for list fields whose link is the generic card-page address. Run
 * reads the legacy list-field rows and turns each matching row into one ListFieldAction that
 * carries a JSON page descriptor. It collects the actions in memory and inserts them in chunks.
 * Rows with any other hrefLink produce nothing, and an empty result skips the insert.
 */
package com.zalmevel.ebuilder.form.upgrade.run;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.i18n.tool.util.I18nContextUtil;
import com.zalmevel.ebuilder.form.common.entity.list.ListFieldAction;
import com.zalmevel.ebuilder.form.common.upgrade.UpgradeRun;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListFieldActionDao;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListFieldDao;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Run202204110001 implements UpgradeRun {
    private static final Logger logger = LoggerFactory.getLogger(Run202204110001.class);
    private final EbCommonListFieldDao ebCommonlistFieldDao = I18nContextUtil.getBean(EbCommonListFieldDao.class);
    private final EbCommonListFieldActionDao ebCommonlistFieldActionDao = I18nContextUtil.getBean(EbCommonListFieldActionDao.class);

    @Override
    public void run() {
        // Each row is a column map, so the keys read below (hrefLink, id, tenant_key, creator,
        // objId, appId, opentype, pageWidth) must match what this query returns.
        List<Map<String, Object>> listFields = ebCommonlistFieldDao.getListFieldForHistoryData();
        List<ListFieldAction> listFieldActions = new ArrayList<>();
        for (Map<String, Object> listField : listFields) {
            // Only an exact string match qualifies, with the placeholders included literally.
            if ("/sp/ebdfpage/card/0/$objid$/$dataid$".equals(StringUtils.toString(listField.get("hrefLink")))) {
                ListFieldAction listFieldAction = new ListFieldAction();
                listFieldAction.setShowOrder(0);
                listFieldAction.setListFieldId(Util.getLongValue(StringUtils.toString(listField.get("id"))));
                // Each action gets a fresh id, while the row's own id becomes the owning list
                // field id set above.
                listFieldAction.setId(IdGenerator.generate());
                listFieldAction.setTenantKey(StringUtils.toString(listField.get("tenant_key")));
                listFieldAction.setCreator(Util.getLongValue(StringUtils.toString(listField.get("creator"))));
                listFieldAction.setCreateTime(DateUtils.getCurrentTimestamp());
                listFieldAction.setActionType("openpage");
                listFieldAction.setEnable(1);
                listFieldAction.setUrlType("0");
                listFieldAction.setDatarule("[]");
                listFieldAction.setOpenType("1");
                // The template descriptor has a blank pageId and appid, which are filled from the
                // row below. The localized label supplies both the action name and the page name,
                // and the single param passes the data id.
                String url = "{\"openMode\":\"0\",\"name\":\"" + SystemEnv.getHtmlLabelName(189922, "显示布局") + "\",\"page\":{\"pageId\":\"\",\"openMode\":\"0\",\"pageName\":\""
                        + SystemEnv.getHtmlLabelName(189922, "显示布局") + "\",\"pageType\":\"LAYOUT\",\"appid\":\"\",\"pageViewType\":\"0\"},\"params\":[{\"name\":\"id\",\"nameType\":\"dataId\",\"value\":{\"id\":\"5\",\"content\":\"" + SystemEnv.getHtmlLabelName(189923, "数据") + "ID\"},\"type\":\"FORMFIELDS\"}]}";
                JSONObject urlObject = JSON.parseObject(url);
                JSONObject page = urlObject.getJSONObject("page");
                // The page id is the row's objId behind a "0/" prefix, so objId 42 gives "0/42".
                page.put("pageId", "0/" + StringUtils.toString(listField.get("objId")));
                page.put("appid", StringUtils.toString(listField.get("appId")));
                urlObject.put("page", page);
                // Only opentype "0" or "1" keeps openMode "0". Any other value, such as "2",
                // switches to openMode "1" with a window width taken from pageWidth.
                if (!"0".equals(StringUtils.toString(listField.get("opentype"))) && !"1".equals(StringUtils.toString(listField.get("opentype")))) {
                    urlObject.put("openMode", "1");
                    // pageWidth is treated as a percentage, so 80 becomes "80%".
                    urlObject.put("winSizeNew", StringUtils.toString(listField.get("pageWidth")) + "%");
                } else {
                    urlObject.put("openMode", "0");
                }
                listFieldAction.setUrl(JSON.toJSONString(urlObject));
                listFieldActions.add(listFieldAction);
            }
        }
        if (Util.isNotEmpty(listFieldActions)) {
            // At most 1000 actions go into each addList call, so 2500 actions are inserted as
            // 1000, 1000 and 500.
            List<List<ListFieldAction>> partition = Lists.partition(listFieldActions, 1000);
            for (List<ListFieldAction> fieldActions : partition) {
                ebCommonlistFieldActionDao.addList(fieldActions);
            }
        }
    }
}
