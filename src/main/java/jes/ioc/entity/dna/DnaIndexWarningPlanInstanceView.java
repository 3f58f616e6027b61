/*
 * Warning result that also carries object name, calculation info and warning value, with a
 * constructor that builds a complete new result in one call.
 */
package jes.ioc.entity.dna;

import java.math.BigDecimal;
import java.util.UUID;

/**
 * dna_index_warning_plan_instance view 指标预警方案对象对应的指标预警实例
 */
public class DnaIndexWarningPlanInstanceView extends DnaIndexWarningInstance {
    private String objectName;

    private String calcInfo;

    private BigDecimal warningValue;

    public BigDecimal getWarningValue() {
        return warningValue;
    }

    public void setWarningValue(BigDecimal warningValue) {
        this.warningValue = warningValue;
    }

    public String getCalcInfo() {
        return calcInfo;
    }

    public void setCalcInfo(String calcInfo) {
        this.calcInfo = calcInfo;
    }

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public DnaIndexWarningPlanInstanceView(String planId, String indexId, String objectId, String dataDate, BigDecimal warningValue, String warningFlag, String objectName, String calcInfo) {
        // A fresh random UUID becomes the id and the note is set to an empty string, so two views
        // built from the same arguments still get different ids.
        super(UUID.randomUUID().toString(), planId, indexId, objectId, dataDate, warningValue, warningFlag, "");
        this.objectName = objectName;
        this.calcInfo = calcInfo;
        // The value is kept in this class's own field and read back through getWarningValue.
        this.warningValue = warningValue;
    }

    public DnaIndexWarningPlanInstanceView() {
    }
}
