/*
 * Uploads, reads and deletes objects in the single bucket named by the held properties, through
 * the shared OSSClient. putFile turns the caller's name into an object key under "upload/" plus
 * the current day (via fileName and today). It reads the stream fully into memory, puts it, and
 * repeats the put while the ETag is empty. It then builds the returned link from getOssHost and
 * fileLink. Any failure inside putFile is logged and surfaces as an IllegalStateException.
 */
package org.dalsania.core.oss;

import cn.hutool.core.io.file.FileNameUtil;
import cn.hutool.core.lang.UUID;

import com.aliyun.oss.OSSClient;
import com.aliyun.oss.model.OSSObject;
import com.aliyun.oss.model.PutObjectResult;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Objects;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;

/**
 * 阿里云 Oss 工具类
 */
@Slf4j
record OssTemplate(OssProperties ossProperties, OSSClient ossClient) {

    /**
     * 上传文件保存目录的日期格式
     */
    private static final DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyyMMdd");

    /**
     * Uses the current date in the system default time zone, formatted as eight digits (year,
     * month, day), so uploads made on the same day share one folder.
     */
    private static String today() {
        return formatter.format(LocalDate.now());
    }

    /**
     * 文件名生成
     *
     * @param originalFilename 原始文件名
     * @param rename           是否重命名
     * @return 完整文件名
     */
    private static String fileName(String originalFilename, boolean rename) {
        // With rename on, the name becomes a dashless random UUID (32 hex characters) plus the
        // original suffix, so "photo.png" becomes "<32 hex>.png". Otherwise the caller's name is
        // used unchanged, and a second upload of the same name on the same day targets the same
        // key.
        originalFilename = rename ?
                (UUID.randomUUID().toString().replace("-", "") + "." + FileNameUtil.getSuffix(originalFilename)) :
                originalFilename;
        // The key becomes "upload/" + day + "/" + name, e.g. "upload/<yyyyMMdd>/photo.png".
        return "upload/" + today() + "/" + originalFilename;
    }

    public String fileLink(String bucketName, String fileName) {
        return getOssHost(bucketName).concat("/").concat(fileName);
    }

    /**
     * 创建文件
     *
     * @param fileName 原始文件名
     * @param stream   文件流
     * @param rename   是否重命名
     * @return 上传结果
     */
    public FileUpload putFile(String fileName, InputStream stream, boolean rename) {
        try {
            // A null stream, or one whose available() reports 0 bytes, is rejected. This
            // IllegalArgumentException is caught below, so callers see the IllegalStateException
            // instead.
            if (Objects.isNull(stream) || stream.available() == 0) {
                throw new IllegalArgumentException("流文件不可读取");
            }
            String bucketName = getBucketName();

            // Keeps the caller's name for the result before fileName is overwritten with the
            // object key.
            String originalName = fileName;
            fileName = fileName(fileName, rename);

            // Read once, so that every put sends the whole content.
            byte[] content = stream.readAllBytes();
            PutObjectResult response = ossClient.putObject(bucketName, fileName, new ByteArrayInputStream(content));
            int retry = 0;
            int retryCount = 5;
            // At most five extra puts (six in total), each reading from a fresh
            // ByteArrayInputStream over the same bytes; the loop ends as soon as a non-empty ETag
            // comes back.
            while (StringUtils.isEmpty(response.getETag()) && retry < retryCount) {
                response = ossClient.putObject(bucketName, fileName, new ByteArrayInputStream(content));
                retry++;
            }

            return new FileUpload(originalName, fileName, fileLink(bucketName, fileName));
        } catch (Exception e) {
            // The cause is logged here because the exception thrown next carries only a message,
            // not the original exception.
            log.error("文件上传异常", e);
            throw new IllegalStateException("文件上传异常，请联系管理员处理");
        }
    }

    /**
     * 删除文件
     *
     * @param fileName 原始文件名
     */
    public void removeFile(String fileName) {
        // The argument is used directly as the object key, so pass the key returned in
        // FileUpload.fileName(), not the caller's original name.
        ossClient.deleteObject(getBucketName(), fileName);
    }

    /**
     * 获取文件
     *
     * @param fileName 原始文件名
     * @return 文件流
     */
    public InputStream statFileStream(String fileName) {
        // The returned stream reads the object's content from the SDK's OSSObject; the caller is
        // responsible for reading and closing it.
        OSSObject object = ossClient.getObject(getBucketName(), fileName);
        return object.getObjectContent();
    }

    /**
     * 获取上传 Host 地址
     *
     * @return Host
     */
    public String getOssHost(String bucketName) {
        String prefix = ossProperties.getEndpoint().contains("https://")
                ? "https://"
                : "http://";
        return prefix + bucketName + "." + ossProperties.getEndpoint().replaceFirst(prefix, "");
    }

    /**
     * 获取上传 Host 地址
     *
     * @return Host
     */
    public String getOssHost() {
        return getOssHost(ossProperties.getBucketName());
    }

    /**
     * 获取上传文件存储桶名称
     *
     * @return 名称
     */
    public String getBucketName() {
        return ossProperties.getBucketName();
    }
}
