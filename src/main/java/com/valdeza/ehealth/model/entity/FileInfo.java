package com.valdeza.ehealth.model.entity;

/**
 * Holds a file's name, url and id as plain strings.
 */
public class FileInfo {
    public String fileName;
    public String fileUrl;
    public String fileId;
}
