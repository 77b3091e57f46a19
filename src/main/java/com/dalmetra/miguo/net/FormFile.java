/*
 * Holds one file part for HttpClient.postWithFiles. It carries the form field name, the filename
 * written in the part header, a content type that defaults to application/octet-stream, and the
 * payload. The payload is either a FileInputStream opened at construction or a byte array.
 * postWithFiles reads the stream to its end and closes it, so an instance built from a file can be
 * sent only once.
 */
package com.dalmetra.miguo.net;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class FormFile {
    private String fileName;// 上传文件的名称
    private String fieldName;
    private String contentType = "application/octet-stream";// 内容类型
    private byte[] bytes;
    private File file;
    private InputStream stream;

    public FormFile(String name, File file, String fieldName, String contentType) {
        this.fileName = name;
        this.fieldName = fieldName;
        this.file = file;
        try {
            this.stream = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // A null contentType keeps the application/octet-stream default.
        if (contentType != null)
            this.contentType = contentType;
    }

    /**
     * Byte-array form: no stream is opened, so postWithFiles writes these bytes directly.
     */
    public FormFile(String name, byte[] bytes, String fieldName, String contentType) {
        this.bytes = bytes;
        this.fileName = name;
        this.fieldName = fieldName;

        if (contentType != null)
            this.contentType = contentType;
    }

    public File getFile(){
        return this.file;
    }

    public InputStream getStream(){
        return this.stream;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
}
