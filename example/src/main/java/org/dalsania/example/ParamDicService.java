package org.dalsania.example;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.dalsania.core.tool.dic.IDicService;
import org.dalsania.core.tool.dic.TreeDicItem;
import org.dalsania.core.tool.utils.JsonUtil;
import org.dalsania.example.param.ParamService;
import org.springframework.stereotype.Component;

/**
 * A dictionary is the parameter {@code dic:<code>}: a JSON list of TreeDicItem. Items come back in
 * label#value order, the order DicUtil's FST is built in.
 */
@Component
@RequiredArgsConstructor
public class ParamDicService implements IDicService {

    private final ParamService paramService;

    @Override
    public List<TreeDicItem> findAllByCode(String code) {
        String json = paramService.getValue("dic:" + code);
        if (json == null) {
            return List.of();
        }
        return Arrays.stream(JsonUtil.parseObject(json, TreeDicItem[].class))
                .sorted(Comparator.comparing(item -> item.label() + '#' + item.value()))
                .toList();
    }
}
