/*
 * Holds two publicly writable static strings, a license name and an app name.
 */
package app.face;

public class FaceConfig2 {
    public static String licenseName = "idl-license.face-android";
    public static String appName = "YOUR_FACE_LICENSE_ID";
}
