package com.baidu.gif;

/**
 * Styleable arrays the widgets read by index. ShapeImageView (CircleImageView) holds, in order:
 * shape (rect 1, circle 2, oval 3), round_radius, border_size, border_color (res/values/attrs.xml).
 */
public final class ShapeStyleable {

    private ShapeStyleable() {
    }

    public static final class Styleable {
        public static final int[] ShapeImageView = R.styleable.ShapeImageView;

        private Styleable() {
        }
    }
}
