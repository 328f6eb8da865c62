/*
 * Holds one row of the filePath table: an id, a name used as the lookup key, an integer status and
 * a remark.
 */
package com.teltario.zenscreentouch.DBHelper;

public class DataInfo {
    private int id;
    private String name;
    public int status;
    private String remark;

    public DataInfo() {
    }

    public DataInfo(int id, String name, int status, String remark) {
        this.id = id;
        this.name = name;
        this.status = status;
        this.remark = remark;
    }

    /**
     * Used for new rows: id stays 0 and the database assigns _id on insert.
     */
    public DataInfo(String name, int status, String remark) {
        this.name = name;
        this.status = status;
        this.remark = remark;
    }

    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }

    public String getRemark() {
        return remark;
    }

    @Override
    public String toString() {
        return "DataInfo{" +
                "id=" + id +
                ", status='" + status + '\'' +
                ", remark='" + remark + '\'' +
                '}';
    }
}
