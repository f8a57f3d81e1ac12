/*
 * BaseEvent subclass carrying a public, mutable list of FileInfo entries.
 */
package com.valdeza.ehealth.event;

import com.valdeza.ehealth.model.entity.FileInfo;

import java.util.List;

public class FileUploadBatchEvent extends BaseEvent {
    public List<FileInfo> dataList;
}
