/*
 * Routes outgoing TCP connections either directly or through a relay, using system properties read
 * once when the class loads. initTargets fills static tables: ports that always go direct, listed
 * relay hosts with their ports, and an optional gateway. Each connect overload funnels into
 * connectToHost, which asks needProxification for a table index. With a gateway it sends a
 * length-prefixed host name plus two little-endian ports; otherwise it connects to the listed
 * server and sends only the requested port. On any IOException the socket is closed before the
 * exception is rethrown.
 */
package java.net;

import java.io.IOException;
import java.util.StringTokenizer;

/**
 *
 * Handles connection through CAT proxies or proxification gateway.
 *
 */

class CATProxyPlainSocketImpl extends PlainSocketImpl
{
    /**
     * Counts valid entries in the three server arrays; the arrays are sized to the token count, so
     * slots past this count stay unset.
     */
    private static int servers;
    private static int serverPorts[];
    private static String serverHosts[];
    private static InetAddress serverAddrs[];
    /**
     * Counts ports parsed from CATNoProxify; invalid tokens are skipped, so directPorts may have
     * unused trailing slots.
     */
    private static int direct;
    private static int directPorts[];
    private static boolean hasGateway;
    private static int gatewayPort;
    private static InetAddress gatewayHost;
    private static final boolean debugOn=false;
    private static final int defaultServerPort = 12872;
    private static final int defaultGatewayPort = 18271;

    private static void initTargets()
    {
        // Counters start at zero so that only tokens that parse are counted; exempt ports are
        // parsed even when CATProxify is empty, in which case no host is ever proxified.
        direct = servers = 0;
        hasGateway = false;
        
        String directString = System.getProperty("CATNoProxify");

        // First set up list of port numbers to be exempted from proxyfication
        if ((directString != null) && (directString.length() > 0))
        {
            StringTokenizer directIter = new  StringTokenizer(directString, ",");
            int size = directIter.countTokens();
            directPorts = new int[size];
            
            while (directIter.hasMoreTokens())
            {
                String dport = directIter.nextToken();
                try {
                    // For "80,abc,443" this leaves directPorts as {80,443,0} with direct at 2.
                    directPorts[direct] = Integer.parseInt(dport);
                    direct++;
                }
                catch (Exception e) {
                    System.out.println("*** CorbaProxy.initTargets ***");
                    System.out.println("Invalid port number >" + dport + "< in CATNoProxify");
                }
            }
        }
        
        String proxyString = System.getProperty("CATProxify");

        // If no CATProxify property, don't handle proxies.
        if ((proxyString == null) || (proxyString.length() == 0)) return;

        String gatewayString = System.getProperty("CATProxyGateway");

        if ((gatewayString!= null) && (gatewayString.length() > 0))
        {
            // Splits at the first colon, so "relay:9000" gives host relay and port 9000, while a
            // value with no colon uses defaultGatewayPort.
            int pos = gatewayString.indexOf(':');
        
            try
            {
                if (pos == -1)
                {
                    // No optional port number specified in host:port syntax
                    gatewayHost = InetAddress.getByName(gatewayString);
                    gatewayPort = defaultGatewayPort;
                }
                else
                {
                    String h = gatewayString.substring(0, pos);
                    String p = gatewayString.substring(pos + 1);
                    gatewayHost = InetAddress.getByName(h);
                    gatewayPort = Integer.parseInt(p);
                }

                // Set only after both the host lookup and the port parse succeed; on failure
                // hasGateway stays false and listed servers are contacted without a gateway. The
                // gateway must be settled before the server list, because it decides how each
                // server entry is resolved below.
                hasGateway = true;
            }
            catch (Exception e)
            {
                System.out.println("*** CorbaProxy.initTargets ***");
                System.out.println("Invalid gateway host >" + gatewayString + "< in CATProxyGateway");
            }
        }

        // Now set up the lists of hosts to be proxified
        
        StringTokenizer proxyIter = new StringTokenizer(proxyString, ",");
        int size = proxyIter.countTokens();
        serverAddrs = new InetAddress[size];
        serverHosts = new String[size];
        serverPorts = new int[size];
            
        while (proxyIter.hasMoreTokens())
        {
            String host = proxyIter.nextToken();
            int pos = host.indexOf(':');
        
            try
            {
                // With a gateway, an unresolvable host is kept under its given name, since only
                // the name is sent to the gateway; without one, a failed lookup throws and the
                // entry is skipped.
                if (pos == -1)
                {
                    // No optional port number appended in host[:port] syntax 

                    if (hasGateway)
                    {
                        try // in the case hostname cannot be resolved
                        { 
                            serverHosts[servers] = InetAddress.getByName(host).getHostName();
                        }
                        catch (UnknownHostException uhe)
                        {
                             serverHosts[servers] = host;
                        }
                    }
                    else
                    {
                        serverAddrs[servers] = InetAddress.getByName(host);
                        serverHosts[servers] = serverAddrs[servers].getHostName();
                    }
                    
                    serverPorts[servers] = defaultServerPort;
                }
                else
                {
                    // Optional port number appended in host[:port] syntax
                    
                    String h = host.substring(0, pos);
                    String p = host.substring(pos + 1);

                    if (hasGateway)
                    {
                        try // in the case hostname cannot be resolved
                        { 
                            serverHosts[servers] = InetAddress.getByName(h).getHostName();
                        }
                        catch (UnknownHostException uhe)
                        {
                             serverHosts[servers] = h;
                        }
                    }
                    else
                    {
                        serverAddrs[servers] = InetAddress.getByName(h);
                        serverHosts[servers] = serverAddrs[servers].getHostName();
                    }
                    
                    serverPorts[servers] = Integer.parseInt(p);
                }
                
                // Incremented only after the whole entry succeeds, so a failed token's slot is
                // overwritten by the next one.
                servers++;
            }
            catch (Exception e)
            {
                System.out.println("*** CorbaProxy.initTargets ***");
                System.out.println("Invalid server host >" + host + "< in CATProxify");
            }
        }
    }
 
    static {initTargets();}

    CATProxyPlainSocketImpl()
    {
        super(false);
    }

    /**
     * Socket.connect comes here: the address's host name and port go to connect(String, int).
     */
    protected void connect(SocketAddress address, int timeout) throws IOException
    {
        InetSocketAddress iAddress = (InetSocketAddress) address;
        // getHostName may perform a reverse lookup when the address was built from an IP literal;
        // the resulting name is what gets matched against the server list.
        connect(iAddress.getHostName(), iAddress.getPort());
    }

    protected void connect(String host, int iPort) throws UnknownHostException, IOException
    {
        try 
        {
          connectToHost(host, iPort);
        }
        catch (IOException e)
        {
          // Closing before rethrowing releases the socket whether the failure came from the
          // connect or from writing the header.
          super.close();
          throw e;
        }
    }

    private void connectToHost(String host, int iPort) throws UnknownHostException, IOException
    {
        // first test if host is in the list of hosts to be proxified

        int target = needProxification(host, iPort);

        if (target < 0) super.connect(host, iPort);
        else if (hasGateway)
        {
            // Every proxified target shares the gateway address; the target's host and ports
            // travel in the header written below.
            super.connect(gatewayHost, gatewayPort);

            // Disabling Nagle's algorithm lets the small header go out at once instead of waiting
            // for more data.
            super.setOption(TCP_NODELAY, Boolean.TRUE);
            // The length byte keeps only the low 8 bits of this platform-charset byte count.
            byte hstream[] = serverHosts[target].getBytes();
            int len = hstream.length;
            // Layout is one length byte, the host bytes, a 4-byte server port and a 4-byte
            // requested port. For host "db1", server port 12872 (0x3248) and requested port 80,
            // this gives 03 'd' 'b' '1' 48 32 00 00 50 00 00 00.
            byte bbuffer[] = new byte[1 + len + 4 + 4]; 

            // Write the server host length on 1 byte

            bbuffer[0] = (byte) (len & 0xFF);

            try
            {
                System.arraycopy(hstream, 0, bbuffer, 1, len); 
            } 
            catch (Exception e)
            {
                System.out.println("*** CorbaProxy.connectToHost ***");
                System.out.println("Hostname >" + serverHosts[target] + "< streaming error");
                e.printStackTrace();
                throw new IOException();
            }

            // Now write the server port in little-endian byte order

            bbuffer[len+1] =  (byte) (serverPorts[target] & 0xFF);
            bbuffer[len+2] =  (byte) ((serverPorts[target] & 0xFF00) >> 8);
            bbuffer[len+3] =  (byte) ((serverPorts[target] & 0xFF0000) >> 16);
            bbuffer[len+4] =  (byte) ((serverPorts[target] & 0xFF000000) >> 24);

            // And now the requested target port

            bbuffer[len+5] =  (byte) (iPort & 0xFF);
            bbuffer[len+6] =  (byte) ((iPort & 0xFF00) >> 8);
            bbuffer[len+7] =  (byte) ((iPort & 0xFF0000) >> 16);
            bbuffer[len+8] =  (byte) ((iPort & 0xFF000000) >> 24);

            super.getOutputStream().write(bbuffer); 
        }
        else
        {
            // Without a gateway the listed server address itself is the relay, and only the
            // requested port is sent. For example, port 443 (0x01BB) goes out as BB 01 00 00.
            super.connect(serverAddrs[target], serverPorts[target]);
            super.setOption(TCP_NODELAY, Boolean.TRUE);
            byte buffer[] = new byte[4]; // Little-endian streaming

            // Write the requested target port in little-endian byte order

            buffer[0] =  (byte) (iPort & 0xFF);
            buffer[1] =  (byte) ((iPort & 0xFF00) >> 8);
            buffer[2] =  (byte) ((iPort & 0xFF0000) >> 16);
            buffer[3] =  (byte) ((iPort & 0xFF000000) >> 24);
            super.getOutputStream().write(buffer); 
        }
    }

    private int needProxification(String host, int iPort)
    {
        // Exempt ports win over host matches, so a listed host on an exempt port is connected
        // directly.
        for (int i=0; i<direct; i++)
        {
            // ports exempted from proxification are tested first

            if (iPort == directPorts[i]) return -1;
        }

        int i;

        for (i=0; i<servers; i++)
        {
            // Case-insensitive match against the names stored by initTargets; a numeric-IP string
            // matches only if the stored name is that same text.
            if (host.equalsIgnoreCase(serverHosts[i])) break;
        }

        if (i >= servers) return -1; // host not listed
        else return i; // found host listed at this index
    }
    
    protected void connect(InetAddress iAddress, int iPort) throws IOException
    {
        try
        {
            // Goes through the host name so the same name-based matching applies to InetAddress
            // callers.
            connectToAddress(iAddress, iPort);
        }
        catch (IOException e)
        {
            super.close();
            throw e;
        }
    }

    private void connectToAddress(InetAddress iAddress, int iPort) throws IOException
    {
        try 
        {
            connectToHost(iAddress.getHostName(), iPort);
        }
        catch (UnknownHostException uhe)
        {
            // Replaces an UnknownHostException with a message-less IOException.
            throw new IOException();
        }
    }
}
