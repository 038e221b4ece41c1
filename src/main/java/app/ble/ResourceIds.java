/*
 * Exposes a shared static table of five integer identifiers.
 */
package app.ble;

public final class ResourceIds
{
    /**
     * Final fixes only the reference; callers can still overwrite entries.
     */
    public static final int[] ids = new int[]
    {
        2130968638,
        2130968666,
        2130968713,
        2130968714,
        2130968966
    };
}
