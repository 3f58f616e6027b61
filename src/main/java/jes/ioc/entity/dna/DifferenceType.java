/*
 * Holds string constants that name the kinds of difference found when comparing schemas or data.
 * The values are Chinese labels, so any stored or compared difference type must match these exact
 * strings using equals.
 */
package jes.ioc.entity.dna;

public class DifferenceType {
    /**
     * The SYS-prefixed constants SYSMORETABLE, SYSMOREKEY, SYSMOREFIELD and SYSMOREINDEX read
     * "missing" (table, key, field, index).
     */
    public static final String SYSMORETABLE = "缺少表";
    public static final String SYSMOREKEY = "缺少主键";
    public static final String SYSMOREFIELD = "缺少字段";
    public static final String MORETABLE="多出表";
    public static final String MOREINDEX="多出索引";
    public static final String MOREFIELD="多出字段";
    public static final String DIFFERENCEFIELD="字段差异";
    public static final String DIFFERENCEKEY="主键差异";
    public static final String SYSMOREINDEX="缺少索引";
    /**
     * Despite its SYS prefix, this value reads "extra data", while MOREDATA below reads "data
     * deleted", so go by the string value and not the name.
     */
    public static final String SYSMOREDATA="多出数据";
    public static final String SYSUPDATEBLOB="更新大字段";
    public static final String SYSINSERTBLOB="新增大字段";
    /**
     * The DFT constants label single-attribute differences: table comment, field comment, data
     * type, nullability and default value.
     */
    public static final String DFTTABLECOMMENT = "表注释差异";
    public static final String DFTFIELDCOMMENT = "字段注释差异";
    public static final String DFTFIELDTYPE = "字段数据类型差异";
    public static final String DFTFIELDNULLABLE = "字段是否允许为空差异";
    public static final String DFTFIELDDEFAULT = "字段默认值差异";
    public static final String MOREDATA = "数据被删除";
    public static final String LACKBLOB = "大字段被删除";
    /**
     * The three view constants label a new view, a changed view and a deleted view.
     */
    public static final String MOREVIEW = "新增视图";
    public static final String VIEWDIFFRENCE = "视图差异";
    public static final String LOCKVIEW = "视图被删除";
}
