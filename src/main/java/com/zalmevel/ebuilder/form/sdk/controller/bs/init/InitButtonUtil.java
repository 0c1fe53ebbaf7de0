/*
 * Seeds and extends the template button set, the buttons stored under object id 0 and tenant
 * "all_teams". initAllButton does nothing when template buttons already exist. Otherwise it builds
 * a Button for each key of a fixed list through addButtons and buildButton, numbers them from
 * 1000, and derives per-key JSON display positions, icons, the enabled flag and vform support. It
 * then writes them in one batch and evicts the cached template button list so readers reload it.
 * insertNewButtonBaseData later adds one template button whose key is missing, giving it the id
 * after the largest existing template id.
 */
package com.zalmevel.ebuilder.form.sdk.controller.bs.init;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum;
import com.zalmevel.ebuilder.form.base.utils.EbCache;
import com.zalmevel.ebuilder.form.common.entity.button.Button;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.common.utils.button.ButtonKeyEnum;
import com.zalmevel.ebuilder.form.common.utils.button.ButtonType;
import com.zalmevel.ebuilder.form.common.utils.button.GroupType;
import com.zalmevel.ebuilder.form.core.dao.button.po.ButtonPO;
import com.zalmevel.ebuilder.form.core.service.button.ButtonBaseService;
import com.zalmevel.ebuilder.form.sdk.dao.button.ButtonDao;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class InitButtonUtil {
    @Autowired
    private ButtonDao buttonDao;

    @Autowired
    private ButtonBaseService buttonBaseService;

    @Autowired
    private EbCache ebcache;

    public void initAllButton() {
        // Makes initialisation run at most once: any template button already stored under obj 0
        // for "all_teams" stops the method before anything is built or written.
        List<Button> baseButtonList = buttonDao.getButtonList(0L, null, "all_teams");
        if (Util.isNotEmpty(baseButtonList)) {
            return;
        }
        //默认全部插入
        List<Button> buttonList = new ArrayList<>();
        ArrayList<String> unableButtons = new ArrayList<>();

        // Keys in this list get supportVform 1 at the end of the loop; every other key gets 0.
        List<ButtonKeyEnum> vformButtonList = Arrays.asList(ButtonKeyEnum.tableExp,
                ButtonKeyEnum.follow,
                ButtonKeyEnum.unfollow,
                ButtonKeyEnum.batchFollow,
                ButtonKeyEnum.batchUnfollow,
                ButtonKeyEnum.myFollows,
                ButtonKeyEnum.quickOrder,
                ButtonKeyEnum.personalization);
        // List position fixes each button's id and showOrder in the loop below, so inserting a key
        // in the middle renumbers every key after it.
        List<ButtonKeyEnum> needAddList = Arrays.asList(
                ButtonKeyEnum.save,
                ButtonKeyEnum.saveAndCreate,
                ButtonKeyEnum.tempSave,
                ButtonKeyEnum.editSave,
                ButtonKeyEnum.cancel,
                ButtonKeyEnum.edit,
                ButtonKeyEnum.copy,
                ButtonKeyEnum.saveAndCopy,
                ButtonKeyEnum.delete,
                ButtonKeyEnum.print,
                ButtonKeyEnum.tableAdd,
                ButtonKeyEnum.tableExp,
                ButtonKeyEnum.follow,
                ButtonKeyEnum.unfollow,
                ButtonKeyEnum.batchFollow,
                ButtonKeyEnum.batchUnfollow,
                ButtonKeyEnum.myFollows,
                ButtonKeyEnum.prevData,
                ButtonKeyEnum.nextData,
                ButtonKeyEnum.batchAdd,
                ButtonKeyEnum.batchEdit,
                ButtonKeyEnum.batchEditValue,
                ButtonKeyEnum.tableDelete,
                ButtonKeyEnum.batchAddSave,
                ButtonKeyEnum.batchEditSave,
                ButtonKeyEnum.tableImp,
                ButtonKeyEnum.batchPubTags,
                ButtonKeyEnum.batchMyTags,
                ButtonKeyEnum.likeBtn,
                ButtonKeyEnum.disLikeBtn,
                ButtonKeyEnum.share,
                ButtonKeyEnum.shareToMe,
                ButtonKeyEnum.batchShare,
                ButtonKeyEnum.batchPrint,
                ButtonKeyEnum.batchAggregationPrint,
                ButtonKeyEnum.mattersForward,
                ButtonKeyEnum.initializeColumnWidth,
                ButtonKeyEnum.messageReceiveSet,
                ButtonKeyEnum.externalShare,
                ButtonKeyEnum.exportPDF,
                ButtonKeyEnum.todoBtn,
                ButtonKeyEnum.todoListBtn,
                ButtonKeyEnum.quickOrder,
                ButtonKeyEnum.personalization);

        addButtons(buttonList, needAddList);
        // Keys collected here are stored with enable 0; every other key gets 1, apart from likeBtn
        // and disLikeBtn, which are forced to 0 further down.
        unableButtons.add("follow");
        unableButtons.add("unfollow");
        unableButtons.add("batchFollow");
        unableButtons.add("batchUnfollow");
        unableButtons.add("myFollows");
        unableButtons.add("batchEdit");
        unableButtons.add("batchAggregationPrint");
        unableButtons.add("saveAndCopy");
        unableButtons.add("batchPrint");
        unableButtons.add("exportPDF");
        unableButtons.add("todoListBtn");
        unableButtons.add("todoBtn");
        unableButtons.add("quickOrder");
        for (int i = 0; i < buttonList.size(); i++) {
            Button btn = buttonList.get(i);
            // Id and showOrder both come from the list index: save, the first key, gets 1000, and
            // print, the tenth, gets 1009.
            btn.setId(Util.getLongValue(1000 + i));
            btn.setTenantKey("all_teams");
            btn.setObjId(0L);
            btn.setShowOrder(1000 + i);
            btn.setDeleteType(0);
            btn.setCreateTime(DateUtils.getCurrentTimestamp());
            btn.setUpdateTime(DateUtils.getCurrentTimestamp());
            btn.setSystem(1);
            String buttonType = btn.getButtonType();
            btn.setButtonType(buttonType);
            // Moves personalization to the very end of the ordering, whatever its index.
            if (btn.getButtonKey().equals("personalization")) {
                btn.setShowOrder(999999);
            }
            //处理显示位置,与按钮类型不一样，按钮类型是FORM，但是显示位置是在form
            if (buttonType.startsWith("FORM_")) {
                JSONObject obj = new JSONObject();
                // The JSON key comes from the part of the type after "FORM_": a type FORM_EDIT
                // gives "edit_" followed by the form group code. copy, delete, print and share go
                // in the top-right drop-down and all other form buttons go top-right.
                obj.put(buttonType.split("_")[1].toLowerCase() + "_" + GroupType.Form.getCode(), (btn.getButtonKey().equals("copy") || btn.getButtonKey().equals("delete") || btn.getButtonKey().equals("print") || btn.getButtonKey().equals("share")) ? Arrays.asList("rightTopDropDown") : Arrays.asList("rightTop"));
                btn.setShowPosition(obj.toJSONString());
            }
            // Only the first matching branch of this chain runs, and it replaces any position set
            // just above, so a key handled here loses its FORM_ position.
            if (btn.getButtonType().equals(ButtonType.FOLLOW.toString())) {
                JSONObject showPosition = new JSONObject();
                showPosition.put("show_form", Collections.singletonList("rightTop"));
                showPosition.put("listId_table", Collections.singletonList("LineEndDropDown"));
                btn.setShowPosition(showPosition.toJSONString());
            } else if (matchBatchOperation(btn.getButtonKey())) {
                JSONObject showPosition = new JSONObject();
                showPosition.put("listId_table", Collections.singletonList("rightTopBatch"));
                btn.setShowPosition(showPosition.toJSONString());
            } else if ((btn.getButtonKey().equals("myFollows") || btn.getButtonKey().equals("personalization") || btn.getButtonKey().equals("initializeColumnWidth") || btn.getButtonKey().equals("quickOrder") || btn.getButtonKey().equals("shareToMe"))) {
                JSONObject showPosition = new JSONObject();
                showPosition.put("listId_table", Collections.singletonList("rightTopDropDown"));
                btn.setShowPosition(showPosition.toJSONString());
            } else if ((btn.getButtonKey().equals("copy") || btn.getButtonKey().equals("mattersForward") || btn.getButtonKey().equals("messageReceiveSet") || btn.getButtonKey().equals("externalShare"))) {
                JSONObject showPosition = new JSONObject();
                showPosition.put("show_form", Collections.singletonList("rightTopDropDown"));
                showPosition.put("edit_form", Collections.singletonList("rightTopDropDown"));
                btn.setShowPosition(showPosition.toJSONString());
            } else if (btn.getButtonKey().equals("saveAndCopy")) {
                JSONObject showPosition = new JSONObject();
                showPosition.put("add_form", Collections.singletonList("rightTopDropDown"));
                btn.setShowPosition(showPosition.toJSONString());
            } else if (btn.getButtonKey().equals("prevData") || btn.getButtonKey().equals("nextData")) {
                JSONObject showPosition = new JSONObject();
                showPosition.put("show_form", Collections.singletonList("rightTop"));
                btn.setShowPosition(showPosition.toJSONString());
            } else if (buttonType.equalsIgnoreCase(ButtonType.TODOBTN.getName())) {
                String todoIconPath = "{\"path\":\"#icon-approval\",\"style\":{\"color\":\"#999\",\"bgColor\":\"\"}}";
                btn.setIconPath(todoIconPath);
                JSONObject showPosition = new JSONObject();
                showPosition.put("show_form", Collections.singletonList("rightTopDropDown"));
                showPosition.put("listId_table", Collections.singletonList("LineEndDropDown"));
                btn.setShowPosition(showPosition.toJSONString());
            }
            // The previous and next data buttons show only an arrow icon; this is set separately
            // from the position chain above, which already put them top-right on the show form.
            if (btn.getButtonKey().equals("prevData")) {
                btn.setOnlyIcon(1);
                btn.setIconPath("{\"path\":\"#icon-left-arrow02\",\"style\":{\"color\":\"#999\",\"bgColor\":\"\"}}");
            } else if (btn.getButtonKey().equals("nextData")) {
                btn.setOnlyIcon(1);
                btn.setIconPath("{\"path\":\"#icon-Right-arrow02\",\"style\":{\"color\":\"#999\",\"bgColor\":\"\"}}");
            }
            // Comes after the chain, so for exportPDF this position always wins over anything the
            // chain set.
            if (btn.getButtonKey().equals("exportPDF")) {
                JSONObject showPosition = new JSONObject();
                showPosition.put("show_form", Collections.singletonList("rightTopDropDown"));
                btn.setShowPosition(showPosition.toJSONString());
            }
            //设置按钮是否可用默认为1
            btn.setEnable(unableButtons.contains(btn.getButtonKey()) ? 0 : 1);

            // Like and dislike each carry a normal and a selected icon and are placed on the show
            // form and in the table row-end drop-down, always disabled at seed time.
            if (btn.getButtonKey().equals("likeBtn")) {
                JSONObject showPosition = new JSONObject();
                showPosition.put("show_form", Collections.singletonList("rightTop"));
                showPosition.put("listId_table", Collections.singletonList("LineEndDropDown"));
                btn.setIconPath("{\"path\":\"#icon-satisfied-o\",\"style\":{\"bgColor\":\"#ffffff\",\"color\":\"#111111\"}}");
                btn.setIconSelectedPath("{\"path\":\"#icon-satisfied\",\"style\":{\"bgColor\":\"\",\"color\":\"#999\"}}");
                btn.setShowPosition(showPosition.toJSONString());
                btn.setEnable(0);
            } else if (btn.getButtonKey().equals("disLikeBtn")) {
                JSONObject showPosition = new JSONObject();
                showPosition.put("show_form", Collections.singletonList("rightTop"));
                showPosition.put("listId_table", Collections.singletonList("LineEndDropDown"));
                btn.setIconPath("{\"path\":\"#icon-step-on\",\"style\":{\"color\":\"#111111\",\"bgColor\":\"#ffffff\"}}");
                btn.setIconSelectedPath("{\"path\":\"#icon-step-on-o\",\"style\":{\"color\":\"#999\",\"bgColor\":\"\"}}");
                btn.setOnlyIcon(0);
                btn.setShowPosition(showPosition.toJSONString());
                btn.setEnable(0);
            }

            // valueOf turns the stored key back into the enum constant so it can be looked up in
            // the vform list.
            if (vformButtonList.contains(ButtonKeyEnum.valueOf(btn.getButtonKey()))) {
                btn.setSupportVform(1);
            } else {
                btn.setSupportVform(0);
            }
        }
        // All template buttons are inserted in one call, and only afterwards is the cached button
        // list for obj 0 removed, so the next read loads the new rows.
        buttonDao.addList(buttonList);
        ebcache.del(CacheKeyPrefixEnum.getButtons.getKey(0L));

    }

    /**
     * 新加需要默认插入的按钮
     *
     * @param buttonList  buttonList
     * @param needAddList needAddList
     */
    private void addButtons(List<Button> buttonList, List<ButtonKeyEnum> needAddList) {
        // Keeps the order of needAddList, which the caller relies on for numbering.
        for (ButtonKeyEnum buttonKeyEnum : needAddList) {
            Button button = buildButton(buttonKeyEnum);
            buttonList.add(button);
        }
    }

    /**
     * 新加的按钮需要初始化
     *
     * @param buttonKeyEnum buttonKeyEnum
     */
    public Button buildButton(ButtonKeyEnum buttonKeyEnum) {
        // A key with no button type yields a blank Button with no key, name or type set.
        if (buttonKeyEnum.getButtonType() == null) {
            return new Button();
        }
        return new Button(buttonKeyEnum.toString(), buttonKeyEnum.getDesc(), buttonKeyEnum.getButtonType());
    }

    /**
     * 批量操作按钮
     *
     * @param buttonKey buttonKey
     * @return boolean
     */
    private boolean matchBatchOperation(String buttonKey) {
        String[] buttonKeys
                = {"batchFollow", "batchUnfollow", "batchEditValue", "tableDelete", "batchMyTags",
                "batchPubTags", "batchShare", "batchPrint", "batchAdd", "batchAddSave", "batchEditSave", "batchEdit"};
        // A key matches when it is contained in one of the listed names, so every listed name
        // matches itself, for example tableDelete.
        return Arrays.stream(buttonKeys).anyMatch(keys -> keys.contains(buttonKey));
    }

    /**
     * 插入新的按钮基础数据
     *
     * @param button    按钮
     * @param showOrder 排序
     */
    public void insertNewButtonBaseData(ButtonPO button, Integer showOrder) {
        // The employee carries only the template tenant and is used just to read the template
        // buttons.
        SimpleEmployee user = new SimpleEmployee();
        user.setTenantKey("all_teams");
        QueryWrapper<ButtonPO> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("button_key", button.getButtonKey());
        queryWrapper.eq("obj_id", 0);
        // The button is inserted only when no template row (obj_id 0) with the same key exists, so
        // calling again with the same key changes nothing.
        List<ButtonPO> list = buttonBaseService.list(queryWrapper);
        if (CollectionUtils.isEmpty(list)) {
            List<ButtonPO> buttonBaseList = buttonBaseService.getButtonListByObjId(0L, user);//获取下模板下按钮
            // The largest id among the current template buttons decides the new id.
            Optional<ButtonPO> max = buttonBaseList.stream().max(Comparator.comparing(BaseEntity::getId));//最大的id
            Integer i = 1;
            if (max.isPresent()) {
                ButtonPO buttonPO = max.get();
                // The id is read back as an int through its string form; with no template buttons
                // at all, i stays 1.
                i = Util.getIntValue(Util.null2String(buttonPO.getId()));
            }
            // With a largest template id of 1043 the new button gets id 1044, and also showOrder
            // 1044 when none is given; with no template buttons it gets id 2.
            button.setId(Util.getLongValue(i + 1));
            button.setTenantKey("all_teams");
            button.setObjId(0L);//模板默认给0
            button.setShowOrder(Util.emptyOr(showOrder, i + 1));//如果没传排序 id +1排
            button.setDeleteType(0);
            button.setCreateTime(DateUtils.getCurrentTimestamp());
            button.setUpdateTime(DateUtils.getCurrentTimestamp());
            button.setSystem(1);//系统按钮
            // An unset vform flag is stored as 0, meaning not supported, while a value the caller
            // set is kept.
            if (Util.isEmpty(button.getSupportVform())) {
                button.setSupportVform(0);
            }
            buttonBaseService.save(button);
        }
    }
}
