/*
 * Warning result plus object name, user type, owner and a BigDecimal warning value. It declares no
 * constructor, so only the no-argument form exists and every field, the inherited id included, is
 * filled through setters.
 */
package jes.ioc.entity.dna;

import java.math.BigDecimal;

/**
 * 指标预警结果表扩展class
 */
public class DnaIndexWarningPlanInstance extends DnaIndexWarningInstance {
    //对象名称
    private String objectName;
    //user type
    private String userType;
    //预警值
    private BigDecimal warningValue;
    //所有者
    private String owner;


    public BigDecimal getWarningValue() {
        return warningValue;
    }

    public void setWarningValue(BigDecimal warningValue) {
        this.warningValue = warningValue;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }


}
