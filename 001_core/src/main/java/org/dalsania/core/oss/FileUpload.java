package org.dalsania.core.oss;

/**
 * 文件上传 Model
 */
public record FileUpload(String originalName, String fileName, String link) {
}
