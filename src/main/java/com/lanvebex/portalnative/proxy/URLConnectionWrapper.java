/*
 * Before connecting, the wrapper stores settings, request properties and body bytes. connect
 * passes the wrapper, as a URLConnectionProvider, to ProxyConfiguration.getInstance().connect, and
 * getConnection then builds the underlying connection and replays the stored state onto it once.
 * The header and stream getters connect on demand and then delegate. destroyConnection drops the
 * underlying connection, so the next getConnection opens a fresh one and replays the same state.
 */
package com.lanvebex.portalnative.proxy;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerAccessor;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Wraps a URLConnection and defers the real connection until data is requested,
 * connecting through ProxyConfiguration. Request properties and output are kept
 * and replayed onto the underlying connection.
 */
public class URLConnectionWrapper extends URLConnection implements URLConnectionProvider {

	/**
	 * When set, new connections are opened through this handler instead of URL.openConnection.
	 */
	private URLStreamHandlerAccessor _streamHandler;
	private URLConnection _connection;
	/**
	 * Ensures state is copied only once onto each underlying connection.
	 */
	private boolean _initialized = false;
	private Properties requestProperties;
	/**
	 * Holds the request body written before connecting, so it can be copied into each new
	 * underlying connection.
	 */
	private OutputStreamKeeper outputStream;	
	private boolean _isProxyLogonSafe = true;

	/**
	 * Leaves _connection null, so the first getConnection opens one from the URL.
	 */
	protected URLConnectionWrapper(URL iURL) {
		super(iURL);
	}
	
	public URLConnectionWrapper(URL iURL, URLConnection iConnection, URLStreamHandler iStreamHandler) {
		super(iURL);
		_connection = iConnection;		
		_streamHandler = new URLStreamHandlerAccessor(iStreamHandler);
		_initialized = false;
	}
	
	protected URLConnectionWrapper(URL iURL, URLConnection iConnection){
		super(iURL);
		_connection = iConnection;		
		_initialized = false;
		
	}

	/**
	 * Clearing both flags lets a later connect open a new connection and replay the same stored
	 * state.
	 */
	public void destroyConnection() {
		if (_connection != null) {
			_connection = null;
			connected = false;
			_initialized = false;
		}
	}

	public URLConnection getConnection() throws IOException {
		if (_connection == null) {
			if (_streamHandler != null) {
				_connection = _streamHandler.openConnection(getURL());
			} else {
				_connection = getURL().openConnection();
			}
			// A freshly opened connection has not received the stored state yet.
			connected = false;
			_initialized = false;
		}
		if(!_initialized){
			_initialized = true;
			// The settings come from this wrapper's own URLConnection fields, which callers set
			// before connecting.
			_connection.setAllowUserInteraction(getAllowUserInteraction());
			_connection.setUseCaches(getUseCaches());
			_connection.setIfModifiedSince(getIfModifiedSince());
			_connection.setDefaultUseCaches(getDefaultUseCaches());
			_connection.setDoInput(getDoInput());
			_connection.setDoOutput(getDoOutput());
			
			if(requestProperties!=null){
				Enumeration enumeration = requestProperties.propertyNames();
				
				while(enumeration.hasMoreElements()){
					String k = (String)enumeration.nextElement();
					String v = requestProperties.getProperty(k);				
					_connection.setRequestProperty(k, v);
				}	
			}
			
			// Opens the underlying output stream at initialization time, so the body is sent to
			// each new connection.
			if(outputStream!=null){
				outputStream.copyInto(_connection.getOutputStream());
			}			
		}		
		
		return _connection;
	}

	/**
	 * (non-Javadoc)
	 * @see java.net.URLConnection#connect()
	 */
	public void connect() throws IOException {
		// Repeated calls do nothing once a connection has succeeded.
		if (connected) {
			return; 
		}
		try {
			ProxyConfiguration.getInstance().connect(this);
			connected = true;
			return;
		} catch (IOException e) {
			// On failure the wrapper stays unconnected, so a later call retries through
			// ProxyConfiguration.
			connected = false;
			throw e;
		}
	}
	
	/**
	 * (non-Javadoc)
	 * @see java.net.URLConnection#setRequestProperty(java.lang.String, java.lang.String)
	 */
	public void setRequestProperty(String key, String value) {
		// After connecting, changes are refused with an Error rather than an IOException.
		if(connected)
			throw new IllegalAccessError("Already connected");
		
		if(requestProperties == null)
			requestProperties = new Properties();
					
		requestProperties.put(key, value);  
	}

	/**
	 * (non-Javadoc)
	 * @see java.net.URLConnection#getRequestProperty(java.lang.String)
	 */
	public String getRequestProperty(String key) {
		if(connected)
			throw new IllegalAccessError("Already connected");
		if(requestProperties == null)
			return null;
		return requestProperties.getProperty(key);
	}

	/**
	 * (non-Javadoc)
	 * @see java.net.URLConnection#getOutputStream()
	 */
	public OutputStream getOutputStream() throws IOException {
		if(connected)
			throw new IllegalAccessError("Already connected");
		
		// Repeated calls return the same buffer, so every write ends up in one body.
		if(outputStream == null)
			outputStream = new OutputStreamKeeper();
		
		return outputStream;
	}

	/**
	 * (non-Javadoc)
	 * @see java.net.URLConnection#getHeaderFieldKey(int)
	 */
	public String getHeaderFieldKey(int index) {
		// A failed connect is reported as a null header key rather than an exception.
		if(!connected){
			try{
				connect();
			}catch(IOException ioe){return null;}
		}
		
		return _connection.getHeaderFieldKey(index);
	}

	/**
	 * (non-Javadoc)
	 * @see java.net.URLConnection#getHeaderField(int)
	 */
	public String getHeaderField(int index) {
		if(!connected){
			try{
				connect();
			}catch(IOException ioe){return null;}
		}
		
		return _connection.getHeaderField(index);
	}
	
	/**
	 * (non-Javadoc)
	 * @see java.net.URLConnection#getHeaderField(java.lang.String)
	 */
	public String getHeaderField(String name) {
		if(!connected){
			try{
				connect();
			}catch(IOException ioe){return null;}
		}
		
		return _connection.getHeaderField(name);
	}

	/**
	 * (non-Javadoc)
	 * @see java.net.URLConnection#getInputStream()
	 */
	public InputStream getInputStream() throws IOException {
		// Unlike the header getters, an IOException from connect reaches the caller.
		if(!connected)
			connect();
		
		return _connection.getInputStream();
	}
	
	/**
	 * (non-Javadoc)
	 * @see java.net.URLConnection#getContentType()
	 */
	public String getContentType() {
		if(!connected){
			try{
				connect();
			}catch(IOException ioe){return null;}
		}
		
		return _connection.getContentType();
	}


	/**
	 * Defaults to true; this class only stores the flag for others to read.
	 */
	public boolean isProxyLogonSafe() {
		return _isProxyLogonSafe;
	}

	public void setProxyLogonSafe(boolean isProxyLogonSafe) {
		this._isProxyLogonSafe = isProxyLogonSafe;
	}

}
