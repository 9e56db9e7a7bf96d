/*
 * Supplies a new UserOperation to a controller parameter annotated with Operation, prefilled with
 * the annotation's operate and target values, and stores it as a request attribute. The handler
 * receives that same object, so whatever it sets on it is seen by OperationInterceptor after
 * completion.
 */
package org.dalsania.core.security;

import java.util.Objects;

import org.springframework.core.MethodParameter;
import org.springframework.lang.NonNull;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.ModelAndViewContainer;
import org.dalsania.core.log.Operation;
import org.dalsania.core.log.UserOperation;

public class OperationMethodArgumentResolver implements HandlerMethodArgumentResolver {

    @Override
    public boolean supportsParameter(MethodParameter parameter) {
        // Matches parameters whose declared type can hold a UserOperation, such as UserOperation
        // itself or Object, and that also carry Operation.
        return parameter.getParameterType().isAssignableFrom(UserOperation.class)
                && parameter.hasParameterAnnotation(Operation.class);
    }

    @Override
    public Object resolveArgument(@NonNull MethodParameter parameter, ModelAndViewContainer mavContainer,
                                  @NonNull NativeWebRequest webRequest, WebDataBinderFactory binderFactory) throws Exception {
        UserOperation userOperation = new UserOperation();
        Operation operation = parameter.getParameterAnnotation(Operation.class);
        if (Objects.nonNull(operation)) {
            userOperation.operation(operation.operate()).target(operation.target());
        }
        // Stored under Constant.OPERATION_ATTR, the key that OperationInterceptor reads.
        webRequest.setAttribute(Constant.OPERATION_ATTR, userOperation, RequestAttributes.SCOPE_REQUEST);
        return userOperation;
    }
}
