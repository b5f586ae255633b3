/*
 * Reads proxy settings from a preferences file in the user's home directory and turns them into
 * the mode, per-protocol proxies, bypass list or automatic script URL held by the
 * ProxyConfiguration base. init calls getUserPrefs, which opens the first of three candidate files
 * that exists and parses each user_pref("name", value); line into a Properties map. init then
 * switches on network.proxy.type to fill the base state. connect and setAuthorization act on a
 * connection through SecurityCalls.
 */
package com.lanvebex.portalnative.proxy;

import com.lanvebex.portalnative.security.SecurityCalls;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

public class NSProxyConfiguration extends ProxyConfiguration {
    /** A hashtable that associates a protocol name to the proper user's preferences property name */
    private static Hashtable protocol2UserPrefsNames = new Hashtable();
    static {
        // Index 0 of each array is the host key and index 1 the port key; init reads both keys and
        // skips a protocol unless both are present.
        protocol2UserPrefsNames.put("http", new String[] {"network.proxy.http", "network.proxy.http_port"});
        protocol2UserPrefsNames.put("https", new String[] {"network.proxy.ssl", "network.proxy.ssl_port"});
        protocol2UserPrefsNames.put("ftp", new String[] {"network.proxy.ftp", "network.proxy.ftp_port"});
        protocol2UserPrefsNames.put("socks", new String[] {"network.proxy.socks", "network.proxy.socks_port"});
    }

    protected void init() {
        // Any exception in the body, such as a non-numeric network.proxy.type, ends init early
        // without output, keeping whatever state was already set.
        try {
            // get the preferences located in the user's prefs
            Properties prefs = getUserPrefs();

            String proxyType = prefs.getProperty("network.proxy.type");
            // A missing type is treated as "0", which the default branch turns into direct mode.
            if (proxyType == null) {
                proxyType = "0";
            }
            // 1 selects manual proxies, 2 an automatic script, and every other number direct
            // connection.
            switch (Integer.parseInt(proxyType)) {
            case 1:
                // 'manual' proxy mode
                mode = MANUAL_MODE;

                String proxyBypassList;
                final StringTokenizer st;

                // proxies for protocols

                for (Enumeration enumeration = protocol2UserPrefsNames.keys(); enumeration.hasMoreElements();) {
                    String protocol = (String) enumeration.nextElement();
                    String[] userPrefPptyNames = (String[]) protocol2UserPrefsNames.get(protocol);
                    if (userPrefPptyNames == null) {
                        continue;
                    }
                    String host = prefs.getProperty(userPrefPptyNames[0]);
                    String port = prefs.getProperty(userPrefPptyNames[1]);
                    // For host "proxy.example.com" and port "8080" the proxy is built from the
                    // string "proxy.example.com:8080".
                    if (host == null || port == null) {
                        continue;
                    }
                    addProxyForProtocol(protocol, getProxy(host + ":" + port));
                }

                // Bypass List
                proxyBypassList = prefs.getProperty("network.proxy.no_proxies_on");
                if (proxyBypassList == null) {
                    break;
                }
                // A list like "localhost, .example.com" yields the entries "localhost" and
                // ".example.com" once each token is trimmed.
                st = new StringTokenizer(proxyBypassList, ",");
                while (st.hasMoreTokens()) {
                    addProxyBypassForHostOrDomain(st.nextToken().trim());
                }
                break;
            case 2:
                // 'automatic' mode
                mode = AUTO_MODE;
                // Stays null when the file has no network.proxy.autoconfig_url entry.
                automaticScriptURL = prefs.getProperty("network.proxy.autoconfig_url");
                break;
            default: // 0
                mode = DIRECT_MODE;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Returns an empty map when no candidate file exists; any other exception is printed and the
     * entries parsed so far are returned.
     */
    private Properties getUserPrefs() {
        Properties properties = new Properties();

        try {
            // get the user's prefs file, trying several possible file names
            String userHomeDir = SecurityCalls.getInstance().getSystemProperty("user.home");
            // Makes sure the home path ends with a separator so the file names can be appended; an
            // empty home path throws here and lands in the outer catch.
            if (userHomeDir.charAt(userHomeDir.length() - 1) != File.separatorChar) {
                userHomeDir += File.separator;
            }
            // The candidates are tried in the order prefs.js, preferences.js, liprefs.js, and the
            // first existing one is read.
            File file = SecurityCalls.getInstance().newFile(userHomeDir + "prefs.js");
            if (!file.exists()) {
                file = SecurityCalls.getInstance().newFile(userHomeDir + "preferences.js");
                if (!file.exists()) {
                    file = SecurityCalls.getInstance().newFile(userHomeDir + "liprefs.js");
                    if (!file.exists()) {
                        if (debugMode) {
                            System.out.println("NSProxyConfiguration.getUserPrefs(): User's pref file not found!");
                        }
                        return properties;
                    }
                }
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(SecurityCalls.getInstance().newFileInputStream(file)));
            // parse the user's file in order to get the proxies
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.indexOf("user_pref") >= 0) {
                    try {
                        // get the string between the two '"'
                        int idx1 = line.indexOf('\"') + 1;
                        int idx2 = line.indexOf('\"', idx1);
                        String propName = line.substring(idx1, idx2);

                        // get the string between the ',' and ');'
                        idx1 = line.indexOf(',', idx2) + 1;
                        idx2 = line.lastIndexOf(')');
                        String propVal = line.substring(idx1, idx2).trim();

                        // the value could have '"' characters, remove them if
                        // necessary
                        int lastIdx = propVal.length() - 1;
                        // Needs at least two characters, so a value of a single quote mark is kept
                        // as is; "\"proxy.example.com\"" becomes proxy.example.com.
                        if (lastIdx > 0 && propVal.charAt(0) == '\"' && propVal.charAt(lastIdx) == '\"') {
                            propVal = propVal.substring(1, lastIdx);
                        }
                        // A name that appears twice keeps the value from its later line.
                        properties.put(propName, propVal);
                    } catch (Exception e) {
                        // A line without the expected quotes, comma or ')' makes substring throw
                        // and is skipped.
                        continue;
                    }
                }
            }
            reader.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return properties;
    }

    protected void connect(URLConnectionProvider iConnectionProvider) throws IOException {
        // Lets the connection interact with the user before it is opened through SecurityCalls.
        iConnectionProvider.getConnection().setAllowUserInteraction(true);
        SecurityCalls.getInstance().connect(iConnectionProvider.getConnection());
    }

    protected void setAuthorization(final URLConnection iConnection, final String iAuthorization) {
        // A null authorization only clears a Proxy-Authorization header already set on the
        // connection and changes nothing else.
        if (iAuthorization == null) {
            final String prevAuth = iConnection.getRequestProperty(PROXY_AUTHORIZATION);
            if (prevAuth != null) {
                iConnection.setRequestProperty(PROXY_AUTHORIZATION, null);
            }
            return;
        }
        // Enables input and output, sets the header, then opens and closes the output stream
        // through SecurityCalls; a failure there is printed, not thrown.
        iConnection.setDoInput(true);
        iConnection.setDoOutput(true);
        iConnection.setRequestProperty(PROXY_AUTHORIZATION, iAuthorization);
        try {
            SecurityCalls.getInstance().getOutputStream(iConnection).close();
        } catch (Exception ex) {
            System.out.println("Can't set Proxy authentication on the url");
            ex.printStackTrace();
        }
    }
}
