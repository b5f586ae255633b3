/*
 * Acts as one HttpURLConnection while holding request settings, headers and body in the wrapper
 * until a real connection is needed. getConnection opens the underlying connection lazily, through
 * the stream handler if one was given or else through the URL. It then copies the held state into
 * that connection once. destroyConnection drops that connection, so the next getConnection opens
 * and fills a fresh one. connect goes through ProxyConfiguration's shared instance; after it
 * succeeds, headers and the body stream are closed to changes, and header getters read from the
 * underlying connection.
 */
package com.lanvebex.portalnative.proxy;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerAccessor;
import java.util.Enumeration;
import java.util.Properties;

/**
 * <P>HttpURLConnectionWrapper is a wrapper of an url connection.
 */
public class HttpURLConnectionWrapper
    extends HttpURLConnection
    implements URLConnectionProvider
{

    private URLStreamHandlerAccessor _streamHandler;
    private HttpURLConnection _connection;
    /**
     * Records whether the current underlying connection has received the held settings; it is
     * cleared whenever that connection is replaced or dropped.
     */
    private boolean _initialized = false;
    private Properties requestProperties;
    private OutputStreamKeeper outputStream;
    
    /** Indicates if the DSAuthenticator on a proxy logon can display a UI without security issue */
    private boolean _isProxyLogonSafe = true; 

    protected HttpURLConnectionWrapper(URL iURL){
	super(iURL);
    }

    public HttpURLConnectionWrapper(URL iURL, HttpURLConnection iConnection, URLStreamHandler iStreamHandler){
	super(iURL);
	_connection = iConnection;
	_streamHandler = new URLStreamHandlerAccessor(iStreamHandler);
	_initialized = false;
    }

    protected HttpURLConnectionWrapper(URL iURL, HttpURLConnection iConnection){
	super(iURL);
	_connection = iConnection;
	_initialized = false;
    }

    public void destroyConnection(){
	if(_connection != null){
	    _connection.disconnect();
	    _connection = null;
	    connected = false;
	    _initialized = false;
	}
    }

    public URLConnection getConnection() throws IOException{

        // The cast requires the handler or URL to yield an HttpURLConnection, and a freshly opened
        // one starts unconnected and not yet copied into.
        if(_connection == null){
	    // open new connection
	    if(_streamHandler != null){
		_connection = (HttpURLConnection) _streamHandler.openConnection(getURL());
	    }
	    else{
		_connection = (HttpURLConnection) getURL().openConnection();
	    }
	    connected = false;
	    _initialized = false;
	}

	if(_initialized == false){
	    // copy parameters
	    _initialized = true;
	    _connection.setAllowUserInteraction(getAllowUserInteraction());
	    _connection.setUseCaches(getUseCaches());
	    _connection.setIfModifiedSince(getIfModifiedSince());
	    _connection.setDefaultUseCaches(getDefaultUseCaches());
	    _connection.setDoInput(getDoInput());
	    _connection.setDoOutput(getDoOutput());
	    // setRequestProperty stores pairs with Properties.put, which throws NullPointerException
	    // on a null key or value, so only non-null pairs reach this loop.
	    if(requestProperties != null){
		Enumeration enumeration = requestProperties.propertyNames();
		while (enumeration.hasMoreElements()){
		    String key = (String) enumeration.nextElement();
		    String value = requestProperties.getProperty(key);
		    _connection.setRequestProperty(key, value);
		}
	    }
	    // The method is set first: getting the underlying output stream connects it.
	    _connection.setRequestMethod(getRequestMethod());
	    // A body is copied only if getOutputStream was called on the wrapper; copyInto receives
	    // the underlying connection's output stream.
	    if(outputStream != null){
		try{
		// A failure while writing the body is printed and fails the request.
		outputStream.copyInto(_connection.getOutputStream());
		}
		catch(IOException e){
		    e.printStackTrace();
		    throw e;
		}
	    }
	}
        if(ProxyConfiguration.debugMode) System.out.println("HttpURLConnectionWrapper.getConnection()= [" + _connection + "]");
	return _connection;
    }

    // methods inherited from URLConnection

    public void connect() throws IOException{
	// connected becomes true only after ProxyConfiguration returns normally; a failure leaves it
	// false so a later call tries again.
	if(connected){
	    return;
	}
	try{
            ProxyConfiguration.getInstance().connect(this);
            connected = true;
        }
	catch(IOException e){
	    connected = false;
	    throw e;
	}
    }

    public void setRequestProperty(String key, String value){
	// Headers and the body can be set only before connect, because getConnection copies them once;
	// afterwards these calls throw IllegalAccessError.
	if(connected){
	    throw new IllegalAccessError("Already connected");
	}
	if(requestProperties == null)requestProperties = new Properties();
	requestProperties.put(key, value);
    }

    public String getRequestProperty(String key){
	if(connected){
	    throw new IllegalAccessError("Already connected");
	}
	if(requestProperties == null)return null;
	return requestProperties.getProperty(key);
    }

    public OutputStream getOutputStream()
	throws IOException{
	if(connected){
	    throw new IllegalAccessError("Already connected");
	}
	if(outputStream == null)outputStream = new OutputStreamKeeper();
	return outputStream;
    }


    // Methods inherited from HttpURLConnection

    public int getContentLength(){
	// Connects first, as the header getters do; -1 if connecting fails.
	if (!connected) {
	    try {
		connect();
	    } catch(IOException ioe){
		return -1;
	    }
	}
	int length = _connection.getContentLength();
	return length;
    }


    /**
     * Like the other header getters, it connects on first use and returns null if that fails.
     */
    public String getHeaderFieldKey(int index){
	if (!connected) {
	    try {
		connect();
	    } catch(IOException ioe){
		return null;
	    }
	}

	return _connection.getHeaderFieldKey(index);
    }

    public String getHeaderField(int index){
	if (!connected) {
	    try {
		connect();
	    } catch(IOException ioe){
		return null;
	    }
	}

	return _connection.getHeaderField(index);
    }

    public String getHeaderField(String name){
	if (!connected) {
	    try {
		connect();
	    } catch(IOException ioe){
		return null;
	    }
	}

	return _connection.getHeaderField(name);
    }

    /**
     * Never connects; before connect it returns null.
     */
    public InputStream getErrorStream(){
	return connected ? _connection.getErrorStream() : null;
    }

    public InputStream getInputStream() throws IOException{
	// Unlike the header getters, this lets a connect failure through as an IOException.
	if(!connected){
	    connect();
	}
	return _connection.getInputStream();
    }

    public String getContentType(){
	if (!connected) {
	    try {
		connect();
	    } catch(IOException ioe){
		return null;
	    }
	}
	return _connection.getContentType();
    }

    /**
     * close the socket
     */
    public void disconnect()
    {
        // Closes the underlying connection but leaves connected and _connection set;
        // destroyConnection is the call that resets the wrapper for reuse.
        if (connected && _connection != null)
            _connection.disconnect();
    }

    /**
     * indicates if connection use proxy
     */
    public boolean usingProxy()
    {
        // Returns false until connected.
        if (connected && _connection != null)
            return _connection.usingProxy();
        return false;
    }

    public boolean isProxyLogonSafe() {
        return _isProxyLogonSafe;
    }
    
    public void setProxyLogonSafe(boolean isProxyLogonSafe) {
        this._isProxyLogonSafe = isProxyLogonSafe;
    }
    
}
