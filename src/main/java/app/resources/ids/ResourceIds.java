/*
 * Holds two string identifiers and one attribute identifier, each kind in its own holder class
 * that cannot be instantiated.
 */
package app.resources.ids;

public final class ResourceIds {

    private ResourceIds() {
        // Prevent instantiation
    }

    public static final class AttrIds {

        public static final int dialogPreference;

        static {
            // This is set in a static initializer, so the field is not a compile-time constant and
            // is read at run time.
            dialogPreference = 2131296788;
        }

        private AttrIds() {
            // Prevent instantiation
        }
    }

    public static final class StringIds {
        public static final int titleText = 2131296787;
        public static final int subtitleText = 2131296788;

        private StringIds() {
            // Prevent instantiation
        }
    }
}
