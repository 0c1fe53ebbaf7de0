package com.zalmevel.ebuilder.form.sdk.tips.utils;

import com.zalmevel.ebuilder.common.installer.utils.ImportUtils;
import com.zalmevel.ebuilder.form.common.entity.tips.CustomTips;

import org.springframework.stereotype.Component;

/**
 * Keeps the SQL of a custom tip encoded while it is stored: encryptSql encodes it (base64, marked with a
 * prefix), decryptSql turns a marked value back into the SQL and leaves unmarked ones as they are.
 */
@Component
public class TipsEncryptUtil {

    private static final String PREFIX = "base64:";

    /**
     * Both directions must use the same type name, or stored values cannot be read back.
     */
    private static final String ENCRYPT_TYPE = "HU_TOOL_BASE64";

    public CustomTips encryptSql(CustomTips customTips) {
        // The prefix check keeps a second call from encoding an already encoded value.
        if (customTips != null && customTips.getTipsSql() != null && !customTips.getTipsSql().startsWith(PREFIX)) {
            customTips.setTipsSql(PREFIX + ImportUtils.encryptString(ENCRYPT_TYPE, customTips.getTipsSql()));
        }
        return customTips;
    }

    public CustomTips decryptSql(CustomTips customTips) {
        if (customTips != null && customTips.getTipsSql() != null && customTips.getTipsSql().startsWith(PREFIX)) {
            // Only the text after the prefix is decoded; unmarked values pass through unchanged.
            customTips.setTipsSql(ImportUtils.decryptString(ENCRYPT_TYPE, customTips.getTipsSql().substring(PREFIX.length())));
        }
        return customTips;
    }
}
