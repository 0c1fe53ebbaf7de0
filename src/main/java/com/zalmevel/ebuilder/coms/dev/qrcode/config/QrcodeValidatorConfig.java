/*
 * Carries the limits checked when a QR code is scanned: a scan-time limit type, an optional cap on
 * scans with the count so far, a begin/end time window, whether to show the validity date, and the
 * code's id. Every field is a boxed type or String that stays null until set, and getters and
 * setters copy values without validation. equals, hashCode and toString are value-based over all
 * eight fields and read them through the getters, so a subclass that overrides a getter changes
 * all three.
 */
package com.zalmevel.ebuilder.coms.dev.qrcode.config;

public class QrcodeValidatorConfig {
    private String scanTimeLimitType;
    /**
     * Both counts are Integer, so null means unset; nothing in this class increments scannedTimes
     * or compares it with limitScanTimes.
     */
    private Integer limitScanTimes;
    private Integer scannedTimes;
    private Boolean showValidityDate;
    private Boolean openScanTimesLimit;
    /**
     * The window bounds are kept as raw strings; no format is enforced or parsed here.
     */
    private String limitBeginTime;
    private String limitEndTime;
    private String qrCodeId;

    public QrcodeValidatorConfig() {
    }

    public String getScanTimeLimitType() {
        return this.scanTimeLimitType;
    }

    public Integer getLimitScanTimes() {
        return this.limitScanTimes;
    }

    public Integer getScannedTimes() {
        return this.scannedTimes;
    }

    public Boolean getShowValidityDate() {
        return this.showValidityDate;
    }

    public Boolean getOpenScanTimesLimit() {
        return this.openScanTimesLimit;
    }

    public String getLimitBeginTime() {
        return this.limitBeginTime;
    }

    public String getLimitEndTime() {
        return this.limitEndTime;
    }

    public String getQrCodeId() {
        return this.qrCodeId;
    }

    public void setScanTimeLimitType(final String scanTimeLimitType) {
        this.scanTimeLimitType = scanTimeLimitType;
    }

    public void setLimitScanTimes(final Integer limitScanTimes) {
        this.limitScanTimes = limitScanTimes;
    }

    public void setScannedTimes(final Integer scannedTimes) {
        this.scannedTimes = scannedTimes;
    }

    public void setShowValidityDate(final Boolean showValidityDate) {
        this.showValidityDate = showValidityDate;
    }

    public void setOpenScanTimesLimit(final Boolean openScanTimesLimit) {
        this.openScanTimesLimit = openScanTimesLimit;
    }

    public void setLimitBeginTime(final String limitBeginTime) {
        this.limitBeginTime = limitBeginTime;
    }

    public void setLimitEndTime(final String limitEndTime) {
        this.limitEndTime = limitEndTime;
    }

    public void setQrCodeId(final String qrCodeId) {
        this.qrCodeId = qrCodeId;
    }

    /**
     * Identity returns true at once, and a non-QrcodeValidatorConfig gives false. Otherwise each
     * field is compared in turn, with null equal only to null, and false is returned at the first
     * mismatch.
     */
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof QrcodeValidatorConfig)) {
            return false;
        } else {
            QrcodeValidatorConfig other = (QrcodeValidatorConfig)o;
            // Asking the other object's canEqual keeps the relation symmetric if a subclass
            // overrides canEqual to reject base instances. QrCodeConfig does not override it, so a
            // QrCodeConfig can equal a plain QrcodeValidatorConfig with the same eight fields.
            if (!other.canEqual(this)) {
                return false;
            } else {
                // In each labelled block, a break means the field matches and skips the return
                // false below it. Falling out of the if means a mismatch: limitScanTimes 5 against
                // 5 breaks, while 5 against null reaches return false.
                limitScanTimesCheck: {
                    Object this$limitScanTimes = this.getLimitScanTimes();
                    Object other$limitScanTimes = other.getLimitScanTimes();
                    if (this$limitScanTimes == null) {
                        if (other$limitScanTimes == null) {
                            break limitScanTimesCheck;
                        }
                    } else if (this$limitScanTimes.equals(other$limitScanTimes)) {
                        break limitScanTimesCheck;
                    }

                    return false;
                }

                scannedTimesCheck: {
                    Object this$scannedTimes = this.getScannedTimes();
                    Object other$scannedTimes = other.getScannedTimes();
                    if (this$scannedTimes == null) {
                        if (other$scannedTimes == null) {
                            break scannedTimesCheck;
                        }
                    } else if (this$scannedTimes.equals(other$scannedTimes)) {
                        break scannedTimesCheck;
                    }

                    return false;
                }

                // Same null-safe test written as direct returns instead of a labelled block; the
                // outcome is identical.
                Object this$showValidityDate = this.getShowValidityDate();
                Object other$showValidityDate = other.getShowValidityDate();
                if (this$showValidityDate == null) {
                    if (other$showValidityDate != null) {
                        return false;
                    }
                } else if (!this$showValidityDate.equals(other$showValidityDate)) {
                    return false;
                }

                openScanTimesLimitCheck: {
                    Object this$openScanTimesLimit = this.getOpenScanTimesLimit();
                    Object other$openScanTimesLimit = other.getOpenScanTimesLimit();
                    if (this$openScanTimesLimit == null) {
                        if (other$openScanTimesLimit == null) {
                            break openScanTimesLimitCheck;
                        }
                    } else if (this$openScanTimesLimit.equals(other$openScanTimesLimit)) {
                        break openScanTimesLimitCheck;
                    }

                    return false;
                }

                scanTimeLimitTypeCheck: {
                    Object this$scanTimeLimitType = this.getScanTimeLimitType();
                    Object other$scanTimeLimitType = other.getScanTimeLimitType();
                    if (this$scanTimeLimitType == null) {
                        if (other$scanTimeLimitType == null) {
                            break scanTimeLimitTypeCheck;
                        }
                    } else if (this$scanTimeLimitType.equals(other$scanTimeLimitType)) {
                        break scanTimeLimitTypeCheck;
                    }

                    return false;
                }

                Object this$limitBeginTime = this.getLimitBeginTime();
                Object other$limitBeginTime = other.getLimitBeginTime();
                if (this$limitBeginTime == null) {
                    if (other$limitBeginTime != null) {
                        return false;
                    }
                } else if (!this$limitBeginTime.equals(other$limitBeginTime)) {
                    return false;
                }

                limitEndTimeCheck: {
                    Object this$limitEndTime = this.getLimitEndTime();
                    Object other$limitEndTime = other.getLimitEndTime();
                    if (this$limitEndTime == null) {
                        if (other$limitEndTime == null) {
                            break limitEndTimeCheck;
                        }
                    } else if (this$limitEndTime.equals(other$limitEndTime)) {
                        break limitEndTimeCheck;
                    }

                    return false;
                }

                // The last field decides the result directly, so returning true here means all
                // eight fields matched.
                Object this$qrCodeId = this.getQrCodeId();
                Object other$qrCodeId = other.getQrCodeId();
                if (this$qrCodeId == null) {
                    if (other$qrCodeId == null) {
                        return true;
                    }
                } else if (this$qrCodeId.equals(other$qrCodeId)) {
                    return true;
                }

                return false;
            }
        }
    }

    /**
     * A subclass overrides this to refuse equality with instances that lack its extra state;
     * equals calls it on the other object, not on this.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof QrcodeValidatorConfig;
    }

    /**
     * Folds the same eight fields, in the same order as equals, so equal objects always get equal
     * hashes. Each step computes result*59 plus the field's hash, or plus 43 when the field is
     * null. For a new object with every field null, the first two steps give 1*59+43=102 and then
     * 102*59+43=6061. Later steps exceed the int range and wrap around, as Java int arithmetic
     * does.
     */
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        Object $limitScanTimes = this.getLimitScanTimes();
        result = result * 59 + ($limitScanTimes == null ? 43 : $limitScanTimes.hashCode());
        Object $scannedTimes = this.getScannedTimes();
        result = result * 59 + ($scannedTimes == null ? 43 : $scannedTimes.hashCode());
        Object $showValidityDate = this.getShowValidityDate();
        result = result * 59 + ($showValidityDate == null ? 43 : $showValidityDate.hashCode());
        Object $openScanTimesLimit = this.getOpenScanTimesLimit();
        result = result * 59 + ($openScanTimesLimit == null ? 43 : $openScanTimesLimit.hashCode());
        Object $scanTimeLimitType = this.getScanTimeLimitType();
        result = result * 59 + ($scanTimeLimitType == null ? 43 : $scanTimeLimitType.hashCode());
        Object $limitBeginTime = this.getLimitBeginTime();
        result = result * 59 + ($limitBeginTime == null ? 43 : $limitBeginTime.hashCode());
        Object $limitEndTime = this.getLimitEndTime();
        result = result * 59 + ($limitEndTime == null ? 43 : $limitEndTime.hashCode());
        Object $qrCodeId = this.getQrCodeId();
        result = result * 59 + ($qrCodeId == null ? 43 : $qrCodeId.hashCode());
        return result;
    }

    /**
     * Prints the fields in declaration order rather than equals order, via the getters.
     * QrCodeConfig's extra fields never appear because it does not override this.
     */
    public String toString() {
        return "QrcodeValidatorConfig(scanTimeLimitType=" + this.getScanTimeLimitType() + ", limitScanTimes=" + this.getLimitScanTimes() + ", scannedTimes=" + this.getScannedTimes() + ", showValidityDate=" + this.getShowValidityDate() + ", openScanTimesLimit=" + this.getOpenScanTimesLimit() + ", limitBeginTime=" + this.getLimitBeginTime() + ", limitEndTime=" + this.getLimitEndTime() + ", qrCodeId=" + this.getQrCodeId() + ")";
    }
}
