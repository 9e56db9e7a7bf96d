package org.dalsania.core.oss;

import lombok.Getter;
import lombok.Setter;

/**
 * 阿里云 OSS 配置
 */
@Getter
@Setter
class OssProperties {

    /**
     * OSS 服务的 Endpoint
     * <pre>
     * 正确的示例：
     * https://oss-cn-beijing.aliyuncs.com
     * <pre/>
     */
    private String endpoint;

    /**
     * 存储桶名称
     */
    private String bucketName;

    /**
     * 访问 KEY
     */
    private String accessKey;

    /**
     * 秘钥
     */
    private String secretKey;

}
