package com.lanvebex.portalnative.proxy;

import java.awt.Frame;
import java.net.URL;
import java.util.Base64;
import java.util.Properties;


/**
 * DESCRIPTION : BasicHttpAuthenticator is an authenticator to respect the Basic Authentication challenge from a server or proxy with HTTP connection.
 **/
public class BasicHttpAuthenticator implements DSAuthenticator {
    private String defaultUserName;
    private String defaultPassword;

    /**
     * Constructor of the Basic authenticator
     */
    public BasicHttpAuthenticator() {
    }

    /**
     * DESCRIPTION : indicates whether the scheme is supported. IE : whether the authenticator can answer to this scheme request.
     **/
    public boolean schemeSupported(String iScheme) {
        if (ProxyConfiguration.debugMode) {
            System.out.println("BasicHttpAuthenticator.schemeSupported(" + iScheme + ")");
        }
        // The match ignores case, so "Basic" and "BASIC" are accepted. A null scheme never
        // matches.
        if (iScheme != null && iScheme.equalsIgnoreCase("basic"))
            {
            return true;
        }
        return false;
    }

    /**
     * DESCRIPTION : return a basic authorization string
     **/
    public String authString(URL iUrlToProxy, String iScheme, String iRealm, boolean isProxyLogonSafe) {
        if (ProxyConfiguration.debugMode) {
            System.out.println("BasicHttpAuthenticator.authString(" + iUrlToProxy + ", " + iScheme + ", " + iRealm + ")");
        }
        if (iScheme != null && iScheme.equalsIgnoreCase("basic")) {
            // When the caller marks the proxy logon as not safe to prompt, no dialog is shown. A
            // stack trace goes to stderr and null is returned.
            if (!isProxyLogonSafe) {
                System.err.println("BasicHttpAuthenticator.authString: It is unsafe to display UserPasswordDialog !");
                Thread.dumpStack();
                return null;
            }
            String title = "Enter Network Password";
            boolean disposeFrame = false;
            Frame f = ProxyConfiguration.getParentFrame();
            // With no parent frame available, a temporary frame is shown to own the dialog. It is
            // disposed once the dialog returns.
            if (f == null) {
                f = new Frame(title);
                disposeFrame = true;
                f.show();
            }
            // launch the popup to ask for the user name and password
            UserPasswordDialog d = new UserPasswordDialog(f, title, " \nPlease type your user name and password.\nProxy server: " + iUrlToProxy.getHost() + ":" +
                                                          iUrlToProxy.getPort() + "\nRealm: " + iRealm + "\n ", defaultUserName,
                                                          defaultPassword);
            d.show();
            // http.proxySet is set to "true" whenever the dialog has been shown, including when it
            // was cancelled.
            Properties sysProps = System.getProperties();
            sysProps.put("http.proxySet", "true");
            System.setProperties(sysProps);
            if (disposeFrame) {
                f.dispose();
            }
            // build the string to be returned
            if (d.getReply() == UserPasswordDialog.CANCEL_REPLY)
                return null;
            else
                return makeBasicAuthorizationString(d.getUser(), d.getPassword());
        }
        return null;
    }

    /**
     * DESCRIPTION : Build the basic authorization string :
     * "username:password" encoded in Base64
     **/
    private static String makeBasicAuthorizationString(String iUser, String iPassword) {
        // Returns null if either value is null or blank after trimming, so no credentials string
        // is built. Leading and trailing spaces are removed from both values. Example: "bob" and
        // "pw" give "bob:pw", which encodes to "Ym9iOnB3". The result carries no "Basic " prefix.
        if (iUser == null || iPassword == null)
            return null;
        iUser = iUser.trim();
        iPassword = iPassword.trim();
        if (iUser.length() == 0 || iPassword.length() == 0)
            return null;
        return Base64.getEncoder().encodeToString(new StringBuffer(iUser).append(":").append(iPassword).toString().getBytes());
    }

    /**
     * These values prefill the dialog on the next prompt.
     */
    public void setDefaultUserNameAndPassword(String iDefaultUserName, String iDefaultPassword) {
        defaultUserName = iDefaultUserName;
        defaultPassword = iDefaultPassword;
    }


}
