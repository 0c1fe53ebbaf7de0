// Stand-in for the data-security server's service (not in this repository); members as the parts use them.
package com.zalmevel.datasecurity.service;

import com.zalmevel.datasecurity.dto.encrypt.TransDesensitizationData;
import com.zalmevel.datasecurity.entity.EncryptFieldConfig;
import com.zalmevel.datasecurity.entity.EncryptMouldConfig;
import com.zalmevel.datasecurity.entity.EncryptShare;
import com.zalmevel.datasecurity.enums.TransDesensitizationType;
import com.zalmevel.datasecurity.impl.DataSecurityStandIn;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Service;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Values are not desensitized in this program, so a "desensitization__" value carries its original
 * text after the prefix. Encrypted values are the Base64 of the text after the prefix "encrypt__"; masking keeps
 * the first and last character and stars the rest. The field settings are those kept by {@link DataSecurityStandIn};
 * sharing encrypted data is switched on per tenant by the setting datasecurity.&lt;tenantKey&gt;.encrypt-share.
 */
@Service
public class EncryptCommonServiceImpl implements EncryptCommonService {
    private static final String DESENSITIZED = "desensitization__";
    private static final String ENCRYPTED = "encrypt__";

    private final DataSecurityStandIn dataSecurity;
    private final Environment env;

    public EncryptCommonServiceImpl(DataSecurityStandIn dataSecurity, Environment env) {
        this.dataSecurity = dataSecurity;
        this.env = env;
    }

    @Override
    public String getEncryptDesensitizationValue(String value) {
        return value != null && value.startsWith(DESENSITIZED) ? value.substring(DESENSITIZED.length()) : value;
    }

    @Override
    public EncryptMouldConfig getEncryptMouldConfig(String mouldCode, String tenantKey) {
        EncryptMouldConfig config = new EncryptMouldConfig();
        config.setIsEncrypt(dataSecurity.getEncryptFieldConfigs(tenantKey).stream()
                .anyMatch(c -> Objects.equals(c.getMouldCode(), mouldCode) && Boolean.TRUE.equals(c.getIsEncrypt())));
        config.setEncryptShare(Boolean.parseBoolean(env.getProperty("datasecurity." + tenantKey + ".encrypt-share", "false")));
        return config;
    }

    @Override
    public List<EncryptFieldConfig> getEncryptFieldConfig4Bill(String tableName, String columnName, List<String> fieldIds, String tenantKey) {
        return dataSecurity.getEncryptFieldConfigs(tenantKey).stream()
                .filter(c -> tableName == null || tableName.equalsIgnoreCase(c.getTableName()) || tableName.equalsIgnoreCase(c.getDataTableName()))
                .filter(c -> fieldIds == null || fieldIds.contains(c.getId()) || fieldIds.contains(c.getItemCode()))
                .collect(Collectors.toList());
    }

    @Override
    public String encrypt(String tableName, String columnName, String fieldId, String value, String tenantKey) {
        if (value == null || value.startsWith(ENCRYPTED)) {
            return value;
        }
        return ENCRYPTED + Base64.getEncoder().encodeToString(value.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public String decrypt(String tableName, String columnName, String fieldId, String value, String tenantKey) {
        if (value == null || !value.startsWith(ENCRYPTED)) {
            return value;
        }
        return new String(Base64.getDecoder().decode(value.substring(ENCRYPTED.length())), StandardCharsets.UTF_8);
    }

    @Override
    public String transDesensitizationValue(EncryptFieldConfig config, String value) {
        if (value == null || value.isEmpty() || (config != null && Boolean.FALSE.equals(config.getDesensitization()))) {
            return value;
        }
        int[] chars = value.codePoints().toArray();
        if (chars.length <= 2) {
            return "*".repeat(chars.length);
        }
        StringBuilder masked = new StringBuilder().appendCodePoint(chars[0]);
        masked.append("*".repeat(chars.length - 2));
        return masked.appendCodePoint(chars[chars.length - 1]).toString();
    }

    /** No shares of encrypted data are kept in this program, so no share grants anything. */
    @Override
    public boolean checkEncryptShare(EncryptShare encryptShare) {
        return false;
    }

    @Override
    public List<TransDesensitizationData> batchTransData(List<TransDesensitizationData> data, String tenantKey, Long employeeId, TransDesensitizationType type) {
        List<TransDesensitizationData> result = new ArrayList<>();
        if (data == null) {
            return result;
        }
        for (TransDesensitizationData item : data) {
            TransDesensitizationData masked = new TransDesensitizationData().setEncryptFieldConfig(item.getEncryptFieldConfig());
            List<TransDesensitizationData.DetailData> details = new ArrayList<>();
            if (item.getDetailData() != null) {
                for (TransDesensitizationData.DetailData detail : item.getDetailData()) {
                    TransDesensitizationData.DetailData d = new TransDesensitizationData.DetailData();
                    d.setCountryId(detail.getCountryId());
                    Map<Object, String> values = new LinkedHashMap<>();
                    if (detail.getData() != null) {
                        detail.getData().forEach((k, v) -> values.put(k, transDesensitizationValue(item.getEncryptFieldConfig(), v)));
                    }
                    d.setData(values);
                    details.add(d);
                }
            }
            masked.setDetailData(details);
            result.add(masked);
        }
        return result;
    }
}
