package plug;

/**
 * STAND-IN for a plug's main class (MainClass): shows that it ran, from which
 * class loader, and with which arguments.
 */
public class StandInMain {
    public static String[] lastArgs;

    public static void main(String[] args) {
        lastArgs = args;
        System.out.println("StandInMain ran from " + StandInMain.class.getClassLoader().getClass().getName()
                           + " with " + java.util.Arrays.asList(args));
    }
}
