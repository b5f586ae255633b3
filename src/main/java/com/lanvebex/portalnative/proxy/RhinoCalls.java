package com.lanvebex.portalnative.proxy;

import java.net.URL;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.ScriptableObject;

/**
 * Evaluates PAC scripts with Rhino, kept apart so Rhino classes are only loaded when needed.
 */
public class RhinoCalls {
	
	/**
	 * Loaded on first use and then reused by every later call.
	 */
	static Class pacFunctionsClass;

	public static String findProxyForURL(URL url, String pacScript)
	{
		try
		{
			Context cx = Context.enter();			
			ScriptableObject scope = (ScriptableObject) cx.initStandardObjects(null);
			// If PACFunctions cannot be found, classForName throws NoClassDefFoundError, which the
			// catch below turns into a null result.
			scope.defineFunctionProperties(PACFunctions.JS_FUNCTIONS, pacFunctionsClass==null?(pacFunctionsClass=classForName("com.lanvebex.portalnative.proxy.PACFunctions")):pacFunctionsClass, ScriptableObject.DONTENUM);
			// Defined before the PAC script so the script can call shExpMatch. Example: "*.a.com"
			// becomes the regex "^.*\.a\.com$", which must match the whole text, case-insensitive.
			String additionalScript = PACFunctions.JS_SCRIPT;
			if(additionalScript!=null) {
				cx.evaluateString(scope, additionalScript, "additional", 1, null);
			}
			cx.evaluateString(scope, pacScript, "AutoProxy", 1, null);
			Object func = scope.get("FindProxyForURL", scope);
			
			if(! (func instanceof Function)) {
				if(ProxyConfiguration.debugMode)System.out.println(" - javascript function 'FindProxyForURL' is undefined.");
				Context.exit();
				return null;
			}
			final String urlStr =  url.toString();
			final String host = url.getHost();
			final Object[] funcArgs = new Object[]{urlStr, host};
			// The PAC function gets the full URL text and the host only.
			final Object result = ((Function) func).call(cx, scope, scope, funcArgs);
			final String proxies = Context.toString(result);
			Context.exit();
			return proxies;
		}
		catch(Throwable t)
		{
			if(Context.getCurrentContext()!=null) Context.exit();
			if(ProxyConfiguration.debugMode){
				System.out.println("ProxyConfiguration.findProxyForURL() ERROR:");
				t.printStackTrace();
			}
			return null;
		}
	}
	
	static Class classForName(String className) {
		try{return Class.forName(className);}
		catch (ClassNotFoundException e) {throw new NoClassDefFoundError(e.getMessage());}
	}

}
