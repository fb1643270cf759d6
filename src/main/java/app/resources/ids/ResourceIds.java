package app.resources.ids;

public final class ResourceIds {

    private ResourceIds() {
        // Prevent instantiation
    }

    /**
     * Set in a static block, so it is never a compile-time constant.
     */
    public static final class AttrIds {

        public static final int dialogPreference;

        static {
            dialogPreference = 2131296788;
        }

        private AttrIds() {
            // Prevent instantiation
        }
    }
}
