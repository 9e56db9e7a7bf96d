/*
 * Serves REST create, read, update, paging, typed reads and an .xls export for parameter rows
 * under /params. Each write goes to ParamService first and then clears the parameter cache, so
 * that later ParamCache reads load the new rows. Reads by id go straight to the table, while the
 * typed endpoint goes through the cache. Update also fills the injected UserOperation with the
 * row's id and code for the operation log.
 */
package org.dalsania.example.param;

import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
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
import org.dalsania.core.tool.utils.ExcelStyle;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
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
        // The row is read back by the id left on param after the insert, so the response carries
        // the stored values.
        paramService.insertOne(param);
        // Cleared after the write, so ParamCache reloads from the table on its next read instead
        // of serving the old value.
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
        // The path id overrides any id in the body, so the body cannot point the update at another
        // row.
        param.setId(id);
        param.setModifyUser(CurrentUser.getUserId());
        paramService.update(param);
        CacheUtil.clear(CacheConstant.PARAM_CACHE);
        // Read back so that the response and the logged title carry stored values rather than the
        // partial request body.
        ExampleParam updated = paramService.get(id);
        // Aims the operation log entry at this row and titles it with the row's code.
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
        // Soft delete that records the current user; the count from the service is returned to the
        // client as is.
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
        // The raw text, as stored.
        values.put("value", ParamCache.getValue(code));
        // def applies when the request omits nothing, too: it defaults to 0. For example, a value
        // of "abc" with def=5 answers asInt 5.
        values.put("asInt", ParamCache.getValueAsInt(code, def));
        values.put("asBoolean", ParamCache.getValueAsBoolean(code));
        return values;
    }

    /**
     * The live parameters as an .xls workbook: a title row, a head row, then one styled row each.
     */
    @GetMapping("/export")
    public void export(HttpServletResponse response) throws IOException {
        // The head count also sets the width of the merged title, so adding a column here widens
        // the title.
        List<String> heads = List.of("ID", "编码", "值", "创建时间");
        try (Workbook workbook = new HSSFWorkbook()) {
            ExcelStyle style = new ExcelStyle(workbook);
            Sheet sheet = workbook.createSheet("参数");
            Row title = sheet.createRow(0);
            title.setHeightInPoints(style.getTitleHeight());
            title.createCell(0).setCellValue("系统参数");
            title.getCell(0).setCellStyle(style.getTitleCellStyle());
            // With four heads this merges row 0 across columns 0 to 3, so the title spans the
            // table.
            sheet.addMergedRegion(new CellRangeAddress(0, 0, 0, heads.size() - 1));
            Row head = sheet.createRow(1);
            head.setHeightInPoints(style.getHeadHeight());
            CellStyle headStyle = style.getHeadCellStyle();
            for (int i = 0; i < heads.size(); i++) {
                head.createCell(i).setCellValue(heads.get(i));
                head.getCell(i).setCellStyle(headStyle);
            }
            // Both styles are taken once and shared by every data row, since an HSSF workbook can
            // hold only a limited number of cell styles.
            CellStyle textStyle = style.getTextLeftStyle();
            CellStyle dateStyle = style.getDateyyyyMMddStyle();
            // Data begins at row 2, below the title and head rows.
            int rowIndex = 2;
            // An empty probe filters on no field, so every row the service returns becomes one
            // data row.
            for (ExampleParam param : paramService.selectList(new ExampleParam())) {
                Row row = sheet.createRow(rowIndex++);
                row.setHeightInPoints(style.getDataHeight());
                row.createCell(0).setCellValue(param.getId());
                row.createCell(1).setCellValue(param.getCode());
                row.createCell(2).setCellValue(param.getValue());
                // Written as a date value, which the date style on column 3 then formats.
                row.createCell(3).setCellValue(param.getCreateTime());
                // Columns 0 to 2 are left-aligned text, and column 3 gets the date style.
                for (int i = 0; i < 3; i++) {
                    row.getCell(i).setCellStyle(textStyle);
                }
                row.getCell(3).setCellStyle(dateStyle);
            }
            // Headers are set before the body is written, because they cannot change once output
            // is committed.
            response.setContentType("application/vnd.ms-excel");
            response.setHeader("Content-Disposition", "attachment; filename=params.xls");
            // Written inside the try-with-resources, so the workbook is closed only after the
            // stream is filled.
            workbook.write(response.getOutputStream());
        }
    }
}
