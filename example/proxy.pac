// Automatic proxy configuration of the example: the codebase host goes through the proxy
// stand-in, then direct if the proxy fails.
function FindProxyForURL(url, host) {
    if (isInNet(host, "127.0.0.0", "255.0.0.0") && shExpMatch(url, "http://*/java/*"))
        return "PROXY 127.0.0.1:13128; DIRECT";
    if (dnsDomainIs(host, ".example.invalid"))
        return "DIRECT";
    return "DIRECT";
}
