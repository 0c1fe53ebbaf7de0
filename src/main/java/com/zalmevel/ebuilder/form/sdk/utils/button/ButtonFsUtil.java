/*
 * Reconciles button definitions with stored per-button config rows fetched through ButtonFsTpaDao,
 * matching each row to a button by belongId equal to the button id. transFsButton fills a
 * display-only customEnable and a type label without removing any button, while filterTpaButton
 * overwrites enable and showOrder and then drops and reorders buttons. Both change the passed
 * button objects in place. getListIdName stands apart: it maps the ids of an object's lists to
 * their names, translated where the name label is internationalized.
 */
package com.zalmevel.ebuilder.form.sdk.utils.button;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.entity.button.ButtonMul;
import com.zalmevel.ebuilder.form.base.entity.button.EbuilderButtonListVoMul;
import com.zalmevel.ebuilder.form.base.utils.multilangset.MutilangSetHelper;
import com.zalmevel.ebuilder.form.base.utils.multilangset.MutilangSetUtil;
import com.zalmevel.ebuilder.form.common.entity.button.Button;
import com.zalmevel.ebuilder.form.common.entity.button.ButtonTpaConfig;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.sdk.dao.button.ButtonFsTpaDao;
import com.zalmevel.ebuilder.form.sdk.dao.button.po.ButtonTpaConfigPO;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ButtonFsUtil {

    @Autowired
    private ButtonFsTpaDao buttonFsTpaDao;

    @Autowired
    private ObjDao objDao;

    @Autowired
    private MutilangSetUtil mutilangSetUtil;

    @Autowired
    private MutilangSetHelper mutilangSetHelper;

    /**
     * Sets customEnable from the stored opened value of each button's config row, falling back to
     * the button's own enable, labels each button as custom or system, and returns the same view
     * object it was given. Example: button 7 with enable 1 and a row whose opened is null gets
     * customEnable 0, while button 8 with no row keeps customEnable 1.
     */
    public EbuilderButtonListVoMul transFsButton(EbuilderButtonListVoMul ebuilderButtonListVo) {
        List<ButtonMul> buttons = ebuilderButtonListVo.getDatas();
        List<Long> buttonIds = buttons.stream().map(ButtonMul::getId).collect(Collectors.toList());
        if(Util.isNotEmpty(buttons)){
            QueryWrapper<ButtonTpaConfigPO> qw = new QueryWrapper<>();
            // Only opened and belongId are selected because nothing else from the row is read
            // here.
            qw.lambda().select(ButtonTpaConfigPO::getOpened, ButtonTpaConfigPO::getBelongId).in(ButtonTpaConfigPO::getBelongId,buttonIds);
            List<ButtonTpaConfig> buttonTpaConfigs = ButtonTpaConfigPO.convert(buttonFsTpaDao.selectList(qw),ButtonTpaConfig.class);
            buttons.forEach((button)->{
                // Copying enable first means buttons without a config row still carry a
                // customEnable value.
                button.setCustomEnable(button.getEnable());
            });
            if(Util.isNotEmpty(buttonTpaConfigs)){
                // A null opened becomes 0 because toMap rejects null values; two rows with the
                // same belongId make toMap throw IllegalStateException.
                Map<Long,Integer> buttonTpaConfigMap = buttonTpaConfigs.stream().collect(Collectors.toMap(ButtonTpaConfig::getBelongId, e -> Util.isEmpty(e.getOpened())? 0 : e.getOpened()));
                buttons.forEach((button)->{
                    if(Util.isNotEmpty(buttonTpaConfigMap.get(button.getId()))){
                        button.setCustomEnable(buttonTpaConfigMap.get(button.getId()));
                    }
                });
            }
        }
        buttons.forEach((button)->{
            // Any non-null, non-zero thirdPartyFlag gets localized label 54002 with fallback 自定义,
            // while null or 0 gets label 55626 with fallback 系统.
            if(!Util.isEmpty(button.getThirdPartyFlag()) && button.getThirdPartyFlag() != 0){
                button.setButtonTypeSpan(SystemEnv.getHtmlLabelName(54002, "自定义"));
            }else{
                button.setButtonTypeSpan(SystemEnv.getHtmlLabelName(55626, "系统"));
            }
        });
        return ebuilderButtonListVo;
    }

    /**
     * Applies the stored opened and showOrder over each button, keeps only buttons whose enable is
     * "1", and then sorts them by showOrder ascending. Like transFsButton, the query is skipped
     * for an empty button list.
     */
    public List<Button> filterTpaButton(List<Button> buttons) {
        List<Long> buttonIds = buttons.stream().map(Button::getId).collect(Collectors.toList());
        // An empty input comes back as the same list, without the enable filter or the sort below.
        if(buttonIds.isEmpty()){
            return buttons;
        }
        QueryWrapper<ButtonTpaConfigPO> qw = new QueryWrapper<>();
        qw.lambda().select(ButtonTpaConfigPO::getOpened, ButtonTpaConfigPO::getBelongId,ButtonTpaConfigPO::getShowOrder).in(ButtonTpaConfigPO::getBelongId,buttonIds);
        List<ButtonTpaConfig> buttonTpaConfigs = ButtonTpaConfigPO.convert(buttonFsTpaDao.selectList(qw),ButtonTpaConfig.class);
        if(Util.isNotEmpty(buttonTpaConfigs)){
            // Rows with a null belongId, opened or showOrder are left out of the matching map, so
            // the button keeps its own value for that field. Example: a row {belongId 5, opened 0,
            // showOrder null} sets button 5's enable to 0 but leaves its showOrder alone.
            Map<Long,Integer> buttonTpaConfigMap = buttonTpaConfigs.stream().filter(e -> Util.isNotEmpty(e.getBelongId()) && Util.isNotEmpty(e.getOpened())).collect(Collectors.toMap(ButtonTpaConfig::getBelongId, ButtonTpaConfig::getOpened));
            Map<Long,Integer> buttonTpaShowOrderMap = buttonTpaConfigs.stream().filter(e -> Util.isNotEmpty(e.getBelongId()) && Util.isNotEmpty(e.getShowOrder())).collect(Collectors.toMap(ButtonTpaConfig::getBelongId, ButtonTpaConfig::getShowOrder));
            buttons.forEach((button)->{
                if(Util.isNotEmpty(buttonTpaConfigMap.get(button.getId()))){
                    button.setEnable(buttonTpaConfigMap.get(button.getId()));
                }
                if(Util.isNotEmpty(buttonTpaShowOrderMap.get(button.getId()))){
                    button.setShowOrder(buttonTpaShowOrderMap.get(button.getId()));
                }
            });
        }
        // Filtering after the overrides lets a stored opened of 0 hide a button that is enabled by
        // default, and a stored 1 show one that is not. The result is a new list, so the caller's
        // list still holds every button, though its elements now carry the overridden values.
        buttons = buttons.stream().filter(e -> Util.null2String(e.getEnable()).equals("1")).collect(Collectors.toList());
        // Comparator.comparing uses the natural order of showOrder, so every kept button needs a
        // non-null showOrder.
        buttons = buttons.stream().sorted(Comparator.comparing(Button::getShowOrder)).collect(Collectors.toList());
        return buttons;
    }

    /**
     * Returns an empty map when the object has no lists in the user's tenant. Keys are the list
     * ids converted to strings.
     */
    public Map<String,Object> getListIdName(Long objId, SimpleEmployee user) {
        Map<String,Object> listIdToName = new HashMap<>();
        List<com.zalmevel.ebuilder.form.common.entity.list.List> lists = objDao.getAllListByObjId(objId,
                user.getTenantKey(), null);
        if (Util.isNotEmpty(lists)) {
            List<Long> listIds = lists.stream().map(com.zalmevel.ebuilder.form.common.entity.list.List::getId).collect(Collectors.toList());
            Map<Long, String> i18nListName = mutilangSetHelper.getI18nListName(lists,user);
            for (com.zalmevel.ebuilder.form.common.entity.list.List list : lists) {
                Long nameLabelId = list.getNameLabelId();
                //判断是否国际化
                if (mutilangSetHelper.hasBeenInternationalized(nameLabelId)){
                    // Overwrites the name on the loaded list entity itself before it goes into the
                    // map.
                    list.setName(i18nListName.get(nameLabelId));
                }
                listIdToName.put(StringUtils.toString(list.getId()), list.getName());
            }
        }
        return listIdToName;
    }



}
