/*
 * Builds the button list shown on an N-list standard list for a form object, with per-list results
 * cached. The object id is first moved to its main table when the list comes from a detail table.
 * A cache entry keyed by that object and by the list id plus sync flag is returned directly when
 * present. Otherwise the object's buttons are loaded and filtered by third-party, system-position,
 * follow and like rules. Each remaining button then gets a translated name, scope, show position,
 * enable state, icon, custom parameters and a fixed DATASET event binding, and the finished list
 * is cached.
 */
package com.zalmevel.ebuilder.form.sdk.service.impl.button;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.toolkit.CollectionUtils;
import com.google.common.collect.Lists;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.common.i18n.tool.util.I18nLanguageUtil;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.nList.util.NListButtonUtil;
import com.zalmevel.ebuilder.form.base.nList.util.NListUtil;
import com.zalmevel.ebuilder.form.base.utils.multilangset.MutilangSetHelper;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum;
import com.zalmevel.ebuilder.form.base.utils.EbCache;
import com.zalmevel.ebuilder.form.common.entity.button.Button;
import com.zalmevel.ebuilder.form.base.utils.BaseEntityUtil;
import com.zalmevel.ebuilder.form.common.utils.LanguageUtil;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.common.utils.button.ButtonKey;
import com.zalmevel.ebuilder.form.common.utils.button.ButtonKeyEnum;
import com.zalmevel.ebuilder.form.common.utils.button.ButtonShowPositionType;
import com.zalmevel.ebuilder.form.common.utils.button.ButtonType;
import com.zalmevel.ebuilder.form.core.dao.button.po.ButtonPO;
import com.zalmevel.ebuilder.form.core.service.button.ButtonBaseService;
import com.zalmevel.ebuilder.form.sdk.dto.ButtonListForEbListDto;
import com.zalmevel.ebuilder.form.sdk.service.button.NListButtonService;
import com.zalmevel.ebuilder.form.sdk.vo.NListButtonCustomParamsVo;
import com.zalmevel.ebuilder.form.sdk.vo.NListButtonListVo;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class NListButtonServiceImpl implements NListButtonService {

    @Autowired
    private ButtonBaseService buttonBaseService;

    @Autowired
    private MutilangSetHelper mutilangSetHelper;

    /**
     * Holds the computed lists, one entry per object key, split by the list and sync index.
     */
    @Autowired
    private EbCache ebCache;

    @Autowired
    private ObjDao objDao;

    /**
     * Resolves a detail table's object id to the id of its main table.
     */
    @Autowired
    private NListUtil nListUtil;

    /**
     * 获取N-list按钮信息
     */
    @Override
    public List<NListButtonListVo> getNListButtonList(ButtonListForEbListDto buttonListForEbListDto, SimpleEmployee user) {
        // A missing object id gives an empty list, and nothing is cached for it.
        Long objId = buttonListForEbListDto.getObjId();
        if (Util.isEmpty(objId)) {
            return Collections.emptyList();
        }
        //从字表生成的列表，需转换为主表objId，按钮是设置在主表字段上
        if (Util.emptyOr(buttonListForEbListDto.getDetailTable(), false)) {
            // Buttons are stored on the main table, so the lookup and the cache key both use the
            // main table's id from here on.
            objId = nListUtil.getMainTableObjIdByTableId(objId, user.getTenantKey());
        }
        //从缓存中获取数据
        String index = Util.null2String(buttonListForEbListDto.getListId()) + "_" + Util.null2String(Util.getBooleanValue(Util.null2String(buttonListForEbListDto.getNeedSync()), false));
        // The index splits entries of one object by list and sync mode, e.g. listId 42 with
        // needSync "true" gives "42_true".
        List<NListButtonListVo> buttonCache = (List<NListButtonListVo>) ebCache.get(CacheKeyPrefixEnum.NlistButton.getKey(objId), index);
        // An empty cached list counts as a miss and the buttons are built again.
        if (Util.isNotEmpty(buttonCache)) {
            return buttonCache;
        }
        //是否开启关注点赞
        Obj obj = Util.emptyOr(objDao.selectByPrimaryKey(objId, user.getTenantKey()), new Obj());
        boolean followFlag = false;
        Integer enableFollow = obj.getEnableFollow();
        // followFlag is true when follow is turned off (empty or 0), and it then triggers removal
        // of the follow buttons below.
        if (Util.isEmpty(enableFollow) || enableFollow == 0) {
            followFlag = true;
        }
        boolean likeFlag = false;
        int enableLike = obj.getEnableLike();
        // likeFlag likewise means that likes are off.
        if (Util.isEmpty(enableLike) || enableLike == 0) {
            likeFlag = true;
        }
        //是否是同步到easyBuilder
        boolean needSync = Util.getBooleanValue(Util.null2String(buttonListForEbListDto.getNeedSync()), false);

        //固定按钮位置信息
        Map<String, String> formSystemButton = ButtonKey.formSystemButton;

        // These position keys are used near the end of the loop to fill each button's selectable
        // positions.
        List<String> rightTopKeys = ButtonShowPositionType.getRightTopKeys();
        List<String> lineKeys = ButtonShowPositionType.getLineKeys();
        //返回结果
        List<NListButtonListVo> result = new ArrayList<>();

        // With no buttons for the object the method returns at once, before anything is cached.
        List<ButtonPO> buttonList = buttonBaseService.getButtonListByObjId(objId, user);

        if (CollectionUtils.isEmpty(buttonList)) {
            return Collections.emptyList();
        }

        //第三方专用按钮不显示
        buttonList = buttonList.stream().filter(button -> !Util.null2String(button.getThirdPartyFlag()).equals("1")).collect(Collectors.toList());

        //系统内置按钮只保留有固定位置定义的
        buttonList = buttonList.stream().filter(button ->!Util.null2String(button.getSystem()).equals("1") || formSystemButton.containsKey(button.getButtonKey())).collect(Collectors.toList());

        //如果没有开启关注，不能显示关注相关按钮
        if (followFlag && !needSync) {
            // These buttons are removed only when follow is off and the call is not a sync; a sync
            // keeps them.
            List<String> followButtons = Lists.newArrayList("follow", "unfollow", "batchFollow", "batchUnfollow", "myFollows");
            buttonList = buttonList.stream().filter(button -> !followButtons.contains(button.getButtonKey())).collect(Collectors.toList());
        }
        //如果没有开启赞，不能显示赞相关按钮
        if (likeFlag && !needSync) {
            List<String> likeButtons = Lists.newArrayList("likeBtn", "disLikeBtn");
            buttonList = buttonList.stream().filter(button -> !likeButtons.contains(button.getButtonKey())).collect(Collectors.toList());
        }

        // The Button copies feed the id map and the translation lookup, while buttonList stays the
        // source for the output VOs.
        List<Button> buttons = BaseEntityUtil.copyBean(buttonList, Button.class);
        //将buttonList转换为map
        Map<Long, Button> buttonMap = Util.emptyOr(buttons.stream().collect(Collectors.toMap(BaseEntity::getId, button -> button)), new HashMap<>());

        // The names come keyed by name label id, and the loop reads them that way.
        Map<Long, String> i18nButtonName = mutilangSetHelper.getI18nButtonName(buttons, user);
        //N-list标准列表按钮需要展示的属性有：
        // 按钮名称：name/nameLabelId
        // 按钮显示位置：showPosition
        // 按钮客户端：scope PC/移动(默认展示)
        // 按钮icon：iconPath/iconList
        // 按钮绑定事件：DATASET，配置好查询条件下拉
        // 按钮权限：DATASET_PERMISSION，标准列表数据源配置
        List<NListButtonListVo> resultTemp = BaseEntityUtil.copyBean(buttonList, NListButtonListVo.class);

        for (NListButtonListVo button : resultTemp) {
            String buttonName = button.getName();
            Long nameLabelId = button.getNameLabelId();
            // A label id of -1 or empty keeps the stored name; any other id takes the translated
            // label.
            if (Util.isNotEmpty(nameLabelId) && nameLabelId != -1) {
                buttonName = i18nButtonName.get(nameLabelId);
            }
            if (Util.equals(1, button.getSystem())) {
                // System buttons are translated again by button key for the user's language, with
                // the current name passed in as well.
                int languageId = I18nLanguageUtil.getLangId(user.getEmployeeId());
                buttonName = LanguageUtil.transLanguageBtnName(button.getButtonKey(), buttonName, user.getTenantKey(), languageId);
            }
            button.setName(buttonName);
            if (Util.null2String(button.getSystem()).equals("1")) {
                // 按钮客户端：scope PC/移动/PC,移动
                if ("tableExp".equals(button.getButtonKey())
                    || "tableImp".equals(button.getButtonKey())
                    || "print".equals(button.getButtonKey())
                    || "exportPDF".equals(button.getButtonKey())) {
                    // Export, import, print and PDF buttons are limited to PC; every other system
                    // button gets both clients.
                    button.setScope("PC");
                } else {
                    button.setScope("PC,MOBILE");
                }
                // 按钮显示位置：showPosition，取固定按钮位置定义
                button.setShowPosition(Collections.singletonList(formSystemButton.get(button.getButtonKey())));
            } else {
                // Custom buttons start with no show position; a sync may fill one in below.
                button.setShowPosition(Collections.emptyList());
                button.setScope("PC,MOBILE");
            }
            //如果需要同步到ebuilder，解析按钮对列表的展示位置，如果对列表未维护还沿用按钮定义的
            if (needSync) {
                // The source Button is found by the same id, since buttonMap was built from the
                // same filtered list.
                Button ebButton = buttonMap.get(Util.getLongValue(button.getId()));
                Long listId = buttonListForEbListDto.getListId();
                List<String> showPosition = new ArrayList<>();
                // The stored showPosition is JSON keyed by "<listId>_table", e.g. "42_table" for
                // list 42. A non-empty list under that key replaces the default, while an empty
                // list keeps it.
                if (Util.isNotEmpty(ebButton.getShowPosition())) {
                    JSONObject ebShowPosition = JSONUtil.parse(ebButton.getShowPosition(), JSONObject.class);
                    Set<String> buttonKeys = new HashSet<>(Arrays.asList("batchFollow", "batchUnfollow", "batchShare", "batchEditValue", "tableDelete", "batchMyTags", "batchPubTags", "batchAdd", "batchEdit", "batchPrint", "batchAggregationPrint"));
                    if (ebShowPosition.containsKey(listId + "_table")) {
                        showPosition = (List<String>) ebShowPosition.get(listId + "_table");
                        if (Util.isNotEmpty(showPosition)) {
                            button.setShowPosition(showPosition);
                        }
                    } else if (ebButton.getButtonType().equals(ButtonType.TABLE.toString())) {
                        // With no entry for this list, TABLE buttons fall back by key: tableAdd
                        // goes to rightTop, batch keys to rightTopBatch, and the rest to
                        // rightTopDropDown. This fallback runs only when some showPosition value
                        // is stored at all.
                        if ("tableAdd".equals(ebButton.getButtonKey())) {
                            button.setShowPosition(Arrays.asList("rightTop"));
                        } else if (buttonKeys.contains(ebButton.getButtonKey())) {
                            button.setShowPosition(Arrays.asList("rightTopBatch"));
                        } else {
                            button.setShowPosition(Arrays.asList("rightTopDropDown"));
                        }
                    }
                }

                // Only TABLE, CUSTOM, FOLLOW and COPYURL buttons pass their stored enable value
                // through; every other type is set to 0.
                if (!ebButton.getButtonType().equals(ButtonType.TABLE.toString()) && !ebButton.getButtonType().equals(ButtonType.CUSTOM.toString()) && !ebButton.getButtonType().equals(ButtonType.FOLLOW.toString()) && !ebButton.getButtonType().equals(ButtonType.COPYURL.toString())) {
                    button.setEnable(0);
                } else {
                    button.setEnable(ebButton.getEnable());
                }
            } else {
                // Outside a sync, each button's enable is 0.
                button.setEnable(0);
            }
            // 按钮icon：iconPath/iconList
            String iconPath = button.getIconPath();
            // An explicit iconPath wins; otherwise the default icon tied to the button key is used
            // when one exists.
            if (Util.isEmpty(iconPath)) {
                ButtonKeyEnum value = ButtonKeyEnum.getValue(button.getButtonKey());
                if (Util.isNotEmpty(value) && Util.isNotEmpty(value.getIcon())) {
                    button.setIconPath(NListButtonUtil.getIconPath(value.getIcon()));
                }
            }


            // The custom params keep the button's real key and type, which must be read here,
            // before buttonType is overwritten with DATASET below.
            NListButtonCustomParamsVo nListButtonCustomParamsVo = new NListButtonCustomParamsVo();
            nListButtonCustomParamsVo.setButtonKey(Util.null2String(button.getButtonKey()));
            nListButtonCustomParamsVo.setButtonType(button.getButtonType());
            nListButtonCustomParamsVo.setObjId(Util.null2String(button.getObjId()));
            nListButtonCustomParamsVo.setSystem(button.getSystem());
            button.setCustomParams(nListButtonCustomParamsVo);

            // 按钮定义的位置
            if (rightTopKeys.contains(formSystemButton.get(button.getButtonKey()))){
                //设置后端定义的右上角位置
                button.setBtnPositionData(rightTopKeys);
            } else if (lineKeys.contains(formSystemButton.get(button.getButtonKey()))) {
                //设置后端定义的行末位置
                button.setBtnPositionData(lineKeys);
            } else {
                //自定义按钮的位置
                List<String> btnPositionData = new ArrayList<>();
                // A button whose key has no fixed position, which covers custom buttons, may be
                // placed in any top-right or row-end position.
                btnPositionData.addAll(rightTopKeys);
                btnPositionData.addAll(lineKeys);
                button.setBtnPositionData(btnPositionData);
            }
            // Every button is bound to the same list event plugin and permission type, whatever
            // its own type.
            button.setButtonType("DATASET"); // 按钮绑定事件：DATASET，配置好查询条件下拉
            button.setPermissionType("DATASET_PERMISSION");
            button.setPluginName("EbListEventAction");
            button.setPluginFunc("onExcuEventAction");
            button.setConfigDisableSort(true);

            result.add(button);
        }
        //将结果缓存
        ebCache.set(CacheKeyPrefixEnum.NlistButton.getKey(objId), index, result, 43200);
        // The result was stored under the same object key and index used for the lookup, with
        // 43200 as its expiry argument, so the next call for this list and sync mode comes from
        // the cache.
        return result;
    }

}
