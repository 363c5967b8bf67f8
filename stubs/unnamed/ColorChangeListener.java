package unnamed;

/** Part of the colour-picker stand-in in stubs/: a colour was tapped. */
public interface ColorChangeListener {
    void onColorChanged(int color);
}
