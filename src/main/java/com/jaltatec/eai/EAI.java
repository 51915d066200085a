/*
 * Exposes one shared WebInvoke instance as a static entry point for server calls.
 */
package com.jaltatec.eai;

import com.jaltatec.eai.framework.WebInvoke;

/**
 * 服务端调用入口
 */
public class EAI {
	public static final WebInvoke DAL = new WebInvoke();
}
