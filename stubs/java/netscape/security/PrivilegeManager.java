package netscape.security;

/**
 * STAND-IN for the Netscape browser's security API (no such browser here).
 * Every privilege asked for is granted; no signer principals are known, so
 * a certificate check made on them fails.
 */
public class PrivilegeManager {
    public static void enablePrivilege(String privilege) {
        if (privilege == null)
            throw new IllegalArgumentException("no privilege named");
    }

    public static Principal[] getMyPrincipals() {
        return new Principal[0];
    }
}
