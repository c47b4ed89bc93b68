package app.res.ids;

/** Android resource id kept as a runtime constant. */
public final class ResourceIds {
    public static final int RESOURCE_ID;

    static {
        // Assigned in the static block, so callers read it at runtime instead of inlining it.
        RESOURCE_ID = 2131099735;
    }
}
