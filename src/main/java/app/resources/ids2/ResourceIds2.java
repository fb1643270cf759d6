package app.resources.ids2;

public final class ResourceIds2 {

    private ResourceIds2() {
        // Prevent instantiation
    }

    /**
     * Compile-time constants: callers copy these values in, so edits need recompiling them.
     */
    public static final class StringIds {
        public static final int titleText = 2131296787;
        public static final int subtitleText = 2131296788;

        private StringIds() {
            // Prevent instantiation
        }
    }
}
