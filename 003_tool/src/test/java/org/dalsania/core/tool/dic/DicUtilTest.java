/*
 * Tests DicUtil and ScaleUtil against an in-memory dictionary service. Before each test, a map of
 * two dictionaries is installed with resetDicService; the keys carry a per-run suffix, and code()
 * finds the full key again. The letters dictionary covers prefix search, exact lookups and
 * refresh. The scale dictionary is a tree whose codes grow two characters per level, and it covers
 * scoring and reverse search by score. The last test runs DicUtil.main on a temporary CSV and
 * checks what it prints to standard error.
 */
package org.dalsania.core.tool.dic;

import static org.assertj.core.api.Assertions.assertThat;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * DicUtil's lookups over a dictionary service: FST prefix search, exact maps, scales and refresh.
 */
class DicUtilTest {

    /** In label#value order, as the FST needs: "A B#3" < "A#1" < "AB#2". */
    private static final List<TreeDicItem> LETTERS = List.of(
            TreeDicItem.of("A B", "3"), TreeDicItem.of("A", "1"), TreeDicItem.of("AB", "2"), TreeDicItem.of("B", "1"));

    /**
     * Codes grow two characters per level (01, 0102, 010201). Group 02 has the non-numeric value
     * "x", whose score the test expects to be null.
     */
    private static final List<TreeDicItem> SCALE = List.of(
            new TreeDicItem("01", "意识", "0", "consciousness", null, List.of(
                    new TreeDicItem("0101", "清醒", "0", null, null, null),
                    new TreeDicItem("0102", "嗜睡", "1", null, null, List.of(
                            new TreeDicItem("010201", "可唤醒", "2", null, null, null))),
                    new TreeDicItem("0103", "昏迷", "2", null, null, null))),
            new TreeDicItem("02", "呼吸", "x", "breath", null, List.of(
                    new TreeDicItem("0201", "正常", "0", null, null, null),
                    new TreeDicItem("0202", "急促", "3", null, null, null))));

    private Map<String, List<TreeDicItem>> data;

    @BeforeEach
    void service() {
        // A new suffix per test gives new dictionary codes, so entries cached under earlier tests'
        // codes play no part.
        String run = Long.toString(System.nanoTime());
        // A mutable copy, so the refresh test can replace a dictionary's items.
        data = new java.util.HashMap<>(Map.of("letters" + run, LETTERS, "scale" + run, SCALE));
        // The lambda reads the field at call time, so later puts into data are what the service
        // returns.
        DicUtil.resetDicService(code -> data.get(code));
    }

    private String code(String name) {
        // The two names share no prefix, so exactly one key matches.
        return data.keySet().stream().filter(k -> k.startsWith(name)).findFirst().orElseThrow();
    }

    @Test
    void fstPrefixSearchGivesTheFirstKeyInCodePointOrder() {
        String code = code("letters");
        // Label "A" is a prefix of "A B#3", "A#1" and "AB#2". A space (0x20) sorts before '#'
        // (0x23), so "A B#3" comes first and yields 3, whereas the exact map lookup gives 1.
        assertThat(DicUtil.findValueByLabel(code, "A")).isEqualTo("3");
        assertThat(DicUtil.findValueByLabel(code, "AB")).isEqualTo("2");
        assertThat(DicUtil.findValueByLabel(code, "C")).isNull();
        assertThat(DicUtil.findValueByLabel(code, " ")).isNull();
        // Value 1 belongs to both "A" and "B"; both lookups by value are pinned to "B".
        assertThat(DicUtil.findLabelByValue(code, "1")).isEqualTo("B");
        assertThat(DicUtil.findLabelByValue(code, "")).isNull();
    }

    @Test
    void mapLookupsAreExactAndIgnoreBlankInput() {
        String code = code("letters");
        assertThat(DicUtil.getValueByLabel(code, "A")).isEqualTo("1");
        // Labels match case-sensitively.
        assertThat(DicUtil.getValueByLabel(code, "a")).isNull();
        assertThat(DicUtil.getLabelByValue(code, "1")).isEqualTo("B");
        assertThat(DicUtil.getLabelByValue(code, " ")).isNull();
        // When the label is not found, getItem falls back to the value. In the next line the found
        // label "A B" wins over the given value 2.
        assertThat(DicUtil.getItem(code, "missing", "2").label()).isEqualTo("AB");
        assertThat(DicUtil.getItem(code, "A B", "2").value()).isEqualTo("3");
        assertThat(DicUtil.getItemByValue(code, "9")).isNull();
        // A repeated code is accepted, and the labels keep the source list's order.
        assertThat(DicUtil.getDics(List.of(code, code)).get(code)).containsExactly("A B", "A", "AB", "B");
    }

    @Test
    void scalesScoreTheFirstCodeOfEachGroup() {
        List<ScaleItem> scales = DicUtil.getScales(code("scale"));
        assertThat(scales.getFirst().field()).isEqualTo("consciousness");
        assertThat(scales.get(1).score()).isNull();
        // Leaf items have null children, not an empty list.
        assertThat(scales.getFirst().children().getFirst().children()).isNull();
        // 0102 and 0103 share group 01, so only the first counts (1). Adding 0202 (3) gives 4.
        assertThat(ScaleUtil.score(scales, List.of("0102", "0103", "0202"))).isEqualTo(4);
        // A third-level code scores by its own value, 2.
        assertThat(ScaleUtil.score(scales, "010201")).isEqualTo(2);
        // A code that matches no item gives null, not 0.
        assertThat(ScaleUtil.score(scales, "0109")).isNull();
        // Codes that score null ("9") are dropped and the order is kept: 0 for 0101, then 3 for
        // 0202.
        assertThat(ScaleUtil.scores(scales, List.of("0101", "9", "0202"))).containsExactly(0, 3);
        // Keys are the codes' first four characters, so 010201 falls under 0102.
        assertThat(ScaleUtil.scoresInGroup2(scales, List.of("010201", "0202"))).containsOnlyKeys("0102", "0202");
    }

    @Test
    void findByScoreSearchesTheFieldsChildrenDepthFirst() {
        List<ScaleItem> scales = DicUtil.getScales(code("scale"));
        // Depth-first: under consciousness, 010201 (score 2) is reached before 0103, which also
        // scores 2.
        assertThat(ScaleUtil.findByScore(scales, "consciousness", 2)).isEqualTo("010201");
        assertThat(ScaleUtil.findByScore(scales, "breath", 3)).isEqualTo("0202");
        assertThat(ScaleUtil.findByScore(scales, "breath", 9)).isNull();
        assertThat(ScaleUtil.findByScore(scales, "", 0)).isNull();
        // A scale built directly whose middle level has no score, to show that the search descends
        // through unscored nodes.
        List<ScaleItem> grouped = List.of(new ScaleItem("03", "分组", "grouped", null, null, List.of(
                new ScaleItem("0301", "组", null, null, null, List.of(new ScaleItem("030101", "项", null, 1, null, null))))));
        assertThat(ScaleUtil.findByScore(grouped, "grouped", 1)).isEqualTo("030101");
        assertThat(ScaleUtil.splitBy2("010203")).containsExactly("01", "0102", "010203");
        // An odd trailing character is dropped: "01023" yields only 01 and 0102.
        assertThat(ScaleUtil.splitBy2("01023")).containsExactly("01", "0102");
    }

    @Test
    void refreshReloadsOnlyTheCachesThatHoldTheKey() {
        String code = code("letters");
        assertThat(DicUtil.getLabels(code)).hasSize(4);
        assertThat(DicUtil.getValueByLabel(code, "A")).isEqualTo("1");
        data.put(code, List.of(TreeDicItem.of("Z", "1")));
        // The labels were cached by the first read, so changing the source alone leaves them
        // unchanged.
        assertThat(DicUtil.getLabels(code)).hasSize(4);
        // After refresh for this code, the label list, the label-by-value map and the prefix
        // search all reflect the new item, so "A" now finds nothing.
        new DicUtil(data::get).refresh(code, null, 0);
        assertThat(DicUtil.getLabels(code)).containsExactly("Z");
        assertThat(DicUtil.getLabelByValue(code, "1")).isEqualTo("Z");
        assertThat(DicUtil.findValueByLabel(code, "A")).isNull();
    }

    @Test
    void mainTimesLookupsOfACsvGivenAsArgument(@TempDir Path dir) throws Exception {
        Path csv = dir.resolve("dic.csv");
        Files.writeString(csv, "label,value\n发热,R50\n咳嗽,R05\n", StandardCharsets.UTF_8);
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream original = System.err;
        // System.err is swapped for a capture stream and restored in finally, so a failure in main
        // cannot leave later tests writing into the capture.
        System.setErr(new PrintStream(err, true, StandardCharsets.UTF_8));
        try {
            DicUtil.main(new String[]{csv.toString()});
        } finally {
            System.setErr(original);
        }
        // The output must start with the timing text and must not echo either CSV label.
        assertThat(err.toString(StandardCharsets.UTF_8)).startsWith("平均耗时").doesNotContain("咳嗽").doesNotContain("发热");
    }
}
