/*
 * Holds a single Language object for the startup messages. getString creates it on first use and
 * forwards each key to _getString, while getMessagesFile names the message set it reads from.
 */
package com.lanvebex.catweb.dsarstartup;

public class StartupLanguage extends Language {
    
    private static final String messagesFile = "startupmessages"; 

	private static Language instance = null; 
    
    StartupLanguage(){}

    public String getMessagesFile(){
        return messagesFile;
    }
    
    public static String getString(final String name){
        if (instance == null){
			instance = new StartupLanguage();
        }
        return instance._getString(name);
    }

}
