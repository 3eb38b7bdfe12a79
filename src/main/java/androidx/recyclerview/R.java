package androidx.recyclerview;

/** Android library R (pre-generated) */
@SuppressWarnings({"ALL", "unused"})
public final class R {
    private R() {}

    public static final class attr {
        public static int fastScrollEnabled = 0x7f020016;
        public static int fastScrollHorizontalThumbDrawable = 0x7f020017;
        public static int fastScrollHorizontalTrackDrawable = 0x7f020018;
        public static int fastScrollVerticalThumbDrawable = 0x7f020019;
        public static int fastScrollVerticalTrackDrawable = 0x7f02001a;
        public static int layoutManager = 0x7f020033;
        public static int recyclerViewStyle = 0x7f020040;
        public static int reverseLayout = 0x7f020046;
        public static int spanCount = 0x7f02005c;
        public static int stackFromEnd = 0x7f020068;

        private attr() {}
    }

    public static final class dimen {
        public static int fastscroll_default_thickness = 0x7f03002a;
        public static int fastscroll_margin = 0x7f03002b;
        public static int fastscroll_minimum_range = 0x7f03002c;
        public static int item_touch_helper_max_drag_scroll_per_frame = 0x7f03002d;
        public static int item_touch_helper_swipe_escape_max_velocity = 0x7f03002e;
        public static int item_touch_helper_swipe_escape_velocity = 0x7f03002f;

        private dimen() {}
    }

    public static final class id {
        public static int item_touch_helper_previous_elevation = 0x7f070080;

        private id() {}
    }

    public static final class styleable {
        public static int RecyclerView_android_clipToPadding = 0x00000001;
        public static int RecyclerView_android_descendantFocusability = 0x00000002;
        public static int RecyclerView_android_orientation = 0x00000000;
        public static int RecyclerView_fastScrollEnabled = 0x00000003;
        public static int RecyclerView_fastScrollHorizontalThumbDrawable = 0x00000004;
        public static int RecyclerView_fastScrollHorizontalTrackDrawable = 0x00000005;
        public static int RecyclerView_fastScrollVerticalThumbDrawable = 0x00000006;
        public static int RecyclerView_fastScrollVerticalTrackDrawable = 0x00000007;
        public static int RecyclerView_layoutManager = 0x00000008;
        public static int RecyclerView_reverseLayout = 0x00000009;
        public static int RecyclerView_spanCount = 0x0000000a;
        public static int RecyclerView_stackFromEnd = 0x0000000b;

        public static int[] RecyclerView = {
            android.R.attr.orientation,
            android.R.attr.clipToPadding,
            android.R.attr.descendantFocusability,
            attr.fastScrollEnabled,
            attr.fastScrollHorizontalThumbDrawable,
            attr.fastScrollHorizontalTrackDrawable,
            attr.fastScrollVerticalThumbDrawable,
            attr.fastScrollVerticalTrackDrawable,
            attr.layoutManager,
            attr.reverseLayout,
            attr.spanCount,
            attr.stackFromEnd
        };

        private styleable() {}
    }
}
