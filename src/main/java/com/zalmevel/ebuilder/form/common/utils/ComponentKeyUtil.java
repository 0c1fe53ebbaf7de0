package com.zalmevel.ebuilder.form.common.utils;

import com.zalmevel.ebuilder.form.base.utils.right.SqlUtil;

/**
 * Questions about component keys (field widget types).
 */
public class ComponentKeyUtil {

    /**
     * Whether a field of this component is searched through its options or a browser (see SqlUtil).
     */
    public static boolean isDoMultiSelect(String componentKey) {
        return SqlUtil.isDoMultiSelect(componentKey);
    }

    /**
     * Whether the shown value of a field of this component is not a name to translate (files, images,
     * ...; see SqlUtil).
     */
    public static boolean unDealShowNameField(String componentKey) {
        return SqlUtil.unDealShowNameField(componentKey);
    }

    /**
     * Whether an integration (ESB) action cannot write a field of this component: values the form computes
     * itself (monitors, serial numbers) and hand signatures.
     */
    public static boolean unEditFieldForEsb(String componentKey) {
        return "Monitor".equalsIgnoreCase(componentKey) || "SerialNumber".equalsIgnoreCase(componentKey)
                || "SignatureComponent".equals(componentKey);
    }
}
