/*
 * Result message for an SQL check, adding the checked SQL text and an int outcome code to
 * ResultMsg.
 */
package jes.ioc.entity.dna;

import jes.pub.model.ResultMsg;

/**
 * title:sql检查结果信息
 * SQLInfoMessage 用于存储sql检查返回的信息对象
 */
public class SQLInfoMessage extends ResultMsg {
    private String sql;
    /**
     * An int defaults to 0, so an instance whose code was never set reads as failed.
     */
    private int executeMsg;// 失败返回0 成功返回 1

    public int getExecuteMsg() {
        return executeMsg;
    }

    public void setExecuteMsg(int executeMsg) {
        this.executeMsg = executeMsg;
    }

    public String getSql() {
        return sql;
    }

    public void setSql(String sql) {
        this.sql = sql;
    }
}
