package id.co.ai.awo.dev1;

/**
 * This class provides access to the current application's manifest entries.
 */
public final class Manifest {

    //
    // Class for the <permission> tags.
    //
    public static final class permission {
        /**
         * Permission a sender must hold for its broadcasts to reach the receivers registered in
         * MainTabs.
         */
        public static final java.lang.String C2D_MESSAGE = "id.co.ai.awo.dev1.permission.C2D_MESSAGE";
    }
}
