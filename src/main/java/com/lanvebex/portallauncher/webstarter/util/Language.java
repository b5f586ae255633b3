/*
 * Keeps one shared set of localized strings loaded from the applet's codebase. initialize fills
 * the singleton's two Properties tables, and the getters then look keys up in them. A getter
 * returns the key itself whenever its table failed to load or lacks the key. Until initialize has
 * run, every lookup returns its key unchanged.
 */
package com.lanvebex.portallauncher.webstarter.util;

import java.applet.Applet;
import java.util.Properties;

/**
 *	The Language class implements language-specific resources
 */
public class Language
{
	private static Language singleton = null ;
	private Applet fatherApplet ;
	private Properties messages ;
    private Properties widgetStrings ;
    private String codebase ;
    private String locale ;

    public static void initialize(
        Applet applet, 
        String codebase, 
        String locale)
    {
        getInstance().fatherApplet = applet ;
        getInstance().codebase = codebase ;
        // A null locale falls back to "en", so the URL built next ends in
        // "/java/WebstarterMessages_en.properties".
        getInstance().locale = (locale == null) ? "en" : locale ;
        
        String messagesUrl = new StringBuffer().append(codebase).append("/java/WebstarterMessages_").append(getInstance().locale).append(".properties").toString() ;
		// getPropertiesFromURL gives null on any open or load failure, which the getters below
		// treat as having no translations.
		getInstance().messages = Services.getPropertiesFromURL(messagesUrl) ;
            
        String widgetStringsUrl = new StringBuffer().append(codebase).append("/java/WebstarterWidgets_").append(getInstance().locale).append(".properties").toString() ;
		getInstance().widgetStrings = Services.getPropertiesFromURL(widgetStringsUrl) ;
    }
    
    public static Language getInstance()
    {
        if (singleton == null)
        {
            singleton = new Language() ;
        }
        return(singleton) ;
    }

	public String getMessage(String name)
	{
		if (messages == null)
		{
			return(name) ;
		}
		String mess = messages.getProperty(name) ;
        if (mess == null)
        {
		    return(name) ;
        }
        return(mess) ;
	}
    
	public String getMessageParam(String name, String p1)
	{
		if (messages == null)
		{
			return(name) ;
		}
		String mess = messages.getProperty(name) ;
        if (mess == null)
        {
            return(name) ;
        }
        // Only the first "%1" is replaced: "Copying %1" with p1 "a.jar" gives "Copying a.jar".
        int idx = mess.indexOf("%1") ;
        if (idx < 0)
        {
            return(mess) ;
        }
        return (new StringBuffer(mess.substring(0, idx))
					.append(p1)
					.append(mess.substring(idx + 2)).toString()) ;
	}

	public String getWidgetString(String name)
	{
		if (widgetStrings == null)
		{
			return(name) ;
		}
		String mess = widgetStrings.getProperty(name) ;
        if (mess == null)
        {
		    return(name) ;
        }
        return(mess) ;
	}
}
