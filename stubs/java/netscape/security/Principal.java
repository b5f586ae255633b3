package netscape.security;

/**
 * STAND-IN for the Netscape browser's security API: a signer of the running code.
 */
public class Principal {
}
