package org.dalsania.example.param;

import java.util.HashMap;
import java.util.Map;

import lombok.RequiredArgsConstructor;

import org.dalsania.core.auth.CurrentUser;
import org.dalsania.core.cache.ParamCache;
import org.dalsania.core.cache.constant.CacheConstant;
import org.dalsania.core.cache.utils.CacheUtil;
import org.dalsania.core.log.Operation;
import org.dalsania.core.log.UserOperation;
import org.dalsania.core.tool.api.PageQuery;
import org.dalsania.core.tool.api.PageResult;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Parameters through the table service; every write drops the parameter cache.
 */
@RestController
@RequestMapping("/params")
@RequiredArgsConstructor
public class ParamController {

    private final ParamService paramService;

    @PostMapping
    public ExampleParam create(@RequestBody ExampleParam param) {
        paramService.insertOne(param);
        CacheUtil.clear(CacheConstant.PARAM_CACHE);
        return paramService.get(param.getId());
    }

    @GetMapping("/{id}")
    public ExampleParam get(@PathVariable String id) {
        return paramService.get(id);
    }

    @PutMapping("/{id}")
    public ExampleParam update(@PathVariable String id, @RequestBody ExampleParam param,
                               @Operation(operate = "update", target = "example_param") UserOperation operation) {
        param.setId(id);
        param.setModifyUser(CurrentUser.getUserId());
        paramService.update(param);
        CacheUtil.clear(CacheConstant.PARAM_CACHE);
        ExampleParam updated = paramService.get(id);
        operation.targetId(id).targetTitle(updated.getCode());
        return updated;
    }

    @PostMapping("/page")
    public PageResult<ExampleParam> page(@RequestBody PageQuery<ExampleParam> query) {
        query.getOrDefaultQuery(ExampleParam::new);
        return paramService.selectPage(query);
    }

    @DeleteMapping("/{id}")
    public int delete(@PathVariable String id) {
        int deleted = paramService.logicDelete(id, CurrentUser.getUserId());
        CacheUtil.clear(CacheConstant.PARAM_CACHE);
        return deleted;
    }

    /**
     * A parameter read through ParamCache as text, as a number (def when absent or not a number)
     * and as a boolean.
     */
    @GetMapping("/typed/{code}")
    public Map<String, Object> typed(@PathVariable String code, @RequestParam(defaultValue = "0") Integer def) {
        Map<String, Object> values = new HashMap<>();
        values.put("value", ParamCache.getValue(code));
        values.put("asInt", ParamCache.getValueAsInt(code, def));
        values.put("asBoolean", ParamCache.getValueAsBoolean(code));
        return values;
    }
}
