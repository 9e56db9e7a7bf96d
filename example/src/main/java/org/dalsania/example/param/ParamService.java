package org.dalsania.example.param;

import java.util.List;

import org.dalsania.core.cache.IParamService;
import org.dalsania.core.mysql.service.BaseService;
import org.springframework.stereotype.Service;

@Service
public class ParamService extends BaseService<ExampleParam> implements IParamService {

    /**
     * The value of the newest live parameter with this code (ids grow with time), or null.
     */
    @Override
    public String getValue(String code) {
        ExampleParam probe = new ExampleParam();
        probe.setCode(code);
        List<ExampleParam> found = select(probe);
        return found.isEmpty() ? null : found.getLast().getValue();
    }
}
