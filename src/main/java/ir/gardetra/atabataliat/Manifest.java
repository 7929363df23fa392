package ir.gardetra.atabataliat;

/**
 * Holds permission name strings as compile-time constants for use in code.
 */
public final class Manifest {



    public static final class permission {

        /**
         * Allows an application to receive data from Google Maps.
         */
        public static final String MAPS_RECEIVE = "ir.gardetra.atabataliat.gmapsapp.permission.MAPS_RECEIVE";
    }


}
