package androidx.lifecycle.viewmodel.savedstate;

/**
 * A class that contains androidx.lifecycle.viewmodel.savedstate resources
 *
 */
public final class R {
    private R() {
    }

    public static final class id {
        public static int view_tree_saved_state_registry_owner = 0x7f080410;
        public static int view_tree_view_model_store_owner = 0x7f080411;

        private id() {
        }
    }
}
