package com.zalmevel.ebuilder.form.data.constants;

/**
 * @description:数据关联布局常量
 **/
public class DataAssociationLayoutConstant {

    /**
     * PC端布局
     */
    public static final String PC_LAYOUT = "selectLayout";


    /**
     * 移动端布局
     */
    public static final String MOBILE_LAYOUT = "selectMobileLayout";



}
