package com.app.call.lock.security;

/**
 * Holds the app's permission names as constants for code references.
 */
public final class Manifest {

   public static final class permission {

      /**
       * The name is prefixed with the app package, so it is unique to this app.
       */
      public static final String C2D_MESSAGE = "com.app.call.lock.security.permission.C2D_MESSAGE";

      /**
       * Signature-protected: only this app may send the broadcasts that MyService receives.
       */
      public static final String BROADCAST = "com.app.call.lock.security.permission.BROADCAST";
   }
}
