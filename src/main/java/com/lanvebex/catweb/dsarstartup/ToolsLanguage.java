/*
 * Supplies the message text behind LoadingPanel's window title. getMessagesString builds the
 * single instance on its first call and looks keys up through Language's _getString in the
 * ToolsMessages set.
 */
package com.lanvebex.catweb.dsarstartup;

/**
 * Lazily created singleton giving access to the tools messages.
 */
public class ToolsLanguage extends Language {
    
    private static final String messagesFile = "ToolsMessages";

    private static Language instance = null;

    ToolsLanguage(){}

    public String getMessagesFile(){
        return messagesFile;
    }
    
    public static String getMessagesString(final String name){
        if (instance == null){
			instance = new ToolsLanguage();
        }
        return instance._getString(name);
    }
}
