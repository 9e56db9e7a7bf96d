/*
 * Spring application event that carries one LogApi record to listeners, alongside the object that
 * published it; Lombok generates the getter for the final payload.
 */
package org.dalsania.core.log.event;

import java.io.Serial;

import lombok.Getter;

import org.springframework.context.ApplicationEvent;
import org.dalsania.core.log.LogApi;

public class ApiLogEvent extends ApplicationEvent {

    @Serial
    private static final long serialVersionUID = -1790137645356184644L;
    @Getter
    private final LogApi logApi;

    public ApiLogEvent(Object source, LogApi logApi) {
        super(source);
        this.logApi = logApi;
    }
}
