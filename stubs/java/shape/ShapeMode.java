// Stand-in for the vendor UI kit's shape.ShapeMode: the outline of an edit field, stored in layouts as the
// ordinal of attribute hwShapeMode (0 linear, 1 bubble).
package shape;

public enum ShapeMode {
    LINEAR,
    BUBBLE
}
