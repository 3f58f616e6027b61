/*
 * Describes one regulatory reporting field: the table, its description and version, and the
 * field's name, description, type, length and digit limits, nullability and dictionary item. It
 * also records the source table and field, a handwork flag, an IT and a business user, a
 * supply-ability code, a fill message and a check relation. It extends TreeNodeModel and adds only
 * fields with plain accessors and no checks.
 */
package jes.ioc.entity.dna;

import jes.pub.model.TreeNodeModel;

/**
 * dna_regulatory 监管报送信息实体类
 */
public class Regulatory extends TreeNodeModel {
    private String name;
    private String cnName;

    private String tableName;
    private String tableDesc;
    private String version;

    /**
     * The property is named filedName, with getFiledName and setFiledName, so mappings and views
     * must use that spelling.
     */
    private String filedName;

    private String fieldDesc;

    private String fieldType;

    /**
     * Length and digit limits are stored as text, so a caller comparing a value's length or
     * precision with them must parse them first.
     */
    private String maxLength;

    private String minLength;

    private String maxDigit;

    /**
     * This nullability flag and handworkFlag are plain strings; their codes are not checked here.
     */
    private String fieldIsNull;

    private String dictItem;

    /**
     * Any string is accepted, so a code outside 0, 1 and 2 is stored without complaint.
     */
    private String supplyAbility;  //供数能力  0+无法供数 1+组内供数 2+跨组供数
    private String fillMsg;

    private String tableFrom;

    private String fieldFrom;

    private String handworkFlag;

    private String itUser;

    private String busUser;
    //检核关系
    private String checkRelation;


    /**
     * The accessors do not follow field order, but each of the 21 fields has exactly one getter
     * and one setter.
     */
    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getFiledName() {
        return filedName;
    }

    public void setFiledName(String filedName) {
        this.filedName = filedName;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getFieldDesc() {
        return fieldDesc;
    }

    public void setFieldDesc(String fieldDesc) {
        this.fieldDesc = fieldDesc;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public String getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(String maxLength) {
        this.maxLength = maxLength;
    }

    public String getMinLength() {
        return minLength;
    }

    public void setMinLength(String minLength) {
        this.minLength = minLength;
    }

    public String getMaxDigit() {
        return maxDigit;
    }

    public void setMaxDigit(String maxDigit) {
        this.maxDigit = maxDigit;
    }

    public String getFieldIsNull() {
        return fieldIsNull;
    }

    public void setFieldIsNull(String fieldIsNull) {
        this.fieldIsNull = fieldIsNull;
    }

    public String getDictItem() {
        return dictItem;
    }

    public void setDictItem(String dictItem) {
        this.dictItem = dictItem;
    }

    public String getTableFrom() {
        return tableFrom;
    }

    public void setTableFrom(String tableFrom) {
        this.tableFrom = tableFrom;
    }

    public String getFieldFrom() {
        return fieldFrom;
    }

    public void setFieldFrom(String fieldFrom) {
        this.fieldFrom = fieldFrom;
    }

    public String getHandworkFlag() {
        return handworkFlag;
    }

    public void setHandworkFlag(String handworkFlag) {
        this.handworkFlag = handworkFlag;
    }

    public String getItUser() {
        return itUser;
    }

    public void setItUser(String itUser) {
        this.itUser = itUser;
    }

    public String getBusUser() {
        return busUser;
    }

    public void setBusUser(String busUser) {
        this.busUser = busUser;
    }

    public String getSupplyAbility() {
        return supplyAbility;
    }

    public void setSupplyAbility(String supplyAbility) {
        this.supplyAbility = supplyAbility;
    }

    public String getTableDesc() {
        return tableDesc;
    }

    public void setTableDesc(String tableDesc) {
        this.tableDesc = tableDesc;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCnName() {
        return cnName;
    }

    public void setCnName(String cnName) {
        this.cnName = cnName;
    }

    public String getFillMsg() {
        return fillMsg;
    }

    public void setFillMsg(String fillMsg) {
        this.fillMsg = fillMsg;
    }

    public String getCheckRelation() {
        return checkRelation;
    }

    public void setCheckRelation(String checkRelation) {
        this.checkRelation = checkRelation;
    }
}
