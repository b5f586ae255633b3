package plug;

/**
 * STAND-IN for a part of a plug kept in an archive of its own (extra.jar, extra.dsar),
 * loaded only when the plug first asks for it.
 */
public class Extra {
    public static String describe() {
        return "plug.Extra loaded by " + Extra.class.getClassLoader().getClass().getName();
    }
}
