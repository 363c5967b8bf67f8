package unnamed;

/** Part of the PrettyDialog stand-in in stubs/: a click on its icon or on one of its buttons. */
public interface PrettyDialogClickListener {
    void onClick();
}
