/*
 * Drives the QR code endpoints and the two scan validators to check scan-count limits and validity
 * windows. Validator settings are stored per QR code id, either through preview with an extParam
 * JSON string or through updateQrCodeValidatorConfig with a JSON body, and getValidatorConfig
 * reads them back. Scans go through the separate /papi scan path and report whether they are valid
 * plus the name of the failed check. Each endpoint test takes a new id from the clock, so stored
 * settings and counters never carry over between tests. The last test calls the validators
 * directly on a config object, with no HTTP in between.
 */
package com.zalmevel.ebuilder.coms.dev.qrcode;

import com.zalmevel.ebuilder.coms.dev.qrcode.config.QrcodeValidatorConfig;
import com.zalmevel.ebuilder.coms.dev.qrcode.service.validator.ScanTimeValidator;
import com.zalmevel.ebuilder.coms.dev.qrcode.service.validator.ScanTimesValidator;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;

import static org.junit.jupiter.api.Assertions.*;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

@SpringBootTest
@AutoConfigureMockMvc
class QrCodeTest {

    @Autowired
    MockMvc mvc;
    @Autowired
    ScanTimesValidator scanTimesValidator;
    @Autowired
    ScanTimeValidator scanTimeValidator;

    private static final String BASE = "/api/ebuilder/coms/qrcode";

    @Test
    void previewStoresScanLimitAndScansCountDownToTheLimit() throws Exception {
        String id = "qr-" + System.nanoTime();
        // The compId passed to preview is the id that getValidatorConfig and scan use below, so
        // the settings in extParam are filed under it.
        mvc.perform(post(BASE + "/preview").param("compId", id).param("pageId", "1")
                        .param("extParam", "{\"permissionSettings\":{\"openScanTimesLimit\":true,\"limitScanTimes\":2,"
                                + "\"showValidityDate\":false,\"scanTimeLimitType\":\"permanent\"},"
                                + "\"qrCodeCustomParams\":[{\"name\":\"source\",\"value\":\"poster\"}]}"))
                .andExpect(status().isOk()).andExpect(jsonPath("$.status").value(true));
        mvc.perform(post(BASE + "/getValidatorConfig").param("qrCodeId", id))
                .andExpect(jsonPath("$.data.limitScanTimes").value(2))
                .andExpect(jsonPath("$.data.openScanTimesLimit").value(true));
        // Each counted scan uses up one of the two allowed, so both of these pass and the next one
        // fails on scanTimes.
        for (int i = 0; i < 2; i++) {
            mvc.perform(get("/papi/ebuilder/coms/qrcode/scan").param("qrCodeId", id).param("cumulativeNumber", "1"))
                    .andExpect(jsonPath("$.data.valid").value(true));
        }
        mvc.perform(get("/papi/ebuilder/coms/qrcode/scan").param("qrCodeId", id).param("cumulativeNumber", "1"))
                .andExpect(jsonPath("$.data.valid").value(false))
                .andExpect(jsonPath("$.data.failedItem").value("scanTimes"));
        // a scan that does not count (cumulativeNumber other than 1) always passes
        mvc.perform(get("/papi/ebuilder/coms/qrcode/scan").param("qrCodeId", id).param("cumulativeNumber", "0"))
                .andExpect(jsonPath("$.data.valid").value(true));
        // After the remaining count is reset, a counted scan passes again under the same limit of
        // 2.
        mvc.perform(post(BASE + "/reset/remainingScanCount").param("qrCodeId", id)).andExpect(status().isOk());
        mvc.perform(get("/papi/ebuilder/coms/qrcode/scan").param("qrCodeId", id).param("cumulativeNumber", "1"))
                .andExpect(jsonPath("$.data.valid").value(true));
        // the scan check requires cumulativeNumber
        mvc.perform(get("/papi/ebuilder/coms/qrcode/scan").param("qrCodeId", id)).andExpect(status().isBadRequest());
    }

    @Test
    void updatedConfigWithoutChecksIsDropped() throws Exception {
        String id = "qr-" + System.nanoTime();
        // limitEndTime is given in epoch milliseconds as a string and set one minute in the past,
        // so the custom window has already closed when the scan below runs.
        mvc.perform(post(BASE + "/updateQrCodeValidatorConfig").param("qrCodeId", id).contentType(MediaType.APPLICATION_JSON)
                        .content("{\"showValidityDate\":true,\"openScanTimesLimit\":false,\"scanTimeLimitType\":\"custom\","
                                + "\"limitEndTime\":\"" + (System.currentTimeMillis() - 60_000) + "\"}"))
                .andExpect(jsonPath("$.data.showValidityDate").value(true));
        mvc.perform(get("/papi/ebuilder/coms/qrcode/scan").param("qrCodeId", id).param("cumulativeNumber", "1"))
                .andExpect(jsonPath("$.data.valid").value(false))
                .andExpect(jsonPath("$.data.failedItem").value("scanTime"));
        // With both checks turned off, the read below shows a permanent type and no count limit,
        // not the custom type sent by the first update.
        mvc.perform(post(BASE + "/updateQrCodeValidatorConfig").param("qrCodeId", id).contentType(MediaType.APPLICATION_JSON)
                .content("{\"showValidityDate\":false,\"openScanTimesLimit\":false}"));
        mvc.perform(post(BASE + "/getValidatorConfig").param("qrCodeId", id))
                .andExpect(jsonPath("$.data.scanTimeLimitType").value("permanent"))
                .andExpect(jsonPath("$.data.openScanTimesLimit").value(false));
    }

    @Test
    void configWithValidityDateOnlyIsStoredAndScanned() throws Exception {
        String id = "qr-" + System.nanoTime();
        // Only the validity fields are sent, without openScanTimesLimit, and the expired window
        // still makes the scan fail.
        mvc.perform(post(BASE + "/updateQrCodeValidatorConfig").param("qrCodeId", id).contentType(MediaType.APPLICATION_JSON)
                        .content("{\"showValidityDate\":true,\"scanTimeLimitType\":\"custom\","
                                + "\"limitEndTime\":\"" + (System.currentTimeMillis() - 60_000) + "\"}"))
                .andExpect(jsonPath("$.data.showValidityDate").value(true));
        mvc.perform(get("/papi/ebuilder/coms/qrcode/scan").param("qrCodeId", id).param("cumulativeNumber", "1"))
                .andExpect(jsonPath("$.data.valid").value(false))
                .andExpect(jsonPath("$.data.failedItem").value("scanTime"));
    }

    @Test
    void validatorsCheckCountAndTimeWindow() {
        QrcodeValidatorConfig c = new QrcodeValidatorConfig();
        c.setOpenScanTimesLimit(true);
        c.setLimitScanTimes(3);
        // The count check fails once scannedTimes reaches limitScanTimes: 2 of 3 passes and 3 of 3
        // fails.
        c.setScannedTimes(2);
        assertTrue(scanTimesValidator.validate(c).isValid());
        c.setScannedTimes(3);
        assertEquals("scanTimes", scanTimesValidator.validate(c).getFailedItem());
        // With both counts null the check passes, even though the limit is still switched on.
        c.setScannedTimes(null);
        c.setLimitScanTimes(null);
        assertTrue(scanTimesValidator.validate(c).isValid());

        long now = System.currentTimeMillis();
        // Times are epoch-millisecond strings, and a window from one minute ago to one minute
        // ahead contains now.
        c.setLimitBeginTime(String.valueOf(now - 60_000));
        c.setLimitEndTime(String.valueOf(now + 60_000));
        assertTrue(scanTimeValidator.validate(c).isValid());
        // A begin time 30 seconds ahead means the window has not opened yet, so the check fails on
        // scanTime.
        c.setLimitBeginTime(String.valueOf(now + 30_000));
        assertEquals("scanTime", scanTimeValidator.validate(c).getFailedItem());
        c.setLimitBeginTime(null);
        c.setLimitEndTime(null);
        assertTrue(scanTimeValidator.validate(c).isValid());
        // A begin time later than the end time is refused with an exception instead of a failed
        // result.
        c.setLimitBeginTime(String.valueOf(now + 60_000));
        c.setLimitEndTime(String.valueOf(now));
        assertThrows(IllegalArgumentException.class, () -> scanTimeValidator.validate(c));
    }
}
