package org.dalsania.example.table;

import org.dalsania.core.mysql.mybatis.EmMapper;
import org.dalsania.core.mysql.service.BaseIdService;
import org.dalsania.core.mysql.service.IntIdService;
import org.springframework.stereotype.Service;

/** Mappers and services of the test entities, as a host writes them. */
public class TestTables {

    public interface CounterMapper extends EmMapper<Counter> {
    }

    public interface TagMapper extends EmMapper<Tag> {
    }

    @Service
    public static class CounterService extends IntIdService<Counter> {
    }

    @Service
    public static class TagService extends BaseIdService<Tag> {
    }
}
