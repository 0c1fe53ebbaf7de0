// Stand-in for Bean2Map of the platform common library (common.mybatis) (not in this repository); members as the parts use them.
package com.zalmevel.common.mybatis.util;

import com.zalmevel.common.form.data.FormData;

public class Bean2Map {
    public static Object bean2Map(FormData arg0) {
        return null;
    }
}
