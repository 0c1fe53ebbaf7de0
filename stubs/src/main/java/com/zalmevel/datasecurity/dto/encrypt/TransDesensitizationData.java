// Stand-in for TransDesensitizationData of the data-security server (not in this repository); members as the parts use them.
package com.zalmevel.datasecurity.dto.encrypt;

import com.zalmevel.datasecurity.entity.EncryptFieldConfig;
import lombok.Data;
import lombok.experimental.Accessors;

import java.util.List;
import java.util.Map;

/** Values of one encrypted field to be masked/transformed, with the field's encryption settings. */
@Data
@Accessors(chain = true)
public class TransDesensitizationData {
    private EncryptFieldConfig encryptFieldConfig;
    private List<DetailData> detailData;

    /** One value (by its index key) of one language/country. */
    @Data
    public static class DetailData {
        private Long countryId;
        private Map<Object, String> data;
    }
}
