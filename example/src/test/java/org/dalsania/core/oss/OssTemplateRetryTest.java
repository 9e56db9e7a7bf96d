/*
 * Checks that OssTemplate.putFile sends an upload again when the first put comes back with an
 * empty ETag. It also checks that the second attempt carries the same bytes and not what is left
 * of a drained stream.
 */
package org.dalsania.core.oss;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.aliyun.oss.OSSClient;
import com.aliyun.oss.model.PutObjectResult;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A put answered with an empty ETag is sent again, with the whole content.
 */
class OssTemplateRetryTest {

    @Test
    void retrySendsTheWholeContentAgain() {
        List<byte[]> bodies = new ArrayList<>();
        OSSClient client = mock(OSSClient.class);
        // Each call records the body it read. The first answer has an empty ETag and the second a
        // non-empty one, so a retry loop ends after exactly two puts.
        when(client.putObject(anyString(), anyString(), any(InputStream.class))).thenAnswer(call -> {
            bodies.add(call.getArgument(2, InputStream.class).readAllBytes());
            PutObjectResult result = new PutObjectResult();
            result.setETag(bodies.size() == 1 ? "" : "etag");
            return result;
        });
        OssProperties properties = new OssProperties();
        properties.setEndpoint("http://127.0.0.1:9100");
        properties.setBucketName("example");
        byte[] content = "report".getBytes(StandardCharsets.UTF_8);

        // Only one ByteArrayInputStream is passed, so the test can pass only if OssTemplate
        // rewinds or buffers the content before resending.
        new OssTemplate(properties, client).putFile("report.txt", new ByteArrayInputStream(content), true);

        // Both recorded bodies must equal content; a resend from an exhausted stream would record
        // an empty second body.
        assertThat(bodies).hasSize(2).allSatisfy(body -> assertThat(body).isEqualTo(content));
    }
}
