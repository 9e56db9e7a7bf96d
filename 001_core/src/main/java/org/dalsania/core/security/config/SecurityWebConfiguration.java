/*
 * Servlet-only auto-configuration that defines the interceptors as beans of this class, registers
 * them with Spring MVC and adds an argument resolver. The constructor receives ObjectProviders, so
 * the interceptors are looked up only when addInterceptors runs, after this class's own bean
 * methods have defined them. Spring MVC runs the preHandle methods in registration order and the
 * afterCompletion methods in reverse.
 */
package org.dalsania.core.security.config;

import java.util.List;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.lang.NonNull;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;
import org.dalsania.core.open.OpenApiInterceptor;
import org.dalsania.core.open.SignInfoVerify;
import org.dalsania.core.security.EmCommonInterceptor;
import org.dalsania.core.security.OperationInterceptor;
import org.dalsania.core.security.OperationMethodArgumentResolver;
import org.dalsania.core.security.SecurityInterceptor;

/**
 * Registers the interceptors for all paths, ahead of the host's own: EmCommonInterceptor first, as
 * the others read the user and project it sets and its afterCompletion clears them after theirs.
 * EmApiInterceptor refuses requests with no user, so the host adds it on the paths it protects.
 */
@AutoConfiguration
@ConditionalOnWebApplication(type = ConditionalOnWebApplication.Type.SERVLET)
@Order(Ordered.HIGHEST_PRECEDENCE)
public class SecurityWebConfiguration implements WebMvcConfigurer {

    /**
     * Providers rather than instances, because the instances are produced by this same class's
     * bean methods.
     */
    private final ObjectProvider<EmCommonInterceptor> emCommonInterceptor;
    private final ObjectProvider<OpenApiInterceptor> openApiInterceptor;
    private final ObjectProvider<SecurityInterceptor> securityInterceptor;
    private final ObjectProvider<OperationInterceptor> operationInterceptor;

    public SecurityWebConfiguration(ObjectProvider<EmCommonInterceptor> emCommonInterceptor,
                                    ObjectProvider<OpenApiInterceptor> openApiInterceptor,
                                    ObjectProvider<SecurityInterceptor> securityInterceptor,
                                    ObjectProvider<OperationInterceptor> operationInterceptor) {
        this.emCommonInterceptor = emCommonInterceptor;
        this.openApiInterceptor = openApiInterceptor;
        this.securityInterceptor = securityInterceptor;
        this.operationInterceptor = operationInterceptor;
    }

    @Bean
    public EmCommonInterceptor emCommonInterceptor() {
        return new EmCommonInterceptor();
    }

    /**
     * Only when the host hands in a SignInfoVerify.
     */
    @Bean
    @ConditionalOnBean(SignInfoVerify.class)
    public OpenApiInterceptor openApiInterceptor() {
        // Absent from the context when no SignInfoVerify bean exists, which is why the matching
        // provider below is read with ifAvailable.
        return new OpenApiInterceptor();
    }

    @Bean
    public SecurityInterceptor securityInterceptor() {
        return new SecurityInterceptor();
    }

    @Bean
    public OperationInterceptor operationInterceptor() {
        return new OperationInterceptor();
    }

    @Override
    public void addInterceptors(@NonNull InterceptorRegistry registry) {
        // getObject fails if the bean cannot be found; the three interceptors fetched this way are
        // always declared by this class.
        registry.addInterceptor(emCommonInterceptor.getObject());
        // Skipped when the conditional bean was not created; otherwise it runs right after
        // EmCommonInterceptor and before SecurityInterceptor.
        openApiInterceptor.ifAvailable(registry::addInterceptor);
        registry.addInterceptor(securityInterceptor.getObject());
        // Registered last, so its preHandle runs after the other three and its afterCompletion
        // runs first.
        registry.addInterceptor(operationInterceptor.getObject());
    }

    @Override
    public void addArgumentResolvers(@NonNull List<HandlerMethodArgumentResolver> resolvers) {
        // A plain instance, not a bean, appended to the resolvers Spring MVC consults for handler
        // parameters.
        resolvers.add(new OperationMethodArgumentResolver());
    }
}
