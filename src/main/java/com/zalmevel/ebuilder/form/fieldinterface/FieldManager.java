/*
 * Resolves the service object that handles a custom form field type. Each build method looks up a
 * bean named CLASS_PREFIX plus the component key, of the wanted interface type, through the shared
 * build helper. The browser and complex-field builders fall back to local defaults when the lookup
 * fails, while buildFieldService lets the failure reach the caller. Two static predicates report
 * whether a component key belongs to fixed key sets. The class holds no mutable state.
 */
package com.zalmevel.ebuilder.form.fieldinterface;

import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.service.ApplicationContextHelper;
import com.zalmevel.ebuilder.form.fieldinterface.bean.FieldSqlBean;
import com.zalmevel.ebuilder.form.fieldinterface.exception.NotSupportedFieldException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 字段服务类,用于获取自定义字段对应的实现类
 */
public class FieldManager {
    /**
     * Private, so the class is used only through its static methods.
     */
    private FieldManager() {
    }

    /**
     * Bean-name prefix: for a component key X the looked-up bean name is fieldServiceImpl4X.
     */
    private static final String CLASS_PREFIX = "fieldServiceImpl4";

    private static final Logger logger = LoggerFactory.getLogger(FieldManager.class);

    /**
     * No fallback here, so an unsupported key ends in NotSupportedFieldException for the caller.
     */
    public static IFieldService buildFieldService(String componentKey) {
        return build(componentKey, IFieldService.class);
    }

    /**
     * Catches only NotSupportedFieldException, which build throws for every lookup failure, so any
     * unsupported key yields the default browser service.
     */
    public static IFieldSerivce4Browser buildFieldBrowserService(String componentKey) {
        try {
            return build(componentKey, IFieldSerivce4Browser.class);
        } catch (NotSupportedFieldException e) {
            // 没有找到处理类时使用默认实现
            return new DefaultFieldSerivice4Browser();
        }
    }

    /**
     * Same fallback pattern as buildFieldBrowserService, returning the default that selects the
     * plain field name.
     */
    public static IFieldService4ComplexField buildeFieldComplexService(String componentKye) {
        try {
            return build(componentKye, IFieldService4ComplexField.class);
        } catch (NotSupportedFieldException e) {
            return new DefaultFieldService4ComplexField();
        }
    }

    /**
     * Shared lookup for all three builders; E is the interface the caller wants back.
     */
    private static <E> E build(String componentKey, Class<E> serivceClass) {
        try {
            E serivce = ApplicationContextHelper.popBean(CLASS_PREFIX + componentKey, serivceClass);
            return serivce;
        } catch (Exception e) {
            // Any exception from the lookup, whatever its kind, becomes NotSupportedFieldException
            // with only the key in the message, which is what the builders above catch.
            throw new NotSupportedFieldException(componentKey + " 类型字段未支持,或者支持有误");
        }
    }

    /**
     * True for HRM multi-select keys and fifteen listed keys; a null key fails every equals test,
     * so for null the result rests on isHrmMultiSelect alone.
     */
    public static boolean isManagerField(String componentKey) {
        return ComponentKeyAndDesc.isHrmMultiSelect(componentKey)
                || ComponentKeyAndDesc.Switch.getComponentKey().equals(componentKey)
                || ComponentKeyAndDesc.Cascader.getComponentKey().equals(componentKey)
                || ComponentKeyAndDesc.VideoRecord.getComponentKey().equals(componentKey)
                || ComponentKeyAndDesc.AudioRecord.getComponentKey().equals(componentKey)
                || ComponentKeyAndDesc.SignatureComponent.getComponentKey().equals(componentKey)
                || ComponentKeyAndDesc.CashBook.getComponentKey().equals(componentKey)
                || ComponentKeyAndDesc.RelateODoc.getComponentKey().equals(componentKey)
                || ComponentKeyAndDesc.ODocReceiveComponent.getComponentKey().equals(componentKey)
                || ComponentKeyAndDesc.Country.getComponentKey().equals(componentKey)
                || ComponentKeyAndDesc.Province.getComponentKey().equals(componentKey)
                || ComponentKeyAndDesc.City.getComponentKey().equals(componentKey)
                || ComponentKeyAndDesc.District.getComponentKey().equals(componentKey)
                || ComponentKeyAndDesc.EmployeeShare.getComponentKey().equals(componentKey)
                || ComponentKeyAndDesc.RelateTag.getComponentKey().equals(componentKey)
                || ComponentKeyAndDesc.MultiLanguage.getComponentKey().equals(componentKey);
    }

    /**
     * Six keys, each of which isManagerField also accepts.
     */
    public static boolean isManagerMapResultField(String componentKey) {
        return ComponentKeyAndDesc.Cascader.getComponentKey().equals(componentKey)
                || ComponentKeyAndDesc.Country.getComponentKey().equals(componentKey)
                || ComponentKeyAndDesc.Province.getComponentKey().equals(componentKey)
                || ComponentKeyAndDesc.City.getComponentKey().equals(componentKey)
                || ComponentKeyAndDesc.District.getComponentKey().equals(componentKey)
                || ComponentKeyAndDesc.RelateODoc.getComponentKey().equals(componentKey);
    }

    static class DefaultFieldService4ComplexField implements IFieldService4ComplexField {

        @Override
        public String getlistComponentSql4Detail(FieldSqlBean fieldSqlBean) {
            // Returns the name unchanged, e.g. a bean holding name_col gives name_col.
            return fieldSqlBean.getFieldName();
        }

    }

    static class DefaultFieldSerivice4Browser implements IFieldSerivce4Browser {

        @Override
        public String getComponentKey() {
            // With this null key, the interface's default getWeaBrowserBean4list looks up its
            // browser config for null.
            return null;
        }

    }

}
