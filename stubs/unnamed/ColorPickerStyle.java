package unnamed;

/** Part of the colour-picker stand-in in stubs/: the style of its wheel. */
public class ColorPickerStyle {
    public enum WheelType {
        FLOWER
    }
}
