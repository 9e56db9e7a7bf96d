/*
 * Checks the service rules with ExampleParam rows and the two test tables. Each test creates rows
 * under a code suffixed with RUN. It then compares what probe queries, the paging variants, and
 * the int-id and string-id services return. probe sets only the code, so probe queries match on
 * that code plus whatever the service adds.
 */
package org.dalsania.example.table;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.List;

import org.dalsania.core.mysql.model.IBaseDto;
import org.dalsania.core.tool.api.PageQuery;
import org.dalsania.core.tool.api.PageResult;
import org.dalsania.example.ExampleTestBase;
import org.dalsania.example.param.ExampleParam;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import tk.mybatis.mapper.entity.Condition;

/**
 * StatefulService's status filter, logical delete and paging; IntIdService and BaseIdService.
 */
class TableServiceRulesTest extends ExampleTestBase {

    @Autowired
    TestTables.CounterService counters;
    @Autowired
    TestTables.TagService tags;

    private ExampleParam probe(String code) {
        ExampleParam probe = new ExampleParam();
        probe.setCode(code);
        return probe;
    }

    @Test
    void queriesByProbeSkipLogicallyDeletedRowsUnlessAskedNotTo() {
        String code = "stateful-" + RUN;
        ExampleParam kept = param(code, "kept");
        ExampleParam deleted = param(code, "deleted");
        ExampleParam removed = param(code, "removed");
        // Answers the number of rows changed: 1 for an existing id, 0 for an unknown one.
        assertThat(paramService.logicDelete(deleted.getId(), "tester")).isEqualTo(1);
        // remove records its user as well, and the row then drops out of probe queries like a
        // logically deleted one.
        assertThat(paramService.remove(removed.getId(), "remover", ExampleParam.class)).isEqualTo(1);
        assertThat(paramService.logicDelete("missing-" + RUN, "tester")).isZero();

        // Of the three rows, only kept is left in every probe query.
        assertThat(paramService.select(probe(code))).extracting(ExampleParam::getId).containsExactly(kept.getId());
        assertThat(paramService.selectList(probe(code))).hasSize(1);
        assertThat(paramService.selectCount(probe(code))).isEqualTo(1);
        assertThat(paramService.selectOne(probe(code)).getId()).isEqualTo(kept.getId());
        // Reading by id still returns the deleted row, now with status DELETED.
        assertThat(paramService.get(deleted.getId()).getStatus()).isEqualTo(IBaseDto.DELETED);
        assertThat(paramService.get(deleted.getId()).getModifyUser()).isEqualTo("tester");
        assertThat(paramService.get(removed.getId()).getModifyUser()).isEqualTo("remover");
        // Paging that ignores status counts all three rows.
        assertThat(paramService.selectPageIgnoreStatus(new PageQuery<>(1, 10, probe(code))).getTotal()).isEqualTo(3);
    }

    @Test
    void theThreeWaysToPageAgree() {
        String code = "paging-" + RUN;
        for (int i = 0; i < 3; i++) {
            param(code, "v" + i);
        }
        Condition condition = new Condition(ExampleParam.class);
        condition.createCriteria().andEqualTo("code", code);
        // Page 2 of size 2 over three rows must give a total of 3, one item and start 2 from each
        // of the three methods.
        List<PageResult<ExampleParam>> pages = List.of(
                paramService.selectPage(new PageQuery<>(2, 2, probe(code))),
                paramService.selectPageWithQuery(new PageQuery<>(2, 2, probe(code))),
                paramService.selectPageWithCondition(new PageQuery<>(2, 2), condition));
        for (PageResult<ExampleParam> page : pages) {
            assertThat(page.getTotal()).isEqualTo(3);
            assertThat(page.getItems()).hasSize(1);
            // start is the zero-based offset: (2 - 1) × 2 = 2.
            assertThat(page.getStart()).isEqualTo(2);
        }
        // With 0 as the second argument nothing comes back, while 0 as the third returns all three
        // rows.
        assertThat(paramService.selectPage(condition, 0, 2)).isEmpty();
        assertThat(paramService.selectPage(probe(code), 1, 0)).hasSize(3);
    }

    @Test
    void intIdServiceStampsTimesAndInsertsInBatches() {
        Counter counter = new Counter();
        counter.setName("one-" + RUN);
        // insertOne fills in the generated id and stamps equal create and modify times.
        counters.insertOne(counter);
        assertThat(counter.getId()).isNotNull();
        assertThat(counter.getModifyTime()).isEqualTo(counter.getCreateTime());
        Counter stored = counters.get(counter.getId());
        assertThat(stored.getStatus()).isEqualTo(IBaseDto.NORMAL);

        // The modify time is cleared so the next check shows that update stamps it again.
        stored.setModifyTime(null);
        stored.setName("renamed-" + RUN);
        counters.update(stored);
        assertThat(stored.getModifyTime()).isNotNull();
        assertThat(counters.get(counter.getId()).getName()).isEqualTo("renamed-" + RUN);

        Counter a = new Counter();
        a.setName("batch-" + RUN);
        Counter b = new Counter();
        b.setName("batch-" + RUN);
        // insertList answers the count it inserted and stamps each entity's times.
        assertThat(counters.insertList(List.of(a, b))).isEqualTo(2);
        assertThat(a.getCreateTime()).isNotNull().isEqualTo(a.getModifyTime());
        Counter probe = new Counter();
        probe.setName("batch-" + RUN);
        assertThat(counters.selectCount(probe)).isEqualTo(2);
    }

    @Test
    void baseIdServiceKeepsTheCallersIds() {
        // The caller sets the string id, and the service keeps it as given.
        Tag tag = new Tag();
        tag.setId("tag-" + RUN);
        tag.setName("first");
        tags.insertOne(tag);
        assertThat(tags.get("tag-" + RUN).getName()).isEqualTo("first");
        Tag a = new Tag();
        a.setId("tag-a-" + RUN);
        Tag b = new Tag();
        b.setId("tag-b-" + RUN);
        assertThat(tags.insertList(List.of(a, b))).isEqualTo(2);
        assertThat(tags.get("tag-b-" + RUN)).isNotNull();
    }
}
