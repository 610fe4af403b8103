/*
 * Carries the file path and the part name, id and type for an upload. Each setter returns the same
 * object, so a caller can chain them into one expression.
 */
package com.pelrenia.star;

/**
 * 视频、射手分享的上传参数
 */
public class HtmlShareParameter {
    /**
     * Nothing validates these values, so an unset partId or partType stays 0 and an unset path or
     * name stays null.
     */
    private String filePath;
    private String partName;
    private long partId;
    private int partType;

    public String getFilePath() {
        return filePath;
    }

    public HtmlShareParameter setFilePath(String filePath) {
        this.filePath = filePath;
        return this;
    }

    public String getPartName() {
        return partName;
    }

    public HtmlShareParameter setPartName(String partName) {
        this.partName = partName;
        return this;
    }

    public long getPartId() {
        return partId;
    }

    public HtmlShareParameter setPartId(long partId) {
        this.partId = partId;
        return this;
    }

    public int getPartType() {
        return partType;
    }

    public HtmlShareParameter setPartType(int partType) {
        this.partType = partType;
        return this;
    }
}
