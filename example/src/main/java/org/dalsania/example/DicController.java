/*
 * HTTP endpoints under /dics over DicUtil and ScaleUtil, all reads except one POST that asks for a
 * reload. Exact lookups and prefix (fst) lookups go to separate DicUtil methods. The scale
 * endpoints fetch the scale tree through getScales on each call and pass it to ScaleUtil. A lookup
 * with no match returns null.
 */
package org.dalsania.example;

import java.util.List;
import java.util.Map;

import org.dalsania.core.tool.dic.DicUtil;
import org.dalsania.core.tool.dic.ScaleUtil;
import org.dalsania.core.tool.dic.TreeDicItem;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Dictionaries and scales through DicUtil, whose data comes from ParamDicService.
 */
@RestController
@RequestMapping("/dics")
public class DicController {

    @GetMapping
    public Map<String, List<String>> dics(@RequestParam List<String> codes) {
        // Several dictionaries at once, keyed by code; a repeated code yields a single entry.
        return DicUtil.getDics(codes);
    }

    @GetMapping("/{code}/labels")
    public List<String> labels(@PathVariable String code) {
        return DicUtil.getLabels(code);
    }

    @GetMapping("/{code}/tree")
    public List<TreeDicItem> tree(@PathVariable String code) {
        return DicUtil.getTrees(code);
    }

    @GetMapping("/{code}/label")
    public String label(@PathVariable String code, @RequestParam String value) {
        return DicUtil.getLabelByValue(code, value);
    }

    @GetMapping("/{code}/value")
    public String value(@PathVariable String code, @RequestParam String label) {
        // Exact and case-sensitive: with labels A, A B and AB valued 1, 3 and 2, label A gives 1
        // here but 3 from the fst endpoint.
        return DicUtil.getValueByLabel(code, label);
    }

    @GetMapping("/{code}/fst/label")
    public String fstLabel(@PathVariable String code, @RequestParam String value) {
        // With a blank value the prefix search returns null.
        return DicUtil.findLabelByValue(code, value);
    }

    /** The first item whose label starts with the given one. */
    @GetMapping("/{code}/fst/value")
    public String fstValue(@PathVariable String code, @RequestParam String label) {
        return DicUtil.findValueByLabel(code, label);
    }

    @GetMapping("/{code}/item")
    public TreeDicItem item(@PathVariable String code, @RequestParam(required = false) String label,
                            @RequestParam(required = false) String value) {
        // Both parameters are optional: the label is tried first and the value is the fallback, so
        // label "missing" with value 2 finds the item valued 2.
        return DicUtil.getItem(code, label, value);
    }

    /** Tells every node, through the Redis stream, to reload the dictionary. */
    @PostMapping("/{code}/refresh")
    public void refresh(@PathVariable String code) {
        DicUtil.refreshCache(code);
    }

    /** The scale's total for a list of item codes: the first code of each two-character group counts. */
    @GetMapping("/{code}/scale/score")
    public Integer scaleScore(@PathVariable String code, @RequestParam List<String> codes) {
        // Codes 0102, 0103 and 0202 give 1 + 3 = 4, since 0103 shares group 01 with 0102.
        return ScaleUtil.score(DicUtil.getScales(code), codes);
    }

    @GetMapping("/{code}/scale/score/{item}")
    public Integer scaleItemScore(@PathVariable String code, @PathVariable String item) {
        // A code that matches no item gives null, not 0.
        return ScaleUtil.score(DicUtil.getScales(code), item);
    }

    @GetMapping("/{code}/scale/find")
    public String findByScore(@PathVariable String code, @RequestParam String field, @RequestParam Integer score) {
        // Searches only under the item whose field equals the given one, depth first, and returns
        // the first code with that score, or null.
        return ScaleUtil.findByScore(DicUtil.getScales(code), field, score);
    }
}
