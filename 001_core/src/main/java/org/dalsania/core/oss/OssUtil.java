/*
 * Static entry point for uploads that lazily creates one OssTemplate. The template is built from
 * the "ali_oss_config" parameter, parsed as JSON into endpoint, bucket name, access key and secret
 * key. The first upload call triggers getTemplate, which builds an OSSClient with the pooled
 * settings from getConfiguration; every later call reuses the same template. When the container
 * disposes this bean, destroy shuts down the client if one was built.
 */
package org.dalsania.core.oss;

import com.aliyun.oss.ClientBuilderConfiguration;
import com.aliyun.oss.OSSClient;
import com.aliyun.oss.OSSClientBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Objects;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.DisposableBean;
import org.dalsania.core.cache.ParamCache;
import org.dalsania.core.tool.utils.JsonUtil;

/**
 * 阿里云 Oss 工具类
 */
@Slf4j
public class OssUtil implements DisposableBean {

    /**
     * Volatile so that double-checked locking in getTemplate never lets another thread see a
     * half-constructed template.
     */
    private static volatile OssTemplate ossTemplate;

    private static OssTemplate getTemplate() {
        if (ossTemplate == null) {
            synchronized (OssUtil.class) {
                if (ossTemplate == null) {
                    // A missing or empty parameter throws without caching anything, so a later
                    // call retries once the parameter is configured.
                    String ossPropertyStr = ParamCache.getValue("ali_oss_config");
                    if (StringUtils.isEmpty(ossPropertyStr)) {
                        throw new IllegalStateException("请配置阿里云OSS参数");
                    }
                    // The configuration is read only once. Later changes to the parameter do not
                    // reach the template already stored in the field.
                    OssProperties properties = JsonUtil.parseObject(ossPropertyStr, OssProperties.class);
                    ClientBuilderConfiguration configuration = getConfiguration();
                    // The builder returns the OSS interface; the cast is needed because
                    // OssTemplate holds the concrete OSSClient.
                    OSSClient client = (OSSClient) new OSSClientBuilder().build(properties.getEndpoint(),
                            properties.getAccessKey(),
                            properties.getSecretKey(),
                            configuration);
                    ossTemplate = new OssTemplate(properties, client);
                }
            }
        }
        return ossTemplate;
    }

    private static ClientBuilderConfiguration getConfiguration() {
        ClientBuilderConfiguration configuration = new ClientBuilderConfiguration();
        //设置 HTTP 最大连接数为 1024
        configuration.setMaxConnections(1024);
        //设置请求超时时间为 50 秒
        configuration.setSocketTimeout(50 * 1000);
        //设置连接超时时间为 50 秒
        configuration.setConnectionTimeout(50 * 1000);
        //设置从连接池中获取连接的超时时间（单位：毫秒）
        configuration.setConnectionRequestTimeout(1000);
        //设置连接空闲超时时间。超时则关闭连接
        configuration.setIdleConnectionTime(60000);
        //设置失败请求重试次数为 5 次
        configuration.setMaxErrorRetry(5);
        // This SDK-level retry of failed requests is separate from the ETag retry loop in
        // OssTemplate.putFile.
        return configuration;
    }

    /**
     * 创建文件
     *
     * @param filename 原始文件名
     * @param input    文件流
     * @return 上传结果
     */
    public static FileUpload upload(String filename, InputStream input) {
        // Always renames, so two uploads of "a.png" end up at distinct keys.
        return getTemplate().putFile(filename, input, true);
    }

    /**
     * 创建文件
     *
     * @param file   File
     * @param rename 是否重命名
     * @return 上传结果
     */
    public static FileUpload upload(File file, boolean rename) {
        // The file stream is closed by try-with-resources after putFile has buffered it. Both a
        // missing file and putFile's IllegalStateException reach the caller wrapped in a
        // RuntimeException.
        try (InputStream in = new FileInputStream(file)) {
            return getTemplate().putFile(file.getName(), in, rename);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 在销毁该 Bean 之前执行的销毁操作。取决于所使用的容器，只有在容器管理 Bean 实例生命周期的情况下才会被调用。
     * 使用 Ioc 容器 管理
     *
     * @throws Exception 例外情况
     */
    @Override
    public void destroy() throws Exception {
        // If no upload ever ran, no template or client exists, so there is nothing to shut down.
        if (Objects.nonNull(ossTemplate)) {
            ossTemplate.ossClient().shutdown();
        }
    }
}
