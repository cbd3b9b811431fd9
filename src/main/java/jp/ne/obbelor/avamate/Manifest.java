/*
 * Defines the app's C2D_MESSAGE permission name as a compile-time constant.
 */
package jp.ne.obbelor.avamate;

public final class Manifest
{
    public static final class permission
    {
        public static final String C2D_MESSAGE = "jp.ne.obbelor.avamate.permission.C2D_MESSAGE";
    }
}
