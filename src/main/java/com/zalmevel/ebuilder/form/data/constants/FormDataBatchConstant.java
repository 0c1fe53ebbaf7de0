package com.zalmevel.ebuilder.form.data.constants;

/**
 * 数据批量常量
 */
public class FormDataBatchConstant {
    /**
     * 新数据标识
     */
    public static final String NEW_DATA_SIGN = "eb_transmit_new_data_sign";
    /**
     * 表单数据id
     */
    public static final String FORM_DATA_ID = "eb_transmit_form_data_id";
    /**
     * 数据操作日志id
     */
    public static final String DATA_OPERATE_LOG_ID = "ebuilder_form_data_operate_log_id";
    /**
     * 分类
     */
    public static final String CLASSIFICATION = "classification";
    /**
     * 分类到期时间
     */
    public static final String CLASSIFICATION_EXPIRE = "classificationExpire";
}
