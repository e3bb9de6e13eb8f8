/*
 * Keeps the most recent cloud-license error message and passes each new error to registered
 * listeners. setLastError(Exception) turns a stack trace into text and sends it through the String
 * overload, which both stores the message and fires the event. Listeners live in a copy-on-write
 * list that is created on the first registration.
 */
package com.torrerio.data;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public class CloudLicenseError {

	private static String g_lastError = "";
	/**
	 * 设置最后一次的错误信息。
	 * 
	 * @param error 发生的异常
	 */
	static void setLastError(Exception error) {
		StringWriter sw=new StringWriter();
		PrintWriter pw=new PrintWriter(sw);
		error.printStackTrace(pw);
		setLastError(sw.toString());

	}
	static void setLastError(String error) {
		g_lastError = error;
		// Listeners run on the caller's thread, and an exception thrown by a listener stops
		// delivery to the remaining listeners and reaches the code that reported the error.
		fireCloudLicenseErrorOccurred(error);
	}
	/**
	 * 返回最后一次共享许可操作的错误信息描述。
	 * 
	 * @return 最后一次共享许可操作的错误信息描述。
	 */
	public static String getLastError() {
		return g_lastError;
	}
	
    private static transient CopyOnWriteArrayList<CloudLicenseErrorOccurredListener> m_cloudLicenseErrorOccurredListeners;



    /**
     * 添加共享许可错误或者异常事件监听器。
     * <p>共享许可过程中发生异常事件会通知所有已经注册的错误事件监听器。
     * 若要在外部通过该接口添加自定义错误事件监听器，请实现 {@link CloudLicenseErrorOccurredListener CloudLicenseErrorOccurredListener} 接口。</p>
     * @param l 共享许可错误时间监听器
     */
    public static synchronized void addCloudLicenseErrorOccurredListener(CloudLicenseErrorOccurredListener l) {
        // Created lazily under the class lock, and duplicate listeners are ignored, so each
        // listener is notified at most once per error.
        if (m_cloudLicenseErrorOccurredListeners == null) {
        	m_cloudLicenseErrorOccurredListeners = new CopyOnWriteArrayList<CloudLicenseErrorOccurredListener>();
        }
        if (!m_cloudLicenseErrorOccurredListeners.contains(l)) {
        	m_cloudLicenseErrorOccurredListeners.add(l);
        }
    }

    /**
     * 移除共享许可错误或者异常事件监听器。
     * @param l 已经注册到事件通知列表中的错误事件监听器。
     */
    public static void removeCloudLicenseErrorOccurredListener(CloudLicenseErrorOccurredListener l) {
        // Not synchronized, so it relies on the copy-on-write list for safe concurrent removal.
        if (m_cloudLicenseErrorOccurredListeners != null && m_cloudLicenseErrorOccurredListeners.contains(l)) {
        	m_cloudLicenseErrorOccurredListeners.remove(l);
        }
    }


    static void fireCloudLicenseErrorOccurred(String message) {
        if (m_cloudLicenseErrorOccurredListeners != null) {
            // The iterator works on a snapshot of the list, so listeners added or removed during
            // dispatch don't affect the current round.
            CopyOnWriteArrayList<CloudLicenseErrorOccurredListener> listeners = m_cloudLicenseErrorOccurredListeners;
            Iterator<CloudLicenseErrorOccurredListener> iter = listeners.iterator();
            while (iter.hasNext()) {
                CloudLicenseErrorOccurredListener listener = iter.next();
                listener.cloudLicenseErrorOccurred(message);
            }
        }
    }


}
