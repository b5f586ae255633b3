package com.lanvebex.catweb.dsarstartup;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.PropertyResourceBundle;

/**
* Maintains informations on which language is currently being used
*/

public abstract class Language {
    /**
     * Shared by all instances and set only through init or setLocale.
     */
    public static Locale locale;
    /**
     * Runs while Language is being constructed, before subclass field initializers and constructor
     * bodies. getMessagesFile must therefore not depend on subclass fields, and twoDigits must be
     * set beforehand or the file name contains "null".
     */
    private PropertyResourceBundle messagesRB = createResourceBundle(getMessagesFile());
    public static String twoDigits; //supported language code, "en" for unsupported locales


	public static void init() {
      setLocale(Locale.getDefault());
	}

	Language() { }

	public static String getTwoDigits() { return twoDigits; }

    public abstract String getMessagesFile();

/**
 * Look up a message in the language file
 * @param name The message identifier
 * @return the translated text of the message, or the identifier if no language file was loaded
 */
	public String _getString(String name) {
      // With a bundle loaded, an unknown identifier throws MissingResourceException instead of
      // echoing the name.
      return ((messagesRB == null) ? name : messagesRB.getString(name));
    }

    /**
     * Only instances created after the change load the new language; existing ones keep their
     * bundle.
     */
    public static void setLocale(Locale newLocale) {
        locale = newLocale;
        setTwoDigits(newLocale.getLanguage());
    }

    public static void setTwoDigits(String language) {
		// E.g. "fr" stays "fr", "es" becomes "en".
		if (("de".compareTo(language) !=0) && ("fr".compareTo(language) !=0) && ("ja".compareTo(language) !=0)) {
	    	twoDigits = "en";
		}
		else {
	    	twoDigits = language;
		}
	}

    /**
    * Create a ResourceBundle to support translations.
    * The resource bundle will be used by the _getString method
    * @param baseFileName the base name of the file to be openned
    * @return the resource bundle, or null if the file cannot be read
    */
    protected PropertyResourceBundle createResourceBundle(String baseFileName) {
        // E.g. base "Messages" with "de" opens "Messages_de.properties".
        String filename =  baseFileName + "_" +  twoDigits + ".properties";
        InputStream resource = null;
        try {
            CodeBases codeBases = CodeBases.get();
            resource = codeBases.openStream(filename);
        }
        catch(IOException e) {
            DSARTrace.printStackTrace(e);
        }
        if (resource==null) {
            DSARTrace.print("Cannot read the language file: ");
            DSARTrace.println(filename);
            return null;
        }
        try {
            PropertyResourceBundle RB=new PropertyResourceBundle(resource);
            resource.close();        
            return RB;
        } catch (IOException e) {
            DSARTrace.print("Cannot read the language file: ");
            DSARTrace.println(filename);
            DSARTrace.print("Language file error: ");
            DSARTrace.println(e.getMessage());
            try {
                resource.close();
            } catch (IOException e2) {}
            return null;
        }
    }

}
