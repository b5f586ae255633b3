/*
 * Keeps one table of extra cookies for the whole process, read from the "Cookies" system property,
 * and adds them to the Cookie header of outgoing connections. init runs lazily and only once under
 * the class lock, and also reads the "CookiesTrace" flag; getCookieTable and setCookies call it
 * first. generateCookieString merges the table with any header already set.
 */
package com.lanvebex.portalnative.proxy;

import com.lanvebex.portalnative.security.SecurityCalls;

import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class CookieUtils
{
	/* This system property defines a list of cookie as "<name>|<value>|" */
	private static boolean initialized = false;
    /**
     * Stays null when the property is missing or blank or holds no complete name|value pair;
     * getCookieTable then returns null and setCookies does nothing.
     */
    private static Hashtable cookiesTable = null;
    private static String COOKIE = "Cookie";
    private static boolean	cookieTrace = false;
    
    private static synchronized void init()
    {
		if (initialized == true)			
			return;
		
    	// Set before parsing, so later calls never parse again, even if this one ends in an
    	// exception.
    	initialized = true;

    	/* enable cookies trace only if "CookiesTrace" system property is set to "true" */
    	String debugStr = SecurityCalls.getInstance().getSystemProperty("CookiesTrace");    	
    	if (debugStr != null && debugStr.toUpperCase().equals("TRUE"))
    	{
    		cookieTrace = true;
    		System.out.println("--- Cookie : Cookie trace activated");
    	}
    	
    	String paramStr = SecurityCalls.getInstance().getSystemProperty("Cookies");    	
    	if (paramStr != null && !paramStr.trim().equals(""))
    	{
	    	// Tokens alternate name then value: "a|1|b|2|" gives {a=1, b=2} and "a|1|b" drops b.
	    	// StringTokenizer merges adjacent bars, so an empty field shifts the pairing.
	    	StringTokenizer st = new StringTokenizer(paramStr,"|");
	    	while(st.hasMoreTokens())
	    	{
	    		String cookieName = st.nextToken();
	    		String cookieValue = null;
	    		if (st.hasMoreTokens())
	    			cookieValue = st.nextToken();
	    		else
	    		{
	        		if (cookieTrace)
	        			System.out.println("--- Cookie : WARNING : last cookie ["+cookieName+"] is ignored : no associated value");
	    			break;
	    		}
	    		
	    		if (cookiesTable == null)
	    			cookiesTable = new Hashtable();
	    		cookiesTable.put(cookieName,cookieValue);
	    		
	    		if (cookieTrace)
	    			System.out.println("--- Cookie : Adding cookie to list : [" + cookieName + "]=[" + cookieValue + "]");
	    	}
    	}
    	else
    	{
    		if (cookieTrace)
    			System.out.println("--- Cookie : No cookie set as parameter");
    		cookiesTable = null;
    	}
    }

    
    public static Hashtable getCookieTable()
	{
		init();
		return cookiesTable;
	}


    
    static void setCookies(URLConnection iConnection)
	{
		init();
		
    	/* set cookies only if a cookies have been defined as system parameter */
    	if (cookiesTable == null)
    		return;
    	
    	/* generate the cookie string including potential existing cookie string */    	
    	String cookieString = generateCookieString(iConnection.getRequestProperty(COOKIE),cookiesTable);
    	
    	// The header is left unset when the connection's class is named ice.net.HttpURLConnection,
    	// though the merged string is still built and traced.
    	if (iConnection.getClass().getName().equals("ice.net.HttpURLConnection") == false)
    		iConnection.setRequestProperty(COOKIE,cookieString);
	}
	
	

    
    
    
    
    /**
     * Appends each pair as name=value after any existing header, joined by "; ": an existing "x=9"
     * with {a=1} gives "x=9; a=1", and a null existing header gives "a=1". Hashtable enumeration
     * order is unspecified, so pair order can vary. cookieTrace is read without calling init, so
     * tracing here depends on an earlier init.
     */
    public static String generateCookieString(String existingString,Hashtable table){
		// Initialize return variable 
        String cookieString = "";

        if (existingString != null)
        {
    		cookieString = existingString;
    		if (cookieTrace)
    			System.out.println("--- Cookie : WARNING : cookie request property already set : " + cookieString + " => concatenate");
        }
        
    	// Parse 'cookies' params (name,value) table 
    	Enumeration cookieNames = table.keys();
    	while(cookieNames.hasMoreElements()) {
    	   String cookieName = (String)cookieNames.nextElement();
    	   String cookieValue = (String)table.get(cookieName);
    	   
    	   // Append current cookie.
    	   if (cookieString.length() > 0) 
    		   cookieString += "; ";
       	   cookieString += cookieName + "=" + cookieValue;
    	}

		if (cookieTrace)
    		System.out.println("--- Cookie : CookieRequestProperty=[" + cookieString + "]");
		
        return cookieString;
    }
}
