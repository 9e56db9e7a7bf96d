/*
 * Runs the dictionary, scale, refresh and parameter-export endpoints end to end in the example
 * context. Dictionaries are seeded as dic:<code> parameters. Refresh is a POST followed by an
 * Awaitility wait, because the reload arrives asynchronously over a Redis stream. The export test
 * parses the downloaded bytes back with POI to check cell content and styles.
 */
package org.dalsania.example;

import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import java.io.ByteArrayInputStream;
import java.time.Duration;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.junit.jupiter.api.Test;

/**
 * Dictionaries, scales, refresh over the Redis stream and the Excel export, through the example.
 */
class DicJobsTest extends ExampleTestBase {

    /**
     * Three colors where 红 is a prefix of 红色. Sorted by label#value, 红#r2 comes before 红色#r
     * because '#' sorts below 色, and 红 sorts below 蓝. That gives the order 红, 红色, 蓝色 that the
     * index assertions rely on.
     */
    private static final String COLORS = "[{\"label\":\"红色\",\"value\":\"r\"},{\"label\":\"红\",\"value\":\"r2\"},{\"label\":\"蓝色\",\"value\":\"b\"}]";

    @Test
    void dictionariesAnswerLabelsLookupsAndTrees() throws Exception {
        String code = "colors-" + RUN;
        param("dic:" + code, COLORS);
        // The labels come back in sorted order, so index 0 is 红.
        mvc.perform(get("/dics/" + code + "/labels")).andExpect(jsonPath("$[0]").value("红")).andExpect(jsonPath("$.length()").value(3));
        // An unknown code answers an empty list instead of failing, while index 2 of the known
        // code is 蓝色.
        mvc.perform(get("/dics").param("codes", code, "none-" + RUN)).andExpect(jsonPath("$['none-" + RUN + "'].length()").value(0))
                .andExpect(jsonPath("$['" + code + "'][2]").value("蓝色"));
        mvc.perform(get("/dics/" + code + "/label").param("value", "b")).andExpect(content().string("蓝色"));
        // The exact lookup maps 红 to r2, not to the r of 红色.
        mvc.perform(get("/dics/" + code + "/value").param("label", "红")).andExpect(content().string("r2"));
        // The FST lookup also gives r2 for the exact label 红, while 蓝, which only 蓝色 begins with,
        // still resolves to b.
        mvc.perform(get("/dics/" + code + "/fst/value").param("label", "红")).andExpect(content().string("r2"));
        mvc.perform(get("/dics/" + code + "/fst/value").param("label", "蓝")).andExpect(content().string("b"));
        // The reverse lookup of value r gives its full label 红色.
        mvc.perform(get("/dics/" + code + "/fst/label").param("value", "r")).andExpect(content().string("红色"));
        mvc.perform(get("/dics/" + code + "/item").param("value", "r")).andExpect(jsonPath("$.label").value("红色"));
        // The tree keeps the sorted order, so index 1 is the 红色 item with value r.
        mvc.perform(get("/dics/" + code + "/tree")).andExpect(jsonPath("$[1].value").value("r"));
    }

    @Test
    void scalesScoreCodesAndFindByScore() throws Exception {
        String code = "scale-" + RUN;
        // Two groups, named consciousness and breath by their content, each with coded children
        // that carry a numeric value.
        param("dic:" + code, "[{\"code\":\"01\",\"label\":\"意识\",\"content\":\"consciousness\",\"children\":["
                + "{\"code\":\"0101\",\"label\":\"清醒\",\"value\":\"0\"},{\"code\":\"0102\",\"label\":\"嗜睡\",\"value\":\"2\"}]},"
                + "{\"code\":\"02\",\"label\":\"呼吸\",\"content\":\"breath\",\"children\":[{\"code\":\"0201\",\"label\":\"急促\",\"value\":\"3\"}]}]");
        // 0102 is worth 2, 0101 is worth 0 and 0201 is worth 3, so the codes sum to 5 even though
        // they are given out of order.
        mvc.perform(get("/dics/" + code + "/scale/score").param("codes", "0102", "0101", "0201")).andExpect(content().string("5"));
        mvc.perform(get("/dics/" + code + "/scale/score/0201")).andExpect(content().string("3"));
        // Within the group whose content is consciousness, score 2 maps back to code 0102.
        mvc.perform(get("/dics/" + code + "/scale/find").param("field", "consciousness").param("score", "2")).andExpect(content().string("0102"));
    }

    @Test
    void refreshOverTheStreamReloadsTheDictionary() throws Exception {
        String code = "refresh-" + RUN;
        param("dic:" + code, "[{\"label\":\"旧\",\"value\":\"1\"}]");
        mvc.perform(get("/dics/" + code + "/labels")).andExpect(jsonPath("$[0]").value("旧"));
        mvc.perform(get("/dics/" + code + "/label").param("value", "1")).andExpect(content().string("旧"));
        // A second row under the same code becomes the newest, so getValue now returns it.
        param("dic:" + code, "[{\"label\":\"新\",\"value\":\"1\"}]");
        // The lookup still answers 旧, so reads are served from the dictionary already loaded, not
        // from the table.
        mvc.perform(get("/dics/" + code + "/label").param("value", "1")).andExpect(content().string("旧"));
        // Publishes the refresh. The reload is asynchronous, so the next check polls for up to 10
        // seconds.
        mvc.perform(post("/dics/" + code + "/refresh"));
        await().atMost(Duration.ofSeconds(10)).untilAsserted(() ->
                mvc.perform(get("/dics/" + code + "/label").param("value", "1")).andExpect(content().string("新")));
        // The label list is reloaded as well, not only the value-to-label lookup.
        mvc.perform(get("/dics/" + code + "/labels")).andExpect(jsonPath("$[0]").value("新"));
    }

    @Test
    void exportIsAStyledWorkbook() throws Exception {
        // Seeds at least one row, so the last sheet row is a data row and not the head row.
        param("export-" + RUN, "v");
        byte[] xls = mvc.perform(get("/params/export")).andReturn().getResponse().getContentAsByteArray();
        try (Workbook workbook = new HSSFWorkbook(new ByteArrayInputStream(xls))) {
            Sheet sheet = workbook.getSheetAt(0);
            CellStyle title = sheet.getRow(0).getCell(0).getCellStyle();
            assertThat(sheet.getRow(0).getCell(0).getStringCellValue()).isEqualTo("系统参数");
            // The title cell uses an 18-point font and is centered, as ExcelStyle's title style
            // sets it.
            assertThat(workbook.getFontAt(title.getFontIndex()).getFontHeightInPoints()).isEqualTo((short) 18);
            assertThat(title.getAlignment()).isEqualTo(HorizontalAlignment.CENTER);
            CellStyle head = sheet.getRow(1).getCell(1).getCellStyle();
            assertThat(sheet.getRow(1).getCell(1).getStringCellValue()).isEqualTo("编码");
            assertThat(workbook.getFontAt(head.getFontIndex()).getBold()).isTrue();
            assertThat(head.getBorderTop()).isEqualTo(BorderStyle.THIN);
            var row = sheet.getRow(sheet.getLastRowNum());
            // A last row index above 1 means at least one data row follows the title and head
            // rows.
            assertThat(sheet.getLastRowNum()).isGreaterThan(1);
            assertThat(row.getCell(2).getCellStyle().getAlignment()).isEqualTo(HorizontalAlignment.LEFT);
            // The date column carries the date-time format and holds a real date value, not text.
            assertThat(row.getCell(3).getCellStyle().getDataFormatString()).isEqualTo("yyyy/MM/dd HH:mm:ss");
            assertThat(row.getCell(3).getDateCellValue()).isNotNull();
        }
    }
}
