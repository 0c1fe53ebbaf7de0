/*
 * Bundles a button list with an int enable state, a call page URL, an own-form flag and
 * third-party form parameters.
 */
package com.zalmevel.ebuilder.form.view.list.entity;

import com.zalmevel.ebuilder.form.base.entity.button.EbuilderButtonListVoMul;

import java.util.Map;

public class EbCommonEnableFollowInfoVOMul {
    
    /**
     * EbuilderButtonListVo
     * */
    private EbuilderButtonListVoMul ebuilderButtonListVo;
    //启用状态  1启用 0未启用 -1没有按钮数据
    private int enableFollow;
    
    //callpageurl
    private String vformFollowinfo;
    
    //判断是否自建表单信息
    private boolean isEbForm;
    
    /**
     * 第三方表单的信息，如呼叫中心的form-module-controller参数
     */
    private Map<String, String> vformInfo;
    
    public EbuilderButtonListVoMul getEbuilderButtonListVo() {
        return ebuilderButtonListVo;
    }
    
    public void setEbuilderButtonListVo(EbuilderButtonListVoMul ebuilderButtonListVo) {
        this.ebuilderButtonListVo = ebuilderButtonListVo;
    }
    
    /**
     * Returns the raw int; an unset instance reports 0, the value the field comment assigns to not
     * enabled, and no other value is rejected.
     */
    public int getEnableFollow() {
        return enableFollow;
    }
    
    public void setEnableFollow(int enableFollow) {
        this.enableFollow = enableFollow;
    }
    
    public String getVformFollowinfo() {
        return vformFollowinfo;
    }
    
    public void setVformFollowinfo(String vformFollowinfo) {
        this.vformFollowinfo = vformFollowinfo;
    }
    
    /**
     * Under JavaBeans naming, getIsEbForm and setIsEbForm form a property called isEbForm, not
     * ebForm, and the field defaults to false.
     */
    public boolean getIsEbForm() {
        return isEbForm;
    }
    
    public void setIsEbForm(boolean isEbForm) {
        this.isEbForm = isEbForm;
    }
    
    public Map<String, String> getVformInfo() {
        return vformInfo;
    }
    
    public void setVformInfo(Map<String, String> vformInfo) {
        this.vformInfo = vformInfo;
    }
    
}
