/*
 * Callback contract for receiving each cloud-license error message as CloudLicenseError reports
 * it.
 */
package com.torrerio.data;

import java.util.EventListener;

public interface CloudLicenseErrorOccurredListener extends EventListener{

    /**
     * 共享许可错误事件，用户可以通过添加错误事件监听器类，通过 {@link CloudLicenseError#addCloudLicenseErrorOccurredListener(CloudLicenseErrorOccurredListener) CloudLicenseError.addCloudLicenseErrorOccurredListener} 将自定义的错误事件接口添加至事件通知列表中。
     * <p>若共享许可出现异常即会触发此事件，通过此事件可以获取当前错误的详细信息。</p>
     * @param message 发生的错误信息。
     */
    void cloudLicenseErrorOccurred(String message);
}
