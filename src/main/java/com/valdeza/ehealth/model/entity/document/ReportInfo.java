/*
 * Holds only a remark string and has no other fields.
 */
package com.valdeza.ehealth.model.entity.document;

/**
 * 上传报告实体类
 */
public class ReportInfo {
    public String remark;//	string
}
