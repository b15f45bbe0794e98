// Stand-in for the Drive v3 scope names.
package com.google.api.services.drive;

public class DriveScopes {

    public static final String DRIVE = "https://www.googleapis.com/auth/drive";
    public static final String DRIVE_APPDATA = "https://www.googleapis.com/auth/drive.appdata";
}
