package org.dalsania.core.open;

import java.util.Objects;

public class CurrentOpenApiInfo {

    private static final ThreadLocal<OpenApiInfo> openApiInfoHolder = new InheritableThreadLocal<>();

    /**
     * 设置当前线程的 OpenApiInfo 信息。
     *
     * @param info 要设置的 OpenApiInfo 对象
     */
    public static void setInfo(OpenApiInfo info) {
        openApiInfoHolder.set(info);
    }

    /**
     * 获取当前线程的 OpenApiInfo 信息。
     *
     * @return 当前线程的 OpenApiInfo 对象
     * @throws NullPointerException 如果当前线程未设置 OpenApiInfo（即接口鉴权信息为空）
     */
    public static OpenApiInfo info() {
        // 从 ThreadLocal 中获取并返回信息；使用 Objects.requireNonNull 确保信息非空，否则抛出 NPE
        return Objects.requireNonNull(openApiInfoHolder.get(), "接口鉴权信息为空");
    }

    /**
     * 清除当前线程的 OpenApiInfo 信息。
     */
    public static void clear() {
        openApiInfoHolder.remove();
    }
}
