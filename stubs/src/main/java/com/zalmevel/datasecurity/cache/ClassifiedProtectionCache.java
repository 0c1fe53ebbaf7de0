// Stand-in for ClassifiedProtectionCache of the data-security server (not in this repository); members as the parts use them.
package com.zalmevel.datasecurity.cache;

import com.zalmevel.datasecurity.entity.DSClassification;
import java.util.List;

public class ClassifiedProtectionCache {
    public DSClassification getResourceClassificationCache(String arg0, Integer arg1) {
        return null;
    }
    public List<DSClassification> getAllResourceClassificationLangIdCache(String arg0, boolean arg1, int arg2) {
        return null;
    }
}
