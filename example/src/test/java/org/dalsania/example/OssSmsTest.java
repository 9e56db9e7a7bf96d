/*
 * Exercises file upload and SMS sending through the example endpoints, against local HTTP services
 * on ports 9100 and 9101. Each test rewrites ali_oss_config or ziyun_sms_config with replaceParam,
 * which also clears the parameter cache, so the next request reads the new configuration. Refusals
 * surface as exceptions thrown out of mvc.perform and are checked by their root-cause message.
 */
package org.dalsania.example;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.dalsania.core.tool.utils.JsonUtil;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockMultipartFile;

/**
 * Upload and SMS from the example, against the stand-ins that stubs/start.sh runs.
 */
class OssSmsTest extends ExampleTestBase {

    /**
     * SMS configuration JSON with the secret left as %s, so a test can swap only the secret.
     */
    private static final String SMS_CONFIG = "{\"url\":\"http://127.0.0.1:9101/sms\",\"appKey\":\"example-app\",\"appSecret\":\"%s\",\"codeType\":1}";

    @Test
    void uploadIsRefusedWithoutConfigThenLandsInTheStandIn() throws Exception {
        // With no config row at all, the upload fails with the configuration message.
        replaceParam("ali_oss_config", null);
        assertThatThrownBy(() -> mvc.perform(multipart("/files").file(new MockMultipartFile("file", "a.txt", null, "x".getBytes()))))
                .hasRootCauseMessage("请配置阿里云OSS参数");

        replaceParam("ali_oss_config", "{\"endpoint\":\"http://127.0.0.1:9100\",\"bucketName\":\"example\",\"accessKey\":\"ak\",\"secretKey\":\"sk\"}");
        byte[] content = ("report " + RUN).getBytes(StandardCharsets.UTF_8);
        String body = mvc.perform(multipart("/files").file(new MockMultipartFile("file", "report.pdf", null, content)))
                .andExpect(jsonPath("$.originalName").value("report.pdf")).andReturn().getResponse().getContentAsString();
        String fileName = JsonUtil.readValueToMap(body).get("fileName").toString();
        String today = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyyMMdd"));
        // The stored name is upload/<yyyyMMdd>/ followed by 32 hex characters and the original
        // extension, so report.pdf keeps .pdf under today's folder.
        assertThat(fileName).matches("upload/" + today + "/[0-9a-f]{32}\\.pdf");
        assertThat(JsonUtil.readValueToMap(body).get("link")).isEqualTo("http://example.127.0.0.1:9100/" + fileName);
        // Fetched back by a path-style URL, bucket then name, to prove the bytes arrived
        // unchanged.
        HttpResponse<byte[]> stored = HttpClient.newHttpClient().send(
                HttpRequest.newBuilder(URI.create("http://127.0.0.1:9100/example/" + fileName)).build(), HttpResponse.BodyHandlers.ofByteArray());
        assertThat(stored.body()).isEqualTo(content);
    }

    @Test
    void smsIsTrueWhenTheGatewayAcceptsTheSignAndFalseWhenNot() throws Exception {
        // The gateway accepts this secret and rejects the other one, so the true and false answers
        // show that the sign follows appSecret.
        replaceParam("ziyun_sms_config", SMS_CONFIG.formatted("example-sms-secret"));
        mvc.perform(post("/sms").param("mobile", "13800138000").param("content", "验证码 " + RUN)).andExpect(jsonPath("$").value(true));
        replaceParam("ziyun_sms_config", SMS_CONFIG.formatted("another-secret"));
        mvc.perform(post("/sms").param("mobile", "13800138000").param("content", "x")).andExpect(jsonPath("$").value(false));
    }

    @Test
    void smsRefusesABadMobileAndAMissingConfig() {
        // A five-digit mobile is refused with the invalid-mobile message.
        assertThatThrownBy(() -> mvc.perform(post("/sms").param("mobile", "12345").param("content", "x"))).hasRootCauseMessage("手机号不合法");
        // Removing every config row makes the next send fail for missing configuration.
        replaceParam("ziyun_sms_config", null);
        assertThatThrownBy(() -> mvc.perform(post("/sms").param("mobile", "13800138000").param("content", "x")))
                .hasRootCauseMessage("未配置短信基本参数");
    }
}
