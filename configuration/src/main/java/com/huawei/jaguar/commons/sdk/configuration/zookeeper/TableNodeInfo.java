/*
 * Node data for a table, a value made of columns split by separator and described by fields.
 */
package com.huawei.jaguar.commons.sdk.configuration.zookeeper;

import java.util.List;

/**
 * 表格型配置节点（type为table），值的各列由separator分隔，各列含义见fields.
 */
public class TableNodeInfo extends NodeInfo {
    private String separator;

    /**
     * 字段列表，格式：key1|key2|key3...
     */
    private String fieldIndex;

    private List<Field> fields;

    public TableNodeInfo() {
        // The constructor sets type to "table", so each new instance, and the JSON written from
        // it, is marked as a table.
        setType("table");
    }

    public String getSeparator() {
        return separator;
    }

    public void setSeparator(String separator) {
        this.separator = separator;
    }

    public String getFieldIndex() {
        return fieldIndex;
    }

    public void setFieldIndex(String fieldIndex) {
        this.fieldIndex = fieldIndex;
    }

    public List<Field> getFields() {
        return fields;
    }

    public void setFields(List<Field> fields) {
        this.fields = fields;
    }
}
