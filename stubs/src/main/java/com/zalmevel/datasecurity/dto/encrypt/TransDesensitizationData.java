// Stand-in for TransDesensitizationData of the data-security server (not in this repository); members as the parts use them.
package com.zalmevel.datasecurity.dto.encrypt;

import lombok.Data;
import lombok.experimental.Accessors;
import UNRESOLVED.DetailData;
import com.zalmevel.datasecurity.entity.EncryptFieldConfig;
import java.util.List;

@Data
@Accessors(chain = true)
public class TransDesensitizationData {
    private EncryptFieldConfig encryptFieldConfig;
    private List<TransDesensitizationData.DetailData> detailData;
}
