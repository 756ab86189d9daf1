package androidx.coordinatorlayout;

public final class R {

    public static final class attr {
        public static final int coordinatorLayoutStyle = 2130968908;
        public static final int keylines = 2130969227;
        public static final int layout_anchor = 2130969242;
        public static final int layout_anchorGravity = 2130969243;
        public static final int layout_behavior = 2130969244;
        public static final int layout_dodgeInsetEdges = 2130969289;
        public static final int layout_insetEdge = 2130969298;
        public static final int layout_keyline = 2130969299;
        public static final int statusBarBackground = 2130969642;

        private attr() {
        }
    }

    public static final class id {
        public static final int bottom = 2131362169;
        public static final int end = 2131362580;
        public static final int left = 2131363007;
        public static final int none = 2131363260;
        public static final int right = 2131363712;
        public static final int start = 2131364004;
        public static final int top = 2131364271;

        private id() {
        }
    }

    public static final class style {
        public static final int Widget_Support_CoordinatorLayout = 2132018337;

        private style() {
        }
    }

    public static final class styleable {
        public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;
        public static final int CoordinatorLayout_Layout_layout_anchor = 1;
        public static final int CoordinatorLayout_Layout_layout_anchorGravity = 2;
        public static final int CoordinatorLayout_Layout_layout_behavior = 3;
        public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
        public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;
        public static final int CoordinatorLayout_Layout_layout_keyline = 6;
        public static final int CoordinatorLayout_keylines = 0;
        public static final int CoordinatorLayout_statusBarBackground = 1;
        public static final int[] CoordinatorLayout = {2130969227, 2130969642};
        public static final int[] CoordinatorLayout_Layout = {16842931, 2130969242, 2130969243, 2130969244, 2130969289, 2130969298, 2130969299};

        private styleable() {
        }
    }

    private R() {
    }
}
