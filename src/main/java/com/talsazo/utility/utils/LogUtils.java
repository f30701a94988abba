/*
 * Wraps android.util.Log so every message gets the tag "PriceTag" when none is given, and most
 * messages are prefixed with the simple class and method name of the code that called the logger,
 * found by walking the current stack. The static DBG flag gates debug, info, verbose, warn and the
 * two WithThrowable methods, which return -1 without logging when it is false. error and
 * errorWithStack are not gated. The one-argument overloads pass an empty tag so the default
 * applies.
 */
package com.talsazo.utility.utils;

import android.text.TextUtils;
import android.util.Log;

public class LogUtils {
	
	/**
	 * Defaults to false, so the gated methods stay silent until it is set.
	 */
	public static boolean DBG;

	public static int debug(String msg) {
		return debug("", msg);
	}
	
	public static int debug(String tag, String msg) {
		if (!DBG)
			return -1;
		String logTag = TextUtils.isEmpty(tag) ? "PriceTag" : tag;
		// Passing this method's own name lets getCallerTag find this frame, giving a message like
		// "MainActivity-> onCreate():hello".
		return Log.d(logTag, getCallerTag("debug") + msg);
	}

	public static int debugWithThrowable(String tag, String msg,
			Throwable throwable) {
		if (!DBG)
			return -1;
		String logTag = TextUtils.isEmpty(tag) ? "PriceTag" : tag;
		// Unlike debug, no caller prefix is added; the message only gets a leading ": ".
		return Log.d(logTag, ": " + msg, throwable);
	}

	public static int error(String msg) {
		return error("", msg);
	}
	
	public static int error(String tag, String msg) {
		String logTag = TextUtils.isEmpty(tag) ? "PriceTag" : tag;
		return Log.e(logTag, getCallerTag("error") + msg);
	}

	public static int errorWithThrowable(String tag, String msg,
			Throwable throwable) {
		if (!DBG)
			return -1;
		String logTag = TextUtils.isEmpty(tag) ? "PriceTag" : tag;
		return Log.e(logTag, ": " + msg, throwable);
	}

	/**
	 * The stack text is "type:message" (or just the type when the message is null), then one frame
	 * per line. Because error is called from here, the caller prefix names this method
	 * ("LogUtils-> errorWithStack():"), not the code that passed the throwable.
	 */
	public static int errorWithStack(String tag, Throwable t) {
		if(t == null)
			return error("", "un know error");
		
		StackTraceElement[] trace = t.getStackTrace();
		StringBuilder sb = new StringBuilder();
		try{
			String type = t.getClass().getName();
			String msg = t.getMessage();
			if(msg != null)
				sb.append(type + ":" + msg);
			else
				sb.append(type);
			
			sb.append("\n");
			for(StackTraceElement element : trace){
				sb.append(element.toString());
				sb.append("\n");
			}
		}catch(Exception e){
		}
		
		if(TextUtils.isEmpty(tag))
			tag = "PriceTag";
		
		return error(tag,sb.toString());
	}
	
	public static int errorWithStack(Throwable t) {
		if(t == null)
			return error("", "un know error");
			
		StackTraceElement[] trace = t.getStackTrace();
		StringBuilder sb = new StringBuilder();
		try{
			String type = t.getClass().getName();
			String msg = t.getMessage();
			if(msg != null)
				sb.append(type + ":" + msg);
			else
				sb.append(type);
				
			sb.append("\n");
			for(StackTraceElement element : trace){
				sb.append(element.toString());
				sb.append("\n");
			}
		}catch(Exception e){
		}
		
		return error("",sb.toString());
	}

	/**
	 * Looks for the first frame whose method name equals currentMethod, ignoring case, and takes
	 * the frame after it. If the next frame has the same name, as when error(msg) calls error(tag,
	 * msg), it skips one more. For that chain the stack is getCallerTag, error, error, caller, so
	 * index 3 is chosen.
	 */
	public static String getCallerTag(String currentMethod) {
		StackTraceElement caller = null;

		StackTraceElement[] stack = new Throwable().getStackTrace();
		for (int i = 0; i < stack.length; i++) {
			StackTraceElement element = stack[i];
			String methodName = element.getMethodName();

			if (methodName.equalsIgnoreCase(currentMethod)) {
				// A match needs two frames after it. Otherwise the search goes on, and "" is
				// returned if nothing fits.
				if (i + 2 < stack.length) {
					// skip a second frame of the same logging method (overload chain)
					if (stack[i + 1].getMethodName()
							.equalsIgnoreCase(currentMethod)) {
						caller = stack[i + 2];
					} else {
						caller = stack[i + 1];
					}
					break;
				}
			}
		}

		if (caller == null) {
			return "";
		}

		String name = caller.getClassName();
		if (name.contains("$")) {
			// Inner and anonymous classes collapse to the outer simple name, e.g. "com.x.Outer$1"
			// gives "Outer".
			name = name.substring(name.lastIndexOf(".") + 1, name.indexOf("$"));
		} else {
			name = name.substring(name.lastIndexOf(".") + 1);
		}

		return name + "-> " + caller.getMethodName() + "():";
	}

	public static int info(String msg) {
		return info("", msg);
	}
	
	public static int info(String tag, String msg) {
		if (!DBG)
			return -1;
		String logTag = TextUtils.isEmpty(tag) ? "PriceTag" : tag;
		return Log.i(logTag, getCallerTag("info") + msg);
	}

	public static int verbose(String tag, String msg) {
		if (!DBG)
			return -1;
		String logTag = TextUtils.isEmpty(tag) ? "PriceTag" : tag;
		return Log.v(logTag, getCallerTag("verbose") + msg);
	}

	public static int warn(String msg) {
		return warn("", msg);
	}
	
	public static int warn(String tag, String msg) {
		if (!DBG)
			return -1;
		String logTag = TextUtils.isEmpty(tag) ? "PriceTag" : tag;
		return Log.w(logTag, getCallerTag("warn") + msg);
	}
}
